// Stand-in for Minecraft's BarrelBlock (the game supplies the real class).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;

public class BarrelBlock extends Block {
    public BarrelBlock(String name) {
        super(name);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos) { return new BarrelBlockEntity(pos); }
}
