// Stand-in for Minecraft's FletchingTableBlock (the game supplies the real class): a work station the mod looks for.
package net.minecraft.world.level.block;

public class FletchingTableBlock extends Block {
    public FletchingTableBlock(String name) {
        super(name);
    }
}
