/*
 * Makes a farmer that, on the server and while it has no target, walks to the nearest composter
 * within 16 blocks and, on reaching it, gains one bread, then waits WORK_COOLDOWN_TIME ticks
 * before doing so again. Bread that does not fit in the inventory is dropped at the farmer.
 */
package com.example.villagekingdom.entity.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.state.BlockState;

public class FarmerEntity extends SurvivorEntity {

    /**
     * 200 ticks, ten seconds at the standard 20 ticks per second; counted down only on ticks when
     * the farmer has no target.
     */
    private static final int WORK_COOLDOWN_TIME = 200;
    private int workCooldown = 0;
    private static final int SEARCH_RADIUS = 16;

    public FarmerEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_) {
            // 战斗状态时不干活
            if (m_5448_() != null) return;

            if (workCooldown > 0) {
                workCooldown--;
                return;
            }

            BlockPos composter = findNearestComposter();
            if (composter == null) return;

            double distSqr = m_20275_(composter.m_123341_() + 0.5, composter.m_123342_(), composter.m_123343_() + 0.5);
            // Further than 2 blocks (squared distance 4) it keeps pathing each tick without
            // setting the cooldown, so walking adds no waiting time.
            if (distSqr > 4.0) {
                m_21573_().m_26519_(composter.m_123341_() + 0.5, composter.m_123342_(), composter.m_123343_() + 0.5, 1.0);
                return;
            }

            // 到达堆肥桶，取面包
            m_21573_().m_26573_();
            ItemStack bread = new ItemStack(Items.f_42406_);
            ItemStack leftover = this.getInventory().m_19173_(bread);
            if (!leftover.m_41619_()) {
                this.m_19983_(leftover);
            }

            // 播放音效
            m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_11766_,
                    SoundSource.NEUTRAL, 1.0f, 1.0f);

            // The cooldown starts only after a bread has been given.
            workCooldown = WORK_COOLDOWN_TIME;
        }
    }

    private BlockPos findNearestComposter() {
        BlockPos center = m_20183_();
        BlockPos nearest = null;
        // Starting at 256 keeps only composters strictly closer than 16 blocks, so the corners of
        // the 33 by 17 by 33 search box never qualify; e.g. offset (10, 2, 10) gives 204 and
        // counts, while (12, 0, 12) gives 288 and does not.
        double nearestDistSqr = SEARCH_RADIUS * SEARCH_RADIUS;

        // 注意范围：使用 16 的平方（256）
        for (BlockPos pos : BlockPos.m_121976_(
                center.m_123341_() - SEARCH_RADIUS, center.m_123342_() - 8, center.m_123343_() - SEARCH_RADIUS,
                center.m_123341_() + SEARCH_RADIUS, center.m_123342_() + 8, center.m_123343_() + SEARCH_RADIUS)) {

            BlockState state = m_9236_().m_8055_(pos);
            if (state.m_60734_() instanceof ComposterBlock) {
                double distSqr = pos.m_123331_(center);   // 返回距离的平方
                if (distSqr < nearestDistSqr) {
                    nearestDistSqr = distSqr;
                    // The position handed out by the iterator is reused, so an immutable copy is
                    // stored.
                    nearest = pos.m_7949_();
                }
            }
        }
        return nearest;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return SurvivorEntity.createAttributes();
    }
}
