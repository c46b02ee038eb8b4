// Stand-in for Minecraft's SmithingTableBlock (the game supplies the real class): a work station the mod looks for.
package net.minecraft.world.level.block;

public class SmithingTableBlock extends Block {
    public SmithingTableBlock(String name) {
        super(name);
    }
}
