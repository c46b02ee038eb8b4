// Stand-in for Minecraft's RandomStrollGoal (the game supplies the real class): about once in
// interval ticks the mob walks to m_7037_().
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class RandomStrollGoal extends Goal {
    protected final PathfinderMob f_25725_;
    private final double speed;
    private final int interval;
    private Vec3 wanted;

    public RandomStrollGoal(PathfinderMob mob, double speed, int interval) {
        this.f_25725_ = mob;
        this.speed = speed;
        this.interval = interval;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    public RandomStrollGoal(PathfinderMob mob, double speed) {
        this(mob, speed, 120);
    }

    @Override
    public boolean m_8036_() {
        if (f_25725_.m_217043_().m_188503_(interval) != 0) return false;
        wanted = m_7037_();
        return wanted != null;
    }

    @Override
    public boolean m_8045_() { return !f_25725_.m_21573_().isDone(); }

    @Override
    public void m_8056_() { f_25725_.m_21573_().m_26519_(wanted.x(), wanted.y(), wanted.z(), speed); }

    @Override
    public void m_8041_() { f_25725_.m_21573_().m_26573_(); }

    /** A random point within 10 blocks. */
    protected Vec3 m_7037_() {
        // Keeps the mob's own height and never checks the spot, unlike Minecraft, which picks a
        // reachable position up to 7 blocks up or down.
        RandomSource random = f_25725_.m_217043_();
        return new Vec3(f_25725_.m_20185_() + random.m_188503_(21) - 10, f_25725_.m_20186_(),
                f_25725_.m_20189_() + random.m_188503_(21) - 10);
    }
}
