package com.example.villagekingdom.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import com.example.villagekingdom.TestWorld;
import com.example.villagekingdom.entity.custom.CookEntity;
import com.example.villagekingdom.entity.custom.LumberjackEntity;
import com.example.villagekingdom.entity.custom.MerchantEntity;

import org.junit.jupiter.api.Named;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.InvWrapper;
import net.minecraftforge.registries.RegistryObject;

/**
 * The cook, the lumberjack and the merchant: the work of each, and the copy of the survivor's life
 * each one carries in its own code.
 */
class ProfessionCopiesTest {
    private static final Item BEEF = Items.f_42579_;
    private static final Item OAK_LOG = Items.f_41837_;
    private static final Item EMERALD = Items.f_42616_;
    private static final Item SAPLING = Items.f_42799_;

    @Test
    void cookCooksOneRawFoodPerLogAtTheSmokerAndNothingWithoutFuel() {
        TestWorld world = new TestWorld();
        world.place(Blocks.SMOKER, 1, 0);
        IItemHandler barrel = world.barrel(0, 2, new ItemStack(BEEF, 3), new ItemStack(OAK_LOG));
        CookEntity cook = world.spawn(ModEntities.COOK.get(), 0.5, 0.5);
        drop(world, cook, new ItemStack(OAK_LOG));

        // One beef at once, and no other for 200 ticks; the log it carries is burnt first.
        world.tick(201);
        assertEquals(Map.of("beef", 2, "oak_log", 1, "cooked_beef", 1), contents(barrel));

        // Then the next, with the barrel's log.
        world.tick(1);
        assertEquals(Map.of("beef", 1, "cooked_beef", 2), contents(barrel));

        // With no log left, the last beef stays raw.
        world.tick(210);
        assertEquals(Map.of("beef", 1, "cooked_beef", 2), contents(barrel));
    }

    @Test
    void lumberjackMakesALogEvery200TicksFasterWithAnAxeAndTakesTenToTheBarrel() {
        TestWorld world = new TestWorld();
        world.place(Blocks.FLETCHING_TABLE, 1, 0);
        // Farther than the 16 blocks its pass for spare items reaches: only the walk with ten logs
        // brings them here.
        IItemHandler barrel = world.barrel(20, 0);
        LumberjackEntity lumberjack = world.spawn(ModEntities.LUMBERJACK.get(), 0.5, 0.5);

        // The first log comes at once, the next 200 ticks later; a netherite axe is picked up
        // meanwhile.
        world.tick(1);
        drop(world, lumberjack, new ItemStack(Items.f_42396_));
        world.tick(199);
        assertEquals(1, count(lumberjack, OAK_LOG));
        world.tick(1);
        assertEquals(2, count(lumberjack, OAK_LOG));

        // With the axe a log takes 100 ticks and wears it; the tenth sends it to the barrel.
        world.tick(99);
        assertEquals(2, count(lumberjack, OAK_LOG));
        world.tick(1);
        assertEquals(3, count(lumberjack, OAK_LOG));
        world.tick(1000);
        assertEquals(10, TestWorld.count(barrel, OAK_LOG));
        assertEquals(10 + count(lumberjack, OAK_LOG) - 1, stack(lumberjack, Items.f_42396_).getDamageValue());
    }

    @Test
    void merchantBuysOneSpareItemEvery200TicksForAnEmeraldAndNeverAnEssential() {
        TestWorld world = new TestWorld();
        IItemHandler shop = world.barrel(3, 0, new ItemStack(SAPLING, 2), new ItemStack(EMERALD),
                new ItemStack(Items.f_42406_), new ItemStack(Items.f_42594_), new ItemStack(OAK_LOG));
        IItemHandler farShop = world.barrel(20, 0, new ItemStack(SAPLING));
        world.spawn(ModEntities.MERCHANT.get(), 0.5, 0.5);

        world.tick(200);
        assertEquals(Map.of("oak_sapling", 1, "emerald", 2, "bread", 1, "cobblestone", 1, "oak_log", 1), contents(shop));
        world.tick(1);
        assertEquals(Map.of("emerald", 3, "bread", 1, "cobblestone", 1, "oak_log", 1), contents(shop));

        // Bread, cobblestone, oak logs and emeralds are never bought, nor anything beyond 16 blocks.
        world.tick(200);
        assertEquals(Map.of("emerald", 3, "bread", 1, "cobblestone", 1, "oak_log", 1), contents(shop));
        assertEquals(Map.of("oak_sapling", 1), contents(farShop));
    }

