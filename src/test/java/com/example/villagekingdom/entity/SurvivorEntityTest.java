/*
 * Exercises the survivor's behaviours in a fresh TestWorld and checks them by exact tick counts.
 * These are: picking up items and storing the spare ones, the supply run at tick 6000, choosing
 * armor and weapon, eating, shooting, defending one another, dropping everything on death, saving
 * its inventory and strolling to a dirt path. Zombies come from TestWorld.ZOMBIE, often frozen
 * with standStill so distances stay as set. Items are counted three ways: carried covers
 * inventory, hands and armor, inInventory covers the slots alone, and onGround covers item
 * entities in the level. Loops that wait for an event cap their ticks, so a test fails instead of
 * hanging.
 */
package com.example.villagekingdom.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.example.villagekingdom.TestWorld;
import com.example.villagekingdom.entity.custom.SurvivorEntity;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.InvWrapper;

class SurvivorEntityTest {
    /**
     * A field initializer, and JUnit builds a new test instance for each method by default, so
     * each test gets its own world and nothing carries over.
     */
    private final TestWorld world = new TestWorld();

    private SurvivorEntity survivor(double x, double z) {
        return world.spawn(ModEntities.SURVIVOR.get(), x, z);
    }

    /** A zombie that stays where it is put. */
    private Monster standingZombie(double x, double z) {
        // Frozen in place, so the distances the tests set stay as set.
        Monster zombie = world.spawn(TestWorld.ZOMBIE, x, z);
        TestWorld.standStill(zombie);
        return zombie;
    }

    private void drop(ItemStack stack, double x, double z) {
        // Drops at height Y and at the given x and z, not at an entity's position.
        world.level.m_7967_(new ItemEntity(world.level, x, TestWorld.Y, z, stack));
    }

    private List<Entity> entities() {
        // A snapshot taken at the call; callers call again after each tick to see new arrows or
        // drops.
        List<Entity> all = new ArrayList<>();
        world.level.m_142646_().m_142273_().forEach(all::add);
        return all;
    }

    private List<ItemEntity> itemsOnGround() {
        return entities().stream().filter(ItemEntity.class::isInstance).map(ItemEntity.class::cast).toList();
    }

    private int onGround(Item item) {
        // Sums the counts of all item entities holding the item, so the total stays right whether
        // dropped stacks lie apart or have merged.
        return itemsOnGround().stream().filter(e -> e.m_32055_().m_150930_(item)).mapToInt(e -> e.m_32055_().m_41613_()).sum();
    }

