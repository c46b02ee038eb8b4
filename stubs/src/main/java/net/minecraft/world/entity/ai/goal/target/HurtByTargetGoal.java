// Stand-in for Minecraft's HurtByTargetGoal (the game supplies the real class): target the last
// living attacker, and set it on the mobs of the alerted classes around that have no target.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;

public class HurtByTargetGoal extends TargetGoal {
    private Class<?>[] alertTypes = new Class<?>[0];
    private int timestamp = -1;

    public HurtByTargetGoal(PathfinderMob mob) {
        super(mob);
    }

    public HurtByTargetGoal m_26044_(Class<?>... alertTypes) {
        this.alertTypes = alertTypes;
        return this;
    }

    @Override
    public boolean m_8036_() {
        LivingEntity attacker = mob.getLastHurtByMob();
        return attacker != null && attacker.m_6084_() && mob.getLastHurtByMobTimestamp() != timestamp;
    }

    @Override
    public void m_8056_() {
        LivingEntity attacker = mob.getLastHurtByMob();
        timestamp = mob.getLastHurtByMobTimestamp();
        mob.m_6710_(attacker);
        for (Mob other : mob.m_9236_().m_6443_(Mob.class, mob.m_20191_().m_82400_(RANGE),
                o -> o != mob && o != attacker && o.m_6084_() && o.m_5448_() == null)) {
            for (Class<?> type : alertTypes) {
                if (type.isInstance(other)) other.m_6710_(attacker);
            }
        }
    }
}