    /** Each type, with an item only its own code keeps and one it stores. */
    static Stream<Arguments> copies() {
        return Stream.of(
                Arguments.of(Named.of("cook", ModEntities.COOK), EMERALD, OAK_LOG),
                Arguments.of(Named.of("lumberjack", ModEntities.LUMBERJACK), Items.f_42386_, EMERALD),
                Arguments.of(Named.of("merchant", ModEntities.MERCHANT), OAK_LOG, SAPLING));
    }

    @ParameterizedTest
    @MethodSource("copies")
    void itsCopyOfTheSurvivorsLife(RegistryObject<? extends EntityType<? extends PathfinderMob>> type, Item kept, Item stored) {
        TestWorld world = new TestWorld();
        IItemHandler barrel = world.barrel(3, 0);
        PathfinderMob villager = world.spawn(type.get(), 0.5, 0.5);
        drop(world, villager, new ItemStack(Items.f_42383_), new ItemStack(Items.f_42408_), new ItemStack(Items.f_42406_, 3),
                new ItemStack(Items.CROSSBOW), new ItemStack(Items.ARROW, 5), new ItemStack(kept), new ItemStack(stored));

        // Picked up at once, the sword held and the chestplate worn; the spare item is stored 40
        // ticks after the pickup and the rest is kept.
        world.tick(1);
        assertTrue(villager.m_21205_().m_150930_(Items.f_42383_));
        assertTrue(villager.m_6844_(EquipmentSlot.CHEST).m_150930_(Items.f_42408_));
        assertEquals(1, count(villager, stored));
        world.tick(39);
        assertEquals(1, TestWorld.count(barrel, stored));
        assertEquals(0, count(villager, stored));
        assertEquals(1, count(villager, kept));

        // A better chestplate is put on; a monster 8 blocks off is shot with the crossbow.
        drop(world, villager, new ItemStack(Items.f_42469_));
        Monster zombie = world.spawn(TestWorld.ZOMBIE, 8.5, 0.5);
        TestWorld.standStill(zombie);
        world.tick(2);
        assertTrue(villager.m_6844_(EquipmentSlot.CHEST).m_150930_(Items.f_42469_));
        // The piece taken off goes back in the inventory.
        assertEquals(1, count(villager, Items.f_42408_));
        assertEquals(4, count(villager, Items.ARROW));
        assertFalse(world.level.m_6443_(Arrow.class, villager.m_20191_().m_82400_(16), a -> a.owner == villager).isEmpty());

        // Hurt, it sets the others of its type on the attacker, and eats at its next meal check.
        PathfinderMob friend = world.spawn(type.get(), 0.5, 3.5);
        PathfinderMob stranger = world.spawn((type == ModEntities.COOK ? ModEntities.MERCHANT : ModEntities.COOK).get(), 3.5, 3.5);
        zombie.m_7327_(villager);
        assertSame(zombie, friend.m_5448_());
        assertNull(stranger.m_5448_());
        world.tick(19);
        assertEquals(villager.m_21233_(), villager.m_21223_());
        // At the next weapon check the monster is still 8 blocks off: the crossbow stays in hand.
        assertTrue(villager.m_21205_().m_150930_(Items.CROSSBOW));

        CompoundTag saved = new CompoundTag();
        villager.m_7380_(saved);
        PathfinderMob loaded = type.get().m_20615_(world.level);
        loaded.m_7378_(saved);
        assertEquals(contents(new InvWrapper(inventory(villager))), contents(new InvWrapper(inventory(loaded))));

        // Killed, it drops what it holds, wears and carries.
        villager.m_6469_(zombie.m_269291_().m_269333_(zombie), 100);
        List<String> dropped = world.level.m_6443_(ItemEntity.class, villager.m_20191_().m_82400_(1), item -> true)
                .stream().map(item -> name(item.m_32055_().m_41720_())).toList();
        assertTrue(dropped.containsAll(Stream.of(Items.CROSSBOW, Items.f_42469_, Items.f_42383_, Items.f_42406_, kept)
                .map(ProfessionCopiesTest::name).toList()), dropped::toString);
    }

