// Stand-in for Minecraft's PickaxeItem (the game supplies the real class).
package net.minecraft.world.item;

public class PickaxeItem extends Item {
    public PickaxeItem(String id, int maxDamage) {
        super(id, 1, maxDamage, null);
    }
}
