/*
 * Runs the village's once-per-day work on the server. On each change of the overworld's day number
 * it spawns new survivors near the camp in proportion to the recorded buildings, then converts
 * plain survivors into profession entities to match each building type's count. Building totals
 * come from the villagekingdom_stats record and the camp position from the same initial-camp
 * record CommonEvents writes, both in overworld storage. The last day handled is held in one
 * static field shared by the startup and tick handlers.
 */
package com.example.villagekingdom.event;

import com.example.villagekingdom.entity.ModEntities;
import com.example.villagekingdom.entity.custom.SurvivorEntity;
import com.example.villagekingdom.world.InitialCampSavedData;
import com.example.villagekingdom.world.VillageStatsSavedData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// 每日事件：人口增长（生成幸存者）和转职
@Mod.EventBusSubscriber(modid = "villagekingdom")
public class DailyVillageEvents {
    /**
     * A computed day cannot equal -1, so if startup did not reset this field the first tick would
     * run the daily work.
     */
    private static long lastProcessedDay = -1;

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // The overworld's current day counts as handled: its daily work ran before a restart, so
        // only the next change of day runs it.
        lastProcessedDay = event.getServer().m_129783_().m_46468_() / 24000L;
        System.out.println("[Daily] 服务器启动，重置 lastProcessedDay = " + lastProcessedDay);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase passes, so the check runs once per server tick rather than twice.
        if (event.phase != TickEvent.Phase.END) return;

        ServerLevel level = event.getServer().m_129783_();
        // A day is 24000 ticks: a day time of 50000 gives day 2.
        long currentDay = level.m_46468_() / 24000L;
        // Only equality is tested, so any change counts, including the day number going backwards
        // after the time is set back.
        if (currentDay == lastProcessedDay) return;
        // The day is stored before the work runs, so if the work throws it is not retried on the
        // next tick.
        lastProcessedDay = currentDay;

