package com.example.villagekingdom.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Predicate;

import com.example.villagekingdom.TestWorld;
import com.example.villagekingdom.entity.custom.BlacksmithEntity;
import com.example.villagekingdom.entity.custom.FarmerEntity;
import com.example.villagekingdom.entity.custom.MinerEntity;
import com.example.villagekingdom.entity.custom.SoldierEntity;
import com.example.villagekingdom.entity.custom.SurvivorEntity;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.InvWrapper;

class WorkerEntitiesTest {
    /** What the blacksmith makes at levels 1 to 4: stone tools and leather, iron, diamond, netherite. */
    private static final List<List<Item>> SMITH_ITEMS = List.of(
            List.of(Items.f_42427_, Items.f_42428_, Items.f_42425_, Items.f_42407_, Items.f_42408_, Items.f_42462_, Items.f_42463_),
            List.of(Items.f_42385_, Items.f_42386_, Items.f_42383_, Items.f_42468_, Items.f_42469_, Items.f_42470_, Items.f_42471_),
            List.of(Items.f_42390_, Items.f_42391_, Items.f_42388_, Items.f_42472_, Items.f_42473_, Items.f_42474_, Items.f_42475_),
            List.of(Items.f_42395_, Items.f_42396_, Items.f_42393_, Items.f_42480_, Items.f_42481_, Items.f_42482_, Items.f_42483_));

    @Test
    void farmerFetchesOneBreadAtTheNearestComposterThenRests() {
        TestWorld world = new TestWorld();
        // Composters 6 and 11 blocks away.
        world.place(Blocks.COMPOSTER, 6, 0);
        world.place(Blocks.COMPOSTER, -11, 0);
        path(world, 0, 0);
        FarmerEntity farmer = world.spawn(ModEntities.FARMER.get(), 0.5, 0.5);
        // This one's composter is 18 blocks away, out of its sight.
        world.place(Blocks.COMPOSTER, 218, 0);
        path(world, 200, 0);
        FarmerEntity noComposter = world.spawn(ModEntities.FARMER.get(), 200.5, 0.5);
        // This one stands by a composter, but has a target.
        world.place(Blocks.COMPOSTER, 401, 0);
        FarmerEntity fighter = world.spawn(ModEntities.FARMER.get(), 400.5, 0.5);
        Monster zombie = world.spawn(TestWorld.ZOMBIE, 440.5, 0.5);
        fighter.m_6710_(zombie);

        world.tick(30);
        assertEquals(1, held(farmer, Items.f_42406_));
        assertTrue(farmer.m_20185_() > 4, "went to the nearer composter");
        assertEquals(0, held(fighter, Items.f_42406_));
        // Without its target it goes back to work; the first farmer rests 200 ticks after each visit.
        zombie.m_146870_();
        world.tick(170);
        assertEquals(1, held(fighter, Items.f_42406_));
        assertEquals(1, held(farmer, Items.f_42406_));
        world.tick(200);
        assertEquals(2, held(farmer, Items.f_42406_));
        assertEquals(0, held(noComposter, Items.f_42406_));
    }

