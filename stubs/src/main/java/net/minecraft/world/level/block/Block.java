// Stand-in for Minecraft's Block (the game supplies the real class).
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    static final Map<String, Block> BY_NAME = new HashMap<>();

    private final BlockState defaultState = new BlockState(this);

    public Block(String name) {
        BY_NAME.put("minecraft:" + name, this);
    }

    public BlockState m_49966_() { return defaultState; }

    /** The block entity a placed block of this kind holds, or none. */
    public BlockEntity newBlockEntity(BlockPos pos) { return null; }
}