        System.out.println("[Daily] 跨天执行人口增长与转职，day=" + currentDay);
        performPopulationGrowth(level);
        performDailyConversion(level);
    }

    // 每日人口增长：根据建筑总数生成幸存者
    private static void performPopulationGrowth(ServerLevel level) {
        VillageStatsSavedData stats = level.m_8895_().m_164861_(
                VillageStatsSavedData::load, VillageStatsSavedData::new, "villagekingdom_stats"
        );
        int totalBuildings = stats.getTotalBuildings();
        if (totalBuildings <= 0) {
            System.out.println("[Daily] 建筑总数为0，跳过人口增长");
            return;
        }

        // 增长人数：建筑总数的10%，至少1人，最多10人
        int newVillagers = Math.max(1, (int) Math.round(totalBuildings * 0.1));
        newVillagers = Math.min(newVillagers, 10); // 上限

        // 获取营地位置，如果不存在则无法生成
        InitialCampSavedData campData = level.m_8895_().m_164861_(
                InitialCampSavedData::load, InitialCampSavedData::new, "villagekingdom_initial_camp"
        );
        // Until CommonEvents has stored a camp position this is null, and no one spawns.
        BlockPos campPos = campData.getCampPos();
        if (campPos == null) {
            System.out.println("[Daily] 无法获取营地位置，跳过人口增长");
            return;
        }

        System.out.println("[Daily] 建筑总数=" + totalBuildings + "，本次生成新居民数量=" + newVillagers);

        // 在营地位置附近生成幸存者
        for (int i = 0; i < newVillagers; i++) {
            // Each new survivor draws its own spot, so several may land on the same column.
            BlockPos spawnPos = findSafeSpawnPos(level, campPos);
            if (spawnPos != null) {
                SurvivorEntity survivor = new SurvivorEntity(ModEntities.SURVIVOR.get(), level);
                survivor.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
                survivor.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.STRUCTURE, null, null);
                level.m_7967_(survivor);
                System.out.println("[Daily] 生成新居民于 " + spawnPos);
            }
        }
    }

    // 寻找安全的生成位置（避免方块内部）
    private static BlockPos findSafeSpawnPos(ServerLevel level, BlockPos center) {
        for (int attempt = 0; attempt < 20; attempt++) {
            // This search is wider than the one in CommonEvents (±4 instead of ±3) and is centered
            // on the camp origin itself rather than on an offset point.
            int offsetX = level.f_46441_.m_188503_(9) - 4; // -4 到 4
            int offsetZ = level.f_46441_.m_188503_(9) - 4;
            BlockPos candidate = center.m_7918_(offsetX, 0, offsetZ);
            int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, candidate.m_123341_(), candidate.m_123343_());
            BlockPos spawnPos = new BlockPos(candidate.m_123341_(), surfaceY, candidate.m_123343_());
            if (level.m_8055_(spawnPos.m_7495_()).m_280296_() &&
                    level.m_46859_(spawnPos) && level.m_46859_(spawnPos.m_7494_())) {
                return spawnPos;
            }
        }
        // When all 20 attempts fail, the fallback is one block above the center without any check.
        return center.m_7918_(0, 1, 0); // 备选：营地位置上方
    }

    // 每日转职逻辑
    private static void performDailyConversion(ServerLevel level) {
        VillageStatsSavedData stats = level.m_8895_().m_164861_(
                VillageStatsSavedData::load, VillageStatsSavedData::new, "villagekingdom_stats"
        );

        // 定义建筑与职业的映射
        Map<String, EntityType<?>> professionMap = new HashMap<>();
        professionMap.put("lumberjack_hut", ModEntities.LUMBERJACK.get());
        professionMap.put("builder_hut", ModEntities.BUILDER.get());
        professionMap.put("mason_hut", ModEntities.MINER.get());
        professionMap.put("kitchen", ModEntities.COOK.get());
        professionMap.put("small_market", ModEntities.MERCHANT.get());
        professionMap.put("blacksmith_hut", ModEntities.BLACKSMITH.get());
        professionMap.put("farm", ModEntities.FARMER.get());

        // 统计当前各职业人数
        Map<EntityType<?>, Integer> professionCounts = new HashMap<>();
        // Counts are taken once, before any conversion, and every type in the map gets an entry,
        // so the lookup in the loop below never returns null.
        for (EntityType<?> type : professionMap.values()) {
            professionCounts.put(type, countEntitiesOfType(level, type));
        }

        // 收集所有 SurvivorEntity 子类实例（用于转职）
        List<SurvivorEntity> allSurvivors = new ArrayList<>();
        List<SurvivorEntity> unemployed = new ArrayList<>();
        for (Entity entity : level.m_142646_().m_142273_()) {
            if (entity instanceof SurvivorEntity surv && surv.m_6084_()) {
                allSurvivors.add(surv);
                // The exact-class test keeps every subclass of SurvivorEntity out of the
                // conversion pool, while allSurvivors includes them.
                if (entity.getClass() == SurvivorEntity.class) {
                    unemployed.add(surv);
                }
            }
        }

        // 调试信息
        System.out.println("[Daily] 建筑计数: lumberjack_hut=" + stats.getBuildingCount("lumberjack_hut") +
                ", builder_hut=" + stats.getBuildingCount("builder_hut") +
                ", mason_hut=" + stats.getBuildingCount("mason_hut") +
                ", kitchen=" + stats.getBuildingCount("kitchen") +
                ", small_market=" + stats.getBuildingCount("small_market") +
                ", blacksmith_hut=" + stats.getBuildingCount("blacksmith_hut"));
        System.out.println("[Daily] 所有 SurvivorEntity 子类实例数量: " + allSurvivors.size());
        System.out.println("[Daily] 严格 SurvivorEntity（无职业）数量: " + unemployed.size());

        // 依次转职
        for (Map.Entry<String, EntityType<?>> entry : professionMap.entrySet()) {
            String buildingType = entry.getKey();
            EntityType<?> targetType = entry.getValue();
            int required = stats.getBuildingCount(buildingType);
            int current = professionCounts.get(targetType);
            // For example, three lumberjack_hut buildings and one lumberjack give need 2; a
            // surplus of a profession is never converted back.
            int need = required - current;
            if (need <= 0) continue;

            int converted = 0;
            Iterator<SurvivorEntity> iterator = unemployed.iterator();
            // Removing converted survivors from the shared pool stops a later building type from
            // taking them; survivors that failed to convert stay in the pool for the next type.
            while (iterator.hasNext() && converted < need) {
                SurvivorEntity targetSurv = iterator.next();
                if (convertSurvivor(level, targetSurv, targetType)) {
                    iterator.remove();
                    converted++;
                }
            }
            System.out.println("[Daily] " + buildingType + " 转换了 " + converted + " 个职业");
        }
    }

    private static boolean convertSurvivor(ServerLevel level, SurvivorEntity oldSurvivor, EntityType<?> targetType) {
        PathfinderMob newEntity;
        try {
            // A creation exception, or a type that is not a PathfinderMob (the cast throws), ends
            // as false and leaves the old survivor untouched.
            newEntity = (PathfinderMob) targetType.m_20615_(level);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (newEntity == null) return false;

        // Position and three more values are read from the old survivor and set on the new entity
        // before it joins the level.
        newEntity.m_6034_(oldSurvivor.m_20185_(), oldSurvivor.m_20186_(), oldSurvivor.m_20189_());
        newEntity.m_146922_(oldSurvivor.m_146908_());
        newEntity.m_146926_(oldSurvivor.m_146909_());
        newEntity.m_21153_(oldSurvivor.m_21223_());

        if (newEntity instanceof SurvivorEntity newSurv) {
            SimpleContainer oldInv = oldSurvivor.getInventory();
            SimpleContainer newInv = newSurv.getInventory();
            // 遍历旧实体物品栏，尝试放入新实体
            for (int i = 0; i < oldInv.m_6643_(); i++) {
                ItemStack stack = oldInv.m_8020_(i);
                if (!stack.m_41619_()) {
                    // 尝试添加到新实体的物品栏，放不下的剩余部分掉落
                    ItemStack remaining = newInv.m_19173_(stack.m_41777_());
                    if (!remaining.m_41619_()) {
                        // 剩余物品掉落到地面
                        oldSurvivor.m_19983_(remaining);
                    }
                }
            }
            // 清空旧实体物品栏，避免后续被销毁时再次掉落
            oldInv.m_6211_();
        } else {
            // 新实体不是 SurvivorEntity，将物品掉落到地面
            for (int i = 0; i < oldSurvivor.getInventory().m_6643_(); i++) {
                ItemStack stack = oldSurvivor.getInventory().m_8020_(i);
                if (!stack.m_41619_()) {
                    oldSurvivor.m_19983_(stack.m_41777_());
                }
            }
            oldSurvivor.getInventory().m_6211_();
        }

        // The old survivor is removed with an emptied inventory before its replacement is added at
        // the same spot.
        oldSurvivor.m_146870_();
        level.m_7967_(newEntity);
        return true;
    }

    /**
     * Scans every entity in the level and counts the live ones whose type matches exactly. It is
     * called once per mapped type each day, so its cost grows with the number of entities times
     * the number of types.
     */
    private static int countEntitiesOfType(ServerLevel level, EntityType<?> type) {
        int count = 0;
        for (Entity entity : level.m_142646_().m_142273_()) {
            if (entity.m_6095_() == type && entity.m_6084_()) {
                count++;
            }
        }
        return count;
    }
}
