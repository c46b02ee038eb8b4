/*
 * Runs a merchant mob that keeps a 27-slot inventory and does its own upkeep each server tick: it
 * wears the best armor it carries, switches between sword and crossbow by distance to its target,
 * eats when below full health, and walks to dropped items to pick them up. Nearby blocks exposing
 * a Forge item handler act as storage. After pickups, and on a long timer, it moves non-essential
 * items into the nearest one, and the timed check also refills food, arrows, weapons and armor
 * from it. While it has no target, a trade goal takes single non-essential items out of nearby
 * containers and pays an emerald for each. Several countdown fields pace these jobs; besides the
 * base data only the inventory is saved, so the countdowns restart from their initial values after
 * loading.
 */
package com.example.villagekingdom.entity.custom;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

public class MerchantEntity extends PathfinderMob {
    /**
     * Holds everything the merchant carries apart from worn and held items; the equip, eat and
     * arrow routines scan it from slot 0, so on ties the lowest matching slot wins.
     */
    private final SimpleContainer inventory = new SimpleContainer(27);
    /**
     * Counted down in tryEatFood, which limits eating attempts to one per 60 ticks.
     */
    private int eatCooldown = 0;
    /**
     * Counted down in updateWeapon, which re-evaluates the held weapon once per 20 ticks;
     * performSupplyCheck sets it to 0 so the next tick re-evaluates at once.
     */
    private int equipCooldown = 0;
    /**
     * Starts at SUPPLY_INTERVAL, so the first supply check comes that many ticks after the entity
     * is created or loaded.
     */
    private int supplyCheckCooldown = 0;
    /**
     * Zero means idle; a pickup sets it to STORE_DELAY, and storing runs on the tick it counts
     * back down to 0.
     */
    private int storeCooldown = 0;
    /**
     * Set to TRADE_INTERVAL only after a successful trade; counted down in m_8119_ and checked by
     * performTradeRoutine.
     */
    private int tradeCooldown = 0;
    private static final int SUPPLY_INTERVAL = 6000; // 5 min in ticks
    /**
     * Storing runs this many ticks after the last pickup that reset the countdown.
     */
    private static final int STORE_DELAY = 40;
    private static final int TRADE_INTERVAL = 200;
    /**
     * Added on every side of the merchant's bounding box, in all three axes, when scanning for
     * containers.
     */
    private static final int CONTAINER_SEARCH_RADIUS = 16;