    @Test
    void soldierHitsHarderFallingGrowsWithEachKillAndShootsUpTo32Blocks() {
        TestWorld world = new TestWorld();
        SoldierEntity soldier = world.spawn(ModEntities.SOLDIER.get(), 0.5, 0.5);
        soldier.m_21153_(10);
        soldier.f_19789_ = 1;
        Monster weak = world.spawn(TestWorld.ZOMBIE, 1.5, 0.5);
        weak.m_21153_(3);

        // Falling, its 2 damage becomes 3, which kills; the kill adds 1 max health, 1 attack, 1 health.
        world.tick(1);
        assertFalse(weak.m_6084_());
        assertEquals(21, soldier.m_21233_());
        assertEquals(3, soldier.m_21133_(Attributes.f_22281_));
        assertEquals(11, soldier.m_21223_());

        // On the ground the next hit does its attack, 3.
        Monster zombie = world.spawn(TestWorld.ZOMBIE, soldier.m_20185_() + 1, 0.5);
        world.tick(20);
        assertEquals(17, zombie.m_21223_());

        // With a crossbow and arrows, given a target 33 blocks away (its own search reaches 16), it
        // walks closer, then from 32 blocks stops and shoots.
        zombie.m_146870_();
        world.tick(1);
        soldier.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.CROSSBOW));
        soldier.getInventory().m_19173_(new ItemStack(Items.ARROW, 10));
        Monster far = world.spawn(TestWorld.ZOMBIE, soldier.m_20185_() + 33, soldier.m_20189_());
        soldier.m_6710_(far);
        world.tick(1);
        assertEquals(0, arrows(world));
        world.tick(10);
        assertEquals(1, arrows(world));
        assertEquals(9, held(soldier, Items.ARROW));
        assertTrue(soldier.m_20280_(far) > 31 * 31);
    }

    @Test
    void minerMakesCobblestoneWithAPickaxeByAStonecutterAndStoresItInTheNearestBarrel() {
        TestWorld world = new TestWorld();
        // A miner with a wooden pickaxe and 31 cobblestone, by its stonecutter and two barrels.
        world.place(Blocks.STONECUTTER, 1, 0);
        IItemHandler nearBarrel = world.barrel(1, 4);
        IItemHandler farBarrel = world.barrel(1, -10);
        MinerEntity wooden = world.spawn(ModEntities.MINER.get(), 0.5, 0.5);
        wooden.getInventory().m_19173_(new ItemStack(Items.f_42422_));
        wooden.getInventory().m_19173_(new ItemStack(Items.f_42594_, 31));

        // One with a netherite pickaxe, 4 blocks from its stonecutter.
        world.place(Blocks.STONECUTTER, 101, 0);
        MinerEntity netherite = world.spawn(ModEntities.MINER.get(), 105.5, 0.5);
        netherite.getInventory().m_19173_(new ItemStack(Items.f_42395_));

        // One without a pickaxe, by its stonecutter and a barrel holding a stone pickaxe.
        world.place(Blocks.STONECUTTER, 201, 0);
        IItemHandler stores = world.barrel(201, 4, new ItemStack(Items.f_42427_));
        MinerEntity unequipped = world.spawn(ModEntities.MINER.get(), 200.5, 0.5);

        world.tick(1000);
        // Its first cobblestone makes 32: it carries them all to the nearer barrel, then works on.
        assertEquals(32, TestWorld.count(nearBarrel, Items.f_42594_));
        assertEquals(0, TestWorld.count(farBarrel, Items.f_42594_));
        // The better pickaxe works faster; each cobblestone wears the pickaxe by one.
        int byWooden = held(wooden, Items.f_42594_) + 1;
        assertEquals(byWooden, pickaxe(wooden, Items.f_42422_).getDamageValue());
        assertTrue(held(netherite, Items.f_42594_) > byWooden);
        assertTrue(netherite.m_20185_() <= 103.5, "walked to its stonecutter");
        assertEquals(0, held(unequipped, Items.f_42594_));

        // Its supply check, every 6000 ticks, takes the pickaxe from the stores.
        world.tick(5100);
        assertEquals(0, TestWorld.count(stores, Items.f_42427_));
        assertTrue(held(unequipped, Items.f_42594_) > 0);
    }

    @Test
    void blacksmithTurnsEmeraldsIntoGearOfItsLevelFiveADay() {
        TestWorld world = new TestWorld();
        world.place(Blocks.SMITHING_TABLE, 1, 0);
        path(world, 0, 0);
        // The containers stand 18 to 22 blocks away: within its reach, beyond its supply check's.
        IItemHandler nearest = world.barrel(0, 18, new ItemStack(Items.f_42616_, 192));
        List<IItemHandler> stores = List.of(nearest, world.barrel(0, 20), world.barrel(0, 22));
        BlacksmithEntity smith = world.spawn(ModEntities.BLACKSMITH.get(), 5.5, 0.5);
        Predicate<Item> made = item -> item != Items.f_42616_;

        // It walks to the table; short of emeralds, it takes what one item costs from the nearest
        // container, where it then puts what it makes.
        world.tick(20);
        assertTrue(smith.m_20185_() <= 3.5, "walked to the smithing table");
        assertEquals(1, held(smith, Items.f_42616_));
        assertEquals(191, TestWorld.count(nearest, Items.f_42616_));
        world.tick(201);
        assertEquals(1, count(nearest, made));

        // Each item costs its level in emeralds: level 2 from 10 items made, 3 from 30, 4 from 60. Each
        // evening it is saved and loaded, and the loaded one makes no more that day.
        int[] costs = {1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 4};
        int spent = 0;
        for (int day = 0; day < costs.length; day++) {
            world.level.setDayTime(day * 24000L);
            world.tick(2400);
            smith = reload(world, smith);
            world.tick(2400);
            assertEquals(5 * (day + 1), count(stores, smith, made), "made by day " + day);
            spent += 5 * costs[day];
            assertEquals(192 - spent, count(stores, smith, Items.f_42616_::equals), "spent by day " + day);
        }
        BlacksmithEntity last = smith;
        assertEquals(List.of(10, 20, 30, 5), SMITH_ITEMS.stream().map(level -> count(stores, last, level::contains)).toList());
    }

    @Test
    void blacksmithWithNoRoomLeavesTheEmeraldsInTheirContainer() {
        TestWorld world = new TestWorld();
        world.place(Blocks.SMITHING_TABLE, 1, 0);
        IItemHandler store = world.barrel(0, 18, new ItemStack(Items.f_42616_, 10));
        BlacksmithEntity smith = world.spawn(ModEntities.BLACKSMITH.get(), 0.5, 0.5);
        for (int i = 0; i < 27; i++) smith.getInventory().m_6836_(i, new ItemStack(Items.ARROW, 64));

        // It tries every 60 ticks; what it takes comes straight back.
        world.tick(200);
        assertEquals(10, TestWorld.count(store, Items.f_42616_));
        assertEquals(0, world.level.m_6443_(ItemEntity.class, smith.m_20191_().m_82400_(8), item -> true).size());
    }

    /** A dirt path in the ground, where the villager strolls back to between visits. */
    private static void path(TestWorld world, int x, int z) {
        world.level.m_7731_(new BlockPos(x, Level.GROUND_TOP, z), Blocks.f_152481_.m_49966_(), 3);
    }

    private static int held(SurvivorEntity villager, Item item) {
        return TestWorld.count(new InvWrapper(villager.getInventory()), item);
    }

    /** The villager saved, taken out of the level, and a new one loaded from its save in its place. */
    @SuppressWarnings("unchecked")
    private static <T extends SurvivorEntity> T reload(TestWorld world, T villager) {
        CompoundTag tag = new CompoundTag();
        villager.m_7380_(tag);
        villager.m_146870_();
        T loaded = world.spawn((EntityType<T>) villager.m_6095_(), villager.m_20185_(), villager.m_20189_());
        loaded.m_7378_(tag);
        return loaded;
    }

    private static ItemStack pickaxe(SurvivorEntity villager, Item item) {
        for (int i = 0; i < villager.getInventory().m_6643_(); i++) {
            if (villager.getInventory().m_8020_(i).m_150930_(item)) return villager.getInventory().m_8020_(i);
        }
        return ItemStack.f_41583_;
    }

    private static int count(IItemHandler handler, Predicate<Item> item) {
        int count = 0;
        for (int i = 0; i < handler.getSlots(); i++) {
            if (item.test(handler.getStackInSlot(i).m_41720_())) count += handler.getStackInSlot(i).m_41613_();
        }
        return count;
    }

    /** The items in the stores and in the villager's inventory. */
    private static int count(List<IItemHandler> stores, SurvivorEntity villager, Predicate<Item> item) {
        return count(new InvWrapper(villager.getInventory()), item) + stores.stream().mapToInt(h -> count(h, item)).sum();
    }

    private static int arrows(TestWorld world) {
        int count = 0;
        for (Entity entity : world.level.m_142646_().m_142273_()) {
            if (entity instanceof Arrow) count++;
        }
        return count;
    }
}
