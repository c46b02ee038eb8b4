/*
 * Runs a worker mob that stands at the nearest FletchingTableBlock making Items.f_41837_ stacks,
 * carries a 27-slot inventory and fights with its best sword or a crossbow. The goals added in
 * m_8099_ call back into private methods: WorkAtFletchingTableGoal drives tickWorkRoutine,
 * StoreOakLogsGoal drives storeOakLogsInBarrel, PickupItemsGoal feeds m_7581_, and
 * CrossbowAttackGoal spends arrows through consumeArrow. On the server side, m_8119_ also handles
 * armor, weapon choice and eating, plus a delayed store after pickups and a periodic supply check
 * against the nearest item container. The inventory and the cooldown counters are the state all of
 * these share. m_7380_ and m_7378_ save and restore the inventory, and m_6667_ drops it.
 */
package com.example.villagekingdom.entity.custom;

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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.FletchingTableBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

public class LumberjackEntity extends PathfinderMob {
    /**
     * Holds everything the entity carries apart from worn and held items. Every search, count,
     * swap and store below scans all 27 slots in index order, so ties go to the lowest slot.
     */
    private final SimpleContainer inventory = new SimpleContainer(27);
    /**
     * eatCooldown and equipCooldown are decremented before they are tested, so both start at 0 and
     * their first check runs on the first m_8119_ call; after that they pause for 60 and 20 calls.
     */
    private int eatCooldown = 0;
    private int equipCooldown = 0;
    /**
     * Counts down to the next supply check. The constructor sets it to SUPPLY_INTERVAL, so the
     * first check comes 6000 calls after the object is created.
     */
    private int supplyCheckCooldown = 0;
    /**
     * Zero means idle. A positive value counts down once per call and triggers
     * storeNonEssentialItemsOnly exactly when it reaches 0.
     */
    private int storeCooldown = 0;
    /**
     * Lowered only inside tickWorkRoutine, so it stops counting whenever the work goal is not
     * running or the entity has a target.
     */
    private int workCooldown = 0;
    private static final int SUPPLY_INTERVAL = 6000;
    private static final int STORE_DELAY = 40;
    /**
     * Each radius spans a box of 97 by 17 by 97 positions, with the vertical range fixed at 8
     * either way. Only hits whose m_123331_ is below 48 * 48 = 2304 are accepted.
     */
    private static final int WORKSTATION_SEARCH_RADIUS = 48;
    private static final int BARREL_SEARCH_RADIUS = 48;

