/*
 * Adds a miner that, while it has no target, repeatedly walks to the nearest StonecutterBlock
 * within range and, after a cooldown set by its best listed pickaxe, adds one Items.f_42594_ to
 * its inventory and damages that pickaxe. WorkAtStonecutterGoal is the entry point: each goal tick
 * calls tickWorkRoutine, which checks its cooldowns, then either unloads Items.f_42594_ into the
 * nearest BarrelBlock or works. The two cooldown fields are the only state carried between ticks.
 * The restockEssentialItems and isEssentialItem overrides make pickaxes essential and pull one
 * from a container when none is ranked.
 */
package com.example.villagekingdom.entity.custom;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.StonecutterBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

public class MinerEntity extends SurvivorEntity {

    /**
     * Both counters are decremented only inside tickWorkRoutine; workCooldown paces output, while
     * searchCooldown throttles the whole routine, including the block scans and pathing.
     */
    private int workCooldown = 0;
    private int searchCooldown = 0;
    /**
     * Horizontal half-width of the scan box; the vertical half-height is a fixed 8 in both finder
     * methods.
     */
    private static final int WORKSTATION_SEARCH_RADIUS = 24;
    private static final int BARREL_SEARCH_RADIUS = 24;
    /**
     * Once the carried total of Items.f_42594_ reaches this, every routine run goes to storing
     * instead of working, so with no barrel in range the miner produces nothing until the total
     * drops below it.
     */
    private static final int STORE_THRESHOLD = 32;

