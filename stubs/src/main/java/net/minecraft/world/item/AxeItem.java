// Stand-in for Minecraft's AxeItem (the game supplies the real class).
package net.minecraft.world.item;

public class AxeItem extends Item {
    public AxeItem(String id, int maxDamage) {
        super(id, 1, maxDamage, null);
    }
}