    @ParameterizedTest
    @MethodSource("copies")
    void itsSupplyCheckEvery6000TicksStoresAndRestocks(RegistryObject<? extends EntityType<? extends PathfinderMob>> type,
                                                       Item kept, Item stored) {
        TestWorld world = new TestWorld();
        PathfinderMob villager = world.spawn(type.get(), 0.5, 0.5);
        TestWorld.standStill(villager);
        inventory(villager).m_6836_(0, new ItemStack(stored));
        IItemHandler barrel = world.barrel(3, 0, new ItemStack(Items.f_42406_, 100), new ItemStack(Items.ARROW, 70),
                new ItemStack(Items.f_42383_), new ItemStack(Items.f_42469_), new ItemStack(Items.CROSSBOW),
                new ItemStack(Items.f_42386_));

        PathfinderMob full = world.spawn(type.get(), 100.5, 0.5);
        TestWorld.standStill(full);
        for (int i = 0; i < 27; i++) inventory(full).m_6836_(i, new ItemStack(Items.ARROW, 64));
        world.barrel(103, 0, new ItemStack(Items.f_42406_, 10));

        world.tick(5999);
        assertEquals(0, TestWorld.count(barrel, stored));
        world.tick(1);
        assertEquals(1, TestWorld.count(barrel, stored));
        assertEquals(64, count(villager, Items.f_42406_));
        assertEquals(64, count(villager, Items.ARROW));
        assertEquals(1, count(villager, Items.f_42383_));
        assertTrue(villager.m_6844_(EquipmentSlot.CHEST).m_150930_(Items.f_42469_));
        assertEquals(1, count(villager, Items.CROSSBOW));
        // Only the lumberjack takes an axe.
        assertEquals(type == ModEntities.LUMBERJACK ? 1 : 0, count(villager, Items.f_42386_));
        // One with no room left drops what it takes.
        assertEquals(10, world.level.m_6443_(ItemEntity.class, full.m_20191_().m_82400_(2), item -> true)
                .stream().mapToInt(item -> item.m_32055_().m_41613_()).sum());
    }

    @ParameterizedTest
    @MethodSource("copies")
    void withAFullInventoryItLosesNothingAndStillStores(RegistryObject<? extends EntityType<? extends PathfinderMob>> type,
                                                        Item kept, Item stored) {
        TestWorld world = new TestWorld();
        PathfinderMob villager = world.spawn(type.get(), 0.5, 0.5);
        villager.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.CROSSBOW));
        inventory(villager).m_6836_(0, new ItemStack(Items.f_42383_));
        for (int i = 1; i < 27; i++) inventory(villager).m_6836_(i, new ItemStack(stored, 64));

        // With no target it takes the sword, and the crossbow goes back into the sword's slot.
        world.tick(1);
        assertTrue(villager.m_21205_().m_150930_(Items.f_42383_));
        assertEquals(1, count(villager, Items.CROSSBOW));

        // Bread beside it does not fit, yet the spare stacks go to the barrel 40 ticks on; then it fits.
        world.barrel(3, 0);
        drop(world, villager, new ItemStack(Items.f_42406_, 3));
        world.tick(45);
        assertEquals(0, count(villager, stored));
        assertEquals(3, count(villager, Items.f_42406_));
    }

    @Test
    void withNoWorkAtHandTheLumberjackAndTheMerchantStroll() {
        TestWorld world = new TestWorld();
        // No fletching table in the lumberjack's reach; a shop beside the merchant.
        world.barrel(103, 0, new ItemStack(SAPLING));
        LumberjackEntity lumberjack = world.spawn(ModEntities.LUMBERJACK.get(), 0.5, 0.5);
        MerchantEntity merchant = world.spawn(ModEntities.MERCHANT.get(), 100.5, 0.5);

        world.tick(1000);
        assertTrue(lumberjack.m_20185_() != 0.5 || lumberjack.m_20189_() != 0.5);
        assertTrue(merchant.m_20185_() != 100.5 || merchant.m_20189_() != 0.5);
    }

    private static void drop(TestWorld world, Entity at, ItemStack... stacks) {
        for (ItemStack stack : stacks) {
            world.level.m_7967_(new ItemEntity(world.level, at.m_20185_(), at.m_20186_(), at.m_20189_(), stack));
        }
    }

    private static SimpleContainer inventory(Entity villager) {
        if (villager instanceof CookEntity cook) return cook.getInventory();
        if (villager instanceof LumberjackEntity lumberjack) return lumberjack.getInventory();
        return ((MerchantEntity) villager).getInventory();
    }

    private static int count(Entity villager, Item item) {
        return TestWorld.count(new InvWrapper(inventory(villager)), item);
    }

    private static ItemStack stack(Entity villager, Item item) {
        SimpleContainer inventory = inventory(villager);
        for (int i = 0; i < inventory.m_6643_(); i++) {
            if (inventory.m_8020_(i).m_150930_(item)) return inventory.m_8020_(i);
        }
        return ItemStack.f_41583_;
    }

    /** How many of each item are held, by item name, such as beef=2. */
    private static Map<String, Integer> contents(IItemHandler handler) {
        Map<String, Integer> counts = new TreeMap<>();
        for (int i = 0; i < handler.getSlots(); i++) {
            ItemStack stack = handler.getStackInSlot(i);
            if (!stack.m_41619_()) counts.merge(name(stack.m_41720_()), stack.m_41613_(), Integer::sum);
        }
        return counts;
    }

    private static String name(Item item) {
        return item.m_5524_().replace("item.minecraft.", "");
    }
}
