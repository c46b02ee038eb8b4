// Stand-in for Minecraft's HoeItem (the game supplies the real class).
package net.minecraft.world.item;

public class HoeItem extends Item {
    public HoeItem(String id, int maxDamage) {
        super(id, 1, maxDamage, null);
    }
}
