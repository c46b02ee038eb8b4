/*
 * Runs a survivor mob that keeps its own 27-slot inventory and manages its gear from it on the
 * server side. Each m_8119_ call puts on the best armor, re-chooses the main-hand weapon every 20
 * calls, eats when hurt, and moves non-essential items into the nearest item-handler block entity,
 * either 40 calls after a pickup or during a supply check every 6000 calls that also restocks
 * food, arrows, a sword, armor and a crossbow. PickupItemsGoal feeds ground items in through
 * tryPickupItem, and CrossbowAttackGoal fires arrows taken from the same inventory. Taking damage
 * pulls idle survivors nearby onto the attacker, death drops every held and stored stack, and the
 * inventory is kept in NBT under "Inventory".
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
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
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
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * 生存者実体クラス
 * Survivor Entity Class
 *
 * 自律的に戦闘し、アイテムを拾ってインベントリで管理する生存者NPCです。
 * インベントリ内の防具や武器を自動的に装備し、体力が減ると食料を食べて回復します。
 *
 * Survivor NPC that fights on its own and picks up items into an internal
 * inventory. It equips the best armor and a suitable weapon from its
 * inventory and eats food when injured.
 * Extends PathfinderMob for pathfinding-based AI movement.
 *
 * AI Goal Priorities:
 * - Priority 0: FloatGoal, OpenDoorGoal - Basic navigation and safety
 * - Priority 1: CrossbowAttackGoal - Ranged combat with crossbow
 * - Priority 2: MeleeAttackGoal - Close-range combat
 * - Priority 3: PickupItemsGoal - Auto-collect nearby dropped items
 * - Priority 5: PathPreferredStrollGoal - Prefer walking toward dirt paths
 * - Priority 8: LookAtPlayerGoal - Look at nearby players
 *
 * Target Selection Priorities:
 * - Priority 1: HurtByTargetGoal - Retaliate against attackers and alert other survivors
 * - Priority 2: NearestAttackableTargetGoal - Attack nearby monsters
 *
 * Equipment Management (equipArmor, updateWeapon):
 * - The best armor (by defense) in the inventory is equipped every tick
 * - The weapon is re-evaluated every 20 ticks:
 *   within 5 blocks of the target a sword is preferred,
 *   beyond 5 blocks a crossbow is preferred if arrows are available, otherwise a sword,
 *   without a target a sword is held
 *
 * Item Storage System:
 * - Inventory has 27 slots
 * - 40 ticks after an item pickup, non-essential items are stored into the
 *   nearest item-handling container within 16 blocks
 * - Essential items kept in inventory: food, swords, armor, arrows, crossbows, bows
 * - Every 6000 ticks a supply check stores non-essential items and restocks
 *   essential items from the container (up to 64 food and 64 arrows, a sword,
 *   missing armor pieces, a ranged weapon)
 *
 * Food and Survival (tryEatFood):
 * - Checked every 60 ticks while health is below maximum
 * - Eats one edible item and heals by its nutrition (4 if unknown)
 * - Plays eating sound effect
 *
 * Combat Behavior:
 * - When damaged by a living entity, survivors within 16 blocks without a target attack it
 * - Death handling: drops all inventory items and equipped items on death
 * - Inventory contents are saved and loaded via NBT data
 */
public class SurvivorEntity extends PathfinderMob {

    /**
     * Internal inventory for the survivor
     * アイテムを保管するインベントリ（27スロット = ダブルチェストの半分）
     */
    protected final SimpleContainer inventory = new SimpleContainer(27);
    /**
     * Counted down by tryEatFood. Starting at 0 lets the first check run on the first call; after
     * that a check runs every 60 calls.
     */
    protected int eatCooldown = 0;
    /**
     * Counter for updateWeapon. performSupplyCheck sets it back to 0 so the weapon is chosen again
     * on the very next call after a restock.
     */
    protected int equipCooldown = 0;
    /**
     * Not written to NBT. The constructor sets it to SUPPLY_INTERVAL, so a new or reloaded
     * survivor waits a full interval before its first supply check.
     */
    protected int supplyCheckCooldown = 0;
    /**
     * 0 means no store pass is pending. A pickup sets it to STORE_DELAY, m_8119_ counts it down,
     * and the store pass runs on the call that brings it to 0.
     */
    protected int storeCooldown = 0;

    /**
     * Number of m_8119_ calls between two supply checks.
     */
    protected static final int SUPPLY_INTERVAL = 6000;
    protected static final int STORE_DELAY = 40; // 2秒後に保管

