/*
 * Keeps a saved set of block positions marked as occupied, which callers can query, add to and
 * remove from. Every position passes through m_7949_ before it is stored or looked up, so the
 * query, both mutators and load all compare the same form. m_7176_ writes the set as a list of
 * X/Y/Z entries under "OccupiedChunks", and load rebuilds the set from that list.
 */
package com.example.villagekingdom.world;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.saveddata.SavedData;

public class BuildingPlacementSavedData extends SavedData {
    private final Set<BlockPos> occupiedChunks = new HashSet<>();

    public boolean isChunkOccupied(BlockPos chunkCorner) {
        return occupiedChunks.contains(chunkCorner.m_7949_());
    }

    public void addChunk(BlockPos chunkCorner) {
        occupiedChunks.add(chunkCorner.m_7949_());
        // Runs even when nothing changed, because the set ignores a position that is already
        // present.
        m_77762_();
    }

    public void removeChunk(BlockPos chunkCorner) {
        occupiedChunks.remove(chunkCorner.m_7949_());
        // Removing a position that is not in the set leaves it unchanged but still calls m_77762_.
        m_77762_();
    }

    public static BuildingPlacementSavedData load(CompoundTag tag) {
        BuildingPlacementSavedData data = new BuildingPlacementSavedData();
        ListTag list = tag.m_128437_("OccupiedChunks", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag posTag = list.m_128728_(i);
            BlockPos pos = new BlockPos(posTag.m_128451_("X"), posTag.m_128451_("Y"), posTag.m_128451_("Z"));
            // Normalised again here, so positions read back match later isChunkOccupied lookups.
            data.occupiedChunks.add(pos.m_7949_());
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (BlockPos pos : occupiedChunks) {
            CompoundTag posTag = new CompoundTag();
            posTag.m_128405_("X", pos.m_123341_());
            posTag.m_128405_("Y", pos.m_123342_());
            posTag.m_128405_("Z", pos.m_123343_());
            list.add(posTag);
        }
        tag.m_128365_("OccupiedChunks", list);
        return tag;
    }
}
