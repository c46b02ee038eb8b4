/*
 * A survivor subtype that, while m_9236_().f_46443_ is false, walks to the nearest smithing table
 * in range, pays a number of Items.f_42616_ equal to its level, and produces one random item from
 * that level's seven-item list. m_8119_ drives everything each tick: it resets the daily counter
 * when the day index changes, counts down workCooldown, and calls tickWorkRoutine while fewer than
 * five jobs have run that day. Payment comes from the entity's own inventory, topped up from
 * nearby block entities exposing the item handler capability. Output goes into those same block
 * entities, nearest first, then the inventory. Level, total count, daily count and last work day
 * are saved to and read from NBT.
 */
package com.example.villagekingdom.entity.custom;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SmithingTableBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

public class BlacksmithEntity extends SurvivorEntity {
    /**
     * Ranges 1 to 4 through checkLevelUp; it sets both the payment per job and which item list
     * getRandomProduction uses.
     */
    private int smithLevel = 1;
    /**
     * Never reset; checkLevelUp compares it against 10, 30 and 60.
     */
    private int producedCount = 0;
    private int dailyWorkCount = 0; // 每日工作次数
    private static final int MAX_DAILY_WORK = 5; // 每日最多工作5次
    private int workCooldown = 0; // 工作冷却
    private static final int WORK_COOLDOWN_TIME = 200; // 工作间隔（tick）
    private long lastWorkDay = -1; // 上次工作的游戏天数
    /**
     * Horizontal half-width of the smithing table scan, which reaches only 8 blocks vertically;
     * also the amount passed to m_82400_ for the container scan.
     */
    private static final int SEARCH_RADIUS = 24;