    public SurvivorEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        this.m_21553_(true); // アイテムを拾えるようにする
        // The survivor starts with a full countdown, so no chest is searched right after it is
        // created.
        this.supplyCheckCooldown = SUPPLY_INTERVAL; // 生成時は補給済み
    }

    /**
     * Goals in f_21345_ with a lower number win when they need the same control flags.
     * CrossbowAttackGoal (1) and MeleeAttackGoal (2) both take movement, so the crossbow goal
     * takes over whenever its start test passes.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(0, new OpenDoorGoal(this, true));
        // Speed 1.0, a 12-block range (stored squared as 144) and 20 calls between shots.
        this.f_21345_.m_25352_(1, new CrossbowAttackGoal(this, 1.0D, 12.0D, 20));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0D, true));
        // Items are looked for within 16 blocks of the bounding box, and only while there is no
        // target.
        this.f_21345_.m_25352_(3, new PickupItemsGoal(this, 1.0D, 16.0D));
        // 道を優先して歩く
        this.f_21345_.m_25352_(5, new PathPreferredStrollGoal(1.0D, 120, 16));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8.0F));

        // The retaliation goal outranks the monster search, so being hit decides the target before
        // the nearest monster does.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this).m_26044_(SurvivorEntity.class));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Monster.class, true));
    }

    /**
     * The superclass update runs first. The rest runs only when f_46443_ is false: armor first, so
     * the weapon step sees the current equipment, then eating, the delayed store pass and the
     * periodic supply check.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();

        if (!this.m_9236_().f_46443_) {
            equipArmor();

            // 装備チェッククールダウン
            updateWeapon();

            // 自動摂食
            tryEatFood();

            // アイテム保管クールダウン
            if (storeCooldown > 0) {
                // Decrementing only while above 0 makes the store pass run once per pickup delay,
                // not on every call at 0.
                storeCooldown--;
                if (storeCooldown == 0) {
                    storeNonEssentialItemsOnly();
                }
            }

            // 定期補給チェック
            if (--supplyCheckCooldown <= 0) {
                // The countdown is reset before the check, so a survivor with no container nearby
                // still waits a full 6000 calls before trying again.
                supplyCheckCooldown = SUPPLY_INTERVAL;
                performSupplyCheck();
            }
        }
    }

    /**
     * インベントリ内の最良の防具を自動装備
     * Automatically equip the best armor from inventory
     */
    protected void equipArmor() {
        // For each armor-type slot, the inventory is scanned for the ArmorItem with the highest
        // m_40404_ value that fits that slot. The piece is moved onto the body only when the slot
        // is empty or the piece scores strictly higher than what is worn. For example, with
        // helmets scoring 2 and 3 in the inventory and a 2 worn, the 3 goes on and the old 2 goes
        // back into the inventory.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.m_20743_() == EquipmentSlot.Type.ARMOR) {
                ItemStack currentArmor = this.m_6844_(slot);
                ItemStack bestArmor = ItemStack.f_41583_;
                // Starting at -1 lets a piece scoring 0 still count as the best.
                int bestArmorValue = -1;
                int bestArmorSlot = -1;

                for (int i = 0; i < inventory.m_6643_(); i++) {
                    ItemStack stack = inventory.m_8020_(i);
                    if (!stack.m_41619_() && stack.m_41720_() instanceof ArmorItem armor) {
                        if (armor.m_40402_() == slot) {
                            int armorValue = armor.m_40404_();
                            // A strict comparison keeps the earliest slot when two pieces score
                            // the same.
                            if (armorValue > bestArmorValue) {
                                bestArmorValue = armorValue;
                                bestArmor = stack;
                                bestArmorSlot = i;
                            }
                        }
                    }
                }

                // An equal score does not count as better, so equal pieces are never swapped back
                // and forth on each call.
                if (!bestArmor.m_41619_() && (currentArmor.m_41619_() || bestArmorValue > ((ArmorItem) currentArmor.m_41720_()).m_40404_())) {
                    if (!currentArmor.m_41619_()) {
                        // Store previous armor in inventory
                        ItemStack leftover = inventory.m_19173_(currentArmor.m_41777_());
                        if (!leftover.m_41619_()) {
                            // When the inventory has no room, the old piece goes to m_19983_
                            // instead of being lost.
                            this.m_19983_(leftover);
                        }
                    }
                    // A copy goes on the body and the source slot is then emptied, so the piece
                    // ends up in exactly one place.
                    this.m_8061_(slot, bestArmor.m_41777_());
                    inventory.m_6836_(bestArmorSlot, ItemStack.f_41583_);
                }
            }
        }
    }

    /**
     * Runs its choice once every 20 calls. The thresholds use squared distance, so 25 means 5
     * blocks. With a target 4 blocks away (16) a sword is taken. At 8 blocks (64) a crossbow is
     * taken when one is held or stored and arrows are stored; otherwise a sword is taken. Without
     * a target a sword is taken. A weapon that is already in hand is left alone.
     */
    protected void updateWeapon() {
        // Pre-decrement: from 0 the counter becomes -1, so the choice runs at once and is then
        // spaced 20 calls apart.
        if (--equipCooldown > 0) return;
        equipCooldown = 20;

        LivingEntity target = this.m_5448_();
        // Without a target the distance is never used, because each branch below first tests
        // target for null.
        double distSqr = target == null ? Double.MAX_VALUE : this.m_20280_(target);
        // A crossbow already in hand counts too, so it is kept rather than swapped for the sword.
        boolean hasCrossbow = hasCrossbowInInventory() || hasCrossbowInHand();
        // Only arrows in the inventory count, since consumeArrow takes them from there.
        boolean hasArrow = hasArrowInInventory();
        boolean hasSword = hasSwordInInventory();

        if (target != null && distSqr <= 25.0D) {
            // 剣優先
            if (hasSword && !(this.m_21205_().m_41720_() instanceof SwordItem)) {
                equipSword();
            }
        } else if (target != null && distSqr > 25.0D) {
            // クロスボウ優先
            if (hasCrossbow && hasArrow) {
                if (!(this.m_21205_().m_41720_() instanceof CrossbowItem)) {
                    equipCrossbow();
                }
            } else if (hasSword && !(this.m_21205_().m_41720_() instanceof SwordItem)) {
                equipSword();
            }
        }
        // A separate check covers the no-target case after the two ranged branches.
        if (target == null && hasSword && !(this.m_21205_().m_41720_() instanceof SwordItem)) {
            equipSword();
        }
    }

    /**
     * インベントリ内の最良の剣を装備
     */
    protected void equipSword() {
        // Picks the sword with the highest m_43299_ value and moves it into the main hand.
        ItemStack bestSword = ItemStack.f_41583_;
        int bestDamage = -1;
        int bestSlot = -1;

        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() instanceof SwordItem sword) {
                // The value is cut to an int, so for example 4.0 and 4.5 both become 4, and the
                // earlier slot wins the tie.
                int damage = (int) sword.m_43299_();
                if (damage > bestDamage) {
                    bestDamage = damage;
                    bestSword = stack;
                    bestSlot = i;
                }
            }
        }

        if (!bestSword.m_41619_()) {
            // 現在メインハンドに持っている武器をインベントリに戻す
            ItemStack current = this.m_21205_();
            // A held item that is not a sword is put back into the inventory first; anything that
            // does not fit goes to m_19983_.
            if (!current.m_41619_() && !(current.m_41720_() instanceof SwordItem)) {
                ItemStack leftover = inventory.m_19173_(current.m_41777_());
                if (!leftover.m_41619_()) {
                    this.m_19983_(leftover);
                }
            }

            this.m_8061_(EquipmentSlot.MAINHAND, bestSword.m_41777_());
            inventory.m_6836_(bestSlot, ItemStack.f_41583_);
        }
    }

    /**
     * インベントリ内の最初のクロスボウを装備
     */
    protected void equipCrossbow() {
        // Takes the first crossbow in slot order rather than comparing crossbows, and returns
        // after moving one.
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() instanceof CrossbowItem) {
                // 現在メインハンドに持っている武器をインベントリに戻す
                ItemStack current = this.m_21205_();
                if (!current.m_41619_() && !(current.m_41720_() instanceof CrossbowItem)) {
                    ItemStack leftover = inventory.m_19173_(current.m_41777_());
                    // Whatever does not fit back into the inventory goes to m_19983_.
                    if (!leftover.m_41619_()) {
                        this.m_19983_(leftover);
                    }
                }

                this.m_8061_(EquipmentSlot.MAINHAND, stack.m_41777_());
                inventory.m_6836_(i, ItemStack.f_41583_);
                return;
            }
        }
    }

    /**
     * Only the inventory is searched; updateWeapon adds the main hand through hasCrossbowInHand.
     */
    protected boolean hasCrossbowInInventory() {
        for (int i = 0; i < inventory.m_6643_(); i++) {
            if (inventory.m_8020_(i).m_41720_() instanceof CrossbowItem) return true;
        }
        return false;
    }

    protected boolean hasArrowInInventory() {
        // Any positive total counts, even a single arrow.
        return countArrowsInInventory() > 0;
    }

    protected boolean hasSwordInInventory() {
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_41720_() instanceof SwordItem) return true;
        }
        return false;
    }

    /**
     * Eats at most one item per check, from the first edible stack in slot order.
     */
    protected void tryEatFood() {
        if (--eatCooldown > 0) return;
        eatCooldown = 60;

        // At full health nothing is eaten, but the cooldown has already been reset, so the next
        // check comes 60 calls later.
        if (this.m_21223_() >= this.m_21233_()) return;

        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_41619_() || !stack.m_41614_()) continue;

            FoodProperties foodProps = stack.m_41720_().getFoodProperties(stack, this);
            // The heal equals the food's m_38744_ value, for example 6 for a food that reports 6.
            // When no food properties come back, 4 is used.
            int healAmount = foodProps != null ? foodProps.m_38744_() : 4;
            stack.m_41774_(1);
            // An emptied slot is set to the shared empty stack rather than kept as a zero-count
            // stack.
            if (stack.m_41619_()) inventory.m_6836_(i, ItemStack.f_41583_);
            this.m_5634_(healAmount);
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11912_, SoundSource.NEUTRAL, 1.0F, 1.0F);
            break;
        }
    }

    /**
     * Always accept any item stack
     * どのアイテムでも受け取れる
     */
    @Override
    public boolean m_7243_(ItemStack stack) {
        // Because this accepts every stack, the only things that keep an item out of
        // PickupItemsGoal's search are a dead entity or an empty stack.
        return true;
    }

    /**
     * Override pickUpItem to directly add items to inventory
     * アイテムをインベントリに直接追加する
     */
    @Override
    public void m_7581_(ItemEntity itemEntity) {
        // Adds the ground stack straight into the inventory. The ground entity is removed when
        // everything fits; otherwise it keeps the remainder.
        ItemStack stack = itemEntity.m_32055_();

        // インベントリに直接追加を試みる
        ItemStack remaining = inventory.m_19173_(stack);

        // An empty remainder means every item fit, so the ground entity is no longer needed.
        if (remaining.m_41619_()) {
            // 全て収納できた場合、ItemEntityを削除
            itemEntity.m_146870_();
        } else {
            // 一部のみ収納できた場合、残りをItemEntityに残す
            itemEntity.m_32045_(remaining);
        }

        // アイテム拾得後、2秒後に保管を開始
        if (!this.m_9236_().f_46443_ && (remaining.m_41613_() < stack.m_41613_() || storeCooldown == 0)) {
            // If nothing fit into the inventory, the delay is only started when none is running, so
            // retries don't put the store pass off for ever. That pass may free room for the next
            // pickup.
            storeCooldown = STORE_DELAY;
        }
    }

    /**
     * PickupItemsGoalからの呼び出し用
     * pickUpItemを呼び出すラッパーメソッド
     */
    public void tryPickupItem(ItemEntity itemEntity) {
        // Gives PickupItemsGoal, which only holds a PathfinderMob, a public way into the pickup
        // logic.
        m_7581_(itemEntity);
    }

    /**
     * Check if this survivor has a crossbow in main hand
     */
    public boolean hasCrossbowInHand() {
        // Used by updateWeapon and by CrossbowAttackGoal's start test.
        return this.m_21205_().m_41720_() instanceof CrossbowItem;
    }

    /**
     * Consume one arrow from inventory
     */
    public void consumeArrow() {
        // Removes one arrow from the first arrow stack in slot order and empties the slot when it
        // runs out. It does nothing when no arrows are stored.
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

    /**
     * インベントリを取得
     * Get the internal inventory
     *
     * @return インベントリ
     */
    public SimpleContainer getInventory() {
        // Returns the field itself, so changes made through it act on the survivor's real
        // inventory.
        return inventory;
    }

    // ===== Inventory Management (Drop / Store) =====

    /**
     * 定期補給チェック：チェストを探して装備を補給
     * Periodic supply check: find chest and restock equipment
     */
    protected void performSupplyCheck() {
        // Storing comes before restocking, so slots freed by storing can take the restocked items.
        BlockEntity container = findNearestContainer();
        if (container == null) {
            return;
        }

        // The capability is asked for with a null side.
        IItemHandler handler = container.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
        if (handler == null) {
            return;
        }

        // 1. 不要なアイテムをチェストに保管
        storeNonEssentialItems(handler);

        // 2. チェストから必要アイテムを補充
        restockEssentialItems(handler);

        // 3. 補給後、まとめて装備チェック
        equipCooldown = 0;
    }

    /**
     * 保管クールダウン後に非必須アイテムのみを保管
     * Store only non-essential items after cooldown
     */
    protected void storeNonEssentialItemsOnly() {
        // 最寄りのコンテナを探す
        BlockEntity container = findNearestContainer();
        // With no container nearby, the items simply stay in the inventory until a later pass.
        if (container == null) {
            return; // コンテナがなければ保管しない（そのまま所持）
        }

        IItemHandler handler = container.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
        if (handler == null) {
            return;
        }

        // Unlike performSupplyCheck, this pass only stores and takes nothing back.
        storeNonEssentialItems(handler);
    }

    /**
     * Store non-essential items to container
     * アイテムをコンテナに保管
     *
     * @param container 保管先のItemHandler
     */
    protected void storeNonEssentialItems(IItemHandler container) {
        // インベントリ内の各アイテムをチェストに保管
        for (int i = 0; i < inventory.m_6643_(); i++) {
            // Each non-essential stack is offered to the handler, and the slot is replaced by the
            // remainder. This leaves the slot empty when everything was inserted and keeps the
            // leftover when the container is full.
            ItemStack stack = inventory.m_8020_(i);

            // Empty slots are skipped so the handler is never offered an empty stack.
            if (stack.m_41619_()) continue;

            // 必須アイテムでない場合はチェストに保管
            if (!isEssentialItem(stack)) {
                // コンテナに挿入を試みる
                ItemStack remaining = ItemHandlerHelper.insertItem(container, stack, false);
                // 残りをインベントリに戻す
                inventory.m_6836_(i, remaining);
            }
        }
    }

    /**
     * チェストから必要アイテムを補充
     * Restock essential items from container
     *
     * @param container コンテナのItemHandler
     */
    protected void restockEssentialItems(IItemHandler container) {
        // 食料と矢は64個を目標
        final int TARGET_COUNT = 64;

        // 不足しているアイテムを確認
        boolean needFood = countFoodInInventory() < TARGET_COUNT;
        // Needs are worked out once before the scan. Food and arrows are counted again after each
        // take, while the other needs are cleared once they have been served.
        boolean needSword = !hasSwordInInventoryOrHand();
        boolean needArmor = !hasFullArmor();
        boolean needArrow = countArrowsInInventory() < TARGET_COUNT;
        boolean needRanged = !hasRangedWeaponInInventoryOrHand();

        // チェストの各スロットをスキャンして必要アイテムを取得
        for (int i = 0; i < container.getSlots(); i++) {
            // Slots are read in the handler's own order, so the first matching stacks are the ones
            // taken.
            ItemStack stack = container.getStackInSlot(i);
            if (stack.m_41619_()) continue;

            // 優先順に判定
            Item item = stack.m_41720_();
            // In this else-if chain one chest slot serves only the first need it matches, in the
            // order food, sword, armor, arrows, crossbow.
            if (needFood && item.m_41472_()) {
                // 食料: 64個まで集める
                int space = TARGET_COUNT - countFoodInInventory();
                // Only up to the 64 target is taken. For example, with 50 food stored and a chest
                // stack of 32, the space is 14 and 14 are taken.
                int toTake = Math.min(space, stack.m_41613_());
                ItemStack extracted = container.extractItem(i, toTake, false);
                if (!extracted.m_41619_()) {
                    ItemStack leftover = inventory.m_19173_(extracted);
                    if (!leftover.m_41619_()) {
                        this.m_19983_(leftover);
                    }
                }
                // Food that did not fit was handed to m_19983_, so the count is taken again
                // instead of assuming that the target was reached.
                if (countFoodInInventory() >= TARGET_COUNT) {
                    needFood = false;
                }
            } else if (needSword && item instanceof SwordItem) {
                // One sword is enough, whatever its damage.
                ItemStack extracted = container.extractItem(i, 1, false);
                if (!extracted.m_41619_()) {
                    ItemStack leftover = inventory.m_19173_(extracted);
                    if (!leftover.m_41619_()) this.m_19983_(leftover);
                }
                // The need is cleared even when nothing was extracted, so at most one sword slot
                // is tried per check.
                needSword = false;
            } else if (needArmor && item instanceof ArmorItem armor) {
                EquipmentSlot slot = armor.m_40402_();
                // A piece is taken only for a slot that is currently empty on the body. It goes
                // into the inventory and equipArmor puts it on at once, so one piece is taken per
                // slot.
                if (this.m_6844_(slot).m_41619_()) {
                    ItemStack extracted = container.extractItem(i, 1, false);
                    if (!extracted.m_41619_()) {
                        ItemStack leftover = inventory.m_19173_(extracted);
                        if (!leftover.m_41619_()) this.m_19983_(leftover);
                    }
                    equipArmor();
                    // Armor stays needed until every armor slot is filled, so later chest slots
                    // can supply the other pieces.
                    if (hasFullArmor()) needArmor = false;
                }
            } else if (needArrow && item instanceof ArrowItem) {
                // 矢: 64個まで集める
                int space = TARGET_COUNT - countArrowsInInventory();
                // Arrows are capped like food. With 60 arrows stored and a chest stack of 16, only
                // 4 are taken.
                int toTake = Math.min(space, stack.m_41613_());
                ItemStack extracted = container.extractItem(i, toTake, false);
                if (!extracted.m_41619_()) {
                    ItemStack leftover = inventory.m_19173_(extracted);
                    if (!leftover.m_41619_()) {
                        this.m_19983_(leftover);
                    }
                }
                if (countArrowsInInventory() >= TARGET_COUNT) {
                    needArrow = false;
                }
            } else if (needRanged && item instanceof CrossbowItem) {
                // Only crossbows count as the ranged need here, matching
                // hasRangedWeaponInInventoryOrHand.
                ItemStack extracted = container.extractItem(i, 1, false);
                if (!extracted.m_41619_()) {
                    ItemStack leftover = inventory.m_19173_(extracted);
                    if (!leftover.m_41619_()) this.m_19983_(leftover);
                }
                needRanged = false;
            }

            // 全て満たされたら終了
            if (!needFood && !needSword && !needArmor && !needArrow && !needRanged) {
                // Stops scanning the chest once every need is met.
                break;
            }
        }
    }

    /**
     * 必須アイテムかどうかを判定
     */
    protected boolean isEssentialItem(ItemStack stack) {
        // Essential items are the ones storeNonEssentialItems leaves in the inventory. Bows count
        // as essential even though no code here equips them.
        Item item = stack.m_41720_();
        return item.m_41472_() ||
               item instanceof SwordItem ||
               item instanceof ArmorItem ||
               item instanceof ArrowItem ||
               item instanceof CrossbowItem ||
               item instanceof BowItem;
    }

    /**
     * Sums the counts of every edible stack, so three stacks of 20 give 60.
     */
    protected int countFoodInInventory() {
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
     * Sums the counts of every arrow stack; CrossbowAttackGoal tests it for 0.
     */
    protected int countArrowsInInventory() {
        int count = 0;
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() instanceof ArrowItem) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    protected boolean hasSwordInInventoryOrHand() {
        // The main hand is checked first because a held sword is no longer in the inventory.
        if (this.m_21205_().m_41720_() instanceof SwordItem) return true;
        for (int i = 0; i < inventory.m_6643_(); i++) {
            if (inventory.m_8020_(i).m_41720_() instanceof SwordItem) return true;
        }
        return false;
    }

    /** Only a crossbow counts: it is the one ranged weapon that is equipped and fired. */
    protected boolean hasRangedWeaponInInventoryOrHand() {
        ItemStack main = this.m_21205_();
        if (main.m_41720_() instanceof CrossbowItem) return true;
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_41720_() instanceof CrossbowItem) return true;
        }
        return false;
    }

    /**
     * True only when every armor-type equipment slot holds something.
     */
    protected boolean hasFullArmor() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.m_20743_() == EquipmentSlot.Type.ARMOR && this.m_6844_(slot).m_41619_()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 最寄りのコンテナを探す（チェスト、かまど、バレルなど）
     * Find nearest container (chest, furnace, barrel, etc.)
     *
     * @return コンテナのBlockEntity、見つからない場合はnull
     */
    protected BlockEntity findNearestContainer() {
        int searchRadius = 16;
        // The bounding box is grown by 16 on each side, and the corners are cut to ints, which
        // rounds toward zero.
        AABB searchBox = this.m_20191_().m_82400_(searchRadius);

        BlockEntity nearest = null;
        double nearestDist = Double.MAX_VALUE;

        // Every position in the box is read one by one, so a single call looks at tens of
        // thousands of positions.
        for (BlockPos pos : BlockPos.m_121976_(
            (int)searchBox.f_82288_, (int)searchBox.f_82289_, (int)searchBox.f_82290_,
            (int)searchBox.f_82291_, (int)searchBox.f_82292_, (int)searchBox.f_82293_
        )) {
            BlockEntity be = this.m_9236_().m_7702_(pos);
            if (be != null) {
                // ItemHandlerを持っているか確認
                IItemHandler handler = be.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
                if (handler != null) {
                    // The strict comparison keeps the first container found when two are equally
                    // close.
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

    // ===== Combat Methods =====

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // 攻撃を受けた場合、近くの複数の生存者に通知して同時に攻撃を仕掛けさせる
        if (!this.m_9236_().f_46443_ && source.m_7639_() instanceof LivingEntity attacker) {
            // Only living attackers trigger the alert. It covers other living survivors within 16
            // blocks of the bounding box.
            List<SurvivorEntity> nearby = this.m_9236_().m_6443_(SurvivorEntity.class,
                    this.m_20191_().m_82400_(16.0D),
                    other -> other != this && other.m_6084_());

            for (SurvivorEntity other : nearby) {
                // Survivors that already have a target keep it; only idle ones switch to the
                // attacker.
                if (other.m_5448_() == null) {
                    other.m_6710_(attacker);
                }
            }
        }

        // The alert is sent before the superclass call, so it happens whatever that call returns.
        return super.m_6469_(source, amount);
    }

    /**
     * On the server side every held, worn and stored stack is handed to m_19983_, and each slot is
     * emptied straight after, so no stack is left in a slot once it has been dropped.
     */
    @Override
    public void m_6667_(DamageSource cause) {
        if (!this.m_9236_().f_46443_) {
            // 装備・インベントリのアイテムをすべてドロップ
            ItemStack mainHand = this.m_21205_();
            if (!mainHand.m_41619_()) {
                this.m_19983_(mainHand);
            }
            // The slot is cleared even when it was already empty.
            this.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);

            ItemStack offHand = this.m_21206_();
            if (!offHand.m_41619_()) {
                this.m_19983_(offHand);
            }
            this.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);

            for (EquipmentSlot slot : EquipmentSlot.values()) {
                if (slot.m_20743_() == EquipmentSlot.Type.ARMOR) {
                    ItemStack armorStack = this.m_6844_(slot);
                    if (!armorStack.m_41619_()) {
                        this.m_19983_(armorStack);
                    }
                    this.m_8061_(slot, ItemStack.f_41583_);
                }
            }

            // Inventory slots are dropped last, after the main hand, the off hand and the armor.
            for (int i = 0; i < inventory.m_6643_(); i++) {
                ItemStack stack = inventory.m_8020_(i);
                if (!stack.m_41619_()) {
                    this.m_19983_(stack);
                    inventory.m_6836_(i, ItemStack.f_41583_);
                }
            }
        }
        // The superclass runs after all the slots have been emptied.
        super.m_6667_(cause);
    }

    // ===== NBT Persistence =====

    /**
     * セーブ時にエンティティの状態を保存
     * Save entity state to NBT
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        // Saves only non-empty slots, each under its slot index, so empty slots take no space and
        // stacks come back in the same positions.
        super.m_7380_(tag);

        // SimpleContainer (inventory) を保存
        // Save internal inventory
        ListTag itemsTag = new ListTag();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_()) {
                CompoundTag itemTag = new CompoundTag();
                itemTag.m_128405_("Slot", i);
                stack.m_41739_(itemTag);
                itemsTag.add(itemTag);
            }
        }
        // The list is written even when it is empty.
        tag.m_128365_("Inventory", itemsTag);
    }

    /**
     * ロード時にエンティティの状態を復元
     * Load entity state from NBT
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        // Restores the inventory from the list written by m_7380_.
        super.m_7378_(tag);

        // SimpleContainer (inventory) を復元
        // Restore internal inventory
        inventory.m_6211_();
        if (tag.m_128441_("Inventory")) {
            ListTag itemsTag = tag.m_128437_("Inventory", 10);
            for (int i = 0; i < itemsTag.size(); i++) {
                CompoundTag itemTag = itemsTag.m_128728_(i);
                // Entries with a slot outside 0 to 26 are skipped.
                int slot = itemTag.m_128451_("Slot");
                ItemStack stack = ItemStack.m_41712_(itemTag);
                if (slot >= 0 && slot < inventory.m_6643_()) {
                    inventory.m_6836_(slot, stack);
                }
            }
        }
    }

    // ===== Attributes =====

    public static AttributeSupplier.Builder createAttributes() {
        // Adds three attribute base values to the PathfinderMob defaults; the entity type
        // registration is expected to use this builder.
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22268_(Attributes.f_22281_, 2.0D);
    }

    /**
     * 道を優先して歩くゴール
     * Prefers to walk toward nearby dirt path blocks
     */
    class PathPreferredStrollGoal extends RandomStrollGoal {
        /**
         * Half-width of the search box, in blocks, along x and z.
         */
        private final int searchRadius;

        /**
         * Being an inner class, the goal is bound to its enclosing survivor through
         * SurvivorEntity.this.
         */
        public PathPreferredStrollGoal(double speed, int interval, int searchRadius) {
            super(SurvivorEntity.this, speed, interval);
            this.searchRadius = searchRadius;
        }

        /**
         * A random matching block nearby is used as the stroll destination; when there is none,
         * the superclass picks the position.
         */
        @Override
        protected Vec3 m_7037_() {
            // まず道を探す
            BlockPos pathPos = findNearbyPath();
            if (pathPos != null) {
                return Vec3.m_82539_(pathPos);
            }

            // 道が見つからない場合は通常のランダムな位置
            return super.m_7037_();
        }

        /**
         * 近くの道を探す
         */
        private BlockPos findNearbyPath() {
            // Scans a box reaching searchRadius on x and z and 2 up and down; with radius 16 that
            // is 33 × 5 × 33 = 5445 positions per call.
            BlockPos center = f_25725_.m_20183_();
            List<BlockPos> candidates = new ArrayList<>();

            for (BlockPos pos : BlockPos.m_121940_(
                    center.m_7918_(-searchRadius, -2, -searchRadius),
                    center.m_7918_(searchRadius, 2, searchRadius))) {
                BlockState state = f_25725_.m_9236_().m_8055_(pos);

                // For each match, the value from m_7949_ is added as a candidate.
                if (state.m_60713_(Blocks.f_152481_)) {
                    candidates.add(pos.m_7949_());
                }
            }

            // Returning null tells m_7037_ to fall back to the superclass.
            if (candidates.isEmpty()) {
                return null;
            }

            // ランダムに選択
            return candidates.get(f_25725_.m_217043_().m_188503_(candidates.size()));
        }
    }

    /**
     * 地面からアイテムを拾うゴール
     * Goal that makes the entity pick up items from the ground
     */
    static class PickupItemsGoal extends Goal {
        /**
         * The goal relies on this mob being a SurvivorEntity: m_8037_ casts it to one when picking
         * up.
         */
        private final PathfinderMob mob;
        private final double speedModifier;
        private final double searchRange;
        /**
         * Chosen in m_8036_ and cleared after a pickup or when the goal stops.
         */
        private ItemEntity targetItem;

        public PickupItemsGoal(PathfinderMob mob, double speedModifier, double searchRange) {
            this.mob = mob;
            this.speedModifier = speedModifier;
            this.searchRange = searchRange;
            // Only movement is claimed, so goals that only need looking, such as LookAtPlayerGoal,
            // can still run during the walk.
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        /**
         * Starts only when there is no target and at least one live, non-empty item entity the mob
         * accepts lies in the grown box.
         */
        @Override
        public boolean m_8036_() {
            // 戦闘中は拾わない
            if (mob.m_5448_() != null) {
                return false;
            }

            // 近くのアイテムを探す（受け取れる対象すべて）
            AABB searchBox = mob.m_20191_().m_82400_(searchRange);
            List<ItemEntity> items = mob.m_9236_().m_6443_(ItemEntity.class, searchBox,
                item -> item.m_6084_() &&
                        !item.m_32055_().m_41619_() &&
                        mob.m_7243_(item.m_32055_()));

            if (items.isEmpty()) {
                return false;
            }

            // 最も近いアイテムを選択
            items.sort(Comparator.comparingDouble(item -> item.m_20280_(mob)));
            // Sorting by squared distance puts the closest item first.
            targetItem = items.get(0);
            return true;
        }

        /**
         * Keeps going until a target appears, the item is gone or emptied, or it is at least
         * searchRange away (compared as 256 for a 16-block range).
         */
        @Override
        public boolean m_8045_() {
            return mob.m_5448_() == null &&
                   targetItem != null &&
                   targetItem.m_6084_() &&
                   !targetItem.m_32055_().m_41619_() &&
                   targetItem.m_20280_(mob) < searchRange * searchRange;
        }

        /**
         * Starts the walk right away; m_8037_ keeps sending new move orders as the item moves.
         */
        @Override
        public void m_8056_() {
            if (targetItem != null) {
                mob.m_21573_().m_26519_(targetItem.m_20185_(), targetItem.m_20186_(), targetItem.m_20189_(), speedModifier);
            }
        }

        /**
         * Within a squared distance of 2.0 (about 1.41 blocks) the item is picked up; farther away
         * the mob keeps walking toward it.
         */
        @Override
        public void m_8037_() {
            if (targetItem == null) {
                return;
            }

            double distance = mob.m_20280_(targetItem);

            // アイテムに近づく
            if (distance > 2.0D) { // 距離の2乗で判定
                mob.m_21573_().m_26519_(targetItem.m_20185_(), targetItem.m_20186_(), targetItem.m_20189_(), speedModifier);
            } else {
                // 近くに来たら拾う
                ((SurvivorEntity) mob).tryPickupItem(targetItem);
                // Clearing the target ends the goal on the next continue test, so m_8036_ can
                // choose another item.
                targetItem = null; // リセットして次のアイテムを探す
            }
        }

        /**
         * Drops the reference so a stale item is never reused when the goal starts again.
         */
        @Override
        public void m_8041_() {
            targetItem = null;
        }

    }

    /**
     * Crossbow attack goal
     * Fires arrows manually while a crossbow is held and arrows are in the inventory.
     */
    static class CrossbowAttackGoal extends Goal {
        private final SurvivorEntity survivor;
        private final double speedModifier;
        private final double attackRadiusSqr;
        private final int attackCooldown;
        /**
         * Starts at 0, so the first shot is fired on the first call in range, and later shots come
         * every attackCooldown calls.
         */
        private int cooldown;

        public CrossbowAttackGoal(SurvivorEntity survivor, double speedModifier, double attackRadius, int attackCooldown) {
            this.survivor = survivor;
            this.speedModifier = speedModifier;
            // Stored squared to match the squared distances it is compared with; 12 becomes 144.
            this.attackRadiusSqr = attackRadius * attackRadius;
            this.attackCooldown = attackCooldown;
            // Claims movement and looking, so it cannot run at the same time as MeleeAttackGoal.
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        /**
         * Requires a live target, a crossbow in the main hand, at least one stored arrow, and a
         * squared distance under attackRadiusSqr.
         */
        @Override
        public boolean m_8036_() {
            LivingEntity target = survivor.m_5448_();
            if (target == null || !target.m_6084_()) {
                return false;
            }
            if (!survivor.hasCrossbowInHand() || survivor.countArrowsInInventory() == 0) {
                return false;
            }
            double dist = survivor.m_20280_(target);
            return dist < attackRadiusSqr;
        }

        @Override
        public boolean m_8045_() {
            // Uses the same test as starting, so running out of arrows or losing the crossbow
            // stops the goal.
            return m_8036_();
        }

        /**
         * Stops moving, faces the target and, when the cooldown runs out, fires one arrow, takes
         * one arrow from the inventory and damages the held crossbow.
         */
        @Override
        public void m_8037_() {
            LivingEntity target = survivor.m_5448_();
            if (target == null) return;

            double dist = survivor.m_20280_(target);
            // Approaches when the target is beyond the radius; otherwise the survivor stands still
            // to shoot.
            if (dist > attackRadiusSqr) {
                survivor.m_21573_().m_5624_(target, speedModifier);
            } else {
                survivor.m_21573_().m_26573_();
                survivor.m_21563_().m_24960_(target, 30.0f, 30.0f);
                // The counter is only decremented while in range, so time spent approaching does
                // not count toward the next shot.
                if (--cooldown <= 0) {
                    cooldown = attackCooldown;
                    Arrow arrow = new Arrow(survivor.m_9236_(), survivor);
                    double dx = target.m_20185_() - survivor.m_20185_();
                    // Aims at one third of the target's height, measured from the arrow's own
                    // height.
                    double dy = target.m_20227_(0.3333333333333333D) - arrow.m_20186_();
                    double dz = target.m_20189_() - survivor.m_20189_();
                    double xzDist = Math.sqrt(dx * dx + dz * dz);
                    // The aim is raised by 0.2 per horizontal block, so a target 10 blocks away
                    // gets 2.0 added to the vertical part.
                    arrow.m_6686_(dx, dy + xzDist * 0.2D, dz, 1.6F, 2.0F);
                    arrow.m_36762_(true);
                    arrow.m_36781_(5.0D);

                    // 矢を発射
                    survivor.m_9236_().m_7967_(arrow);

                    // 矢を消費
                    survivor.consumeArrow();

                    // クロスボウの耐久値を減らす
                    survivor.m_21205_().m_41622_(1, survivor, (s) -> s.m_21166_(EquipmentSlot.MAINHAND));
                    // 壊れたらメインハンドを空にする
                    if (survivor.m_21205_().m_41619_()) {
                        // When the crossbow breaks, the main hand is set to the shared empty
                        // stack, so updateWeapon can equip something else.
                        survivor.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
                    }

                    // 発射音
                    survivor.m_9236_().m_5594_(null, survivor.m_20183_(), SoundEvents.f_11847_, SoundSource.NEUTRAL, 1.0F, 1.0F);
                }
            }
        }
    }
}
