/*
 * Stores whether the starting camp has been placed and where, as saved data. The two setters are
 * independent, and each calls m_77762_ after its change. The position is BlockPos.f_121853_ until
 * it is set.
 */
package com.example.villagekingdom.world;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class InitialCampSavedData extends SavedData {
    private boolean campPlaced = false;
    private BlockPos campPos = BlockPos.f_121853_;

    public boolean isCampPlaced() {
        return campPlaced;
    }

    public void setCampPlaced(boolean campPlaced) {
        this.campPlaced = campPlaced;
        m_77762_();
    }

    public BlockPos getCampPos() {
        return campPos;
    }

    public void setCampPos(BlockPos campPos) {
        this.campPos = campPos;
        m_77762_();
    }

    public static InitialCampSavedData load(CompoundTag tag) {
        InitialCampSavedData data = new InitialCampSavedData();
        data.campPlaced = tag.m_128471_("CampPlaced");
        // Only CampX is checked, and CampY and CampZ are read alongside it because m_7176_ always
        // writes all three together. A tag without CampX keeps the default position.
        if (tag.m_128441_("CampX")) {
            data.campPos = new BlockPos(tag.m_128451_("CampX"), tag.m_128451_("CampY"), tag.m_128451_("CampZ"));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("CampPlaced", campPlaced);
        tag.m_128405_("CampX", campPos.m_123341_());
        tag.m_128405_("CampY", campPos.m_123342_());
        tag.m_128405_("CampZ", campPos.m_123343_());
        return tag;
    }
}
