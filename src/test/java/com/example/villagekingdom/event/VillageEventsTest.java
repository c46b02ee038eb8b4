/*
 * Checks the village's world events through a TestWorld: the camp placed on the first overworld
 * login, monsters that join going for survivors, survivors arriving with each new day, and
 * survivors converting to the trade of a counted building. Three static helpers feed every test.
 * Two fetch the saved records the events read and write. The third turns all loaded entities into
 * one comparable map, so a test can assert every entity and item in the level with a single
 * equality check.
 */
package com.example.villagekingdom.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.TreeMap;

import com.example.villagekingdom.TestWorld;
import com.example.villagekingdom.entity.ModEntities;
import com.example.villagekingdom.entity.custom.BuilderVillagerEntity;
import com.example.villagekingdom.entity.custom.SurvivorEntity;
import com.example.villagekingdom.world.InitialCampSavedData;
import com.example.villagekingdom.world.VillageStatsSavedData;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

class VillageEventsTest {

    /**
     * Passes the loader, the constructor and a fixed name, so repeated calls for one level hand
     * back the same record: the second login test compares the camp position from a later call
     * with the first.
     */
    private static InitialCampSavedData camp(ServerLevel level) {
        return level.m_8895_().m_164861_(InitialCampSavedData::load, InitialCampSavedData::new, "villagekingdom_initial_camp");
    }

    private static VillageStatsSavedData stats(ServerLevel level) {
        return level.m_8895_().m_164861_(VillageStatsSavedData::load, VillageStatsSavedData::new, "villagekingdom_stats");
    }

    /** Entities by their type's id; item entities as "item:<item id>" with their total count. */
    private static Map<String, Integer> census(ServerLevel level) {
        Map<String, Integer> census = new TreeMap<>();
        for (Entity entity : level.m_142646_().m_142273_()) {
            if (entity instanceof ItemEntity item) {
                // Counts are summed from stack sizes rather than counted per entity, so one item
                // spread over several dropped stacks still adds up to a single total, such as the
                // 320 baked potatoes.
                census.merge("item:" + item.m_32055_().m_41720_().m_5524_(), item.m_32055_().m_41613_(), Integer::sum);
            } else {
                census.merge(entity.m_6095_().toString(), 1, Integer::sum);
            }
        }
        return census;
    }

    @Test
    void theFirstOverworldLoginPlacesTheCampOnce() {
        TestWorld world = new TestWorld();
        // A nether player comes first: its login must leave the camp unplaced and spawn nothing
        // beside itself.
        ServerLevel nether = new ServerLevel(world.server, new ResourceKey<>(new ResourceLocation("minecraft", "the_nether")));
        world.server.login(new ServerPlayer(nether));
        assertFalse(camp(world.level).isCampPlaced());
        assertEquals(Map.of("player", 1), census(nether));

        // A hole under the camp's first spot, which the camp fills with dirt.
        BlockPos hole = new BlockPos(-30, Level.GROUND_TOP - 1, -30);
        world.level.m_7731_(hole, Blocks.AIR.m_49966_(), 3);
        world.server.login(new ServerPlayer(world.level));

        InitialCampSavedData camp = camp(world.level);
        assertTrue(camp.isCampPlaced());
        BlockPos pos = camp.getCampPos();
        assertEquals(new BlockPos(-32, Level.GROUND_TOP, -32), pos);
        // Twenty blocks along both x and z from the camp corner there must be the path block.
        assertTrue(world.level.m_8055_(pos.m_7918_(20, 0, 20)).m_60713_(Blocks.f_152481_));
        assertTrue(world.level.m_8055_(hole).m_60713_(Blocks.f_50493_));
        // Besides the player, the camp brings three survivors, two builders and the listed dropped
        // items.
        Map<String, Integer> expected = new TreeMap<>(Map.of("player", 1, "survivor", 3, "builder", 2,
                "item:item.minecraft.leather_helmet", 5, "item:item.minecraft.leather_chestplate", 5,
                "item:item.minecraft.leather_leggings", 5, "item:item.minecraft.leather_boots", 5,
                "item:item.minecraft.stone_pickaxe", 2, "item:item.minecraft.baked_potato", 320));
        // Map.of takes at most ten pairs, so the last three items are added separately.
        expected.putAll(Map.of("item:item.minecraft.oak_log", 128, "item:item.minecraft.cobblestone", 128,
                "item:item.minecraft.emerald", 128));
        assertEquals(expected, census(world.level));

        // A second overworld login may add only its player, and the camp must stay where it was.
        world.server.login(new ServerPlayer(world.level));
        expected.merge("player", 1, Integer::sum);
        assertEquals(expected, census(world.level));
        assertEquals(pos, camp(world.level).getCampPos());
    }

