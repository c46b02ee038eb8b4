// Stand-in for Minecraft's ShovelItem (the game supplies the real class).
package net.minecraft.world.item;

public class ShovelItem extends Item {
    public ShovelItem(String id, int maxDamage) {
        super(id, 1, maxDamage, null);
    }
}
