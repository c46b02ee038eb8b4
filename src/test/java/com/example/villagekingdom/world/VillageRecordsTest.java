/*
 * Saves three village records to tags and loads them back, checking that each value survives the
 * trip. It also draws many building templates from a seeded random source, checking that every
 * name is a known building with a rotation suffix and that the draws follow the templates'
 * weights.
 */
package com.example.villagekingdom.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;

class VillageRecordsTest {

    @Test
    void theVillageRecordsComeBackAfterSaveAndLoad() {
        BuildingPlacementSavedData placements = new BuildingPlacementSavedData();
        placements.addChunk(new BlockPos(16, 63, -32));
        // The chunk is added through the converted position but removed through the plain one, so
        // after loading it must read as free, while the other chunk stays occupied.
        placements.addChunk(new BlockPos(0, 63, 0).m_122032_());
        placements.removeChunk(new BlockPos(0, 63, 0));
        BuildingPlacementSavedData placementsBack = BuildingPlacementSavedData.load(placements.m_7176_(new CompoundTag()));
        assertTrue(placementsBack.isChunkOccupied(new BlockPos(16, 63, -32)));
        assertFalse(placementsBack.isChunkOccupied(new BlockPos(0, 63, 0)));

        InitialCampSavedData camp = new InitialCampSavedData();
        camp.setCampPlaced(true);
        camp.setCampPos(new BlockPos(-32, 63, 48));
        InitialCampSavedData campBack = InitialCampSavedData.load(camp.m_7176_(new CompoundTag()));
        assertTrue(campBack.isCampPlaced());
        assertEquals(new BlockPos(-32, 63, 48), campBack.getCampPos());

        VillageStatsSavedData stats = new VillageStatsSavedData();
        stats.incrementBuilding("farm");
        stats.incrementBuilding("farm");
        stats.setBuildingCount("kitchen", 4);
        // The total after loading is 2 + 4 = 6: two increments of "farm" plus the count of four
        // set for "kitchen".
        VillageStatsSavedData statsBack = VillageStatsSavedData.load(stats.m_7176_(new CompoundTag()));
        assertEquals(2, statsBack.getBuildingCount("farm"));
        assertEquals(4, statsBack.getBuildingCount("kitchen"));
        assertEquals(6, statsBack.getTotalBuildings());
    }

    @Test
    void aRandomTemplateIsAKnownBuildingTurnedByItsWeight() {
        // A fixed seed makes the 3600 draws repeat exactly from run to run.
        RandomSource random = new RandomSource(7L);
        Map<String, Integer> draws = new HashMap<>();
        for (int i = 0; i < 3600; i++) {
            String name = BuildingTemplates.getRandomTemplate(random);
            // Stripping one trailing rotation suffix (_0, _90, _180 or _270) must change the name,
            // so every draw carries one.
            String base = name.replaceFirst("_(0|90|180|270)$", "");
            assertFalse(base.equals(name), name);
            assertNotNull(BuildingTemplates.getInfo(base), name);
            draws.merge(base, 1, Integer::sum);
        }
        // All ten buildings must turn up at least once.
        assertEquals(10, draws.size());
        // Weights 5 and 1 of 36: about 500 and 100 of 3600 draws.
        assertTrue(draws.get("small_house") > 400 && draws.get("small_house") < 600, draws.toString());
        // Both ranges are ±20% around the expected share of 3600 draws: 3600 × 5/36 = 500 and 3600
        // × 1/36 = 100.
        assertTrue(draws.get("warehouse") > 60 && draws.get("warehouse") < 140, draws.toString());
    }
}
