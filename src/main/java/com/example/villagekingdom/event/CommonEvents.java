/*
 * Seeds the starting village on the server. Every monster that joins a level gets a goal to hunt
 * survivors. The first login to the overworld places the initial camp template near world spawn,
 * backfills dirt under it, and spawns survivors, builders and starting items around a point offset
 * from the camp origin. Whether the camp exists is kept in a named saved-data record in the
 * overworld's storage, so placement runs once per world and is retried on later logins only if it
 * failed.
 */
package com.example.villagekingdom.event;

import com.example.villagekingdom.entity.ModEntities;
import com.example.villagekingdom.entity.custom.BuilderVillagerEntity;
import com.example.villagekingdom.entity.custom.SurvivorEntity;
import com.example.villagekingdom.world.InitialCampSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villagekingdom")
public class CommonEvents {

    // 让怪物攻击幸存者
    @SubscribeEvent
    public static void onEntityJoinWorld(EntityJoinLevelEvent event) {
        if (event.getEntity() instanceof Monster monster) {
            if (!monster.m_9236_().m_5776_()) {
                // The goal is added at priority 1 with the must-see flag set, on top of the
                // monster's existing target goals.
                monster.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(monster, SurvivorEntity.class, true));
            }
        }
    }

    // 玩家登录时生成初始营地（仅一次）
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players pass this test, and the pattern variable supplies the
        // ServerLevel used below.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();

        // 只处理主世界
        if (level.m_46472_() != Level.f_46428_) return;

        // The record always comes from the server's overworld storage under this key, and
        // DailyVillageEvents reads the same key to find where new villagers appear.
        InitialCampSavedData data = level.m_7654_().m_129783_().m_8895_().m_164861_(
                InitialCampSavedData::load, InitialCampSavedData::new, "villagekingdom_initial_camp"
        );
        if (data.isCampPlaced()) return;

        // 在出生点附近放置营地
        BlockPos campPos = placeInitialCampNearSpawn(level);
        // A null position means no chunk accepted the template, so the flag stays unset and the
        // next login tries again.
        if (campPos != null) {
            // The flag and position are recorded before anything spawns, so the camp is not placed
            // twice even if spawning adds nothing.
            data.setCampPlaced(true);
            data.setCampPos(campPos);
            spawnInitialVillagersAndItems(level, campPos);
            System.out.println("[VillageKingdom] 初始营地已生成于 " + campPos);
        }
    }

    // 在世界出生点附近寻找一个可放置营地的地点
    private static BlockPos placeInitialCampNearSpawn(ServerLevel level) {
        BlockPos spawn = level.m_220360_();
        // Shifting right by 4 gives the chunk coordinate and floors negatives: block x -20 gives
        // chunk -2, whose corner computed below is x -32.
        int spawnChunkX = spawn.m_123341_() >> 4;
        int spawnChunkZ = spawn.m_123343_() >> 4;

        // 在出生点周围 5x5 区块内依次尝试
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                int chunkX = spawnChunkX + dx;
                int chunkZ = spawnChunkZ + dz;
                // Despite its name this is the chunk's minimum corner (chunk 3 gives block 48),
                // and y 0 is only a placeholder until the heightmap supplies the surface.
                BlockPos chunkCenter = new BlockPos(chunkX << 4, 0, chunkZ << 4);
                // 获取地表Y
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, chunkCenter.m_123341_(), chunkCenter.m_123343_());
                // The template origin sits one block below the surface height, which sinks its
                // floor into the ground.
                BlockPos testPos = new BlockPos(chunkCenter.m_123341_(), y - 1, chunkCenter.m_123343_());
                // 尝试在该区块放置营地
                if (placeStructure(level, testPos, "initial_camp")) {
                    return testPos;
                }
            }
        }
        return null;
    }

    // 放置一个结构模板
    private static boolean placeStructure(ServerLevel level, BlockPos pos, String templateName) {
        StructureTemplate template = level.m_215082_().m_230359_(
                ResourceLocation.fromNamespaceAndPath("villagekingdom", templateName)
        );
        Vec3i size = template.m_163801_();
        // An empty or unresolved template shows up here as zero size; nothing is placed and the
        // caller moves on.
        if (size.equals(Vec3i.f_123288_)) return false;

        StructurePlaceSettings settings = new StructurePlaceSettings();
        // pos serves both as the placement origin and as the pivot, and default settings apply no
        // rotation or mirroring.
        template.m_230328_(level, pos, pos, settings, level.f_46441_, 2);

        // Every column of the template's x-z footprint is backfilled starting one block under the
        // origin, so gaps under the floor on uneven ground get up to 10 blocks of dirt.
        for (int x = 0; x < size.m_123341_(); x++) {
            for (int z = 0; z < size.m_123343_(); z++) {
                BlockPos below = pos.m_7918_(x, -1, z);
                fillDownWithDirt(level, below, 10);
            }
        }
        return true;
    }

    // 从指定位置向下填充土方块
    private static void fillDownWithDirt(ServerLevel level, BlockPos startPos, int maxDepth) {
        BlockPos.MutableBlockPos cursor = startPos.m_122032_();
        for (int i = 0; i < maxDepth; i++) {
            // Filling stops at the first non-empty block, so a column already on ground gets
            // nothing and a column over a deep hole stops after maxDepth blocks.
            if (level.m_46859_(cursor)) {
                level.m_7731_(cursor, Blocks.f_50493_.m_49966_(), 3);
            } else {
                break;
            }
            // The mutable cursor moves down in place instead of creating a new BlockPos each step.
            cursor.m_122173_(Direction.DOWN);
        }
    }

    /**
     * All mobs and items gather around one point 14 blocks along +x and +z from the template
     * origin; each mob draws its own free spot, while items scatter around the point itself.
     */
    private static void spawnInitialVillagersAndItems(ServerLevel level, BlockPos campPos) {
        // 生成中心相对营地原点的偏移
        BlockPos spawnCenter = campPos.m_7918_(14, 0, 14);

        // 生成3个幸存者 (SURVIVOR)
        for (int i = 0; i < 3; i++) {
            BlockPos spawnPos = findSafeSpawnPos(level, spawnCenter);
            if (spawnPos != null) {
                SurvivorEntity survivor = new SurvivorEntity(ModEntities.SURVIVOR.get(), level);
                survivor.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
                // Each mob is initialised with the local difficulty at its spawn point and
                // STRUCTURE as the spawn reason before it is added to the level.
                survivor.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.STRUCTURE, null, null);
                level.m_7967_(survivor);
            }
        }

        // 生成2个建筑工 (BUILDER)
        for (int i = 0; i < 2; i++) {
            BlockPos spawnPos = findSafeSpawnPos(level, spawnCenter);
            if (spawnPos != null) {
                BuilderVillagerEntity builder = new BuilderVillagerEntity(ModEntities.BUILDER.get(), level);
                builder.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
                builder.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.STRUCTURE, null, null);
                level.m_7967_(builder);
            }
        }

        // 掉落初始物资（散落在场地中心）
        // 掉落工具
        for (int i = 0; i < 5; i++) {
            spawnItem(level, spawnCenter, new ItemStack(Items.f_42407_));
            spawnItem(level, spawnCenter, new ItemStack(Items.f_42408_));
            spawnItem(level, spawnCenter, new ItemStack(Items.f_42462_));
            spawnItem(level, spawnCenter, new ItemStack(Items.f_42463_));
        }
        for (int i = 0; i < 2; i++) {
            spawnItem(level, spawnCenter, new ItemStack(Items.f_42427_));
        }
        for (int i = 0; i < 5; i++) {
            spawnItem(level, spawnCenter, new ItemStack(Items.f_42674_, 64));
        }
        // 各种材料
        spawnItem(level, spawnCenter, new ItemStack(Items.f_41837_, 128));
        spawnItem(level, spawnCenter, new ItemStack(Items.f_42594_, 128));
        spawnItem(level, spawnCenter, new ItemStack(Items.f_42616_, 128));
    }

    private static void spawnItem(ServerLevel level, BlockPos pos, ItemStack stack) {
        // Each random draw in [0, 1) shifts x or z by up to one block either side of the block
        // center: a draw of 0.75 gives +0.5.
        double x = pos.m_123341_() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 2.0;
        double y = pos.m_123342_() + 0.5;
        double z = pos.m_123343_() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 2.0;
        ItemEntity itemEntity = new ItemEntity(level, x, y, z, stack);
        level.m_7967_(itemEntity);
    }

    private static BlockPos findSafeSpawnPos(ServerLevel level, BlockPos center) {
        // Up to 20 random columns within 3 blocks of the center on each axis (a draw of 0..6 minus
        // 3) are tried. A spot qualifies when the block beneath passes the state check and both
        // the spot and the block above it are empty, leaving two blocks of headroom.
        for (int attempt = 0; attempt < 20; attempt++) {
            int offsetX = level.f_46441_.m_188503_(7) - 3;
            int offsetZ = level.f_46441_.m_188503_(7) - 3;
            BlockPos candidate = center.m_7918_(offsetX, 0, offsetZ);
            int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, candidate.m_123341_(), candidate.m_123343_());
            BlockPos spawnPos = new BlockPos(candidate.m_123341_(), surfaceY, candidate.m_123343_());
            if (level.m_8055_(spawnPos.m_7495_()).m_280296_() &&
                    level.m_46859_(spawnPos) && level.m_46859_(spawnPos.m_7494_())) {
                return spawnPos;
            }
        }
        // When every attempt fails, the center itself is returned without any check, at its own y
        // rather than the surface.
        return center;
    }
}
