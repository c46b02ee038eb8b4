/*
 * Counts buildings per type string as saved data. Unknown types read as zero, incrementBuilding
 * adds one, setBuildingCount overwrites, and each mutator calls m_77762_. The map is saved as one
 * int per type inside the "BuildingCounts" compound and rebuilt from that compound's keys on load.
 */
package com.example.villagekingdom.world;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class VillageStatsSavedData extends SavedData {
    private final Map<String, Integer> buildingCounts = new HashMap<>();

    public int getBuildingCount(String buildingType) {
        return buildingCounts.getOrDefault(buildingType, 0);
    }

    public void incrementBuilding(String buildingType) {
        // merge stores 1 for a new type and adds 1 to an existing one, so two increments of "farm"
        // give 2.
        buildingCounts.merge(buildingType, 1, Integer::sum);
        m_77762_();
    }

    public void setBuildingCount(String buildingType, int count) {
        buildingCounts.put(buildingType, count);
        m_77762_();
    }

    public int getTotalBuildings() {
        int total = 0;
        // Counts set directly are summed as given, so "farm" at 2 plus "kitchen" set to 3 totals
        // 5.
        for (int count : buildingCounts.values()) {
            total += count;
        }
        return total;
    }

    public static VillageStatsSavedData load(CompoundTag tag) {
        VillageStatsSavedData data = new VillageStatsSavedData();
        CompoundTag countsTag = tag.m_128469_("BuildingCounts");
        for (String key : countsTag.m_128431_()) {
            data.buildingCounts.put(key, countsTag.m_128451_(key));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag countsTag = new CompoundTag();
        for (Map.Entry<String, Integer> entry : buildingCounts.entrySet()) {
            countsTag.m_128405_(entry.getKey(), entry.getValue());
        }
        tag.m_128365_("BuildingCounts", countsTag);
        return tag;
    }
}
