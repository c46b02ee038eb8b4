// Stand-in for Minecraft's TargetGoal (the game supplies the real class): it keeps the target
// while it lives within 16 blocks, and clears it when it stops.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
    protected static final double RANGE = 16.0;
    protected final Mob mob;

    protected TargetGoal(Mob mob) {
        this.mob = mob;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = mob.m_5448_();
        return target != null && target.m_6084_() && mob.m_20280_(target) <= RANGE * RANGE;
    }

    @Override
    public void m_8041_() { mob.m_6710_(null); }
}
