/*
 * A pathfinding mob that carries a 27-slot inventory, converts raw items from the nearest
 * item-handler container into their COOK_MAP outputs while standing by a smoker, and keeps itself
 * armed, armoured and fed. Per-tick work in m_8119_ is paced by countdown fields: armour every
 * tick, weapon choice every 20 ticks, eating every 60, storage 40 ticks after a pickup and a
 * supply run every 6000. Goals registered in m_8099_ do the moving: smoker work, walking to loose
 * items, and crossbow or melee combat. Items enter through m_7581_ and restocking, and leave
 * through storage, fuel, eating, shots and death drops; the inventory is saved under "Inventory".
 * The container is looked up afresh on each use, so cooking, fuel, storage and restocking each use
 * whichever one is nearest at that moment.
 */
package com.example.villagekingdom.entity.custom;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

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
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SmokerBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

public class CookEntity extends PathfinderMob {

    /**
     * Shared by every routine here; items picked up, restocked, eaten, fired and saved all pass
     * through these 27 slots, and getInventory hands out this same object.
     */
    private final SimpleContainer inventory = new SimpleContainer(27);

    /**
     * None of these counters are written to the save data, so after a load they restart from their
     * initial values: 0 for most, and SUPPLY_INTERVAL for the supply check through the
     * constructor.
     */
    private int eatCooldown = 0;
    private int equipCooldown = 0;
    private int supplyCheckCooldown = 0;
    private int storeCooldown = 0;
    private int workCooldown = 0;

    /**
     * SUPPLY_INTERVAL and STORE_DELAY are counted down once per m_8119_ call, while WORK_INTERVAL
     * is counted only by performWorkRoutine, so it runs down only while WorkAtSmokerGoal is
     * ticking.
     */
    private static final int SUPPLY_INTERVAL = 6000;
    private static final int STORE_DELAY = 40;
    private static final int WORK_INTERVAL = 200; // 10 seconds
    /**
     * The smoker search covers a box of ±48 horizontally but only ±8 vertically around the cook,
     * while the container search grows the cook's bounding box by 48 on all three axes.
     */
    private static final int WORKSTATION_SEARCH_RADIUS = 48;
    private static final int CONTAINER_SEARCH_RADIUS = 48;

    // Raw input -> cooked output
    private static final Map<Item, Item> COOK_MAP = Map.ofEntries(
            Map.entry(Items.f_42579_, Items.f_42580_),
            Map.entry(Items.f_42485_, Items.f_42486_),
            Map.entry(Items.f_42581_, Items.f_42582_),
            Map.entry(Items.f_42658_, Items.f_42659_),
            Map.entry(Items.f_42697_, Items.f_42698_),
            Map.entry(Items.f_42526_, Items.f_42530_),
            Map.entry(Items.f_42527_, Items.f_42531_),
            Map.entry(Items.f_42620_, Items.f_42674_),
            Map.entry(Items.f_41910_, Items.f_42576_)
    );

