// Stand-in for Minecraft's LookAtPlayerGoal (the game supplies the real class): now and then the
// mob looks at the nearest entity of the class for a couple of seconds.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
    private final Mob mob;
    private final Class<? extends LivingEntity> lookAtType;
    private final float range;
    private LivingEntity lookAt;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float range) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.range = range;
        m_7021_(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (mob.m_217043_().m_188500_() >= 0.02) return false;
        // Always looks for the nearest entity of the class, unlike Minecraft, where a mob with a
        // target looks at that target instead.
        lookAt = mob.m_9236_().m_6443_(lookAtType, mob.m_20191_().m_82400_(range),
                        e -> e != mob && e.m_6084_() && mob.m_20280_(e) <= range * range)
                .stream().min(Comparator.comparingDouble(mob::m_20280_)).orElse(null);
        return lookAt != null;
    }

    @Override
    public boolean m_8045_() {
        return lookAt.m_6084_() && mob.m_20280_(lookAt) <= range * range && lookTime > 0;
    }

    @Override
    public void m_8056_() { lookTime = 40 + mob.m_217043_().m_188503_(40); }

    @Override
    public void m_8037_() {
        mob.m_21563_().m_24960_(lookAt, 10.0f, 40.0f);
        lookTime--;
    }
}
