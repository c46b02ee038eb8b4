// Stand-in for Minecraft's StructureTemplate (the game supplies the real class): a size and the
// blocks at their offsets.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    private final Vec3i size;
    private final List<StructureBlockInfo> blocks;

    public StructureTemplate(Vec3i size, List<StructureBlockInfo> blocks) {
        this.size = size;
        this.blocks = blocks;
    }

    public Vec3i m_163801_() { return size; }

    public boolean m_230328_(ServerLevel level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings,
                             RandomSource random, int flags) {
        // Pivot, settings and random are ignored, so blocks go in unrotated, with no processors,
        // block-entity data or entities, unlike the game.
        for (StructureBlockInfo info : blocks) {
            level.m_7731_(pos.m_7918_(info.f_74675_().m_123341_(), info.f_74675_().m_123342_(), info.f_74675_().m_123343_()),
                    info.f_74676_(), flags);
        }
        return !blocks.isEmpty();
    }

    public List<StructureBlockInfo> m_230335_(BlockPos pos, StructurePlaceSettings settings, Block block, boolean relative) {
        List<StructureBlockInfo> found = new ArrayList<>();
        for (StructureBlockInfo info : blocks) {
            // Settings are ignored here, so positions are never rotated or mirrored.
            if (info.f_74676_().m_60713_(block)) {
                BlockPos at = relative ? pos.m_7918_(info.f_74675_().m_123341_(), info.f_74675_().m_123342_(),
                        info.f_74675_().m_123343_()) : info.f_74675_();
                found.add(new StructureBlockInfo(at, info.f_74676_()));
            }
        }
        return found;
    }

    public record StructureBlockInfo(BlockPos f_74675_, BlockState f_74676_) {
    }
}
