// Stand-in for Minecraft's ComposterBlock (the game supplies the real class): a work station the mod looks for.
package net.minecraft.world.level.block;

public class ComposterBlock extends Block {
    public ComposterBlock(String name) {
        super(name);
    }
}