    public BlacksmithEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.smithLevel = 1;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // When m_9236_().f_46443_ is true, this tick does nothing beyond super.
        if (!m_9236_().f_46443_) {
            // 检查是否是新的游戏天
            long currentDay = m_9236_().m_46468_() / 24000L;
            // With lastWorkDay starting at -1, the first tick after spawning takes this branch.
            if (currentDay != lastWorkDay) {
                dailyWorkCount = 0;
                lastWorkDay = currentDay;
                System.out.println("[Blacksmith] 新的一天，重置每日工作次数");
            }

            // The day check runs before this early return, so a new day is noticed even during
            // cooldown.
            if (workCooldown > 0) {
                workCooldown--;
                return;
            }

            // After five jobs, tickWorkRoutine is not called again until the day index changes.
            if (dailyWorkCount < MAX_DAILY_WORK) {
                tickWorkRoutine();
            }
        }
    }

    private void tickWorkRoutine() {
        // A non-null m_5448_() skips the routine without setting a cooldown, so it is checked
        // again on the next tick.
        if (this.m_5448_() != null) return;

        // The table scan repeats on every tick that reaches it, because walking and finding no
        // table both return without setting workCooldown.
        BlockPos smithingTable = findNearestSmithingTable();

        if (smithingTable == null) {
            return;
        }

        double distSqr = this.m_20275_(
                smithingTable.m_123341_() + 0.5,
                smithingTable.m_123342_(),
                smithingTable.m_123343_() + 0.5
        );

        // A squared distance over 4 means more than 2 blocks from the table's centre (x + 0.5,
        // same y, z + 0.5); the entity is sent toward it with speed 1.0 and tries again on the
        // next tick.
        if (distSqr > 4.0) {
            this.m_21573_().m_26519_(
                    smithingTable.m_123341_() + 0.5,
                    smithingTable.m_123342_(),
                    smithingTable.m_123343_() + 0.5,
                    1.0
            );
            return;
        }

        this.m_21573_().m_26573_();

        // Cost equals the level, so level 3 pays 3; the max keeps it at least 1.
        int cost = Math.max(1, smithLevel);

        // When the inventory is short, a gather attempt takes the place of this job. After a
        // successful gather the entity waits the full 200 ticks before paying, and after a failed
        // one it retries in 60 ticks. In both cases dailyWorkCount is unchanged.
        if (!tryConsumeEmeralds(cost)) {
            if (tryGatherEmeraldsFromContainers(cost)) {
                workCooldown = WORK_COOLDOWN_TIME;
            } else {
                workCooldown = 60;
            }
            return;
        }

        // Only a job that has already paid reaches this point, so each produced item costs exactly
        // cost units.
        ItemStack produced = getRandomProduction();
        System.out.println("[Blacksmith] 生产了: " + produced.m_41720_().m_5524_());

        tryStoreOrAddToInventory(produced);

        // producedCount must rise before checkLevelUp so that the 10th job itself triggers level
        // 2.
        producedCount++;
        dailyWorkCount++; // 增加每日工作次数
        System.out.println("[Blacksmith] 生产完成 | 当前等级=" + smithLevel + " | 累计生产=" + producedCount + " | 今日生产=" + dailyWorkCount);
        checkLevelUp();

        m_9236_().m_5594_(null, this.m_20183_(),
                SoundEvents.f_11671_, SoundSource.NEUTRAL, 1.0f, 1.0f);

        // The next job comes at least 201 ticks later, since each of the 200 counting-down ticks
        // returns early.
        workCooldown = WORK_COOLDOWN_TIME;
    }

    private boolean tryConsumeEmeralds(int count) {
        SimpleContainer inv = this.getInventory();
        // Checking the total first means the loop below never removes part of a payment that
        // cannot be completed.
        if (countEmeraldsInInventory() < count) return false;

        int remaining = count;
        // Slots are drained lowest index first; with cost 3 and stacks of 2 then 5, it takes 2 and
        // then 1, leaving 4.
        for (int i = 0; i < inv.m_6643_() && remaining > 0; i++) {
            ItemStack s = inv.m_8020_(i);
            if (!s.m_41619_() && s.m_41720_() == Items.f_42616_) {
                int take = Math.min(remaining, s.m_41613_());
                s.m_41774_(take);
                remaining -= take;
                // An emptied slot is set to ItemStack.f_41583_ rather than keeping the shrunk
                // stack.
                if (s.m_41619_()) {
                    inv.m_6836_(i, ItemStack.f_41583_);
                }
            }
        }
        return true;
    }

    /**
     * Containers are visited nearest first. Each pull is capped by needed, not by the shortfall,
     * so with 2 held and 3 needed, a stack of 5 gives 3 and leaves 5 in the inventory. Whatever
     * the inventory cannot hold goes back into its container, and the gathering stops there.
     */
    private boolean tryGatherEmeraldsFromContainers(int needed) {
        List<BlockEntity> containers = findAllNearbyContainers();
        for (BlockEntity container : containers) {
            IItemHandler handler = container.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
            if (handler == null) continue;

            // Every slot of one container is checked before moving to the next; an empty
            // extraction result simply moves on.
            for (int slot = 0; slot < handler.getSlots(); slot++) {
                ItemStack stack = handler.getStackInSlot(slot);
                if (!stack.m_41619_() && stack.m_41720_() == Items.f_42616_) {
                    int take = Math.min(needed, stack.m_41613_());
                    ItemStack extracted = handler.extractItem(slot, take, false);
                    if (!extracted.m_41619_()) {
                        ItemStack leftover = this.getInventory().m_19173_(extracted);
                        if (!leftover.m_41619_()) {
                            this.m_19983_(handler.insertItem(slot, leftover, false));
                            return countEmeraldsInInventory() >= needed;
                        }
                        // The total is rechecked after every extraction, so gathering stops as
                        // soon as the held amount reaches needed.
                        if (countEmeraldsInInventory() >= needed) {
                            return true;
                        }
                    }
                }
            }
        }
        // Reached after every container has been scanned; the result is true only if the total now
        // covers needed.
        return countEmeraldsInInventory() >= needed;
    }

    private int countEmeraldsInInventory() {
        // Sums every matching stack across all slots; it serves both as the pre-check for paying
        // and as the stop test while gathering.
        int count = 0;
        SimpleContainer inv = this.getInventory();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (!s.m_41619_() && s.m_41720_() == Items.f_42616_) {
                count += s.m_41613_();
            }
        }
        return count;
    }

    private void tryStoreOrAddToInventory(ItemStack item) {
        // Containers come nearest first, so output fills the closest one before moving on to
        // farther ones.
        List<BlockEntity> containers = findAllNearbyContainers();
        for (BlockEntity container : containers) {
            IItemHandler handler = container.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
            if (handler != null) {
                // Whatever one container refuses is kept as item and offered to the next.
                ItemStack leftover = ItemHandlerHelper.insertItem(handler, item.m_41777_(), false);
                if (leftover.m_41619_()) return;
                item = leftover;
            }
        }
        // Only what no container accepted reaches the entity's own inventory, and what that cannot
        // hold goes to m_19983_.
        ItemStack leftover = this.getInventory().m_19173_(item);
        if (!leftover.m_41619_()) {
            this.m_19983_(leftover);
        }
    }

    private ItemStack getRandomProduction() {
        List<Item> possibleItems = new ArrayList<>();

        // The max sends a level below 1 to the level-1 list.
        int level = Math.max(1, smithLevel);

        // Each case lists seven items, so at levels 1 to 4 every item has a 1 in 7 chance.
        switch (level) {
            case 1:
                possibleItems.add(Items.f_42427_);
                possibleItems.add(Items.f_42428_);
                possibleItems.add(Items.f_42425_);
                possibleItems.add(Items.f_42407_);
                possibleItems.add(Items.f_42408_);
                possibleItems.add(Items.f_42462_);
                possibleItems.add(Items.f_42463_);
                break;
            case 2:
                possibleItems.add(Items.f_42385_);
                possibleItems.add(Items.f_42386_);
                possibleItems.add(Items.f_42383_);
                possibleItems.add(Items.f_42468_);
                possibleItems.add(Items.f_42469_);
                possibleItems.add(Items.f_42470_);
                possibleItems.add(Items.f_42471_);
                break;
            case 3:
                possibleItems.add(Items.f_42390_);
                possibleItems.add(Items.f_42391_);
                possibleItems.add(Items.f_42388_);
                possibleItems.add(Items.f_42472_);
                possibleItems.add(Items.f_42473_);
                possibleItems.add(Items.f_42474_);
                possibleItems.add(Items.f_42475_);
                break;
            case 4:
                possibleItems.add(Items.f_42395_);
                possibleItems.add(Items.f_42396_);
                possibleItems.add(Items.f_42393_);
                possibleItems.add(Items.f_42480_);
                possibleItems.add(Items.f_42481_);
                possibleItems.add(Items.f_42482_);
                possibleItems.add(Items.f_42483_);
                break;
        }

        int index = m_9236_().f_46441_.m_188503_(possibleItems.size());
        Item chosen = possibleItems.get(index);
        System.out.println("[Blacksmith] 随机选择物品: " + chosen.m_5524_());
        return new ItemStack(chosen);
    }

    private void checkLevelUp() {
        // At most one branch fires per call, lowest threshold first; because producedCount rises
        // by one per job, levels 2, 3 and 4 arrive at jobs 10, 30 and 60.
        if (producedCount >= 10 && smithLevel < 2) {
            smithLevel = 2;
            System.out.println("[Blacksmith] 升级到2级！");
            playLevelUpSound();
        } else if (producedCount >= 30 && smithLevel < 3) {
            smithLevel = 3;
            System.out.println("[Blacksmith] 升级到3级！");
            playLevelUpSound();
        } else if (producedCount >= 60 && smithLevel < 4) {
            smithLevel = 4;
            System.out.println("[Blacksmith] 升级到4级！");
            playLevelUpSound();
        }
    }

    private void playLevelUpSound() {
        m_9236_().m_5594_(null, this.m_20183_(),
                SoundEvents.f_12275_, SoundSource.NEUTRAL, 1.0f, 1.0f);
    }

    private BlockPos findNearestSmithingTable() {
        BlockPos center = this.m_20183_();
        BlockPos nearest = null;
        // Starting at 24 × 24 = 576 accepts only tables with squared distance under 576, so tables
        // in the box corners beyond 24 blocks are skipped.
        double nearestDistSqr = SEARCH_RADIUS * SEARCH_RADIUS;

        // The box covers 49 by 17 by 49 positions around the entity's block position, checked one
        // by one.
        for (BlockPos pos : BlockPos.m_121976_(
                center.m_123341_() - SEARCH_RADIUS, center.m_123342_() - 8, center.m_123343_() - SEARCH_RADIUS,
                center.m_123341_() + SEARCH_RADIUS, center.m_123342_() + 8, center.m_123343_() + SEARCH_RADIUS)) {
            if (m_9236_().m_8055_(pos).m_60734_() instanceof SmithingTableBlock) {
                double distSqr = pos.m_123331_(center);
                // Strict < keeps the first table found among equally distant ones.
                if (distSqr < nearestDistSqr) {
                    nearestDistSqr = distSqr;
                    nearest = pos.m_7949_();
                }
            }
        }
        return nearest;
    }

    private List<BlockEntity> findAllNearbyContainers() {
        List<BlockEntity> containers = new ArrayList<>();
        // The scan box is m_20191_().m_82400_(SEARCH_RADIUS), and its corners are cast to int,
        // which truncates toward zero.
        AABB area = this.m_20191_().m_82400_(SEARCH_RADIUS);
        for (BlockPos pos : BlockPos.m_121976_((int) area.f_82288_, (int) area.f_82289_, (int) area.f_82290_,
                (int) area.f_82291_, (int) area.f_82292_, (int) area.f_82293_)) {
            BlockEntity be = m_9236_().m_7702_(pos);
            if (be != null) {
                IItemHandler handler = be.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
                if (handler != null) {
                    containers.add(be);
                }
            }
        }
        // Sorting by squared distance to the entity's block position puts the nearest first; both
        // gathering and storing rely on this order.
        containers.sort(Comparator.comparingDouble(be -> be.m_58899_().m_123331_(this.m_20183_())));
        return containers;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // The four keys below share the tag with whatever super writes and must match the keys
        // read in m_7378_.
        super.m_7380_(tag);
        tag.m_128405_("SmithLevel", smithLevel);
        tag.m_128405_("ProducedCount", producedCount);
        tag.m_128405_("DailyWorkCount", dailyWorkCount);
        tag.m_128356_("LastWorkDay", lastWorkDay);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A stored level below 1, such as 0, is raised to 1, so cost and item selection start from
        // level 1.
        smithLevel = tag.m_128451_("SmithLevel");
        if (smithLevel < 1) {
            smithLevel = 1;
        }
        producedCount = tag.m_128451_("ProducedCount");
        dailyWorkCount = tag.m_128451_("DailyWorkCount");
        // After a reload, a restored day equal to the current one keeps dailyWorkCount instead of
        // resetting it.
        lastWorkDay = tag.m_128454_("LastWorkDay");
    }

    /**
     * Returns SurvivorEntity's attribute builder unchanged, so blacksmiths share its base
     * attributes.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return SurvivorEntity.createAttributes();
    }
}
