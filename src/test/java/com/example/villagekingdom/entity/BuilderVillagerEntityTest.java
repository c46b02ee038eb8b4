package com.example.villagekingdom.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.ToIntFunction;

import com.example.villagekingdom.TestWorld;
import com.example.villagekingdom.entity.custom.BuilderVillagerEntity;
import com.example.villagekingdom.world.BuildingPlacementSavedData;
import com.example.villagekingdom.world.BuildingTemplates;
import com.example.villagekingdom.world.InitialCampSavedData;
import com.example.villagekingdom.world.VillageStatsSavedData;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.wrapper.InvWrapper;

class BuilderVillagerEntityTest {
    private static final List<String> BUILDINGS = List.of("small_house", "big_house", "farm", "warehouse",
            "lumberjack_hut", "builder_hut", "mason_hut", "kitchen", "small_market", "blacksmith_hut");
    private static final List<Item> MATERIALS = List.of(Items.f_41837_, Items.f_42594_, Items.f_42616_);

    @Test
    void buildsAtMostTwoBuildingsADayNearTheCampFromStoredMaterials() {
        TestWorld world = new TestWorld();
        // The camp floor lies one block above the ground, so each building needs dirt under it.
        BlockPos camp = new BlockPos(0, TestWorld.Y + 1, 0);
        world.level.m_8895_().m_164861_(InitialCampSavedData::load, InitialCampSavedData::new, "villagekingdom_initial_camp")
                .setCampPos(camp);
        BuildingPlacementSavedData placements = world.level.m_8895_().m_164861_(BuildingPlacementSavedData::load,
                BuildingPlacementSavedData::new, "villagekingdom_building_placements");
        VillageStatsSavedData stats = world.level.m_8895_().m_164861_(VillageStatsSavedData::load,
                VillageStatsSavedData::new, "villagekingdom_stats");
        // The two nearest free chunk corners around the camp, then the next one.
        BlockPos first = new BlockPos(-16, camp.m_123342_(), 0);
        BlockPos second = new BlockPos(0, camp.m_123342_(), -16);
        BlockPos third = new BlockPos(0, camp.m_123342_(), 16);
        // The stores stand within 16 blocks of the builder's path and of both floors.
        IItemHandler stores = world.barrel(-9, -9);
        world.level.m_7731_(new BlockPos(2, Level.GROUND_TOP, 2), Blocks.f_152481_.m_49966_(), 3);
        BuilderVillagerEntity builder = world.spawn(ModEntities.BUILDER.get(), 2.5, 2.5);

        // Day 0 with empty stores: the chunk is reserved and the task waits.
        world.tick(5);
        assertTrue(placements.isChunkOccupied(first));
        assertTrue(world.level.m_46859_(first));
        assertEquals(0, stats.getTotalBuildings());

        // A new day frees the unfinished reservation; at night no new one is made.
        world.level.setDayTime(36000);
        world.tick(1);
        assertFalse(placements.isChunkOccupied(first));

        // The next morning the chunk is reserved again, and the task survives save and load.
        world.level.setDayTime(48000);
        world.tick(1);
        assertTrue(placements.isChunkOccupied(first));
        builder = reload(world, builder);

        // Logs and cobblestone alone are not enough: the task waits for the emeralds.
        ItemHandlerHelper.insertItem(stores, new ItemStack(Items.f_41837_, 128), false);
        ItemHandlerHelper.insertItem(stores, new ItemStack(Items.f_42594_, 128), false);
        world.tick(5);
        assertEquals(0, stats.getTotalBuildings());
        ItemHandlerHelper.insertItem(stores, new ItemStack(Items.f_42616_, 128), false);
        world.tick(5);
        assertEquals(2, stats.getTotalBuildings());
        for (BlockPos corner : List.of(first, second)) {
            for (BlockPos pos : BlockPos.m_121940_(corner, corner.m_7918_(6, 0, 6))) {
                assertTrue(world.level.m_8055_(pos).m_60713_(Blocks.f_152481_), "floor at " + pos);
                assertTrue(world.level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_50493_), "dirt under " + pos);
            }
        }
        // Only the missing materials were taken, and all of them were spent.
        assertEquals(128 - spent(stats, BuildingTemplates.BuildingInfo::wood), TestWorld.count(stores, Items.f_41837_));
        assertEquals(128 - spent(stats, BuildingTemplates.BuildingInfo::stone), TestWorld.count(stores, Items.f_42594_));
        assertEquals(128 - spent(stats, BuildingTemplates.BuildingInfo::emerald), TestWorld.count(stores, Items.f_42616_));
        for (Item material : MATERIALS) {
            assertEquals(0, TestWorld.count(new InvWrapper(builder.getInventory()), material));
        }

        // The day's count survives save and load: no third building, though the stores are full. The
        // supply check tops each material up to 64.
        builder = reload(world, builder);
        world.tick(6000);
        assertEquals(2, stats.getTotalBuildings());
        assertFalse(placements.isChunkOccupied(third));
        for (Item material : MATERIALS) {
            assertEquals(64, TestWorld.count(new InvWrapper(builder.getInventory()), material));
        }
    }

    /** The builder saved, taken out of the level, and a new one loaded from its save in its place. */
    private static BuilderVillagerEntity reload(TestWorld world, BuilderVillagerEntity builder) {
        CompoundTag tag = new CompoundTag();
        builder.m_7380_(tag);
        builder.m_146870_();
        BuilderVillagerEntity loaded = world.spawn(ModEntities.BUILDER.get(), builder.m_20185_(), builder.m_20189_());
        loaded.m_7378_(tag);
        return loaded;
    }

    private static int spent(VillageStatsSavedData stats, ToIntFunction<BuildingTemplates.BuildingInfo> material) {
        return BUILDINGS.stream().mapToInt(b -> stats.getBuildingCount(b) * material.applyAsInt(BuildingTemplates.getInfo(b))).sum();
    }
}
