// Stand-in for Minecraft's SmokerBlock (the game supplies the real class): a work station the mod looks for.
package net.minecraft.world.level.block;

public class SmokerBlock extends Block {
    public SmokerBlock(String name) {
        super(name);
    }
}
