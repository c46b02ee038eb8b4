/*
 * Starts a server with the mod loaded, gives tests its ServerLevel, and offers helpers that set
 * things down at the surface height Y: entities through spawn, blocks through place and filled
 * barrels through barrel. Time moves only through tick, one server.tick() per game tick, which is
 * why tests can assert on exact tick counts. ZOMBIE and its attributes are static and shared by
 * every instance, while each instance owns its own server and level. count reads back how many of
 * an item any IItemHandler holds, whether a barrel or a wrapped entity inventory.
 */
package com.example.villagekingdom;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

/** A stand-in server with the mod loaded, and the few things the tests set down in it. */
public final class TestWorld {
    /** The surface: entities stand at this y, on the dirt ground. */
    public static final int Y = Level.GROUND_TOP + 1;

    /** A plain monster that fights in melee with 3 attack damage. */
    public static final EntityType<Monster> ZOMBIE = EntityType.Builder.<Monster>m_20704_((type, level) -> new Monster(type, level) {
        @Override
        protected void m_8099_() {
            // Its only goal is MeleeAttackGoal at speed modifier 1.0, following its target even
            // when it is out of sight.
            f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0, true));
        }
    }, MobCategory.MONSTER).m_20712_("zombie");

    static {
        // Runs once, when the class is first used, so every world shares these attributes: the
        // Mob.m_21552_() base with f_22281_ set to 3.0. That is the 3 damage SurvivorEntityTest
        // sees take a survivor from 20 to 17.
        new EntityAttributeCreationEvent().put(ZOMBIE, Mob.m_21552_().m_22268_(Attributes.f_22281_, 3.0).m_22265_());
    }

    public final MinecraftServer server;
    public final ServerLevel level;

    public TestWorld() {
        // Each world loads the mod again and starts its own server, so tests never share a level.
        ModLoader.load(Dist.CLIENT);
        server = new MinecraftServer();
        server.start();
        level = server.m_129783_();
    }

    public <T extends Entity> T spawn(EntityType<T> type, double x, double z) {
        // The entity stands at height Y at the given x and z, and it is added to the level before
        // it is returned. It is typed as T so callers can use methods of its own class, such as
        // getInventory.
        T entity = type.m_20615_(level);
        entity.m_6034_(x, Y, z);
        level.m_7967_(entity);
        return entity;
    }

    public BlockPos place(Block block, int x, int z) {
        // Always at height Y, level with standing entities. A block meant to lie under their feet,
        // such as a dirt path, is set directly at Y - 1 instead.
        BlockPos pos = new BlockPos(x, Y, z);
        level.m_7731_(pos, block.m_49966_(), 3);
        return pos;
    }

    /** A barrel on the ground holding the stacks. */
    public IItemHandler barrel(int x, int z, ItemStack... stacks) {
        // The barrel is placed first, and then its item handler is taken from the block entity at
        // that spot.
        IItemHandler handler = level.m_7702_(place(Blocks.BARREL, x, z))
                .getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
        for (ItemStack stack : stacks) {
            // insertItem spreads a stack over the slots at the item's stack limit, so 100 bread go
            // in as 64 and 36 and count later returns 100. Any remainder it returns is not kept.
            ItemHandlerHelper.insertItem(handler, stack, false);
        }
        return handler;
    }

    /** The mob stays where it is put. */
    public static void standStill(Mob mob) {
        // Only the base of f_22279_ is zeroed; ModLoadingTest reads that attribute as 0.3 on a
        // fresh survivor.
        mob.m_21051_(Attributes.f_22279_).m_22100_(0.0);
    }

    public void tick(int ticks) {
        // A count of zero or less runs no tick.
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    public static int count(IItemHandler handler, Item item) {
        int count = 0;
        // Adds the size of every matching slot, so a stack split over slots counts as one total,
        // such as 64 + 36 = 100. An empty handler gives 0.
        for (int i = 0; i < handler.getSlots(); i++) {
            if (handler.getStackInSlot(i).m_150930_(item)) count += handler.getStackInSlot(i).m_41613_();
        }
        return count;
    }
}
