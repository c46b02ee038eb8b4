// Stand-in for Minecraft's StonecutterBlock (the game supplies the real class): a work station the mod looks for.
package net.minecraft.world.level.block;

public class StonecutterBlock extends Block {
    public StonecutterBlock(String name) {
        super(name);
    }
}
