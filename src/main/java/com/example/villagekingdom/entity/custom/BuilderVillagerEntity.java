/*
 * Drives a builder that, on the server and in daylight, puts up at most two structures per game
 * day near the initial camp. Each tick it either picks a task or tries to run the task it holds.
 * Picking means choosing a random template and the nearest unreserved chunk corner around the
 * camp, which it reserves in the shared placement data. Running means checking its wood, stone and
 * emerald, pulling any shortfall from nearby containers, placing the template, filling gaps under
 * it with dirt and spending the materials. A new day releases any unfinished reservation and
 * clears the task and count, and task state is saved and loaded with the entity.
 */
package com.example.villagekingdom.entity.custom;

import com.example.villagekingdom.VillageKingdomMod;
import com.example.villagekingdom.world.BuildingPlacementSavedData;
import com.example.villagekingdom.world.BuildingTemplates;
import com.example.villagekingdom.world.InitialCampSavedData;
import com.example.villagekingdom.world.VillageStatsSavedData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;

public class BuilderVillagerEntity extends SurvivorEntity {

    /**
     * Structures finished on lastWorkDay; the tick stops picking or running tasks once this
     * reaches MAX_BUILDS_PER_DAY.
     */
    private int buildCountToday = 0;
    /**
     * Game day last seen, from day time divided by 24000; starting at -1 makes the first server
     * tick, on day 0 or later, take the new-day branch.
     */
    private long lastWorkDay = -1;
    private static final int MAX_BUILDS_PER_DAY = 2;

    /**
     * Held task: the reserved chunk corner and both template names are set together in
     * selectNextBuildTask and cleared together when the task ends or the day turns.
     */
    private BlockPos targetBuildPos = null;
    private String targetBaseTemplate = null;
    private String targetFullTemplate = null;
    private boolean hasTask = false;

