// Stand-in for Minecraft's ArrowItem (the game supplies the real class).
package net.minecraft.world.item;

public class ArrowItem extends Item {
    public ArrowItem(String id) {
        super(id);
    }
}