    /**
     * Starting supplyCheckCooldown at SUPPLY_INTERVAL puts the first supply run 6000 ticks after
     * the cook is created or loaded, rather than on its first tick.
     */
    public CookEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.m_21553_(true);
        this.supplyCheckCooldown = SUPPLY_INTERVAL;
    }

    @Override
    protected void m_8099_() {
        // Lower priority numbers take precedence when goals need the same flags, so crossbow fire
        // (1) comes before melee (2), and picking up items (3) comes before smoker work (4), since
        // both of those need MOVE.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new CrossbowAttackGoal(this, 1.0D, 12.0D, 20));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0D, true));
        this.f_21345_.m_25352_(3, new PickupItemsGoal(this, 1.0D, 16.0D));
        this.f_21345_.m_25352_(4, new WorkAtSmokerGoal(this));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8.0F));

        // The second list holds the targeting goals: first whatever hurt the cook, then the
        // nearest Monster.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this).m_26044_(CookEntity.class));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Monster.class, true));
    }


    @Override
    public void m_8119_() {
        super.m_8119_();
        // The rest runs only where f_46443_ is false, the same guard used in m_7581_, m_6469_ and
        // m_6667_, so inventory and equipment changes happen on that side only.
        if (this.m_9236_().f_46443_) return;

        // equipArmor runs on every call with no counter, while updateWeapon and tryEatFood pace
        // themselves with their own countdowns.
        equipArmor();
        updateWeapon();
        tryEatFood();

        // Handle deferred storage
        if (storeCooldown > 0) {
            storeCooldown--;
            // Storage fires only on the tick the counter reaches exactly 0. For example, a pickup
            // sets 40, and the 40th tick after it counts from 1 to 0 and stores. While the counter
            // sits at 0 nothing happens, and each new pickup that takes items restarts it at 40.
            if (storeCooldown == 0) {
                storeNonEssentialItemsOnly();
            }
        }

        // Periodic supply check
        if (--supplyCheckCooldown <= 0) {
            supplyCheckCooldown = SUPPLY_INTERVAL;
            performSupplyCheck();
        }
    }


    /**
     * Holds MOVE and LOOK and hands each of its ticks to performWorkRoutine, which does its own
     * pacing. Both its start and continue checks are true exactly when the cook has no target.
     */
    static class WorkAtSmokerGoal extends Goal {
        private final CookEntity cook;
        public WorkAtSmokerGoal(CookEntity cook) {
            this.cook = cook;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            return cook.m_5448_() == null;
        }

        @Override
        public boolean m_8045_() {
            return cook.m_5448_() == null;
        }

        @Override
        public void m_8037_() {
            cook.performWorkRoutine();
        }
    }

    /**
     * Each call does one of three things: it counts down workCooldown, walks toward the nearest
     * smoker, or, once within reach, converts one item. A conversion takes fuel, pulls one raw
     * item from the nearest container and puts its cooked form back. Only a successful conversion
     * sets the 200-call wait; with no smoker, container, fuel or raw item the call returns early
     * and the next call searches again.
     */
    private void performWorkRoutine() {
        // Checks the same condition as the goal, so the routine does nothing while the cook is
        // fighting.
        if (this.m_5448_() != null) return;

        if (workCooldown > 0) {
            workCooldown--;
            return;
        }

        BlockPos smokerPos = findNearestSmoker();
        if (smokerPos == null) return;

        // Move to smoker
        double distSq = this.m_20275_(smokerPos.m_123341_() + 0.5, smokerPos.m_123342_(), smokerPos.m_123343_() + 0.5);
        // A squared distance over 4.0 means more than 2 blocks from the smoker's centre; for
        // example, 3 blocks east gives 9.0. In that case a path is set and the call ends, so the
        // cook tries again next tick. Within reach, it stops navigating before working.
        if (distSq > 4.0) {
            this.m_21573_().m_26519_(smokerPos.m_123341_() + 0.5, smokerPos.m_123342_(), smokerPos.m_123343_() + 0.5, 1.0);
            return;
        } else {
            this.m_21573_().m_26573_();
        }

        // Find container
        BlockEntity be = findNearestContainer();
        if (be == null) return;

        IItemHandler handler = be.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
        if (handler == null) return;

        // Slots are scanned in order, and only the first raw item found is cooked per call.
        for (int i = 0; i < handler.getSlots(); i++) {
            ItemStack stack = handler.getStackInSlot(i);
            if (stack.m_41619_()) continue;

            Item input = stack.m_41720_();
            if (COOK_MAP.containsKey(input)) {
                // Fuel is taken before the raw item is extracted. With no fuel, the call returns
                // without setting workCooldown, so the next call tries again.
                if (!tryConsumeFuel()) return; // No fuel

                ItemStack smeltable = handler.extractItem(i, 1, false);
                if (!smeltable.m_41619_()) {
                    ItemStack cooked = new ItemStack(COOK_MAP.get(input));
                    // The cooked item goes back into the container it came from, and whatever does
                    // not fit is dropped at the cook.
                    ItemStack remaining = ItemHandlerHelper.insertItem(handler, cooked, false);
                    if (!remaining.m_41619_()) {
                        this.m_19983_(remaining);
                    }

                    this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12472_, SoundSource.BLOCKS, 0.5f, 1.0f);
                    workCooldown = WORK_INTERVAL;
                    return;
                }
            }
        }
    }

    /**
     * Removes one Items.f_41837_ from the cook's own inventory if any is there, otherwise one from
     * the nearest container. It returns true only if an item was taken, and within each source the
     * first matching slot is used.
     */
    private boolean tryConsumeFuel() {
        // Check inventory first
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() == Items.f_41837_) {
                stack.m_41774_(1);
                // A stack that drops to nothing is replaced with ItemStack.f_41583_, the value
                // this class writes whenever a slot is cleared.
                if (stack.m_41619_()) inventory.m_6836_(i, ItemStack.f_41583_);
                return true;
            }
        }

        // Then check container
        BlockEntity be = findNearestContainer();
        if (be != null) {
            IItemHandler handler = be.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
            if (handler != null) {
                for (int i = 0; i < handler.getSlots(); i++) {
                    ItemStack stack = handler.getStackInSlot(i);
                    if (!stack.m_41619_() && stack.m_41720_() == Items.f_41837_) {
                        ItemStack extracted = handler.extractItem(i, 1, false);
                        // Only the first matching container slot is tried; if it yields nothing,
                        // the method returns false rather than moving on to later slots.
                        return !extracted.m_41619_();
                    }
                }
            }
        }

        return false;
    }

    /**
     * Visits every block in a box of ±48 horizontally and ±8 vertically around the cook's block
     * position. It returns the closest block that is a SmokerBlock, or null if none is found, and
     * ties go to the first position visited.
     */
    private BlockPos findNearestSmoker() {
        BlockPos center = this.m_20183_();
        BlockPos nearest = null;
        // Starting the best distance at 48*48 = 2304 keeps only smokers whose squared distance is
        // below that. A smoker at offset (40, 0, 40) gives 3200 and is rejected, even though it
        // lies inside the box.
        double nearestDist = WORKSTATION_SEARCH_RADIUS * WORKSTATION_SEARCH_RADIUS;

        for (BlockPos pos : BlockPos.m_121976_(
                center.m_123341_() - WORKSTATION_SEARCH_RADIUS, center.m_123342_() - 8, center.m_123343_() - WORKSTATION_SEARCH_RADIUS,
                center.m_123341_() + WORKSTATION_SEARCH_RADIUS, center.m_123342_() + 8, center.m_123343_() + WORKSTATION_SEARCH_RADIUS)) {
            BlockState state = this.m_9236_().m_8055_(pos);
            if (state.m_60734_() instanceof SmokerBlock) {
                double dist = pos.m_123331_(center);
                if (dist < nearestDist) {
                    nearestDist = dist;
                    // The position is copied with m_7949_ before being kept, since the loop's
                    // position object may change on the next step.
                    nearest = pos.m_7949_();
                }
            }
        }

        return nearest;
    }

    /**
     * Any block entity exposing the Forge item-handler capability counts, except a smoker's. There
     * is no distance cap beyond the search box.
     */
    private BlockEntity findNearestContainer() {
        // Box corners are cast to int, which truncates toward zero: a corner at x = -60.7 becomes
        // -60, and one at 60.7 becomes 60.
        AABB area = this.m_20191_().m_82400_(CONTAINER_SEARCH_RADIUS);
        BlockEntity nearest = null;
        double nearestDist = Double.MAX_VALUE;

        for (BlockPos pos : BlockPos.m_121976_(
                (int) area.f_82288_, (int) area.f_82289_, (int) area.f_82290_,
                (int) area.f_82291_, (int) area.f_82292_, (int) area.f_82293_)) {
            BlockEntity be = this.m_9236_().m_7702_(pos);
            // The smoker is where the cook stands to work, not a store.
            if (be == null || this.m_9236_().m_8055_(pos).m_60734_() instanceof SmokerBlock) continue;

            IItemHandler handler = be.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
            if (handler == null) continue;

            // Distance is measured from the cook's current block position. Because the comparison
            // is strict, a tie keeps the first container visited.
            double dist = pos.m_123331_(this.m_20183_());
            if (dist < nearestDist) {
                nearestDist = dist;
                nearest = be;
            }
        }

        return nearest;
    }

    /**
     * For each armour-type slot, picks the carried piece for that slot with the highest m_40404_
     * value, with the earlier slot winning ties. The cook wears it when the slot is empty or the
     * new value is strictly higher, and the displaced piece returns to the inventory. For example,
     * with a worn 2 and carried pieces of 2 and 5, the 5 goes on and the old 2 is stored.
     */
    private void equipArmor() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.m_20743_() != EquipmentSlot.Type.ARMOR) continue;

            ItemStack currentArmor = this.m_6844_(slot);
            ItemStack bestArmor = ItemStack.f_41583_;
            int bestArmorValue = -1;
            int bestArmorSlot = -1;

            for (int i = 0; i < inventory.m_6643_(); i++) {
                ItemStack stack = inventory.m_8020_(i);
                if (stack.m_41619_() || !(stack.m_41720_() instanceof ArmorItem armor)) continue;
                if (armor.m_40402_() != slot) continue;

                int armorValue = armor.m_40404_();
                if (armorValue > bestArmorValue) {
                    bestArmorValue = armorValue;
                    bestArmor = stack;
                    bestArmorSlot = i;
                }
            }

            if (!bestArmor.m_41619_() && (currentArmor.m_41619_() ||
                    bestArmorValue > ((ArmorItem) currentArmor.m_41720_()).m_40404_())) {
                // The inventory slot is cleared before the old piece is added back, so even a full
                // inventory has room for it.
                this.m_8061_(slot, bestArmor.m_41777_());
                inventory.m_6836_(bestArmorSlot, ItemStack.f_41583_);
                if (!currentArmor.m_41619_()) inventory.m_19173_(currentArmor);
            }
        }
    }

    /**
     * Runs once per 20 calls, or on the next call after performSupplyCheck sets equipCooldown to
     * 0. Within 5 blocks (squared distance 25) it prefers a sword. Farther away it prefers a
     * crossbow when one is carried or held and arrows are carried, and otherwise a sword. With no
     * target it returns to a sword. If the wanted weapon is missing, the hand is left as it is.
     */
    private void updateWeapon() {
        if (--equipCooldown > 0) return;
        equipCooldown = 20;

        LivingEntity target = this.m_5448_();
        double distSq = (target == null) ? Double.MAX_VALUE : this.m_20280_(target);

        boolean hasCrossbow = hasCrossbowInInventory() || hasCrossbowInHand();
        boolean hasArrow = hasArrowInInventory();
        boolean hasSword = hasSwordInInventory();

        // A target 4 blocks away gives 16.0 and takes this sword branch, while one 6 blocks away
        // gives 36.0 and takes the ranged branch below.
        if (target != null && distSq <= 25.0) {
            if (hasSword && !(this.m_21205_().m_41720_() instanceof SwordItem)) {
                equipSword();
            }
            return;
        }

        if (target != null && distSq > 25.0) {
            // Counts the crossbow in hand too, so it is kept rather than swapped for the sword.
            if (hasCrossbow && hasArrow) {
                if (!(this.m_21205_().m_41720_() instanceof CrossbowItem)) {
                    equipCrossbow();
                }
            } else if (hasSword && !(this.m_21205_().m_41720_() instanceof SwordItem)) {
                equipSword();
            }
        }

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

    /**
     * Chooses the carried sword with the highest m_43299_ value, cut to int, so 6.5 and 6.0 both
     * count as 6 and the earlier slot wins. A sword already in hand is not put back into the
     * inventory here; each call in updateWeapon is made only when the hand holds no sword.
     */
    private void equipSword() {
        ItemStack bestSword = ItemStack.f_41583_;
        int bestDamage = -1;
        int bestSlot = -1;

        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() instanceof SwordItem swordItem) {
                int damage = (int) swordItem.m_43299_();
                if (damage > bestDamage) {
                    bestDamage = damage;
                    bestSword = stack;
                    bestSlot = i;
                }
            }
        }

        if (!bestSword.m_41619_()) {
            ItemStack current = this.m_21205_();
            // The sword's slot is freed first, so a non-sword in hand always has room to go back
            // into the inventory before the swap.
            inventory.m_6836_(bestSlot, ItemStack.f_41583_);
            if (!current.m_41619_() && !(current.m_41720_() instanceof SwordItem)) {
                inventory.m_19173_(current.m_41777_());
            }
            this.m_8061_(EquipmentSlot.MAINHAND, bestSword.m_41777_());
        }
    }

    /**
     * Takes the first crossbow in slot order rather than the best one. It swaps it into the main
     * hand the same way equipSword does, freeing the crossbow's slot before the held item is
     * returned.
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

    /**
     * Eats at most one item per 60 calls, taking the first edible stack in slot order.
     */
    private void tryEatFood() {
        if (--eatCooldown > 0) return;
        eatCooldown = 60;

        // Nothing is eaten while m_21223_ is at or above m_21233_. The 60-call wait has already
        // been reset above, so it is spent even when nothing is eaten.
        if (this.m_21223_() >= this.m_21233_()) return;

        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && stack.m_41614_()) {
                FoodProperties foodProps = stack.m_41720_().getFoodProperties(stack, this);
                // The food's m_38744_ value is the amount passed to m_5634_: a food whose
                // properties give 8 adds 8, and one with no properties falls back to 4.
                int healAmount = (foodProps != null) ? foodProps.m_38744_() : 4;

                stack.m_41774_(1);
                if (stack.m_41619_()) inventory.m_6836_(i, ItemStack.f_41583_);

                this.m_5634_(healAmount);
                this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11912_, SoundSource.NEUTRAL, 1.0F, 1.0F);
                break;
            }
        }
    }

    @Override
    public boolean m_7243_(ItemStack stack) {
        // Accepting every stack makes PickupItemsGoal go after any live, non-empty item entity in
        // range.
        return true;
    }

    @Override
    public void m_7581_(ItemEntity itemEntity) {
        // Adds as much of the ground stack as fits. A fully taken item entity is removed;
        // otherwise it is left holding the remainder.
        ItemStack stack = itemEntity.m_32055_();
        ItemStack remaining = inventory.m_19173_(stack);

        if (remaining.m_41619_()) {
            itemEntity.m_146870_();
        } else {
            itemEntity.m_32045_(remaining);
        }

        // An attempt that takes nothing only starts the countdown when none is running, so retries
        // on a full inventory don't put the storing off for ever.
        if (!this.m_9236_().f_46443_ && (remaining.m_41613_() < stack.m_41613_() || storeCooldown == 0)) {
            storeCooldown = STORE_DELAY;
        }
    }

    /**
     * Public entry used by PickupItemsGoal once it is within reach of the item.
     */
    public void tryPickupItem(ItemEntity itemEntity) {
        this.m_7581_(itemEntity);
    }

    /**
     * Returns the live container itself, so changes made through it change what the cook carries,
     * uses and saves.
     */
    public SimpleContainer getInventory() {
        return inventory;
    }

    /**
     * Storing runs before restocking so the slots it frees can take the restocked items. Setting
     * equipCooldown to 0 makes the next call's updateWeapon re-choose at once, since --0 gives -1;
     * this tick's updateWeapon has already run before the supply check.
     */
    private void performSupplyCheck() {
        BlockEntity be = findNearestContainer();
        if (be == null) return;

        IItemHandler handler = be.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
        if (handler == null) return;

        storeNonEssentialItems(handler);
        restockEssentialItems(handler);
        equipCooldown = 0;
    }

    /**
     * The pickup-triggered store only deposits items; it does not restock or touch equipCooldown.
     */
    private void storeNonEssentialItemsOnly() {
        BlockEntity be = findNearestContainer();
        if (be == null) return;

        IItemHandler handler = be.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
        if (handler == null) return;

        storeNonEssentialItems(handler);
    }

    /**
     * Each non-essential stack is offered whole to the container, and the slot keeps whatever was
     * not accepted, so a full container leaves the item where it was.
     */
    private void storeNonEssentialItems(IItemHandler container) {
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && !isEssentialItem(stack)) {
                ItemStack remaining = ItemHandlerHelper.insertItem(container, stack, false);
                inventory.m_6836_(i, remaining);
            }
        }
    }

    /**
     * Fills food and arrows up to 64 each, and takes one sword and one crossbow if none is held or
     * carried. Armour is taken only for body slots that are empty, and is put on at once. What the
     * inventory has no room for is dropped at the cook.
     */
    private void restockEssentialItems(IItemHandler container) {
        // The needs are worked out once before the scan and are only switched off inside it, so
        // each one stops being served as soon as it is met.
        boolean needFood = countFoodInInventory() < 64;
        boolean needSword = !hasSwordInInventoryOrHand();
        boolean needArmor = !hasFullArmor();
        boolean needArrow = countArrowsInInventory() < 64;
        boolean needRanged = !hasRangedWeaponInInventoryOrHand();

        for (int i = 0; i < container.getSlots(); i++) {
            ItemStack stack = container.getStackInSlot(i);
            if (stack.m_41619_()) continue;

            Item item = stack.m_41720_();
            if (needFood && item.m_41472_()) {
                // Takes only enough to reach 64 in total: with 50 food carried and a stack of 32
                // in the container, 14 are taken and needFood turns false.
                int space = 64 - countFoodInInventory();
                int toTake = Math.min(space, stack.m_41613_());
                ItemStack extracted = container.extractItem(i, toTake, false);
                // Whatever m_19173_ cannot place is dropped at the cook rather than returned to
                // the container.
                this.m_19983_(inventory.m_19173_(extracted));
                if (countFoodInInventory() >= 64) needFood = false;
            } else if (needSword && item instanceof SwordItem) {
                ItemStack extracted = container.extractItem(i, 1, false);
                this.m_19983_(inventory.m_19173_(extracted));
                needSword = false;
            } else if (needArmor && item instanceof ArmorItem armor) {
                EquipmentSlot slot = armor.m_40402_();
                // Only armour for an empty body slot is taken. equipArmor then puts it on at once,
                // and needArmor ends when every armour slot is filled.
                if (this.m_6844_(slot).m_41619_()) {
                    ItemStack extracted = container.extractItem(i, 1, false);
                    this.m_19983_(inventory.m_19173_(extracted));
                    equipArmor();
                    if (hasFullArmor()) needArmor = false;
                }
            } else if (needArrow && item instanceof ArrowItem) {
                int space = 64 - countArrowsInInventory();
                int toTake = Math.min(space, stack.m_41613_());
                ItemStack extracted = container.extractItem(i, toTake, false);
                this.m_19983_(inventory.m_19173_(extracted));
                if (countArrowsInInventory() >= 64) needArrow = false;
            } else if (needRanged && item instanceof CrossbowItem) {
                ItemStack extracted = container.extractItem(i, 1, false);
                this.m_19983_(inventory.m_19173_(extracted));
                needRanged = false;
            }

            // Stops scanning the container as soon as no need is left.
            if (!needFood && !needSword && !needArmor && !needArrow && !needRanged) break;
        }
    }

    /**
     * The cook keeps these items and never deposits them: edible items, swords, armour, arrows,
     * crossbows, bows and Items.f_42616_.
     */
    private boolean isEssentialItem(ItemStack stack) {
        Item item = stack.m_41720_();
        return item.m_41472_()
                || item instanceof SwordItem
                || item instanceof ArmorItem
                || item instanceof ArrowItem
                || item instanceof CrossbowItem
                || item instanceof BowItem
                || item == Items.f_42616_;
    }

    /**
     * Counts items, not stacks: stacks of 32 and 16 count as 48, which is the figure checked
     * against 64 when restocking.
     */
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

    /**
     * Unlike hasSwordInInventory, this also counts the main hand, so restocking takes no sword
     * while one is held.
     */
    private boolean hasSwordInInventoryOrHand() {
        if (this.m_21205_().m_41720_() instanceof SwordItem) return true;
        for (int i = 0; i < inventory.m_6643_(); i++) {
            if (inventory.m_8020_(i).m_41720_() instanceof SwordItem) return true;
        }
        return false;
    }

    /** Only a crossbow counts: it is the one ranged weapon that is equipped and fired. */
    private boolean hasRangedWeaponInInventoryOrHand() {
        ItemStack main = this.m_21205_();
        if (main.m_41720_() instanceof CrossbowItem) return true;
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_41720_() instanceof CrossbowItem) return true;
        }
        return false;
    }

    /**
     * True only when no armour-type slot is empty; the quality of the armour is not considered.
     */
    private boolean hasFullArmor() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.m_20743_() == EquipmentSlot.Type.ARMOR && this.m_6844_(slot).m_41619_()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (!this.m_9236_().f_46443_ && source.m_7639_() instanceof LivingEntity attacker) {
            List<CookEntity> nearby = this.m_9236_().m_6443_(CookEntity.class,
                    this.m_20191_().m_82400_(16.0), candidate -> candidate != this && candidate.m_6084_());
            for (CookEntity other : nearby) {
                if (other.m_5448_() == null) {
                    other.m_6710_(attacker);
                }
            }
        }
        return super.m_6469_(source, amount);
    }

    /**
     * Shoots at the target while the cook holds a crossbow, carries at least one arrow and is
     * within attackRadius, firing once every attackCooldown ticks. Each shot uses one carried
     * arrow and one point of crossbow durability.
     */
    static class CrossbowAttackGoal extends Goal {
        private final CookEntity cook;
        private final double speedModifier;
        private final double attackRadiusSqr;
        private final int attackCooldown;
        /**
         * cooldown starts at 0 and is kept between runs, so the first shot of this goal instance
         * comes on its first tick in range.
         */
        private int cooldown;

        public CrossbowAttackGoal(CookEntity cook, double speedModifier, double attackRadius, int attackCooldown) {
            this.cook = cook;
            this.speedModifier = speedModifier;
            // Stored squared so it can be compared with m_20280_ directly: the 12.0 passed from
            // m_8099_ becomes 144.
            this.attackRadiusSqr = attackRadius * attackRadius;
            this.attackCooldown = attackCooldown;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_(){
            LivingEntity target = cook.m_5448_();
            if(target == null || !target.m_6084_()) return false;
            if(!cook.hasCrossbowInHand() || cook.countArrowsInInventory() == 0) return false;

            return cook.m_20280_(target) < attackRadiusSqr;
        }

        @Override
        public boolean m_8045_(){
            // Reusing the start checks ends the goal as soon as the crossbow leaves the hand,
            // arrows run out, the target dies, or the target is 12 or more blocks away.
            return m_8036_();
        }

        @Override
        public void m_8037_(){
            LivingEntity target = cook.m_5448_();
            if(target == null) return;

            double distanceSqr = cook.m_20280_(target);

            if(distanceSqr > attackRadiusSqr){
                cook.m_21573_().m_5624_(target, speedModifier);
            } else {
                cook.m_21573_().m_26573_();
                cook.m_21563_().m_24960_(target, 30.0f, 30.0f);

                // Pre-decrement fires when the counter reaches 0 or below, so from 20 the shots
                // come 20 ticks apart.
                if(--cooldown <= 0){
                    cooldown = attackCooldown;

                    Arrow arrow = new Arrow(cook.m_9236_(), cook);
                    double dx = target.m_20185_() - cook.m_20185_();
                    // Aims at a third of the target's height and raises the aim by a fifth of the
                    // horizontal distance: for a target 10 blocks away on level ground, dy is
                    // raised by 2.
                    double dy = target.m_20227_(1.0D / 3.0D) - arrow.m_20186_();
                    double dz = target.m_20189_() - cook.m_20189_();
                    double horizontal = Math.sqrt(dx * dx + dz * dz);
                    arrow.m_6686_(dx, dy + horizontal * 0.2D, dz, 1.6F, 2.0F);
                    arrow.m_36762_(true);
                    arrow.m_36781_(5.0);
                    cook.m_9236_().m_7967_(arrow);

                    // Consume one arrow per shot
                    cook.consumeArrow();

                    // If the damage breaks the crossbow, the hand is set to the empty stack. That
                    // also turns hasCrossbowInHand false and ends the goal.
                    cook.m_21205_().m_41622_(1, cook, e -> e.m_21166_(EquipmentSlot.MAINHAND));
                    if(cook.m_21205_().m_41619_()){
                        cook.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
                    }

                    cook.m_9236_().m_5594_(null, cook.m_20183_(), SoundEvents.f_11847_, SoundSource.NEUTRAL, 1.0F, 1.0F);
                }
            }
        }
    }


    /**
     * Removes one arrow from the first arrow stack in slot order, and does nothing if no arrow is
     * carried.
     */
    public void consumeArrow() {
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() instanceof ArrowItem) {
                stack.m_41774_(1);
                if (stack.m_41619_()) inventory.m_6836_(i, ItemStack.f_41583_);
                return;
            }
        }
    }

    public boolean hasCrossbowInHand() {
        return this.m_21205_().m_41720_() instanceof CrossbowItem;
    }

    /**
     * Walks to the nearest acceptable item entity within searchRange while the mob has no target,
     * and picks it up on arrival. It claims only MOVE, which leaves looking to other goals.
     */
    static class PickupItemsGoal extends Goal {
        private final PathfinderMob mob;
        private final double speedModifier;
        private final double searchRange;
        private ItemEntity targetItem;

        public PickupItemsGoal(PathfinderMob mob, double speedModifier, double searchRange) {
            this.mob = mob;
            this.speedModifier = speedModifier;
            this.searchRange = searchRange;
            this.m_7021_(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            if(mob.m_5448_() != null) return false;
            AABB area = mob.m_20191_().m_82400_(searchRange);
            // The start search uses the mob's bounding box grown by searchRange on every side,
            // which is a box. The continue check later uses a sphere of that radius.
            List<ItemEntity> items = mob.m_9236_().m_6443_(ItemEntity.class, area,
                    item -> item.m_6084_() && !item.m_32055_().m_41619_() && mob.m_7243_(item.m_32055_()));

            if(items.isEmpty()) return false;

            // Sorting the whole list by squared distance picks the nearest item, and targetItem is
            // kept for the rest of the run.
            items.sort(Comparator.comparingDouble(item -> item.m_20280_(mob)));
            targetItem = items.get(0);
            return true;
        }

        @Override
        public boolean m_8045_(){
            // Once m_8037_ clears targetItem after a pickup, this returns false and the goal
            // stops.
            return mob.m_5448_() == null &&
                    targetItem != null && targetItem.m_6084_() &&
                    !targetItem.m_32055_().m_41619_() &&
                    targetItem.m_20280_(mob) < searchRange * searchRange;
        }

        @Override
        public void m_8056_() {
            if (targetItem != null) {
                mob.m_21573_().m_26519_(targetItem.m_20185_(), targetItem.m_20186_(), targetItem.m_20189_(), speedModifier);
            }
        }

        @Override
        public void m_8037_() {
            if(targetItem == null) return;

            double distance = mob.m_20280_(targetItem);
            // 2.0 is a squared distance, so pickup needs the item within about 1.41 blocks. The
            // path is set again on each tick because the item may move.
            if(distance > 2.0){
                mob.m_21573_().m_26519_(targetItem.m_20185_(), targetItem.m_20186_(), targetItem.m_20189_(), speedModifier);
            } else {
               ((CookEntity) mob).tryPickupItem(targetItem);
               targetItem = null;
            }
        }

        @Override
        public void m_8041_() {
            targetItem = null;
        }
    }

    @Override
    public void m_6667_(DamageSource cause) {
        if (!this.m_9236_().f_46443_) {
            ItemStack mainHand = this.m_21205_();
            if (!mainHand.m_41619_()) this.m_19983_(mainHand);
            this.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);

            ItemStack offhand = this.m_21206_();
            if (!offhand.m_41619_()) this.m_19983_(offhand);
            this.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);

            for (EquipmentSlot slot : EquipmentSlot.values()) {
                if (slot.m_20743_() == EquipmentSlot.Type.ARMOR) {
                    ItemStack armorStack = this.m_6844_(slot);
                    if (!armorStack.m_41619_()) this.m_19983_(armorStack);
                    this.m_8061_(slot, ItemStack.f_41583_);
                }
            }

            for (int i = 0; i < inventory.m_6643_(); i++) {
                ItemStack stack = inventory.m_8020_(i);
                if (!stack.m_41619_()) {
                    this.m_19983_(stack);
                    inventory.m_6836_(i, ItemStack.f_41583_);
                }
            }
        }

        super.m_6667_(cause);
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        ListTag inventoryTag = new ListTag();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_()) {
                CompoundTag slotTag = new CompoundTag();
                slotTag.m_128405_("Slot", i);
                stack.m_41739_(slotTag);
                inventoryTag.add(slotTag);
            }
        }
        compound.m_128365_("Inventory", inventoryTag);
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        // Clearing first makes slots missing from the saved list come back empty. Entries with a
        // Slot value outside 0..26 are skipped.
        inventory.m_6211_();
        if (compound.m_128441_("Inventory")) {
            // 10 is the NBT compound tag type, matching the CompoundTag entries that m_7380_
            // writes.
            ListTag inventoryTag = compound.m_128437_("Inventory", 10);
            for (int i = 0; i < inventoryTag.size(); i++) {
                CompoundTag slotTag = inventoryTag.m_128728_(i);
                int slot = slotTag.m_128451_("Slot");
                ItemStack stack = ItemStack.m_41712_(slotTag);
                if (slot >= 0 && slot < inventory.m_6643_()) {
                    inventory.m_6836_(slot, stack);
                }
            }
        }
    }

    /**
     * Sets base values of 20.0, 0.3 and 2.0 for the three attributes listed, on top of what
     * PathfinderMob.m_21552_ returns.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22268_(Attributes.f_22281_, 2.0D);
    }
}
