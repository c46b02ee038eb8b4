// Stand-in for Minecraft's MeleeAttackGoal (the game supplies the real class): walk to the target
// and hit it when in reach, at most once every 20 ticks.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class MeleeAttackGoal extends Goal {
    private final PathfinderMob mob;
    private final double speed;
    private int ticksUntilNextAttack;

    /**
     * The followEvenIfNotSeen argument is ignored here, unlike Minecraft, where it lets the mob
     * keep chasing a target it cannot see.
     */
    public MeleeAttackGoal(PathfinderMob mob, double speed, boolean followEvenIfNotSeen) {
        this.mob = mob;
        this.speed = speed;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity target = mob.m_5448_();
        return target != null && target.m_6084_();
    }

    @Override
    public void m_8056_() {
        mob.m_21573_().m_5624_(mob.m_5448_(), speed);
        ticksUntilNextAttack = 0;
    }

    @Override
    public void m_8041_() { mob.m_21573_().m_26573_(); }

    @Override
    public void m_8037_() {
        LivingEntity target = mob.m_5448_();
        if (target == null) return;
        mob.m_21563_().m_24960_(target, 30.0f, 30.0f);
        mob.m_21573_().m_5624_(target, speed);
        ticksUntilNextAttack = Math.max(ticksUntilNextAttack - 1, 0);
        double width = mob.m_20191_().f_82291_ - mob.m_20191_().f_82288_;
        double reachSqr = width * 2 * width * 2 + (target.m_20191_().f_82291_ - target.m_20191_().f_82288_);
        if (mob.m_20280_(target) <= reachSqr && ticksUntilNextAttack <= 0) {
            ticksUntilNextAttack = 20;
            mob.m_7327_(target);
        }
    }
}
