/*
 * Adds a soldier that shoots arrows from a held crossbow at a target in range and, in melee, hits
 * harder when the fall-distance check passes. Its crossbow goal is added at priority 0 and runs
 * only while the target is alive, a crossbow is held, arrows are carried and the target is within
 * 32 blocks. It fires every 20 ticks, spending one arrow and one point of crossbow durability per
 * shot. A melee hit that kills a Monster permanently raises two attribute base values.
 */
package com.example.villagekingdom.entity.custom;

import java.util.EnumSet;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SoldierEntity extends SurvivorEntity {

    public SoldierEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // ranged crossbow attack at top priority
        this.f_21345_.m_25352_(0, new SoldierCrossbowAttackGoal(this, 1.0, 32.0, 20));
    }

    @Override
    public boolean m_7327_(Entity target) {
        // Damage is read fresh from Attributes.f_22281_ each hit, so kill bonuses apply to the
        // next attack.
        float damage = (float) this.m_21133_(Attributes.f_22281_);
        // With f_19789_ above 0.5 and m_20096_ false, a base of 4 becomes 6 and a sound plays.
        if (this.f_19789_ > 0.5F && !this.m_20096_()) {
            damage *= 1.5F;
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12313_, SoundSource.NEUTRAL, 1.0F, 1.0F);
        }

        boolean hit = target.m_6469_(this.m_269291_().m_269333_(this), damage);
        // Only when the hit landed, the target is a Monster and m_6084_ is now false: the base
        // values of f_22276_ and f_22281_ each rise by 1, and m_5634_ is called with 1.0F.
        if (hit && target instanceof Monster && !target.m_6084_()) {
            this.m_21051_(Attributes.f_22276_).m_22100_(this.m_21051_(Attributes.f_22276_).m_22115_() + 1.0);
            this.m_21051_(Attributes.f_22281_).m_22100_(this.m_21051_(Attributes.f_22281_).m_22115_() + 1.0);
            this.m_5634_(1.0F);
        }
        return hit;
    }

    // crossbow attack goal specifically for soldiers using the survivor inventory
    static class SoldierCrossbowAttackGoal extends Goal {
        private final SoldierEntity soldier;
        private final double speedModifier;
        private final double attackRadiusSqr;
        private final int attackCooldown;
        private int cooldown;

        public SoldierCrossbowAttackGoal(SoldierEntity soldier, double speed, double radius, int cooldownTicks) {
            this.soldier = soldier;
            this.speedModifier = speed;
            // Squaring once lets every check compare squared distances: radius 32 becomes 1024.
            this.attackRadiusSqr = radius * radius;
            this.attackCooldown = cooldownTicks;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = soldier.m_5448_();
            if (target == null || !target.m_6084_()) return false;
            // The goal will not start, and stops, when the crossbow is gone or no arrows remain.
            if (!soldier.hasCrossbowInHand() || soldier.countArrowsInInventory() == 0) return false;
            return soldier.m_20280_(target) <= this.attackRadiusSqr;
        }

        @Override
        public boolean m_8045_() {
            return this.m_8036_();
        }

        @Override
        public void m_8037_() {
            LivingEntity target = soldier.m_5448_();
            if (target == null) return;
            double distSq = soldier.m_20280_(target);
            if (distSq > this.attackRadiusSqr) {
                soldier.m_21573_().m_5624_(target, this.speedModifier);
            } else {
                soldier.m_21573_().m_26573_();
                soldier.m_21563_().m_24960_(target, 30.0F, 30.0F);
                // cooldown starts at 0, so the pre-decrement makes the first in-range tick fire;
                // each shot resets it to 20, so later shots come every 20th tick, and the value
                // carries over between runs of the goal.
                if (--this.cooldown <= 0) {
                    this.cooldown = this.attackCooldown;
                    Arrow arrow = new Arrow(soldier.m_9236_(), soldier);
                    double dx = target.m_20185_() - soldier.m_20185_();
                    // Aims at one third of the target's height measured from its base, relative to
                    // the arrow's starting y.
                    double dy = target.m_20227_(0.3333333333333333) - arrow.m_20186_();
                    double dz = target.m_20189_() - soldier.m_20189_();
                    double distanceXZ = Math.sqrt(dx * dx + dz * dz);
                    // Adds a fifth of the horizontal distance to the vertical aim, so a target 10
                    // blocks away gets 2 extra blocks of rise.
                    arrow.m_6686_(dx, dy + distanceXZ * 0.2, dz, 1.6F, 2.0F);
                    arrow.m_36762_(true);
                    arrow.m_36781_(5.0);
                    soldier.m_9236_().m_7967_(arrow);
                    // consume an arrow and damage the crossbow
                    soldier.consumeArrow();
                    // Each shot also costs one durability point of the main-hand item; a break
                    // empties it and the slot is cleared, which makes the goal stop.
                    soldier.m_21205_().m_41622_(1, soldier, e -> e.m_21166_(EquipmentSlot.MAINHAND));
                    if (soldier.m_21205_().m_41619_()) {
                        soldier.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
                    }
                    soldier.m_9236_().m_5594_(null, soldier.m_20183_(), SoundEvents.f_11847_, SoundSource.NEUTRAL, 1.0F, 1.0F);
                }
            }
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return SurvivorEntity.createAttributes();
    }
}