    public BuilderVillagerEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_ && m_9236_() instanceof ServerLevel serverLevel) {
            // Day index from world day time, e.g. 50000 / 24000 = day 2, so the reset below runs
            // once each time the quotient changes.
            long currentDay = serverLevel.m_46468_() / 24000;
            if (currentDay != lastWorkDay) {
                // An unfinished task would otherwise leave its chunk reserved after the reset
                // below forgets it, so the reservation is released first.
                if (hasTask && targetBuildPos != null) {
                    var placementData = serverLevel.m_8895_().m_164861_(
                            BuildingPlacementSavedData::load,
                            BuildingPlacementSavedData::new,
                            "villagekingdom_building_placements");
                    placementData.removeChunk(targetBuildPos);
                }
                lastWorkDay = currentDay;
                buildCountToday = 0;
                hasTask = false;
                targetBuildPos = null;
                targetBaseTemplate = null;
                targetFullTemplate = null;
                VillageKingdomMod.LOGGER.debug("[Builder] 新的一天，重置建造计数和任务");
            }
            // Selecting and executing happen on separate ticks, so a newly chosen task is first
            // attempted on the following daytime tick.
            if (serverLevel.m_46461_() && buildCountToday < MAX_BUILDS_PER_DAY) {
                if (!hasTask) {
                    selectNextBuildTask(serverLevel);
                } else {
                    tryExecuteBuildTask(serverLevel);
                }
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("BuildCountToday", buildCountToday);
        tag.m_128356_("LastWorkDay", lastWorkDay);
        tag.m_128379_("HasTask", hasTask);
        // The position is written as three ints only when set; m_7378_ uses the presence of
        // TargetBuildX to choose between a position and null.
        if (targetBuildPos != null) {
            tag.m_128405_("TargetBuildX", targetBuildPos.m_123341_());
            tag.m_128405_("TargetBuildY", targetBuildPos.m_123342_());
            tag.m_128405_("TargetBuildZ", targetBuildPos.m_123343_());
        }
        if (targetBaseTemplate != null) {
            tag.m_128359_("TargetBaseTemplate", targetBaseTemplate);
        }
        if (targetFullTemplate != null) {
            tag.m_128359_("TargetFullTemplate", targetFullTemplate);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        buildCountToday = tag.m_128451_("BuildCountToday");
        lastWorkDay = tag.m_128454_("LastWorkDay");
        hasTask = tag.m_128471_("HasTask");
        if (tag.m_128441_("TargetBuildX")) {
            targetBuildPos = new BlockPos(tag.m_128451_("TargetBuildX"), tag.m_128451_("TargetBuildY"), tag.m_128451_("TargetBuildZ"));
        } else {
            targetBuildPos = null;
        }
        // Missing template keys load as null, which tryExecuteBuildTask treats as no task even if
        // HasTask was saved as true.
        targetBaseTemplate = tag.m_128441_("TargetBaseTemplate") ? tag.m_128461_("TargetBaseTemplate") : null;
        targetFullTemplate = tag.m_128441_("TargetFullTemplate") ? tag.m_128461_("TargetFullTemplate") : null;
    }

    private void selectNextBuildTask(ServerLevel level) {
        InitialCampSavedData data = level.m_8895_().m_164861_(InitialCampSavedData::load, InitialCampSavedData::new, "villagekingdom_initial_camp");
        BlockPos campPos = data.getCampPos();
        if (campPos == null) {
            VillageKingdomMod.LOGGER.debug("[Builder] 无法获取初始营地位置，跳过任务选择");
            return;
        }
        String fullName = BuildingTemplates.getRandomTemplate(level.f_46441_);
        if (fullName == null) {
            VillageKingdomMod.LOGGER.debug("[Builder] 没有可用的建筑模板");
            return;
        }
        // Strips the first matching rotation suffix, so "house_90" gives base "house" while the
        // full name still selects the rotated template; a name with none of these suffixes is its
        // own base.
        String baseName = fullName;
        String[] suffixes = {"_0", "_90", "_180", "_270"};
        for (String suffix : suffixes) {
            if (fullName.endsWith(suffix)) {
                baseName = fullName.substring(0, fullName.length() - suffix.length());
                break;
            }
        }
        // The base name keys the material costs and the building statistics; with no entry for it
        // the task is not taken.
        BuildingTemplates.BuildingInfo info = BuildingTemplates.getInfo(baseName);
        if (info == null) {
            VillageKingdomMod.LOGGER.debug("[Builder] 模板信息不存在: {}", baseName);
            return;
        }
        BlockPos buildPos = findAvailableChunk(level, campPos);
        if (buildPos != null) {
            var placementData = level.m_8895_().m_164861_(
                    BuildingPlacementSavedData::load,
                    BuildingPlacementSavedData::new,
                    "villagekingdom_building_placements");
            // The chunk is recorded in the same shared placement data that findAvailableChunk
            // queries through isChunkOccupied; the new-day reset removes it again if the task is
            // still open.
            placementData.addChunk(buildPos);
            targetBuildPos = buildPos;
            targetBaseTemplate = baseName;
            targetFullTemplate = fullName;
            hasTask = true;
            VillageKingdomMod.LOGGER.info("[Builder] 分配任务: {} 位置 {}", fullName, buildPos);
        } else {
            // No task is set, so the next daytime tick searches again.
            VillageKingdomMod.LOGGER.debug("[Builder] 未找到空闲区块，稍后重试");
        }
    }

    private void tryExecuteBuildTask(ServerLevel level) {
        // A task with any part missing cannot be run, so it is dropped and the next tick selects a
        // fresh one.
        if (targetBuildPos == null || targetBaseTemplate == null || targetFullTemplate == null) {
            hasTask = false;
            return;
        }
        BuildingTemplates.BuildingInfo info = BuildingTemplates.getInfo(targetBaseTemplate);
        if (info == null) {
            hasTask = false;
            return;
        }

        // 检查材料
        int wood = countItem(Items.f_41837_);
        int stone = countItem(Items.f_42594_);
        int emerald = countItem(Items.f_42616_);
        VillageKingdomMod.LOGGER.debug("[Builder] 材料检查：木头 {}，石头 {}，绿宝石 {}", wood, stone, emerald);

        if (wood < info.wood() || stone < info.stone() || emerald < info.emerald()) {
            VillageKingdomMod.LOGGER.debug("[Builder] 材料不足，尝试从附近箱子提取...");
            // On failure the task and its reservation stay, and the next daytime tick checks
            // again.
            if (!tryGatherMaterials(info)) {
                VillageKingdomMod.LOGGER.debug("[Builder] 附近箱子也没有足够材料，任务保留");
                return;
            }
            // 重新检查
            if (countItem(Items.f_41837_) < info.wood() ||
                    countItem(Items.f_42594_) < info.stone() ||
                    countItem(Items.f_42616_) < info.emerald()) {
                // Re-counting is needed because tryGatherMaterials lowers its shortfalls by the
                // extracted amount even when the inventory could not hold it and the rest was
                // dropped, so a true result does not guarantee the items are held.
                VillageKingdomMod.LOGGER.debug("[Builder] 提取后仍不足，等待下次");
                return;
            }
        }

        // Local copies keep the position and name for the sound and log after the fields are
        // cleared below; placeStructure also reads targetBaseTemplate for statistics, so the
        // fields must stay set until it returns.
        BlockPos buildPos = targetBuildPos;
        String fullTemplate = targetFullTemplate;
        boolean success = placeStructure(level, buildPos, fullTemplate);
        if (success) {
            // Materials are spent only after a successful placement, so a failed placement costs
            // nothing and the task is retried later.
            consumeMaterials(info);
            buildCountToday++;
            hasTask = false;
            targetBuildPos = null;
            targetBaseTemplate = null;
            targetFullTemplate = null;
            level.m_5594_(null, buildPos, SoundEvents.f_12447_, SoundSource.BLOCKS, 1.0f, 1.0f);
            VillageKingdomMod.LOGGER.info("[Builder] 建造完成: {}，今日已建造 {}/{}", fullTemplate, buildCountToday, MAX_BUILDS_PER_DAY);
        } else {
            VillageKingdomMod.LOGGER.debug("[Builder] 放置结构失败，任务保留");
        }
    }

    private boolean placeStructure(ServerLevel level, BlockPos pos, String fullTemplateName) {
        // Templates are looked up under the villagekingdom namespace by the full name, rotation
        // suffix included, and placed with no further rotation.
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath("villagekingdom", fullTemplateName);
        StructureTemplate template = level.m_215082_().m_230359_(location);
        Vec3i sizeVec = template.m_163801_();
        // A zero size marks a template that could not be loaded or holds no blocks; returning
        // false keeps the task.
        if (sizeVec.equals(Vec3i.f_123288_)) {
            VillageKingdomMod.LOGGER.debug("[Builder] 模板无效或尺寸为零: {}", fullTemplateName);
            return false;
        }
        // Keeps the lowest x, y and z over the non-air blocks, each on its own. The structure is
        // then shifted back by that offset, so an offset of (1,0,2) places it at pos minus (1,0,2).
        BlockPos minPos = null;
        // Listed from the origin with default settings, so the positions are template-local.
        List<StructureTemplate.StructureBlockInfo> blocks = template.m_230335_(BlockPos.f_121853_, new StructurePlaceSettings(), Blocks.f_50454_, false);
        for (StructureTemplate.StructureBlockInfo info : blocks) {
            if (!info.f_74676_().m_60795_()) {
                BlockPos p = info.f_74675_();
                minPos = minPos == null ? p : new BlockPos(Math.min(p.m_123341_(), minPos.m_123341_()),
                        Math.min(p.m_123342_(), minPos.m_123342_()), Math.min(p.m_123343_(), minPos.m_123343_()));
            }
        }
        BlockPos adjustedPos = pos;
        if (minPos != null) {
            adjustedPos = pos.m_121996_(minPos);
        }
        StructurePlaceSettings settings = new StructurePlaceSettings();
        settings.m_74379_(Rotation.NONE);
        // Flag 2 sends the block changes to clients without neighbour updates.
        template.m_230328_(level, adjustedPos, adjustedPos, settings, level.f_46441_, 2);

        // Fills under the whole template footprint, measured from the shifted origin, so a 5 by 5
        // template gets 25 columns starting one block below its base; a column over solid ground
        // stops at once.
        for (int x = 0; x < sizeVec.m_123341_(); x++) {
            for (int z = 0; z < sizeVec.m_123343_(); z++) {
                BlockPos below = adjustedPos.m_7918_(x, -1, z);
                fillDownWithDirt(level, below, 10);
            }
        }
        // Counts the finished building under its base name, so all rotations of one design share a
        // counter.
        var stats = level.m_8895_().m_164861_(VillageStatsSavedData::load, VillageStatsSavedData::new, "villagekingdom_stats");
        stats.incrementBuilding(targetBaseTemplate);
        return true;
    }

    /**
     * Places dirt downward from start until it meets a non-empty block or has placed maxDepth
     * blocks, so a gap deeper than that stays partly open; flag 3 also updates neighbours and
     * clients.
     */
    private void fillDownWithDirt(ServerLevel level, BlockPos start, int maxDepth) {
        BlockPos.MutableBlockPos pos = start.m_122032_();
        for (int i = 0; i < maxDepth; i++) {
            if (!level.m_46859_(pos)) break;
            level.m_7731_(pos, Blocks.f_50493_.m_49966_(), 3);
            pos.m_122173_(Direction.DOWN);
        }
    }

    private BlockPos findAvailableChunk(ServerLevel level, BlockPos campPos) {
        var placementData = level.m_8895_().m_164861_(BuildingPlacementSavedData::load, BuildingPlacementSavedData::new, "villagekingdom_building_placements");
        // Shifting by 4 floors to the chunk index, also for negative coordinates, e.g. x = -5
        // gives chunk -1, whose corner is x = -16.
        int campChunkX = campPos.m_123341_() >> 4;
        int campChunkZ = campPos.m_123343_() >> 4;
        // A radius of 8 chunks gives a 17 by 17 grid of 289 corners, all at the camp's height.
        int searchRadius = 8;
        List<BlockPos> candidates = new ArrayList<>();
        for (int dx = -searchRadius; dx <= searchRadius; dx++) {
            for (int dz = -searchRadius; dz <= searchRadius; dz++) {
                int chunkX = campChunkX + dx;
                int chunkZ = campChunkZ + dz;
                BlockPos chunkCorner = new BlockPos(chunkX * 16, campPos.m_123342_(), chunkZ * 16);
                // Equality happens only when the camp sits exactly on a chunk corner, since every
                // candidate shares the camp's height.
                if (chunkCorner.equals(campPos)) continue;
                candidates.add(chunkCorner);
            }
        }
        // Nearest corners are tried first, so buildings spread outward from the camp; the sort is
        // stable, so equal distances keep the grid's loop order.
        candidates.sort(Comparator.comparingDouble(chunkCorner -> chunkCorner.m_123331_(campPos)));
        for (BlockPos chunkCorner : candidates) {
            if (!placementData.isChunkOccupied(chunkCorner)) {
                VillageKingdomMod.LOGGER.debug("[Builder] 找到空闲区块 {},{}，角落坐标 {}", chunkCorner.m_123341_() >> 4, chunkCorner.m_123343_() >> 4, chunkCorner);
                return chunkCorner;
            }
        }
        // Null when every corner in the grid is occupied.
        return null;
    }

    private void consumeMaterials(BuildingTemplates.BuildingInfo info) {
        removeItem(Items.f_41837_, info.wood());
        removeItem(Items.f_42594_, info.stone());
        removeItem(Items.f_42616_, info.emerald());
    }

    // ==================== 材料提取（用于任务） ====================
    private List<BlockEntity> findAllNearbyContainers() {
        List<BlockEntity> containers = new ArrayList<>();
        // Searches a box reaching 16 blocks beyond the entity's bounding box on every side.
        AABB area = this.m_20191_().m_82400_(16.0);
        for (BlockPos pos : BlockPos.m_121976_(
                (int) area.f_82288_, (int) area.f_82289_, (int) area.f_82290_,
                (int) area.f_82291_, (int) area.f_82292_, (int) area.f_82293_)) {
            BlockEntity be = this.m_9236_().m_7702_(pos);
            if (be != null) {
                // Only block entities that expose an item handler for the null side are kept.
                IItemHandler handler = be.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
                if (handler != null) {
                    containers.add(be);
                }
            }
        }
        // Nearest containers come first, so tryGatherMaterials draws from closer ones before
        // farther ones.
        containers.sort(Comparator.comparingDouble(be -> be.m_58899_().m_123331_(this.m_20183_())));
        return containers;
    }

    /**
     * Returns true only when all three shortfalls are covered. Items pulled before a false result
     * stay in the inventory; what it has no room for is dropped.
     */
    private boolean tryGatherMaterials(BuildingTemplates.BuildingInfo info) {
        // Shortfalls never go below zero, so a material already held in surplus is not gathered.
        int needWood = Math.max(0, info.wood() - countItem(Items.f_41837_));
        int needStone = Math.max(0, info.stone() - countItem(Items.f_42594_));
        int needEmerald = Math.max(0, info.emerald() - countItem(Items.f_42616_));
        if (needWood == 0 && needStone == 0 && needEmerald == 0) return true;

        List<BlockEntity> containers = findAllNearbyContainers();
        for (BlockEntity container : containers) {
            IItemHandler handler = container.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
            if (handler == null) continue;
            // Each slot is matched against at most one material; the check after each slot returns
            // as soon as all three shortfalls reach zero, leaving later slots and containers
            // untouched.
            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack stack = handler.getStackInSlot(i);
                if (stack.m_41619_()) continue;
                if (needWood > 0 && stack.m_41720_() == Items.f_41837_) {
                    int take = Math.min(needWood, stack.m_41613_());
                    // Extraction may return less than asked, so the shortfall drops only by what
                    // actually came out.
                    ItemStack extracted = handler.extractItem(i, take, false);
                    if (!extracted.m_41619_()) {
                        // What the inventory cannot hold is dropped at the builder rather than
                        // returned to the container.
                        this.m_19983_(this.getInventory().m_19173_(extracted));
                        needWood -= extracted.m_41613_();
                    }
                } else if (needStone > 0 && stack.m_41720_() == Items.f_42594_) {
                    int take = Math.min(needStone, stack.m_41613_());
                    ItemStack extracted = handler.extractItem(i, take, false);
                    if (!extracted.m_41619_()) {
                        this.m_19983_(this.getInventory().m_19173_(extracted));
                        needStone -= extracted.m_41613_();
                    }
                } else if (needEmerald > 0 && stack.m_41720_() == Items.f_42616_) {
                    int take = Math.min(needEmerald, stack.m_41613_());
                    ItemStack extracted = handler.extractItem(i, take, false);
                    if (!extracted.m_41619_()) {
                        this.m_19983_(this.getInventory().m_19173_(extracted));
                        needEmerald -= extracted.m_41613_();
                    }
                }
                if (needWood <= 0 && needStone <= 0 && needEmerald <= 0) return true;
            }
        }
        return false;
    }

    // ==================== 常驻补充逻辑（独立于任务） ====================
    @Override
    protected void restockEssentialItems(IItemHandler container) {
        // The parent's restocking runs first; then wood, stone and emerald are each topped up to
        // 64 from this one container, e.g. holding 40 wood takes at most 24.
        super.restockEssentialItems(container);

        // 补充建造材料（至少维持64木头、石头、绿宝石）
        int needWood = Math.max(0, 64 - countItem(Items.f_41837_));
        int needStone = Math.max(0, 64 - countItem(Items.f_42594_));
        int needEmerald = Math.max(0, 64 - countItem(Items.f_42616_));

        for (int i = 0; i < container.getSlots(); i++) {
            ItemStack stack = container.getStackInSlot(i);
            if (stack.m_41619_()) continue;
            if (needWood > 0 && stack.m_41720_() == Items.f_41837_) {
                int take = Math.min(needWood, stack.m_41613_());
                ItemStack extracted = container.extractItem(i, take, false);
                this.m_19983_(this.getInventory().m_19173_(extracted));
                needWood -= extracted.m_41613_();
            } else if (needStone > 0 && stack.m_41720_() == Items.f_42594_) {
                int take = Math.min(needStone, stack.m_41613_());
                ItemStack extracted = container.extractItem(i, take, false);
                this.m_19983_(this.getInventory().m_19173_(extracted));
                needStone -= extracted.m_41613_();
            } else if (needEmerald > 0 && stack.m_41720_() == Items.f_42616_) {
                int take = Math.min(needEmerald, stack.m_41613_());
                ItemStack extracted = container.extractItem(i, take, false);
                this.m_19983_(this.getInventory().m_19173_(extracted));
                needEmerald -= extracted.m_41613_();
            }
            if (needWood <= 0 && needStone <= 0 && needEmerald <= 0) break;
        }
    }

    @Override
    protected boolean isEssentialItem(ItemStack stack) {
        // The three building materials count as essential in addition to whatever the parent
        // accepts.
        return super.isEssentialItem(stack) ||
                stack.m_41720_() == Items.f_41837_ ||
                stack.m_41720_() == Items.f_42594_ ||
                stack.m_41720_() == Items.f_42616_;
    }

    // ========== 库存辅助方法 ==========
    private int countItem(Item item) {
        // Sums matching stacks across every inventory slot, so 40 and 30 in two slots count as 70.
        int count = 0;
        for (int i = 0; i < this.getInventory().m_6643_(); i++) {
            ItemStack stack = this.getInventory().m_8020_(i);
            if (stack.m_150930_(item)) count += stack.m_41613_();
        }
        return count;
    }

    /**
     * Shrinks matching stacks in slot order until count is removed; if fewer are held, all of them
     * go and the remainder is ignored.
     */
    private void removeItem(Item item, int count) {
        for (int i = 0; i < this.getInventory().m_6643_(); i++) {
            ItemStack stack = this.getInventory().m_8020_(i);
            if (stack.m_150930_(item)) {
                int toRemove = Math.min(count, stack.m_41613_());
                stack.m_41774_(toRemove);
                count -= toRemove;
                if (count <= 0) return;
            }
        }
    }

    /**
     * Starts from the pathfinder mob defaults and overrides three base attribute values.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22281_, 2.0);
    }
}