    @Test
    void aMonsterThatJoinsGoesForTheSurvivors() {
        TestWorld world = new TestWorld();
        SurvivorEntity survivor = world.spawn(ModEntities.SURVIVOR.get(), 0.5, 0.5);
        Monster zombie = world.spawn(TestWorld.ZOMBIE, 6.5, 0.5);
        world.tick(1);
        // After a single tick the zombie already targets the survivor six blocks away. Forty ticks
        // later the survivor has taken damage.
        assertSame(survivor, zombie.m_5448_());
        world.tick(40);
        assertTrue(survivor.m_21223_() < survivor.m_21233_());
    }

    @Test
    void eachNewDayBringsSurvivorsByTheBuildingCount() {
        // A throwaway world ticks once first, so day 0 counts as already run when the second world
        // starts, and its first tick spawns no one.
        new TestWorld().tick(1);
        TestWorld world = new TestWorld();
        camp(world.level).setCampPos(new BlockPos(0, Level.GROUND_TOP, 0));
        stats(world.level).setBuildingCount("small_house", 25);
        // The last server ran day 0 already: a start on that day does not run it again.
        world.tick(1);
        assertEquals(null, census(world.level).get("survivor"));
        // Ticking from 23999 reaches the next day. Twenty-five small houses then bring three
        // survivors.
        world.level.setDayTime(23999);
        world.tick(1);
        assertEquals(3, census(world.level).get("survivor"));

        // Later ticks on the same day add no one. A later day with 150 small houses raises the
        // total from 3 to 13.
        world.tick(100);
        assertEquals(3, census(world.level).get("survivor"));
        stats(world.level).setBuildingCount("small_house", 150);
        world.level.setDayTime(47999);
        world.tick(1);
        assertEquals(13, census(world.level).get("survivor"));

        // A camp with no buildings counted gets no survivors when the day turns.
        TestWorld empty = new TestWorld();
        camp(empty.level).setCampPos(new BlockPos(0, Level.GROUND_TOP, 0));
        empty.level.setDayTime(23999);
        empty.tick(1);
        assertEquals(null, census(empty.level).get("survivor"));
    }

    @Test
    void survivorsTakeUpTheTradeOfEachBuildingCounted() {
        TestWorld world = new TestWorld();
        camp(world.level).setCampPos(new BlockPos(0, Level.GROUND_TOP, 0));
        stats(world.level).setBuildingCount("builder_hut", 2);
        stats(world.level).setBuildingCount("lumberjack_hut", 1);
        BuilderVillagerEntity builder = world.spawn(ModEntities.BUILDER.get(), 0.5, 0.5);
        // Each survivor carries five bread, so the test can follow a survivor's inventory through
        // its conversion.
        for (int i = 0; i < 3; i++) {
            world.spawn(ModEntities.SURVIVOR.get(), 8.5 + i, 8.5).getInventory().m_19173_(new ItemStack(Items.f_42406_, 5));
        }
        world.level.setDayTime(23999);
        world.tick(1);

        // One survivor came with the day; one became a builder beside the one there, one a lumberjack.
        Map<String, Integer> census = census(world.level);
        assertEquals(2, census.get("survivor"));
        assertEquals(2, census.get("builder"));
        assertEquals(1, census.get("lumberjack"));
        // Every builder except the one spawned directly must be a converted survivor that kept its
        // five bread in slot 0.
        for (Entity entity : world.level.m_142646_().m_142273_()) {
            if (entity instanceof BuilderVillagerEntity converted && converted != builder) {
                assertEquals(5, converted.getInventory().m_8020_(0).m_41613_());
            }
        }
        // The lumberjack has no survivor inventory, so its bread went to the ground.
        assertEquals(5, census.get("item:item.minecraft.bread"));
    }
}
