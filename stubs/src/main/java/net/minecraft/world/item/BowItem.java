// Stand-in for Minecraft's BowItem (the game supplies the real class).
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(String id, int maxDamage) {
        super(id, 1, maxDamage, null);
    }
}