    public MerchantEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        m_21553_(true);
        this.supplyCheckCooldown = SUPPLY_INTERVAL;
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this)); // 0 = highest priority
        // Crossbow shooting ranks ahead of melee; it only starts when a crossbow is held, arrows
        // are carried and the target is within 12 blocks.
        this.f_21345_.m_25352_(1, new CrossbowAttackGoal(this, 1.0D, 12.0D, 20));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0D, true));
        // Item pickup and trading rank below combat, and both also refuse to run while a target is
        // set.
        this.f_21345_.m_25352_(3, new PickupItemsGoal(this, 1.0D, 16.0D));
        this.f_21345_.m_25352_(4, new TradeGoal(this)); // obchodovanie
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8.0F));

        // Targets are chosen by retaliating against whatever hurts the merchant first, then by
        // seeking out nearby Monster entities.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this).m_26044_(MerchantEntity.class));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Monster.class, true));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // All upkeep below is skipped when the level's f_46443_ flag is set.
        if (!this.m_9236_().f_46443_) {
            // Armor is checked every tick, while the weapon and eating checks throttle themselves
            // with their own countdowns.
            equipArmor();
            updateWeapon();
            tryEatFood();

            // Decrementing before testing for 0 makes storing fire once per countdown: with
            // STORE_DELAY 40 it runs on the 40th tick after the last reset.
            if (storeCooldown > 0) {
                storeCooldown--;

                if (storeCooldown == 0) {
                    storeNonEssentialItemsOnly();
                }

            }

            // Pre-decrement: starting from 6000, the check first runs on the 6000th tick, then the
            // counter is reset so it repeats every 6000 ticks.
            if (--supplyCheckCooldown <= 0) {
                supplyCheckCooldown = SUPPLY_INTERVAL;
                performSupplyCheck();
            }
            if (tradeCooldown > 0) {
                tradeCooldown--;
            }
        }
    }
    private void performTradeRoutine() {
        // Trading is skipped while the merchant has a target.
        if (this.m_5448_() != null) return;
        // The cooldown is set only after a trade succeeds, so while nothing can be traded the
        // containers are rescanned on every call.
        if (tradeCooldown > 0) return;

        List<BlockEntity> containers = findAllNearbyContainers();
        if (containers.isEmpty()) return;

        // Containers come nearest first and slots in order, so the first non-essential item in the
        // nearest container is the one traded.
        for (BlockEntity container : containers) {
            IItemHandler handler = container.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
            if (handler == null) continue;

            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack stack = handler.getStackInSlot(i);
                // Emeralds count as essential, so an emerald paid into a container is never taken
                // back out by a later trade.
                if (stack.m_41619_() || isEssentialItem(stack)) continue;

                // Extract the item
                ItemStack extracted = handler.extractItem(i, 1, false);
                // An extraction can come back empty if the handler refuses it; the scan then moves
                // on to the next slot.
                if (!extracted.m_41619_()) {
                    // Give an emerald
                    ItemStack emerald = new ItemStack(Items.f_42616_);
                    // The emerald goes into the same container the item came from; if the item's
                    // count was 1, the slot just emptied is free for it.
                    ItemStack leftover = ItemHandlerHelper.insertItem(handler, emerald, false);

                    // If the container is full, drop the emerald
                    if (!leftover.m_41619_()) {
                        this.m_19983_(leftover);
                    }

                    this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12571_,
                            SoundSource.NEUTRAL, 0.5f, 1.0f);

                    tradeCooldown = TRADE_INTERVAL;
                    return; // only one trade per cycle
                }
            }
        }
    }

    /**
     * For each armor slot, finds the inventory piece for that slot with the highest m_40404_ value
     * and wears it if the slot is empty or it beats the worn piece, which is then added to the
     * inventory. Example: wearing a piece valued 2 and carrying pieces valued 5 and 6 for that
     * slot, the 6 goes on and the 2 joins the inventory.
     */
    private void equipArmor() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.m_20743_() == EquipmentSlot.Type.ARMOR) {
                ItemStack currentArmor = this.m_6844_(slot);
                ItemStack bestArmor = ItemStack.f_41583_;
                // Starting at -1 lets a piece with value 0 still be chosen.
                int bestArmorValue = -1;
                int bestArmorSlot = -1;

                for (int i = 0; i < inventory.m_6643_(); i++) {
                    ItemStack stack = inventory.m_8020_(i);
                    if (!stack.m_41619_() && stack.m_41720_() instanceof ArmorItem armor) {
                        if (armor.m_40402_() == slot) {
                            int armorValue = armor.m_40404_();
                            if (armorValue > bestArmorValue) {
                                bestArmorValue = armorValue;
                                bestArmor = stack;
                                bestArmorSlot = i;
                            }
                        }
                    }
                }

                // A non-empty bestArmor means bestArmorSlot was set; the strict comparison keeps
                // an equal-valued piece from being swapped in.
                if (!bestArmor.m_41619_() && (currentArmor.m_41619_() || bestArmorValue > ((ArmorItem) currentArmor.m_41720_()).m_40404_())) {
                    // The piece is set into the armor slot and its inventory slot emptied, so the
                    // item sits in one place only.
                    this.m_8061_(slot, bestArmor.m_41777_());
                    inventory.m_6836_(bestArmorSlot, ItemStack.f_41583_);
                    if (!currentArmor.m_41619_()) inventory.m_19173_(currentArmor);
                }
            }
        }
    }


    private void updateWeapon() {
        // Same pre-decrement pattern as the other countdowns: the evaluation below runs once every
        // 20 ticks.
        if (--equipCooldown > 0) return;
        equipCooldown = 20;
        LivingEntity target = m_5448_();
        // m_20280_ gives a squared distance, so the 25.0 below is 5 blocks; with no target
        // MAX_VALUE is used.
        double distSqr = (target == null) ? Double.MAX_VALUE : this.m_20280_(target);
        boolean hasCrossbow = hasCrossbowInInventory() || hasCrossbowInHand();
        boolean hasArrow = hasArrowInInventory();
        boolean hasSword = hasSwordInInventory();
        // Within 5 blocks the sword is preferred; hasSword looks only at the inventory, so nothing
        // changes when the only sword is already in hand.
        if (target != null && distSqr <= 25.0) {
            if (hasSword && !(this.m_21205_().m_41720_() instanceof SwordItem)) {
                equipSword();
            }
            return;
        }
        // Beyond 5 blocks a crossbow is equipped (or kept in hand) only if one is held or in the
        // inventory and at least one arrow is in the inventory; otherwise the sword is the fallback.
        if (target != null && distSqr > 25.0) {
            if (hasCrossbow && hasArrow) {
                if (!(this.m_21205_().m_41720_() instanceof CrossbowItem)) {
                    equipCrossbow();
                }
            } else if (hasSword) {
                if (!(this.m_21205_().m_41720_() instanceof SwordItem)) {
                    equipSword();
                }
            }
        }
        // Without a target the merchant goes back to a sword, which puts a held crossbow back into
        // the inventory.
        if (target == null && hasSword && !(this.m_21205_().m_41720_() instanceof SwordItem)) {
            equipSword();
        }

    }
    private boolean hasCrossbowInInventory() {
        for (int i = 0; i < inventory.m_6643_(); i++) {
            if (inventory.m_8020_(i).m_41720_() instanceof CrossbowItem) return true;
        }
        return false;
    }
    private boolean hasArrowInInventory() {
        return countArrowsInInventory() > 0;
    }
    private boolean hasSwordInInventory() {
        for (int i = 0; i < inventory.m_6643_(); i++) {
            if (inventory.m_8020_(i).m_41720_() instanceof SwordItem) return true;
        }
        return false;
    }
    private void equipSword() {
        ItemStack bestSword = ItemStack.f_41583_;
        int bestDamage = -1;
        int bestSlot = -1;

        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() instanceof SwordItem sword) {
                // The m_43299_ value is truncated to int, so values 6.0 and 6.9 tie and the sword
                // in the lower slot wins.
                int damage = (int) sword.m_43299_();
                if (damage > bestDamage) {
                    bestDamage = damage;
                    bestSword = stack;
                    bestSlot = i;
                }
            }
        }

        if (!bestSword.m_41619_()) {
            ItemStack current = this.m_21205_();
            // A non-sword main-hand item is put back into the inventory before the sword replaces
            // it, into the sword's slot if nothing else is free.
            inventory.m_6836_(bestSlot, ItemStack.f_41583_);
            if (!current.m_41619_() && !(current.m_41720_() instanceof SwordItem)) {
                inventory.m_19173_(current.m_41777_());
            }

            this.m_8061_(EquipmentSlot.MAINHAND, bestSword.m_41777_());
        }
    }

    /**
     * Takes the first crossbow in slot order without comparing them; its slot is emptied before
     * the held item is put back, so that item can take the crossbow's place.
     */
    private void equipCrossbow() {
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() instanceof CrossbowItem) {
                ItemStack current = this.m_21205_();
                inventory.m_6836_(i, ItemStack.f_41583_);
                if (!current.m_41619_() && !(current.m_41720_() instanceof CrossbowItem)) {
                    inventory.m_19173_(current.m_41777_());
                }
                this.m_8061_(EquipmentSlot.MAINHAND, stack.m_41777_());
                return;
            }
        }
    }

    private void tryEatFood() {
        // Throttled to one attempt per 60 ticks, whether or not food is eaten.
        if (--eatCooldown > 0) return;
        eatCooldown = 60;
        // At full health nothing is eaten, but the 60-tick wait still restarts.
        if (this.m_21223_() >= this.m_21233_()) return;

        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && stack.m_41614_()) {
                FoodProperties foodProps = stack.m_41720_().getFoodProperties(stack, this);
                // The heal amount comes from the food properties; 4 is used when none are given.
                int healAmount = foodProps != null ? foodProps.m_38744_() : 4;

                // Only one item of the first food stack is eaten per attempt; an emptied stack is
                // replaced with the empty stack so the slot reads as free.
                stack.m_41774_(1);
                if (stack.m_41619_()) {inventory.m_6836_(i, ItemStack.f_41583_);}
                this.m_5634_(healAmount);

                this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11912_, SoundSource.NEUTRAL, 1.0F, 1.0F);
                break;
            }
        }
    }
    // Any item may be picked up
    @Override public boolean m_7243_(ItemStack stack) { return true; }

    /**
     * Moves as much of the picked-up stack as fits into the inventory; a fully absorbed item
     * entity is removed, otherwise it keeps the remainder.
     */
    @Override
    public void m_7581_(ItemEntity itemEntity) {
        ItemStack stack = itemEntity.m_32055_();
        ItemStack remaining = inventory.m_19173_(stack);
        if (remaining.m_41619_()) {
            itemEntity.m_146870_();
        } else {
            itemEntity.m_32045_(remaining);
        }
        // An attempt that takes nothing only starts the countdown when none is running, so retries on
        // a full inventory don't put the storing off for ever.
        if (!this.m_9236_().f_46443_ && (remaining.m_41613_() < stack.m_41613_() || storeCooldown == 0)) {
            // Example: picking up 10 items that all fit resets the countdown to 40 even if it
            // stood at 5.
            storeCooldown = STORE_DELAY;
        }
    }

    /**
     * Gives PickupItemsGoal a public way to reach the pickup hook.
     */
    public void tryPickupItem(ItemEntity itemEntity) { m_7581_(itemEntity); }
    /**
     * Returns the live container, so changes made through it affect the merchant directly.
     */
    public SimpleContainer getInventory() { return this.inventory; }

    private void performSupplyCheck() {
        BlockEntity container = findNearestContainer();
        if (container == null) return;

        IItemHandler handler = container.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
        if (handler == null) return;

        // Storing runs before restocking so the freed slots can take restocked items.
        storeNonEssentialItems(handler);
        restockEssentialItems(handler);
        // Zeroing the weapon countdown makes the next tick re-evaluate the held weapon with the
        // freshly restocked gear.
        equipCooldown = 0;
    }
    /**
     * Runs when the post-pickup countdown expires; unlike the periodic check it only stores and
     * never restocks.
     */
    private void storeNonEssentialItemsOnly() {
        BlockEntity container = findNearestContainer();
        if (container == null) return;

        IItemHandler handler = container.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
        if (handler == null) return;

        storeNonEssentialItems(handler);
    }

    private void storeNonEssentialItems(IItemHandler container) {
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && !isEssentialItem(stack)) {
                // Each non-essential stack is offered to the container whole, and whatever the
                // container can't take is written back into the same slot, so nothing is lost when
                // it is full.
                ItemStack remaining = ItemHandlerHelper.insertItem(container, stack, false);
                inventory.m_6836_(i, remaining);
            }
        }
    }

    /**
     * Each need is computed once up front and cleared as the container is scanned in slot order.
     * What the inventory has no room for is dropped at the merchant.
     */
    private void restockEssentialItems(IItemHandler container) {
        // Food and arrows are topped up to 64 in total across all stacks; the sword, crossbow and
        // armor needs are yes-or-no.
        boolean needFood = countFoodInInventory() < 64;
        boolean needSword = !hasSwordInInventoryOrHand();
        boolean needArmor = !hasFullArmor();
        boolean needArrow = countArrowsInInventory() < 64;
        boolean needRanged = !hasRangedWeaponInInventoryOrHand();

        // The else-if chain lets each container stack serve one need only, tested in the order
        // food, sword, armor, arrows, crossbow.
        for (int i = 0; i < container.getSlots(); i++) {
            ItemStack stack = container.getStackInSlot(i);
            if (stack.m_41619_()) continue;

            Item item = stack.m_41720_();

            if (needFood && item.m_41472_()) {
                // Example: carrying 40 food and finding a stack of 30, space is 24, so 24 are
                // taken, the total reaches 64 and the need is cleared.
                int space = 64 - countFoodInInventory();
                int toTake = Math.min(space, stack.m_41613_());
                ItemStack extracted = container.extractItem(i, toTake, false);
                this.m_19983_(inventory.m_19173_(extracted));
                if (countFoodInInventory() >= 64) needFood = false;
            }
            else if (needSword && item instanceof SwordItem) {
                ItemStack extracted = container.extractItem(i, 1, false);
                this.m_19983_(inventory.m_19173_(extracted));
                needSword = false;
            }
            else if (needArmor && item instanceof ArmorItem armor) {
                EquipmentSlot slot = armor.m_40402_();
                // Armor is taken only for a slot that is currently unworn; equipArmor puts it on
                // at once, so one piece is taken per slot.
                if (this.m_6844_(slot).m_41619_()) {
                    ItemStack extracted = container.extractItem(i, 1, false);
                    this.m_19983_(inventory.m_19173_(extracted));
                    equipArmor();
                    if (hasFullArmor()) needArmor = false;
                }
            }
            else if (needArrow && item instanceof ArrowItem) {
                int space = 64 - countArrowsInInventory();
                int toTake = Math.min(space, stack.m_41613_());
                ItemStack extracted = container.extractItem(i, toTake, false);
                this.m_19983_(inventory.m_19173_(extracted));
                if (countArrowsInInventory() >= 64) needArrow = false;
            }
            else if (needRanged && item instanceof CrossbowItem) {
                ItemStack extracted = container.extractItem(i, 1, false);
                this.m_19983_(inventory.m_19173_(extracted));
                needRanged = false;
            }

            // Once every need is met, the rest of the container is not scanned.
            if (!needFood && !needSword && !needArmor && !needArrow && !needRanged) {
                break;
            }
        }
    }

    /**
     * Essential items are never stored or traded away; besides food and the weapon, armor and tool
     * types, three specific item constants count, one of them the emerald paid out in trades.
     */
    private boolean isEssentialItem(ItemStack stack) {
        Item item = stack.m_41720_();
        return item.m_41472_() ||
                item instanceof SwordItem ||
                item instanceof ArmorItem ||
                item instanceof ArrowItem ||
                item instanceof CrossbowItem ||
                item instanceof BowItem ||
                item instanceof AxeItem ||
                item instanceof PickaxeItem ||
                item instanceof ShovelItem ||
                item instanceof HoeItem ||
                item == Items.f_42616_ ||
                item == Items.f_41837_ ||
                item == Items.f_42594_;
    }

    private int countFoodInInventory() {
        int count = 0;
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && stack.m_41614_()) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    /**
     * Sums stack sizes rather than counting slots: two stacks of 32 arrows give 64.
     */
    private int countArrowsInInventory() {
        int count = 0;
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() instanceof ArrowItem) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    private boolean hasSwordInInventoryOrHand() {
        if (this.m_21205_().m_41720_() instanceof SwordItem) return true;
        for (int i = 0; i < inventory.m_6643_(); i++) {
            if (inventory.m_8020_(i).m_41720_() instanceof SwordItem) return true;
        }
        return false;
    }

    /**
     * Only a crossbow counts: it is the one ranged weapon that is equipped and fired.
     */
    private boolean hasRangedWeaponInInventoryOrHand() {
        ItemStack main = this.m_21205_();
        if (main.m_41720_() instanceof CrossbowItem) {
            return true;
        }
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_41720_() instanceof CrossbowItem) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when every armor slot holds something, whatever its value.
     */
    private boolean hasFullArmor() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.m_20743_() == EquipmentSlot.Type.ARMOR && this.m_6844_(slot).m_41619_()) {
                return false;
            }
        }
        return true;
    }

    private BlockEntity findNearestContainer() {
        // The box corners are cast to int, which truncates toward zero, so at negative coordinates
        // a corner moves up rather than down: -100.3 becomes -100.
        AABB area = this.m_20191_().m_82400_(CONTAINER_SEARCH_RADIUS);
        BlockEntity nearest = null;
        double nearestDist = Double.MAX_VALUE;

        for (BlockPos pos : BlockPos.m_121976_(
                (int) area.f_82288_, (int) area.f_82289_, (int) area.f_82290_,
                (int) area.f_82291_, (int) area.f_82292_, (int) area.f_82293_)) {

            // Every block position in the box is looked up, so the cost grows with the cube of the
            // radius: about 33 positions per horizontal axis at radius 16.
            BlockEntity be = this.m_9236_().m_7702_(pos);
            if (be != null) {
                IItemHandler handler = be.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
                if (handler != null) {
                    // Containers are compared by the m_123331_ value from the merchant's block
                    // position; strict less-than keeps the first one found on a tie.
                    double dist = pos.m_123331_(this.m_20183_());
                    if (dist < nearestDist) {
                        nearestDist = dist;
                        nearest = be;
                    }
                }
            }
        }

        return nearest;
    }
    /**
     * Same scan as findNearestContainer, but it keeps every container and sorts them nearest first
     * for the trade routine.
     */
    private List<BlockEntity> findAllNearbyContainers() {
        AABB area = this.m_20191_().m_82400_(CONTAINER_SEARCH_RADIUS);
        List<BlockEntity> containers = new ArrayList<>();

        for (BlockPos pos : BlockPos.m_121976_(
                (int) area.f_82288_, (int) area.f_82289_, (int) area.f_82290_,
                (int) area.f_82291_, (int) area.f_82292_, (int) area.f_82293_)) {

            BlockEntity be = this.m_9236_().m_7702_(pos);
            if (be != null) {
                IItemHandler handler = be.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
                if (handler != null) {
                    containers.add(be);
                }
            }
        }

        // Sort by distance to merchant
        containers.sort(Comparator.comparingDouble(be -> be.m_58899_().m_123331_(this.m_20183_())));
        return containers;
    }
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // When the damage comes from a living entity, every other live merchant within 16 blocks
        // that has no target of its own takes that entity as its target; merchants already
        // fighting keep theirs, and normal damage handling runs afterwards.
        if (!this.m_9236_().f_46443_ && source.m_7639_() instanceof LivingEntity attacker) {
            List<MerchantEntity> nearby = this.m_9236_().m_6443_(
                    MerchantEntity.class,
                    this.m_20191_().m_82400_(16.0D),
                    (merchant) -> merchant != this && merchant.m_6084_()
            );
            for (MerchantEntity other : nearby) {
                if (other.m_5448_() == null) {
                    other.m_6710_(attacker);
                }
            }
        }
        return super.m_6469_(source, amount);
    }

    /**
     * Removes one arrow from the first arrow stack in slot order; the crossbow goal calls it once
     * per shot.
     */
    public void consumeArrow() {
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() instanceof ArrowItem) {
                stack.m_41774_(1);
                if (stack.m_41619_()) {
                    inventory.m_6836_(i, ItemStack.f_41583_);
                }
                return;
            }
        }
    }

    public boolean hasCrossbowInHand() {
        return this.m_21205_().m_41720_() instanceof CrossbowItem;
    }
    /**
     * Everything held, worn or carried is dropped and each slot emptied before the base death
     * handling runs.
     */
    @Override
    public void m_6667_(DamageSource source) {
        if (!this.m_9236_().f_46443_ ) {
// Drop main hand
            ItemStack mainHand = this.m_21205_();
            if (!mainHand.m_41619_()) this.m_19983_(mainHand);
            this.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
// Drop offhand
            ItemStack offhand = this.m_21206_();
            if (!offhand.m_41619_()) this.m_19983_(offhand);
            this.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
// Drop armor
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                if (slot.m_20743_() == EquipmentSlot.Type.ARMOR) {
                    ItemStack armorStack = this.m_6844_(slot);
                    if (!armorStack.m_41619_()) this.m_19983_(armorStack);
                    this.m_8061_(slot, ItemStack.f_41583_);
                }
            }
// Drop remaining inventory
            for (int i = 0; i < inventory.m_6643_(); i++) {
                ItemStack stack = inventory.m_8020_(i);
                if (!stack.m_41619_()) {
                    this.m_19983_(stack);
                    inventory.m_6836_(i, ItemStack.f_41583_);
                }
            }
        }
        super.m_6667_(source);
    }
    /**
     * Writes only non-empty slots, each tagged with its slot index so gaps survive a reload.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        ListTag list = new ListTag();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_()) {
                CompoundTag slotTag = new CompoundTag();
                slotTag.m_128405_("Slot", i);
                stack.m_41739_(slotTag);
                list.add(slotTag);
            }
        }
        tag.m_128365_("Inventory", list);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The inventory is cleared first so slots missing from the tag end up empty rather than
        // keeping older contents.
        inventory.m_6211_();
        if (tag.m_128441_("Inventory")) {
            ListTag list = tag.m_128437_("Inventory", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag slotTag = list.m_128728_(i);
                int slot = slotTag.m_128451_("Slot");
                ItemStack stack = ItemStack.m_41712_(slotTag);
                // Entries whose slot index falls outside 0 to 26 are skipped.
                if (slot >= 0 && slot < inventory.m_6643_()) {
                    inventory.m_6836_(slot, stack);
                }
            }
        }
    }

    /**
     * Builds on the PathfinderMob base attribute set and overrides three attributes with 20.0, 0.3
     * and 2.0.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22268_(Attributes.f_22281_, 2.0D);
    }

    /**
     * Walks the merchant to the nearest dropped item it accepts and hands it to the pickup hook
     * when close; it claims only MOVE and stops once a target is set. The cast in m_8037_ means it
     * must be given a MerchantEntity.
     */
    static class PickupItemsGoal extends Goal {
        private final PathfinderMob mob;
        private final double speedModifier;
        private final double searchRange;
        private ItemEntity targetItem;

        public PickupItemsGoal(PathfinderMob mob, double speedModifier, double searchRange) {
            this.mob = mob; this.speedModifier = speedModifier; this.searchRange = searchRange;
            this.m_7021_(EnumSet.of(Flag.MOVE));
        }

        @Override public boolean m_8036_() {
            if (this.mob.m_5448_() != null) { return false; }
            AABB area = this.mob.m_20191_().m_82400_(searchRange);
            List<ItemEntity> items = this.mob.m_9236_().m_6443_(ItemEntity.class, area,
                    item -> item.m_6084_() && !item.m_32055_().m_41619_() && this.mob.m_7243_(item.m_32055_()));
            if (items.isEmpty()) return false;
            // Sorting by squared distance puts the nearest item first, and only that one is
            // chased.
            items.sort(Comparator.comparingDouble(item -> item.m_20280_(this.mob)));
            this.targetItem = items.get(0);
            return true;
        }

        @Override public boolean m_8045_() {
            if (this.mob.m_5448_() != null) { return false; }
            // Squared distances are compared, so the 16-block range becomes 256.
            return this.targetItem != null && this.targetItem.m_6084_() && !this.targetItem.m_32055_().m_41619_()
                    && this.targetItem.m_20280_(this.mob) < searchRange * searchRange;
        }

        @Override public void m_8056_() {
            if (this.targetItem != null) {
                // The path is set once here and set again on each tick in m_8037_ while the item
                // is still out of reach.
                this.mob.m_21573_().m_26519_(this.targetItem.m_20185_(), this.targetItem.m_20186_(), this.targetItem.m_20189_(), speedModifier);
            }
        }

        @Override public void m_8037_() {
            if (this.targetItem == null) return;
            double distance = this.mob.m_20280_(this.targetItem);
            // 2.0 is a squared distance, so pickup happens within about 1.41 blocks.
            if (distance > 2.0D) {
                this.mob.m_21573_().m_26519_(this.targetItem.m_20185_(), this.targetItem.m_20186_(), this.targetItem.m_20189_(), speedModifier);
            } else {
                ((MerchantEntity) this.mob).tryPickupItem(this.targetItem);
                // Clearing the target ends the goal at its next continue check even if part of the
                // item was left behind; a fresh search can choose it again.
                this.targetItem = null;
            }
        }

        @Override public void m_8041_() {
            this.targetItem = null;
        }
    }
    /**
     * Fires arrows at the target while a crossbow is held, arrows are carried and the target is
     * closer than the attack radius, claiming MOVE and LOOK. Each shot uses one arrow and one
     * point of crossbow durability.
     */
    static class CrossbowAttackGoal extends Goal {
        private final MerchantEntity merchant;
        private final double speedModifier;
        private final double attackRadiusSqr;
        private final int attackCooldown;
        private int cooldown;

        public CrossbowAttackGoal(MerchantEntity merchant, double speedModifier, double attackRadius, int attackCooldown) {
            this.merchant = merchant;
            this.speedModifier = speedModifier;
            // Stored squared so it compares directly with m_20280_ distances: 12 becomes 144.
            this.attackRadiusSqr = attackRadius * attackRadius;
            this.attackCooldown = attackCooldown;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = merchant.m_5448_();
            if (target == null || !target.m_6084_()) return false;
            return merchant.hasCrossbowInHand() &&
                    merchant.countArrowsInInventory() != 0 &&
                    merchant.m_20280_(target) < attackRadiusSqr;
        }

        @Override
        public boolean m_8045_() {
            // Continuing uses the same test as starting, so running out of arrows, switching
            // weapon or the target moving beyond 12 blocks stops the goal.
            return m_8036_();
        }

        @Override
        public void m_8037_() {
            LivingEntity target = merchant.m_5448_();
            if (target == null) return;

            double distance = merchant.m_20280_(target);

            if (distance > attackRadiusSqr) {
                merchant.m_21573_().m_5624_(target, speedModifier);
            } else {
                // In range, the merchant stops moving and keeps facing the target between shots.
                merchant.m_21573_().m_26573_();
                merchant.m_21563_().m_24960_(target, 30.0F, 30.0F);


                // Fire only when ready
                if (--cooldown <= 0) {
                    cooldown = attackCooldown;

                    Arrow arrow = new Arrow(merchant.m_9236_(), merchant);
                    double dx = target.m_20185_() - merchant.m_20185_();
                    double dy = target.m_20227_(1.0D / 3.0D) - arrow.m_20186_();
                    double dz = target.m_20189_() - merchant.m_20189_();

                    double distanceXZ = Math.sqrt(dx * dx + dz * dz);
                    // The aim is raised by a fifth of the horizontal distance to allow for the
                    // arrow's drop: a target 10 blocks away gets 2 extra.
                    arrow.m_6686_(dx, dy + distanceXZ * 0.2D, dz, 1.6F, 2.0F);
                    arrow.m_36762_(true);
                    arrow.m_36781_(5.0D);
                    merchant.m_9236_().m_7967_(arrow);

                    // The arrow is spawned before consumeArrow runs, so the last carried arrow is
                    // still fired.
                    merchant.consumeArrow();

                    merchant.m_21205_().m_41622_(1, merchant, e -> e.m_21166_(EquipmentSlot.MAINHAND));
                    // If the durability loss emptied the main-hand stack, the hand is cleared, and
                    // the start test then fails because no crossbow is held.
                    if (merchant.m_21205_().m_41619_()) {
                        merchant.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
                    }
                    merchant.m_9236_().m_5594_(null, merchant.m_20183_(),
                            SoundEvents.f_11847_, SoundSource.NEUTRAL, 1.0F, 1.0F);
                }
            }
        }

    }
    /**
     * Runs the trade routine every tick while there is no target; the routine's own cooldown
     * limits actual trades. Trading neither walks nor looks, so the goal claims no flags and
     * strolling and looking go on beside it.
     */
    static class TradeGoal extends Goal {
        private final MerchantEntity merchant;

        public TradeGoal(MerchantEntity merchant) {
            this.merchant = merchant;
            this.m_7021_(EnumSet.noneOf(Flag.class));
        }

        @Override
        public boolean m_8036_() {
            return merchant.m_5448_() == null; // only when not in combat
        }

        @Override
        public boolean m_8045_() {
            return merchant.m_5448_() == null;
        }

        @Override
        public void m_8037_() {
            // The routine returns early while tradeCooldown is positive, so most ticks do nothing.
            merchant.performTradeRoutine();
        }
    }



}