    public MinerEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // The work goal is added after the parent's goals, at priority 4.
        this.f_21345_.m_25352_(4, new WorkAtStonecutterGoal(this));
    }

    /**
     * Reached from WorkAtStonecutterGoal.m_8037_, once a tick while that goal runs. Each call counts
     * both cooldowns down by one.
     */
    private void tickWorkRoutine() {
        // This return comes before either decrement, so both cooldowns pause while m_5448_ is
        // non-null.
        if (this.m_5448_() != null) return; // defer to combat

        if (workCooldown > 0) {
            workCooldown--;
        }
        if (searchCooldown > 0) {
            searchCooldown--;
            return;
        }
        // The body runs on every 41st call: 40 calls spend this counter and the next one acts. A
        // workCooldown of 200 therefore expires at the fifth run after it is set (205 ticks),
        // since workCooldown keeps dropping every tick meanwhile.
        searchCooldown = 40;

        if (countCobblestone() >= STORE_THRESHOLD) {
            storeCobblestoneInBarrel();
            return;
        }

        BlockPos stonecutter = findNearestWorkstation();
        if (stonecutter == null) return;

        double distSq = this.m_20275_(stonecutter.m_123341_() + 0.5, stonecutter.m_123342_(), stonecutter.m_123343_() + 0.5);
        // 4.0 is a squared distance, so work or storage only starts within 2 blocks of the block
        // centre; until then a new path is issued once per routine run.
        if (distSq > 4.0) {
            this.m_21573_().m_26519_(stonecutter.m_123341_() + 0.5, stonecutter.m_123342_(), stonecutter.m_123343_() + 0.5, 1.0);
            return;
        }

        this.m_21573_().m_26573_();
        if (workCooldown > 0) return;

        int level = getBestPickaxeLevel();
        // Level 0 also covers a PickaxeItem that getPickaxeLevel does not list, so such pickaxes
        // never enable work.
        if (level == 0) return; // cant work without a pickaxe

        // Faster work for better pickaxes: 10 seconds (200 ticks) base, -1 second per tier, at least 5 seconds
        int workTime = Math.max(200 - (level - 1) * 20, 100);
        // Level 1 gives 200 ticks, level 3 gives 160 and level 6 gives 100, the only level that
        // reaches the floor of 100.
        workCooldown = workTime;
        damageBestPickaxe();

        // Any part of the new stack the inventory cannot hold is passed to m_19983_.
        ItemStack rem = this.getInventory().m_19173_(new ItemStack(Items.f_42594_));
        if (!rem.m_41619_()) {
            this.m_19983_(rem);
        }
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12442_, SoundSource.NEUTRAL, 0.5f, 1.0f);
    }

    /**
     * Scans every slot and returns the highest getPickaxeLevel among PickaxeItem stacks, or 0 when
     * there is none.
     */
    private int getBestPickaxeLevel() {
        int best = 0;
        SimpleContainer inv = this.getInventory();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() instanceof PickaxeItem) {
                int level = getPickaxeLevel(stack.m_41720_());
                if (level > best) {
                    best = level;
                }
            }
        }
        return best;
    }

    /**
     * Ranks six specific items from 1 to 6; any other item, including other PickaxeItem types,
     * ranks 0.
     */
    private int getPickaxeLevel(Item item) {
        if (item == Items.f_42422_) return 1;
        if (item == Items.f_42427_) return 2;
        if (item == Items.f_42385_) return 3;
        if (item == Items.f_42432_) return 4;
        if (item == Items.f_42390_) return 5;
        if (item == Items.f_42395_) return 6;
        return 0;
    }

    /**
     * Picks the slot with the same scan as getBestPickaxeLevel; strict > means the first slot wins
     * among equal levels, and nothing happens if no pickaxe ranks above 0.
     */
    private void damageBestPickaxe() {
        int bestLevel = 0;
        int bestSlot = -1;
        SimpleContainer inv = this.getInventory();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() instanceof PickaxeItem) {
                int level = getPickaxeLevel(stack.m_41720_());
                if (level > bestLevel) {
                    bestLevel = level;
                    bestSlot = i;
                }
            }
        }
        if (bestSlot >= 0) {
            ItemStack pickaxe = inv.m_8020_(bestSlot);
            // The callback runs if this damage breaks the item.
            pickaxe.m_41622_(1, this, e -> e.m_21166_(EquipmentSlot.MAINHAND));
            if (pickaxe.m_41619_()) {
                // A broken pickaxe leaves an empty stack, so the slot is reset to
                // ItemStack.f_41583_.
                inv.m_6836_(bestSlot, ItemStack.f_41583_);
            }
        }
    }

    /**
     * Walks toward the nearest barrel on one run and unloads on a later run once within 2 blocks;
     * nothing happens when the block has no item-handler capability.
     */
    private void storeCobblestoneInBarrel() {
        BlockPos barrel = findNearestBarrel();
        if (barrel == null) return;

        double distSq = this.m_20275_(barrel.m_123341_() + 0.5, barrel.m_123342_(), barrel.m_123343_() + 0.5);
        if (distSq > 4.0) {
            this.m_21573_().m_26519_(barrel.m_123341_() + 0.5, barrel.m_123342_(), barrel.m_123343_() + 0.5, 1.0);
            return;
        }

        this.m_21573_().m_26573_();
        BlockEntity be = this.m_9236_().m_7702_(barrel);
        if (be != null) {
            IItemHandler handler = be.getCapability(
                    ForgeCapabilities.ITEM_HANDLER,
                    null
            ).orElse(null);
            if (handler != null) {
                SimpleContainer inv = this.getInventory();
                for (int i = 0; i < inv.m_6643_(); i++) {
                    ItemStack s = inv.m_8020_(i);
                    if (!s.m_41619_() && s.m_41720_() == Items.f_42594_) {
                        // Each inserted stack's remainder is written back, so items the barrel
                        // rejects stay in the slot.
                        ItemStack rem = ItemHandlerHelper.insertItem(handler, s, false);
                        inv.m_6836_(i, rem);
                        // A non-empty remainder means the barrel took less than offered, so later
                        // slots are not tried.
                        if (!rem.m_41619_()) break; // barrel full
                    }
                }
            }
        }
    }

    /**
     * Sums stack sizes across slots, so stacks of 20 and 15 give 35, which already meets
     * STORE_THRESHOLD.
     */
    private int countCobblestone() {
        int count = 0;
        SimpleContainer inv = this.getInventory();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (!s.m_41619_() && s.m_41720_() == Items.f_42594_) {
                count += s.m_41613_();
            }
        }
        return count;
    }

    /**
     * Checks every position in a 49 by 17 by 49 box around the miner and returns the closest
     * StonecutterBlock, or null if none qualifies.
     */
    private BlockPos findNearestWorkstation() {
        BlockPos minerPos = this.m_20183_();
        BlockPos nearest = null;
        // Starting at 576 (24 squared) keeps only candidates whose m_123331_ value to the miner is
        // below it, so box corners beyond that are ignored.
        double bestDist = WORKSTATION_SEARCH_RADIUS * WORKSTATION_SEARCH_RADIUS;
        for (BlockPos cand : BlockPos.m_121976_(
                minerPos.m_123341_() - WORKSTATION_SEARCH_RADIUS,
                minerPos.m_123342_() - 8,
                minerPos.m_123343_() - WORKSTATION_SEARCH_RADIUS,
                minerPos.m_123341_() + WORKSTATION_SEARCH_RADIUS,
                minerPos.m_123342_() + 8,
                minerPos.m_123343_() + WORKSTATION_SEARCH_RADIUS
        )) {
            BlockState state = this.m_9236_().m_8055_(cand);
            if (state.m_60734_() instanceof StonecutterBlock) {
                double dist = cand.m_123331_(minerPos);
                // Strict < keeps the first candidate found when distances tie.
                if (dist < bestDist) {
                    bestDist = dist;
                    nearest = cand.m_7949_();
                }
            }
        }
        return nearest;
    }

    /**
     * Same scan as findNearestWorkstation, matching BarrelBlock instead.
     */
    private BlockPos findNearestBarrel() {
        BlockPos minerPos = this.m_20183_();
        BlockPos nearest = null;
        double bestDist = BARREL_SEARCH_RADIUS * BARREL_SEARCH_RADIUS;
        for (BlockPos cand : BlockPos.m_121976_(
                minerPos.m_123341_() - BARREL_SEARCH_RADIUS,
                minerPos.m_123342_() - 8,
                minerPos.m_123343_() - BARREL_SEARCH_RADIUS,
                minerPos.m_123341_() + BARREL_SEARCH_RADIUS,
                minerPos.m_123342_() + 8,
                minerPos.m_123343_() + BARREL_SEARCH_RADIUS
        )) {
            BlockState state = this.m_9236_().m_8055_(cand);
            if (state.m_60734_() instanceof BarrelBlock) {
                double dist = cand.m_123331_(minerPos);
                if (dist < bestDist) {
                    bestDist = dist;
                    nearest = cand.m_7949_();
                }
            }
        }
        return nearest;
    }

    @Override
    protected void restockEssentialItems(IItemHandler container) {
        super.restockEssentialItems(container);
        // A pickaxe is taken only when none ranks above 0, so holding just an unlisted PickaxeItem
        // still triggers a restock.
        boolean needPickaxe = getBestPickaxeLevel() == 0;
        if (!needPickaxe) return;
        for (int i = 0; i < container.getSlots(); i++) {
            ItemStack s = container.getStackInSlot(i);
            if (!s.m_41619_() && s.m_41720_() instanceof PickaxeItem) {
                // Takes one item from the first slot holding any PickaxeItem, regardless of its
                // rank, then stops.
                ItemStack out = container.extractItem(i, 1, false);
                if (!out.m_41619_()) {
                    this.getInventory().m_19173_(out);
                    break;
                }
            }
        }
    }

    @Override
    protected boolean isEssentialItem(ItemStack stack) {
        // Adds every PickaxeItem to whatever the parent already treats as essential.
        return super.isEssentialItem(stack) || stack.m_41720_() instanceof PickaxeItem;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return SurvivorEntity.createAttributes();
    }

    // Runs the work routine while the miner has no target
    static class WorkAtStonecutterGoal extends Goal {
        private final MinerEntity miner;

        public WorkAtStonecutterGoal(MinerEntity miner) {
            this.miner = miner;
            // Claiming MOVE and LOOK keeps other goals using those flags from running alongside
            // this one.
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            return miner.m_5448_() == null; // only run when not actively targeting someone
        }

        @Override
        public boolean m_8045_() {
            // Stops as soon as the miner gains a target, handing control back to combat.
            return m_8036_();
        }

        @Override
        public void m_8037_() {
            miner.tickWorkRoutine();
        }
    }
}