    /** What the survivor has of the item: in its inventory, its hands and its armor. */
    private static int carried(SurvivorEntity survivor, Item item) {
        // Equipment slots are added after the inventory, so a sword moving between hand and
        // inventory leaves the total unchanged.
        int count = 0;
        SimpleContainer inventory = survivor.getInventory();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            if (inventory.m_8020_(i).m_150930_(item)) count += inventory.m_8020_(i).m_41613_();
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (survivor.m_6844_(slot).m_150930_(item)) count += survivor.m_6844_(slot).m_41613_();
        }
        return count;
    }

    /**
     * Leaves out hands and armor, so tests can tell whether a piece taken off went back into the
     * slots.
     */
    private static int inInventory(SurvivorEntity survivor, Item item) {
        return TestWorld.count(new InvWrapper(survivor.getInventory()), item);
    }

    @Test
    void picksUpItemsInRangeKeepsEssentialsAndStoresTheRestFortyTicksLater() {
        // Everything dropped at 6.5 lies 6 blocks off, within reach, while the emeralds at -20.5
        // lie 21 blocks off.
        SurvivorEntity survivor = survivor(0.5, 0.5);
        IItemHandler barrel = world.barrel(-3, 0);
        drop(new ItemStack(Items.f_42594_, 64), 6.5, 0.5);
        drop(new ItemStack(Items.f_42406_, 5), 6.5, 0.5);
        drop(new ItemStack(Items.f_42383_), 6.5, 0.5);
        drop(new ItemStack(Items.ARROW, 16), 6.5, 0.5);
        drop(new ItemStack(Items.CROSSBOW), 6.5, 0.5);
        drop(new ItemStack(Items.f_42616_, 3), -20.5, 0.5); // beyond 16 blocks

        // Ticks until the cobblestone has left the ground, at most 100 times, and stops on the
        // tick of the pickup. The next 30 ticks show it still carried, and the 10 after that show
        // it stored forty ticks after the pickup.
        int ticks = 0;
        while (onGround(Items.f_42594_) > 0 && ticks++ < 100) world.tick(1);
        assertEquals(64, carried(survivor, Items.f_42594_));
        assertEquals(5, carried(survivor, Items.f_42406_));

        world.tick(30);
        assertEquals(64, carried(survivor, Items.f_42594_));
        assertEquals(0, TestWorld.count(barrel, Items.f_42594_));
        world.tick(10);
        assertEquals(0, carried(survivor, Items.f_42594_));
        assertEquals(64, TestWorld.count(barrel, Items.f_42594_));
        // Only the cobblestone was stored; bread, sword, arrows and crossbow are kept.
        assertEquals(5, carried(survivor, Items.f_42406_));
        assertEquals(1, carried(survivor, Items.f_42383_));
        assertEquals(16, carried(survivor, Items.ARROW));
        assertEquals(1, carried(survivor, Items.CROSSBOW));
        assertEquals(3, onGround(Items.f_42616_));

        // More than its 27 slots hold: it fills them and the rest stays on the ground.
        for (int i = 0; i < 26; i++) drop(new ItemStack(Items.f_41837_, 64), survivor.m_20185_(), survivor.m_20189_());
        // The 26 stacks of 64 logs need 26 free slots, but some slots still hold the kept items,
        // so not all of them fit.
        world.tick(1);
        for (int i = 0; i < 27; i++) assertFalse(survivor.getInventory().m_8020_(i).m_41619_());
        assertTrue(onGround(Items.f_41837_) > 0);
        // Nothing is lost: the 26 × 64 = 1664 logs are split between the inventory and the ground.
        assertEquals(26 * 64, inInventory(survivor, Items.f_41837_) + onGround(Items.f_41837_));

        // Full, it still stores the spare stacks 40 ticks after its last pickup, and takes the rest.
        world.tick(100);
        // Storing freed slots, which then took the logs left on the ground, so the 1664 are now
        // split between inventory and barrel.
        assertEquals(0, onGround(Items.f_41837_));
        assertEquals(26 * 64, inInventory(survivor, Items.f_41837_) + TestWorld.count(barrel, Items.f_41837_));
    }

    @Test
    void everySixThousandTicksItStoresAndRestocksFromTheNearestContainer() {
        // The worn helmet and the two stacks in slots 0 and 1 decide what it takes: a head that is
        // not bare takes no helmet, and 10 bread need 54 more to reach 64.
        SurvivorEntity survivor = survivor(0.5, 0.5);
        survivor.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42407_));
        survivor.getInventory().m_6836_(0, new ItemStack(Items.f_42594_, 64));
        survivor.getInventory().m_6836_(1, new ItemStack(Items.f_42406_, 10));
        IItemHandler barrel = world.barrel(3, 0, new ItemStack(Items.f_42406_, 100), new ItemStack(Items.ARROW, 100),
                new ItemStack(Items.f_42383_), new ItemStack(Items.f_42383_), new ItemStack(Items.f_42468_),
                new ItemStack(Items.f_42469_), new ItemStack(Items.f_42469_), new ItemStack(Items.f_42471_),
                new ItemStack(Items.CROSSBOW), new ItemStack(Items.CROSSBOW));
        // A dirt path by the barrel keeps its strolls there.
        world.level.m_7731_(new BlockPos(2, TestWorld.Y - 1, 2), Blocks.f_152481_.m_49966_(), 3);

        // One tick short of 6000 nothing has moved: the cobblestone is carried and the 100 bread
        // still lie in the barrel.
        world.tick(5999);
        assertEquals(64, carried(survivor, Items.f_42594_));
        assertEquals(100, TestWorld.count(barrel, Items.f_42406_));

        // At tick 6000 it stores the cobblestone and tops up what it keeps. Bread goes 10 + 54 =
        // 64, leaving 100 - 54 = 46; arrows go 0 + 64, leaving 36; of the doubled sword,
        // chestplate and crossbow one of each is taken and one left.
        world.tick(1);
        assertEquals(0, carried(survivor, Items.f_42594_));
        assertEquals(64, TestWorld.count(barrel, Items.f_42594_));
        assertEquals(64, carried(survivor, Items.f_42406_));
        assertEquals(46, TestWorld.count(barrel, Items.f_42406_));
        assertEquals(64, carried(survivor, Items.ARROW));
        assertEquals(36, TestWorld.count(barrel, Items.ARROW));
        assertEquals(1, carried(survivor, Items.f_42383_));
        assertEquals(1, TestWorld.count(barrel, Items.f_42383_));
        assertEquals(1, carried(survivor, Items.f_42469_));
        assertEquals(1, TestWorld.count(barrel, Items.f_42469_)); // one chestplate is enough
        assertEquals(1, carried(survivor, Items.f_42471_));
        assertEquals(1, TestWorld.count(barrel, Items.f_42468_)); // its head is not bare
        assertEquals(1, carried(survivor, Items.CROSSBOW));
        assertEquals(1, TestWorld.count(barrel, Items.CROSSBOW));
    }

    @Test
    void wearsTheBestArmorAndHoldsTheWeaponThatSuitsTheTarget() {
        SurvivorEntity survivor = survivor(0.5, 0.5);
        // Keeps the survivor in place, so the distances to the zombie set below stay exact.
        TestWorld.standStill(survivor);
        survivor.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42407_));
        survivor.getInventory().m_6836_(0, new ItemStack(Items.f_42468_));
        survivor.getInventory().m_6836_(1, new ItemStack(Items.f_42472_));
        survivor.getInventory().m_6836_(2, new ItemStack(Items.f_42425_));
        survivor.getInventory().m_6836_(3, new ItemStack(Items.f_42388_));
        survivor.getInventory().m_6836_(4, new ItemStack(Items.CROSSBOW));

        // After one tick it has sorted its gear. The helmet from slot 1 replaces the worn one,
        // which goes to the inventory; the one in slot 0 stays there; the item in slot 3 is held
        // and the one in slot 2 stays in the inventory.
        world.tick(1);
        assertTrue(survivor.m_6844_(EquipmentSlot.HEAD).m_150930_(Items.f_42472_));
        assertEquals(1, inInventory(survivor, Items.f_42407_));
        assertEquals(1, inInventory(survivor, Items.f_42468_));
        assertEquals(0, inInventory(survivor, Items.f_42472_));
        assertTrue(survivor.m_21205_().m_150930_(Items.f_42388_)); // no target: the best sword
        assertEquals(1, inInventory(survivor, Items.f_42425_));

        // The zombie is 8 blocks off. Each wait is 20 ticks, the spacing at which the test expects
        // the weapon to be chosen again.
        Monster zombie = standingZombie(8.5, 0.5);
        world.tick(20);
        assertSame(zombie, survivor.m_5448_());
        assertTrue(survivor.m_21205_().m_150930_(Items.f_42388_)); // far, but no arrows

        // Ten arrows make the crossbow usable, so at the next choice the sword goes back into the
        // inventory.
        survivor.getInventory().m_19173_(new ItemStack(Items.ARROW, 10));
        world.tick(20);
        assertTrue(survivor.m_21205_().m_150930_(Items.CROSSBOW));
        assertEquals(1, inInventory(survivor, Items.f_42388_));
        world.tick(20);
        assertTrue(survivor.m_21205_().m_150930_(Items.CROSSBOW)); // still far: it keeps the crossbow

        // At 3 blocks the sword is taken back, and the crossbow returns to the inventory.
        zombie.m_6034_(3.5, TestWorld.Y, 0.5);
        world.tick(20);
        assertTrue(survivor.m_21205_().m_150930_(Items.f_42388_));
        assertEquals(1, inInventory(survivor, Items.CROSSBOW));
    }

    @Test
    void belowFullHealthItEatsOneFoodEverySixtyTicks() {
        SurvivorEntity survivor = survivor(0.5, 0.5);
        // Slot 0 holds logs, which are not eaten, and slot 1 holds cooked beef; health starts at
        // 10 of 20.
        survivor.getInventory().m_6836_(0, new ItemStack(Items.f_41837_, 4));
        survivor.getInventory().m_6836_(1, new ItemStack(Items.f_42580_, 3));
        survivor.m_21153_(10.0f);

        // It eats on the very first tick, and then no more until 60 ticks have passed.
        world.tick(1);
        assertEquals(18.0f, survivor.m_21223_()); // cooked beef gives 8
        assertEquals(2, inInventory(survivor, Items.f_42580_));
        world.tick(59);
        assertEquals(18.0f, survivor.m_21223_());
        assertEquals(2, inInventory(survivor, Items.f_42580_));
        // On the 61st tick it eats again, and 18 + 8 is capped at the maximum of 20.
        world.tick(1);
        assertEquals(20.0f, survivor.m_21223_());
        assertEquals(1, inInventory(survivor, Items.f_42580_));

        // At full health, 120 more ticks eat nothing, and the 4 logs stay.
        world.tick(120);
        assertEquals(1, inInventory(survivor, Items.f_42580_));
        assertEquals(4, inInventory(survivor, Items.f_41837_));
    }

    @Test
    void shootsATargetWithinTwelveBlocksSpendingAnArrowAndDurability() {
        SurvivorEntity survivor = survivor(0.5, 0.5);
        survivor.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.CROSSBOW));
        survivor.getInventory().m_6836_(0, new ItemStack(Items.ARROW, 10));
        // The zombie is 14 blocks off, beyond the 12 the survivor shoots from, so it must close in
        // first.
        Monster zombie = standingZombie(14.5, 0.5);

        // Ticks until the first arrow exists in the level, at most 40 times.
        int ticks = 0;
        while (entities().stream().noneMatch(Arrow.class::isInstance) && ticks++ < 40) world.tick(1);
        // m_20280_ is compared with 12 * 12 = 144, a squared distance.
        assertTrue(survivor.m_20280_(zombie) <= 12 * 12); // it closed in before shooting
        List<Entity> arrows = entities().stream().filter(Arrow.class::isInstance).toList();
        // One shot means one arrow in the level, owned by the survivor, 10 arrows down to 9, and
        // one point of damage on the crossbow.
        assertEquals(1, arrows.size());
        assertSame(survivor, ((Arrow) arrows.get(0)).owner);
        assertEquals(9, inInventory(survivor, Items.ARROW));
        assertEquals(1, survivor.m_21205_().getDamageValue());
    }

    @Test
    void fightsAMonsterInMeleeAndSetsIdleSurvivorsAroundOnItsAttacker() {
        // idle lies 13 blocks off on both horizontal axes and is set on the zombie, while far lies
        // 18 blocks off on one axis and is not. busy already fights otherZombie, 1.5 blocks from
        // it on each axis, and keeps that target.
        SurvivorEntity fighter = survivor(0.5, 0.5);
        SurvivorEntity idle = survivor(13.5, 13.5);
        SurvivorEntity busy = survivor(-12.5, 13.5);
        SurvivorEntity far = survivor(0.5, -17.5);
        Monster zombie = world.spawn(TestWorld.ZOMBIE, -1.0, 0.5);
        Monster otherZombie = world.spawn(TestWorld.ZOMBIE, -14.0, 15.0); // only busy sees it

        // Ticks until the fighter is first hurt, at most 20 times; one zombie hit of 3 takes it
        // from 20 to 17.
        int ticks = 0;
        while (fighter.m_21223_() == fighter.m_21233_() && ticks++ < 20) world.tick(1);
        assertEquals(17.0f, fighter.m_21223_());
        assertSame(zombie, fighter.m_5448_());
        assertSame(zombie, idle.m_5448_());
        assertSame(otherZombie, busy.m_5448_());
        assertNull(far.m_5448_());

        // Five ticks are enough for exactly one strike back.
        world.tick(5);
        assertEquals(18.0f, zombie.m_21223_()); // one hit of its 2 attack damage
    }

    @Test
    void onDeathItDropsItsHandsArmorAndInventory() {
        SurvivorEntity survivor = survivor(0.5, 0.5);
        survivor.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42383_));
        survivor.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.f_42406_, 2));
        survivor.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42468_));
        survivor.m_8061_(EquipmentSlot.FEET, new ItemStack(Items.f_42463_));
        survivor.getInventory().m_6836_(0, new ItemStack(Items.f_42594_, 64));
        survivor.getInventory().m_6836_(26, new ItemStack(Items.f_42616_, 3));
        // At 3 health, a single hit from the zombie placed 1 block away kills it.
        survivor.m_21153_(3.0f);
        world.spawn(TestWorld.ZOMBIE, 1.5, 0.5);

        // Ticks while m_6084_() holds, at most 20 times.
        int ticks = 0;
        while (survivor.m_6084_() && ticks++ < 20) world.tick(1);
        assertFalse(survivor.m_6084_());
        // Six item entities, one per filled slot: four from hands and armor and two from slots 0
        // and 26, the first and last of the 27.
        assertEquals(6, itemsOnGround().size());
        assertEquals(1, onGround(Items.f_42383_));
        assertEquals(2, onGround(Items.f_42406_));
        assertEquals(1, onGround(Items.f_42468_));
        assertEquals(1, onGround(Items.f_42463_));
        assertEquals(64, onGround(Items.f_42594_));
        assertEquals(3, onGround(Items.f_42616_));
    }

    @Test
    void itsInventorySurvivesSavingAndLoadingSlotForSlot() {
        SurvivorEntity survivor = survivor(0.5, 0.5);
        // Slots 0, 5 and 26 are filled and the rest left empty, so the check covers the first
        // slot, the last slot and the gaps between them.
        survivor.getInventory().m_6836_(0, new ItemStack(Items.f_42594_, 64));
        survivor.getInventory().m_6836_(5, new ItemStack(Items.f_42406_, 7));
        survivor.getInventory().m_6836_(26, new ItemStack(Items.f_42616_, 1));
        CompoundTag tag = new CompoundTag();
        survivor.m_7380_(tag);

        // The save is loaded into a second survivor already in the level, 4 blocks off.
        SurvivorEntity loaded = survivor(4.5, 0.5);
        loaded.m_7378_(tag);
        // The toString of each of the 27 slots is compared, so a stack must come back in the same
        // slot, not just somewhere in the inventory.
        for (int i = 0; i < 27; i++) {
            assertEquals(survivor.getInventory().m_8020_(i).toString(), loaded.getInventory().m_8020_(i).toString(), "slot " + i);
        }
    }

    @Test
    void strollsToADirtPathWithinSixteenBlocks() {
        // The path is set at Y - 1, in the ground. The survivor should end up on the block above
        // it, about 12.4 blocks from its start.
        SurvivorEntity survivor = survivor(0.5, 0.5);
        // Farther than a plain stroll (10 blocks) can take it in one go.
        world.level.m_7731_(new BlockPos(12, TestWorld.Y - 1, -3), Blocks.f_152481_.m_49966_(), 3);

        // The first loop waits until it starts to move and the second until its navigation is
        // done. Both share one counter, capped at 2000 ticks in all.
        int ticks = 0;
        while (survivor.m_20185_() == 0.5 && ticks++ < 2000) world.tick(1);
        while (!survivor.m_21573_().isDone() && ticks++ < 2000) world.tick(1);
        // 12.5 and -2.5 are the center of the block above the path at (12, -3).
        assertEquals(12.5, survivor.m_20185_());
        assertEquals(-2.5, survivor.m_20189_());
        assertEquals(TestWorld.Y, survivor.m_20186_());
    }
}
