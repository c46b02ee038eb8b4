// Stand-in for Minecraft's CrossbowItem (the game supplies the real class).
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    public CrossbowItem(String id, int maxDamage) {
        super(id, 1, maxDamage, null);
    }
}