    public LumberjackEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.m_21553_(true);
        this.supplyCheckCooldown = SUPPLY_INTERVAL;
    }

    @Override
    protected void m_8099_() {
        // When two goals claim the same flag, the goal with the lower number is preferred. Combat
        // at 1 and 2 therefore comes before pickup, storing and work.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // With radius 12.0 the goal fires only while m_20280_ to the target is below 144.0, and it
        // waits 20 ticks between shots.
        this.f_21345_.m_25352_(1, new CrossbowAttackGoal(this, 1.0, 12.0, 20));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0, true));
        // Searches 16.0 around the bounding box. Because m_7243_ accepts every stack, the goal
        // goes after any dropped item while there is no target.
        this.f_21345_.m_25352_(3, new PickupItemsGoal(this, 1.0, 16.0));
        // Storing comes before work: the work goal holds MOVE for as long as there is no target, so
        // a storing goal after it could never start.
        this.f_21345_.m_25352_(4, new StoreOakLogsGoal(this));
        this.f_21345_.m_25352_(5, new WorkAtFletchingTableGoal(this));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        // Retaliation comes first and the nearest Monster second. m_6469_ separately hands an
        // attacker to nearby idle LumberjackEntity instances.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this).m_26044_(LumberjackEntity.class));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Monster.class, true));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // All inventory and equipment logic below runs only when f_46443_ is false.
        if (!this.m_9236_().f_46443_) {
            // Armor is checked on every call, while weapon and food choices are throttled by
            // cooldowns inside the called methods.
            this.equipArmor();
            this.updateWeapon();
            this.tryEatFood();
            // Runs storeNonEssentialItemsOnly once, 40 calls after the last pickup that restarted
            // the countdown.
            if (this.storeCooldown > 0 && --this.storeCooldown == 0) {
                this.storeNonEssentialItemsOnly();
            }
            // Example: after 6000 calls the counter reaches 0, it is reset to 6000 and
            // performSupplyCheck runs once. That check also zeroes equipCooldown, so the weapon is
            // chosen again on the next call.
            if (--this.supplyCheckCooldown <= 0) {
                this.supplyCheckCooldown = SUPPLY_INTERVAL;
                this.performSupplyCheck();
            }
        }
    }

    /**
     * Called from WorkAtFletchingTableGoal's tick. Each call lowers workCooldown by one and
     * rescans for a table.
     */
    private void tickWorkRoutine() {
        // While there is a target, no work is done and workCooldown does not advance.
        if (this.m_5448_() != null) {
            return;
        }

        if (workCooldown > 0) {
            workCooldown--;
        }

        // 1. Seek workstation (e.g., fletching table)
        BlockPos workstation = findNearestWorkstation();
        // Each call rescans the whole 97 by 17 by 97 box, on top of the scans already made by the
        // goal's m_8036_ and m_8045_.
        if (workstation == null) return;

        // 2. Navigate to workstation if needed
        double dist = this.m_20275_(workstation.m_123341_() + 0.5, workstation.m_123342_(), workstation.m_123343_() + 0.5);
        // Until m_20275_ to the table centre is at most 4.0, the method only paths toward the
        // table. The cooldown keeps counting down during the walk.
        if (dist > 4.0) {
            this.m_21573_().m_26519_(workstation.m_123341_() + 0.5, workstation.m_123342_(), workstation.m_123343_() + 0.5, 1.0);
            return;
        } else {
            this.m_21573_().m_26573_();
        }

        // 3. Perform work action (produce an oak log once the cooldown is ready)
        if (workCooldown <= 0) {
            // Determine cooldown based on highest axe level; without an axe the base cooldown applies
            int axeLevel = getBestAxeLevel();
            // Worked values: wooden 200, stone 180, iron 160, golden 140, diamond 120, and
            // netherite 100, which is the Math.max floor. An AxeItem that getAxeLevel does not
            // list counts as level 0, so it gets the 200 base and takes no wear.
            int newCooldown = axeLevel > 0 ? Math.max(200 - (axeLevel - 1) * 20, 100) : 200;
            if (axeLevel > 0) {
                damageBestAxe();
            }
            // The cooldown is set only when a log is made. An entity that arrives with
            // workCooldown at 0 therefore produces its first log at once.
            workCooldown = newCooldown;
            // Add the oak log to the inventory, dropping it if there is no room
            ItemStack oakLog = new ItemStack(Items.f_41837_);
            // m_19173_ returns whatever did not fit, and that part is dropped through m_19983_
            // instead of being discarded.
            ItemStack remainder = inventory.m_19173_(oakLog);
            if (!remainder.m_41619_()) {
                this.m_19983_(remainder);
            }
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12635_, SoundSource.NEUTRAL, 0.5f, 1.0f);
        }
    }

    /**
     * Returns the highest getAxeLevel among AxeItems in the inventory. Held and worn items are not
     * looked at, and 0 means no recognised axe.
     */
    private int getBestAxeLevel() {
        int best = 0;
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_41619_() || !(stack.m_41720_() instanceof AxeItem)) continue;
            int level = getAxeLevel(stack.m_41720_());
            if (level > best) best = level;
        }
        return best;
    }

    /**
     * Maps six specific axe items to the levels 1 to 6. Every other item returns 0.
     */
    private int getAxeLevel(Item item) {
        if (item == Items.f_42423_) return 1; // wooden
        if (item == Items.f_42428_) return 2; // stone
        if (item == Items.f_42386_) return 3; // iron
        if (item == Items.f_42433_) return 4; // golden
        if (item == Items.f_42391_) return 5; // diamond
        if (item == Items.f_42396_) return 6; // netherite
        return 0;
    }

    /**
     * Uses the same strictly-greater rule as getBestAxeLevel. It wears the lowest-index axe of the
     * best level, which is the axe whose level set the cooldown.
     */
    private void damageBestAxe() {
        int bestLevel = 0;
        int bestSlot = -1;
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_41619_() || !(stack.m_41720_() instanceof AxeItem)) continue;
            int level = getAxeLevel(stack.m_41720_());
            if (level > bestLevel) {
                bestLevel = level;
                bestSlot = i;
            }
        }
        if (bestSlot >= 0) {
            ItemStack axe = inventory.m_8020_(bestSlot);
            axe.m_41622_(1, this, e -> e.m_21166_(EquipmentSlot.MAINHAND));
            // A stack used up by m_41622_ is replaced with ItemStack.f_41583_ so the slot reads as
            // empty.
            if (axe.m_41619_()) {
                inventory.m_6836_(bestSlot, ItemStack.f_41583_);
            }
        }
    }

    /**
     * Called on every tick while StoreOakLogsGoal runs. Each call either paths toward the barrel
     * or, once within 4.0, moves every Items.f_41837_ stack that fits.
     */
    private void storeOakLogsInBarrel() {
        BlockPos barrelPos = findNearestBarrel();
        if (barrelPos == null) return;
        double dist = this.m_20275_(barrelPos.m_123341_() + 0.5, barrelPos.m_123342_(), barrelPos.m_123343_() + 0.5);
        if (dist > 4.0) {
            this.m_21573_().m_26519_(barrelPos.m_123341_() + 0.5, barrelPos.m_123342_(), barrelPos.m_123343_() + 0.5, 1.0);
            return;
        } else {
            this.m_21573_().m_26573_();
        }
        BlockEntity entity = this.m_9236_().m_7702_(barrelPos);
        if (entity == null) return;
        IItemHandler barrel = entity.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
        if (barrel == null) return;
        // Each slot is overwritten with the insert remainder, so a partly accepted stack keeps
        // only what was left behind.
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_41619_() || stack.m_41720_() != Items.f_41837_) continue;
            ItemStack remainder = ItemHandlerHelper.insertItem(barrel, stack, false);
            inventory.m_6836_(i, remainder);
            if (!remainder.m_41619_()) break; // Barrel is full
        }
    }

    /**
     * Sums stack sizes across slots, so 10 logs split over several slots still reach the
     * StoreOakLogsGoal threshold.
     */
    private int countOakLogs() {
        int count = 0;
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() == Items.f_41837_) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    /**
     * Scans every position in the box. A table replaces the current best only if it is strictly
     * nearer, so the first one found wins among equal distances. Null means no table lies below
     * 2304.
     */
    private BlockPos findNearestWorkstation() {
        BlockPos center = this.m_20183_();
        BlockPos nearest = null;
        double nearestDist = WORKSTATION_SEARCH_RADIUS * WORKSTATION_SEARCH_RADIUS;
        for (BlockPos pos : BlockPos.m_121976_(center.m_123341_() - WORKSTATION_SEARCH_RADIUS, center.m_123342_() - 8, center.m_123343_() - WORKSTATION_SEARCH_RADIUS,
                center.m_123341_() + WORKSTATION_SEARCH_RADIUS, center.m_123342_() + 8, center.m_123343_() + WORKSTATION_SEARCH_RADIUS)) {
            BlockState state = this.m_9236_().m_8055_(pos);
            if (state.m_60734_() instanceof FletchingTableBlock) {
                double dist = pos.m_123331_(center);
                if (dist < nearestDist) {
                    nearestDist = dist;
                    nearest = pos.m_7949_();
                }
            }
        }
        return nearest;
    }

    /**
     * Uses the same scan as findNearestWorkstation, but for BarrelBlock. The chosen barrel must
     * still expose ITEM_HANDLER before storeOakLogsInBarrel can insert anything.
     */
    private BlockPos findNearestBarrel() {
        BlockPos center = this.m_20183_();
        BlockPos nearest = null;
        double nearestDist = BARREL_SEARCH_RADIUS * BARREL_SEARCH_RADIUS;
        for (BlockPos pos : BlockPos.m_121976_(center.m_123341_() - BARREL_SEARCH_RADIUS, center.m_123342_() - 8, center.m_123343_() - BARREL_SEARCH_RADIUS,
                center.m_123341_() + BARREL_SEARCH_RADIUS, center.m_123342_() + 8, center.m_123343_() + BARREL_SEARCH_RADIUS)) {
            BlockState state = this.m_9236_().m_8055_(pos);
            if (state.m_60734_() instanceof BarrelBlock) {
                double dist = pos.m_123331_(center);
                if (dist < nearestDist) {
                    nearestDist = dist;
                    nearest = pos.m_7949_();
                }
            }
        }
        return nearest;
    }

    /**
     * For each ARMOR-type slot, finds the inventory piece for that slot with the highest m_40404_.
     * A copy is worn if the slot is empty or the piece is strictly higher; on a tie the worn piece
     * stays.
     */
    private void equipArmor() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.m_20743_() != EquipmentSlot.Type.ARMOR) continue;
            ItemStack currentArmor = this.m_6844_(slot);
            ItemStack bestArmor = ItemStack.f_41583_;
            int bestArmorValue = -1;
            int bestArmorSlot = -1;
            for (int i = 0; i < this.inventory.m_6643_(); i++) {
                ItemStack stack = this.inventory.m_8020_(i);
                if (stack.m_41619_() || !(stack.m_41720_() instanceof ArmorItem)) continue;
                ArmorItem armor = (ArmorItem)stack.m_41720_();
                if (armor.m_40402_() != slot) continue;
                int armorValue = armor.m_40404_();
                if (armorValue > bestArmorValue) {
                    bestArmorValue = armorValue;
                    bestArmor = stack;
                    bestArmorSlot = i;
                }
            }
            if (bestArmor.m_41619_()) continue;
            if (currentArmor.m_41619_() || bestArmorValue > ((ArmorItem)currentArmor.m_41720_()).m_40404_()) {
                // A copy is worn and its source slot is emptied, which leaves at least one free
                // slot for the removed piece to go back into.
                this.m_8061_(slot, bestArmor.m_41777_());
                this.inventory.m_6836_(bestArmorSlot, ItemStack.f_41583_);
                if (!currentArmor.m_41619_()) {
                    this.inventory.m_19173_(currentArmor);
                }
            }
        }
    }

    /**
     * Chooses the held weapon again at most once every 20 calls, by m_20280_ to the target. At
     * 25.0 or less it uses a sword. Beyond that it uses a crossbow if one is held or carried and
     * arrows are carried, otherwise a sword. With no target it also uses a sword.
     */
    private void updateWeapon() {
        if (--this.equipCooldown > 0) {
            return;
        }
        this.equipCooldown = 20;
        LivingEntity target = this.m_5448_();
        double distSqr = target == null ? Double.MAX_VALUE : this.m_20280_(target);
        // A crossbow already in hand counts too, so it is kept rather than swapped for the sword.
        boolean hasCrossbow = this.hasCrossbowInInventory() || this.hasCrossbowInHand();
        boolean hasArrow = this.hasArrowInInventory();
        boolean hasSword = this.hasSwordInInventory();
        // Example: with a target at 16.0, a sword in the inventory and a crossbow in hand, it
        // switches to the sword. At 100.0 with arrows carried, the crossbow stays.
        if (target != null && distSqr <= 25.0) {
            if (hasSword && !(this.m_21205_().m_41720_() instanceof SwordItem)) {
                this.equipSword();
            }
            return;
        }
        if (target != null && distSqr > 25.0) {
            if (hasCrossbow && hasArrow) {
                if (!(this.m_21205_().m_41720_() instanceof CrossbowItem)) {
                    this.equipCrossbow();
                }
            } else if (hasSword && !(this.m_21205_().m_41720_() instanceof SwordItem)) {
                this.equipSword();
            }
        }
        if (target == null && hasSword && !(this.m_21205_().m_41720_() instanceof SwordItem)) {
            this.equipSword();
        }
    }

    private boolean hasCrossbowInInventory() {
        for (int i = 0; i < this.inventory.m_6643_(); i++) {
            if (!(this.inventory.m_8020_(i).m_41720_() instanceof CrossbowItem)) continue;
            return true;
        }
        return false;
    }

    private boolean hasArrowInInventory() {
        return this.countArrowsInInventory() > 0;
    }

    private boolean hasSwordInInventory() {
        for (int i = 0; i < this.inventory.m_6643_(); i++) {
            if (!(this.inventory.m_8020_(i).m_41720_() instanceof SwordItem)) continue;
            return true;
        }
        return false;
    }

    /**
     * Picks the inventory sword with the highest m_43299_, truncated to int before comparing.
     * Swords that differ only in the fraction count as equal, and the lower slot wins.
     */
    private void equipSword() {
        ItemStack bestSword = ItemStack.f_41583_;
        int bestDamage = -1;
        int bestSlot = -1;
        for (int i = 0; i < this.inventory.m_6643_(); i++) {
            ItemStack stack = this.inventory.m_8020_(i);
            if (stack.m_41619_() || !(stack.m_41720_() instanceof SwordItem)) continue;
            int damage = (int)((SwordItem)stack.m_41720_()).m_43299_();
            if (damage > bestDamage) {
                bestDamage = damage;
                bestSword = stack;
                bestSlot = i;
            }
        }
        if (!bestSword.m_41619_()) {
            ItemStack current = this.m_21205_();
            // The sword's slot is freed first, so a non-sword item in hand always has room to go
            // back to the inventory before the swap.
            this.inventory.m_6836_(bestSlot, ItemStack.f_41583_);
            if (!current.m_41619_() && !(current.m_41720_() instanceof SwordItem)) {
                this.inventory.m_19173_(current.m_41777_());
            }
            this.m_8061_(EquipmentSlot.MAINHAND, bestSword.m_41777_());
        }
    }

    /**
     * Takes the first crossbow by slot index, with no ranking. As in equipSword, the freed slot
     * leaves room for the previously held item.
     */
    private void equipCrossbow() {
        for (int i = 0; i < this.inventory.m_6643_(); i++) {
            ItemStack stack = this.inventory.m_8020_(i);
            if (stack.m_41619_() || !(stack.m_41720_() instanceof CrossbowItem)) continue;
            ItemStack current = this.m_21205_();
            this.inventory.m_6836_(i, ItemStack.f_41583_);
            if (!current.m_41619_() && !(current.m_41720_() instanceof CrossbowItem)) {
                this.inventory.m_19173_(current.m_41777_());
            }
            this.m_8061_(EquipmentSlot.MAINHAND, stack.m_41777_());
            return;
        }
    }

    /**
     * Eats at most one food item every 60 calls, and only while m_21223_ is below m_21233_. It
     * uses the first food stack by slot index. Example: a food whose m_38744_ is 6 heals 6; with
     * null FoodProperties the fallback is 4.
     */
    private void tryEatFood() {
        if (--this.eatCooldown > 0) {
            return;
        }
        this.eatCooldown = 60;
        if (this.m_21223_() >= this.m_21233_()) {
            return;
        }
        for (int i = 0; i < this.inventory.m_6643_(); i++) {
            ItemStack stack = this.inventory.m_8020_(i);
            if (stack.m_41619_() || !stack.m_41614_()) continue;
            FoodProperties foodProps = stack.m_41720_().getFoodProperties(stack, this);
            int healAmount = foodProps != null ? foodProps.m_38744_() : 4;
            stack.m_41774_(1);
            if (stack.m_41619_()) {
                this.inventory.m_6836_(i, ItemStack.f_41583_);
            }
            this.m_5634_(healAmount);
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11912_, SoundSource.NEUTRAL, 1.0f, 1.0f);
            break;
        }
    }

    /**
     * Accepting every stack is what lets PickupItemsGoal target any ItemEntity in range.
     */
    @Override
    public boolean m_7243_(ItemStack stack) {
        return true;
    }

    /**
     * Moves whatever fits into the inventory. The ItemEntity is removed only when all of it was
     * taken; otherwise it keeps the remainder for a later attempt.
     */
    public void m_7581_(ItemEntity itemEntity) {
        ItemStack stack = itemEntity.m_32055_();
        ItemStack remainder = this.inventory.m_19173_(stack);
        if (remainder.m_41619_()) {
            itemEntity.m_146870_();
        } else {
            itemEntity.m_32045_(remainder);
        }
        // Each pickup restarts the 40-tick countdown to storing non-essential items. An attempt
        // that takes nothing only starts one when none is running, so retries on a full inventory
        // don't put the storing off for ever.
        if (!this.m_9236_().f_46443_ && (remainder.m_41613_() < stack.m_41613_() || this.storeCooldown == 0)) {
            this.storeCooldown = STORE_DELAY;
        }
    }

    /**
     * Public entry point that PickupItemsGoal calls once it is within reach.
     */
    public void tryPickupItem(ItemEntity itemEntity) {
        m_7581_(itemEntity);
    }

    /**
     * Returns the live container itself, so changes made through it alter the entity's inventory
     * and what m_7380_ saves.
     */
    public SimpleContainer getInventory() {
        return this.inventory;
    }

    /**
     * Works on the nearest block entity within 16.0 that exposes ITEM_HANDLER, which need not be a
     * barrel. Storing runs before restocking, so slots freed by stored items can take the fetched
     * ones.
     */
    private void performSupplyCheck() {
        BlockEntity nearestContainer = this.findNearestContainer();
        if (nearestContainer == null) return;
        IItemHandler container = nearestContainer.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
        if (container == null) return;
        this.storeNonEssentialItems(container);
        this.restockEssentialItems(container);
        this.equipCooldown = 0;
    }

    /**
     * Does only the storing half of performSupplyCheck, 40 calls after a pickup, and fetches
     * nothing.
     */
    private void storeNonEssentialItemsOnly() {
        BlockEntity nearestContainer = this.findNearestContainer();
        if (nearestContainer == null) return;
        IItemHandler container = nearestContainer.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
        if (container == null) return;
        this.storeNonEssentialItems(container);
    }

    /**
     * Every stack that isEssentialItem rejects is offered to the container. Whatever the container
     * refuses stays in the same slot.
     */
    private void storeNonEssentialItems(IItemHandler container) {
        for (int i = 0; i < this.inventory.m_6643_(); i++) {
            ItemStack stack = this.inventory.m_8020_(i);
            if (stack.m_41619_() || this.isEssentialItem(stack)) continue;
            ItemStack remainder = ItemHandlerHelper.insertItem(container, stack, false);
            this.inventory.m_6836_(i, remainder);
        }
    }

    /**
     * Targets are 64 food items, 64 arrows, and one each of sword, crossbow and axe. Needs are
     * measured once before the loop and updated as items are taken. What the inventory has no room
     * for is dropped at the entity.
     */
    private void restockEssentialItems(IItemHandler container) {
        boolean needFood = this.countFoodInInventory() < 64;
        boolean needSword = !this.hasSwordInInventoryOrHand();
        boolean needArmor = !this.hasFullArmor();
        boolean needArrow = this.countArrowsInInventory() < 64;
        boolean needRanged = !this.hasRangedWeaponInInventoryOrHand();
        boolean needAxe = this.getBestAxeLevel() == 0;
        for (int i = 0; i < container.getSlots(); i++) {
            ItemStack stack = container.getStackInSlot(i);
            if (stack.m_41619_()) continue;
            Item item = stack.m_41720_();
            if (needFood && item.m_41472_()) {
                // Example: with 40 food carried and a container stack of 32, space is 24, so 24
                // are extracted and 8 stay in the container.
                int space = 64 - this.countFoodInInventory();
                int toTake = Math.min(space, stack.m_41613_());
                ItemStack extracted = container.extractItem(i, toTake, false);
                // Extracted items go into the inventory, and whatever overflows is dropped at the
                // entity.
                this.m_19983_(this.inventory.m_19173_(extracted));
                if (this.countFoodInInventory() >= 64) {
                    needFood = false;
                }
                continue;
            }
            if (needSword && item instanceof SwordItem) {
                ItemStack extracted = container.extractItem(i, 1, false);
                this.m_19983_(this.inventory.m_19173_(extracted));
                needSword = false;
                continue;
            }
            if (needArmor && item instanceof ArmorItem) {
                ArmorItem armor = (ArmorItem)item;
                EquipmentSlot slot = armor.m_40402_();
                // Only pieces for a currently empty armor slot are taken. A better piece for a
                // slot already worn stays in the container.
                if (this.m_6844_(slot).m_41619_()) {
                    ItemStack extracted = container.extractItem(i, 1, false);
                    this.m_19983_(this.inventory.m_19173_(extracted));
                    // Worn at once, so its slot no longer reads as empty for the next piece.
                    this.equipArmor();
                    if (this.hasFullArmor()) {
                        needArmor = false;
                    }
                }
                continue;
            }
            if (needArrow && item instanceof ArrowItem) {
                int space = 64 - this.countArrowsInInventory();
                int toTake = Math.min(space, stack.m_41613_());
                ItemStack extracted = container.extractItem(i, toTake, false);
                this.m_19983_(this.inventory.m_19173_(extracted));
                if (this.countArrowsInInventory() >= 64) {
                    needArrow = false;
                }
                continue;
            }
            if (needRanged && item instanceof CrossbowItem) {
                ItemStack extracted = container.extractItem(i, 1, false);
                this.m_19983_(this.inventory.m_19173_(extracted));
                needRanged = false;
                continue;
            }
            if (needAxe && item instanceof AxeItem) {
                ItemStack extracted = container.extractItem(i, 1, false);
                this.m_19983_(this.inventory.m_19173_(extracted));
                needAxe = false;
                continue;
            }
            // This exit is reached only after a stack that matched no branch, because every
            // matching branch ends in continue.
            if (!needFood && !needSword && !needArmor && !needArrow && !needRanged && !needAxe) break;
        }
    }

    /**
     * Lists the item kinds that storing leaves in the inventory. BowItem is kept here even though
     * restocking never fetches bows.
     */
    private boolean isEssentialItem(ItemStack stack) {
        Item item = stack.m_41720_();
        return item.m_41472_() || item instanceof SwordItem || item instanceof ArmorItem || item instanceof ArrowItem || item instanceof CrossbowItem || item instanceof BowItem || item instanceof AxeItem;
    }

    /**
     * Counts every m_41614_ stack in all slots. Restocking uses this count to cap food at 64.
     */
    private int countFoodInInventory() {
        int count = 0;
        for (int i = 0; i < this.inventory.m_6643_(); i++) {
            ItemStack stack = this.inventory.m_8020_(i);
            if (!stack.m_41619_() && stack.m_41614_()) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    private int countArrowsInInventory() {
        int count = 0;
        for (int i = 0; i < this.inventory.m_6643_(); i++) {
            ItemStack stack = this.inventory.m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() instanceof ArrowItem) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    /**
     * Checks the hand first, then every slot. Restocking uses it to decide whether to fetch a
     * sword.
     */
    private boolean hasSwordInInventoryOrHand() {
        if (this.m_21205_().m_41720_() instanceof SwordItem) {
            return true;
        }
        for (int i = 0; i < this.inventory.m_6643_(); i++) {
            if (!(this.inventory.m_8020_(i).m_41720_() instanceof SwordItem)) continue;
            return true;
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
        for (int i = 0; i < this.inventory.m_6643_(); i++) {
            ItemStack stack = this.inventory.m_8020_(i);
            if (stack.m_41720_() instanceof CrossbowItem) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when every ARMOR-type slot holds something; what each slot holds is not checked.
     */
    private boolean hasFullArmor() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.m_20743_() != EquipmentSlot.Type.ARMOR) continue;
            if (!this.m_6844_(slot).m_41619_()) continue;
            return false;
        }
        return true;
    }

    /**
     * Scans every position of the bounding box grown by 16.0, with coordinates truncated to int.
     * Among block entities exposing ITEM_HANDLER, it keeps the one with the smallest m_123331_
     * from m_20183_. The first found wins ties, and null is returned when there is none.
     */
    private BlockEntity findNearestContainer() {
        AABB area = this.m_20191_().m_82400_(16.0);
        BlockEntity nearest = null;
        double nearestDist = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.m_121976_((int)area.f_82288_, (int)area.f_82289_, (int)area.f_82290_, (int)area.f_82291_, (int)area.f_82292_, (int)area.f_82293_)) {
            BlockEntity entity = this.m_9236_().m_7702_(pos);
            if (entity == null) continue;
            IItemHandler container = entity.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
            if (container == null) continue;
            double dist = pos.m_123331_(this.m_20183_());
            if (dist < nearestDist) {
                nearestDist = dist;
                nearest = entity;
            }
        }
        return nearest;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // On the server, a hit whose m_7639_ is a LivingEntity is passed to every other live
        // LumberjackEntity within 16.0 that has no target. Those already fighting keep their
        // target, and super still applies the damage.
        if (!this.m_9236_().f_46443_ && source.m_7639_() instanceof LivingEntity attacker) {
            List<LumberjackEntity> nearby = this.m_9236_().m_6443_(LumberjackEntity.class, this.m_20191_().m_82400_(16.0), entity -> entity != this && entity.m_6084_());
            for (LumberjackEntity other : nearby) {
                if (other.m_5448_() != null) continue;
                other.m_6710_(attacker);
            }
        }
        return super.m_6469_(source, amount);
    }

    /**
     * Removes one arrow from the lowest-index arrow stack and clears the slot if the stack
     * empties. With no arrows carried it does nothing.
     */
    public void consumeArrow() {
        for (int i = 0; i < this.inventory.m_6643_(); i++) {
            ItemStack stack = this.inventory.m_8020_(i);
            if (stack.m_41619_() || !(stack.m_41720_() instanceof ArrowItem)) continue;
            stack.m_41774_(1);
            if (stack.m_41619_()) {
                this.inventory.m_6836_(i, ItemStack.f_41583_);
            }
            return;
        }
    }

    /**
     * CrossbowAttackGoal requires this to be true before it starts, and updateWeapon uses it to
     * keep a held crossbow.
     */
    public boolean hasCrossbowInHand() {
        return this.m_21205_().m_41720_() instanceof CrossbowItem;
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Drops the main hand, the off hand, each armor piece and every inventory slot, clearing
        // each one right after its drop. Only then does it call super.
        if (!this.m_9236_().f_46443_) {
            ItemStack itemStack = this.m_21205_();
            if (!itemStack.m_41619_()) {
                this.m_19983_(itemStack);
            }
            this.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
            itemStack = this.m_21206_();
            if (!itemStack.m_41619_()) {
                this.m_19983_(itemStack);
            }
            this.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                ItemStack armorStack;
                if (slot.m_20743_() != EquipmentSlot.Type.ARMOR || (armorStack = this.m_6844_(slot)).m_41619_()) continue;
                this.m_19983_(armorStack);
                this.m_8061_(slot, ItemStack.f_41583_);
            }
            for (int i = 0; i < this.inventory.m_6643_(); i++) {
                itemStack = this.inventory.m_8020_(i);
                if (itemStack.m_41619_()) continue;
                this.m_19983_(itemStack);
                this.inventory.m_6836_(i, ItemStack.f_41583_);
            }
        }
        super.m_6667_(source);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Writes only non-empty slots, each tagged with its index under "Slot", into the
        // "Inventory" list that m_7378_ reads back.
        super.m_7380_(tag);
        ListTag inventoryTag = new ListTag();
        for (int i = 0; i < this.inventory.m_6643_(); i++) {
            ItemStack itemStack = this.inventory.m_8020_(i);
            if (itemStack.m_41619_()) continue;
            CompoundTag slotTag = new CompoundTag();
            slotTag.m_128405_("Slot", i);
            itemStack.m_41739_(slotTag);
            inventoryTag.add(slotTag);
        }
        tag.m_128365_("Inventory", inventoryTag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Clearing first means slots absent from the tag end up empty instead of keeping earlier
        // contents.
        this.inventory.m_6211_();
        if (tag.m_128441_("Inventory")) {
            ListTag inventoryTag = tag.m_128437_("Inventory", 10);
            for (int i = 0; i < inventoryTag.size(); ++i) {
                CompoundTag slotTag = inventoryTag.m_128728_(i);
                int slot = slotTag.m_128451_("Slot");
                ItemStack itemStack = ItemStack.m_41712_(slotTag);
                // Entries whose Slot lies outside 0 to 26 are skipped.
                if (slot < 0 || slot >= this.inventory.m_6643_()) continue;
                this.inventory.m_6836_(slot, itemStack);
            }
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Sets three attribute values, 20.0, 0.3 and 2.0, on the builder returned by m_21552_.
        return PathfinderMob.m_21552_().m_22268_(Attributes.f_22276_, 20.0).m_22268_(Attributes.f_22279_, 0.3).m_22268_(Attributes.f_22281_, 2.0);
    }

    /**
     * Holds MOVE and LOOK while there is no target and a fletching table is in range, which keeps
     * the stroll goal and look goal from competing with the walk to the table.
     */
    static class WorkAtFletchingTableGoal extends Goal {
        private final LumberjackEntity lumberjack;
        public WorkAtFletchingTableGoal(LumberjackEntity lumberjack) {
            this.lumberjack = lumberjack;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }
        @Override
        public boolean m_8036_() {
            // m_8036_ and m_8045_ use the same test, so the goal ends as soon as a target appears
            // or no table is in range. Each evaluation rescans the whole box.
            return lumberjack.m_5448_() == null && lumberjack.findNearestWorkstation() != null;
        }
        @Override
        public boolean m_8045_() {
            return lumberjack.m_5448_() == null && lumberjack.findNearestWorkstation() != null;
        }
        @Override
        public void m_8037_() {
            lumberjack.tickWorkRoutine();
        }
    }

    /**
     * Starts at 10 carried logs and runs until fewer than 10 remain. Both this goal and the work
     * goal claim MOVE, and priority 4 lets it take MOVE from the work goal at 5.
     */
    static class StoreOakLogsGoal extends Goal {
        private final LumberjackEntity lumberjack;
        public StoreOakLogsGoal(LumberjackEntity lumberjack) {
            this.lumberjack = lumberjack;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }
        @Override
        public boolean m_8036_() {
            return lumberjack.countOakLogs() >= 10;
        }
        @Override
        public boolean m_8045_() {
            return lumberjack.countOakLogs() >= 10;
        }
        @Override
        public void m_8037_() {
            lumberjack.storeOakLogsInBarrel();
        }
    }

    static class CrossbowAttackGoal extends Goal {
        private final LumberjackEntity lumberjack;
        private final double speedModifier;
        /**
         * Kept squared so it can be compared directly with m_20280_ results.
         */
        private final double attackRadiusSqr;
        private final int attackCooldown;
        /**
         * Starts at 0 and is decremented before the test, so the first shot comes on the first
         * tick in range and then one every attackCooldown ticks.
         */
        private int cooldown;

        public CrossbowAttackGoal(LumberjackEntity lumberjack, double speedModifier, double attackRadius, int attackCooldown) {
            this.lumberjack = lumberjack;
            this.speedModifier = speedModifier;
            this.attackRadiusSqr = attackRadius * attackRadius;
            this.attackCooldown = attackCooldown;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = lumberjack.m_5448_();
            if (target == null || !target.m_6084_()) {
                return false;
            }
            // Needs a crossbow already in hand; updateWeapon is what puts it there.
            if (!lumberjack.hasCrossbowInHand() || lumberjack.countArrowsInInventory() == 0) {
                return false;
            }
            return lumberjack.m_20280_(target) < attackRadiusSqr;
        }

        @Override
        public boolean m_8045_() {
            // Ends when the target dies, reaches 144.0 or more, the crossbow leaves the hand, or
            // the arrows run out.
            return this.m_8036_();
        }

        @Override
        public void m_8037_() {
            LivingEntity target = lumberjack.m_5448_();
            if (target == null) {
                return;
            }
            double distanceSqr = lumberjack.m_20280_(target);
            if (distanceSqr > attackRadiusSqr) {
                lumberjack.m_21573_().m_5624_(target, speedModifier);
            } else {
                lumberjack.m_21573_().m_26573_();
                lumberjack.m_21563_().m_24960_(target, 30.0f, 30.0f);
                if (--cooldown <= 0) {
                    cooldown = attackCooldown;
                    Arrow arrow = new Arrow(lumberjack.m_9236_(), lumberjack);
                    double dx = target.m_20185_() - lumberjack.m_20185_();
                    // Aims at a third of the target's height, measured from the arrow's spawn
                    // height.
                    double dy = target.m_20227_(0.3333333333333333) - arrow.m_20186_();
                    double dz = target.m_20189_() - lumberjack.m_20189_();
                    double dist = Math.sqrt(dx * dx + dz * dz);
                    // The vertical aim is raised by 0.2 of the horizontal distance to allow for
                    // the arrow's drop; for example, a target 10.0 away gets 2.0 extra.
                    arrow.m_6686_(dx, dy + dist * 0.2, dz, 1.6f, 2.0f);
                    arrow.m_36762_(true);
                    arrow.m_36781_(5.0);
                    lumberjack.m_9236_().m_7967_(arrow);
                    // Each shot spends one arrow and one point of crossbow durability. A crossbow
                    // that is used up is cleared from the hand.
                    lumberjack.consumeArrow();
                    lumberjack.m_21205_().m_41622_(1, lumberjack, e -> e.m_21166_(EquipmentSlot.MAINHAND));
                    if (lumberjack.m_21205_().m_41619_()) {
                        lumberjack.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
                    }
                    lumberjack.m_9236_().m_5594_(null, lumberjack.m_20183_(), SoundEvents.f_11847_, SoundSource.NEUTRAL, 1.0f, 1.0f);
                }
            }
        }
    }

    static class PickupItemsGoal extends Goal {
        /**
         * Typed as PathfinderMob, but m_8037_ casts it to LumberjackEntity for the pickup.
         */
        private final PathfinderMob mob;
        private final double speedModifier;
        private final double searchRange;
        private ItemEntity targetItem;

        public PickupItemsGoal(PathfinderMob mob, double speedModifier, double searchRange) {
            this.mob = mob;
            this.speedModifier = speedModifier;
            this.searchRange = searchRange;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            if (this.mob.m_5448_() != null) {
                return false;
            }
            AABB area = this.mob.m_20191_().m_82400_(this.searchRange);
            List<ItemEntity> items = this.mob.m_9236_().m_6443_(ItemEntity.class, area, item -> item.m_6084_() && !item.m_32055_().m_41619_() && this.mob.m_7243_(item.m_32055_()));
            if (items.isEmpty()) {
                return false;
            }
            // Sorted by m_20280_, so the nearest matching item becomes the target.
            items.sort(Comparator.comparingDouble(item -> item.m_20280_(this.mob)));
            this.targetItem = items.get(0);
            return true;
        }

        @Override
        public boolean m_8045_() {
            // Continues while there is no target and the chosen item is alive, non-empty and below
            // searchRange squared, which is 256.0 by m_20280_.
            return this.mob.m_5448_() == null && this.targetItem != null && this.targetItem.m_6084_() && !this.targetItem.m_32055_().m_41619_() && this.targetItem.m_20280_(this.mob) < this.searchRange * this.searchRange;
        }

        @Override
        public void m_8056_() {
            if (this.targetItem != null) {
                this.mob.m_21573_().m_26519_(this.targetItem.m_20185_(), this.targetItem.m_20186_(), this.targetItem.m_20189_(), this.speedModifier);
            }
        }

        @Override
        public void m_8037_() {
            if (this.targetItem == null) {
                return;
            }
            double distance = this.mob.m_20280_(this.targetItem);
            // Picks up at 2.0 or less. Otherwise the path is refreshed on every tick, because the
            // item may move.
            if (distance > 2.0) {
                this.mob.m_21573_().m_26519_(this.targetItem.m_20185_(), this.targetItem.m_20186_(), this.targetItem.m_20189_(), this.speedModifier);
            } else {
                ((LumberjackEntity)this.mob).tryPickupItem(this.targetItem);
                // Clearing the item makes the next m_8045_ check fail, so m_8036_ picks a fresh
                // nearest item.
                this.targetItem = null;
            }
        }

        @Override
        public void m_8041_() {
            // Stopping always forgets the item, so a restart searches again.
            this.targetItem = null;
        }
    }
}
