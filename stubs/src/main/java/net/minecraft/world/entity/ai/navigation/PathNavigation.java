// Stand-in for Minecraft's PathNavigation (the game supplies the real class): no path finding, the
// mob walks straight to its point or entity, a step a tick, on the ground.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.levelgen.Heightmap;

public class PathNavigation {
    private final Mob mob;
    private Entity targetEntity;
    private double targetX;
    private double targetZ;
    private double speed;
    private boolean moving;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /**
     * Always returns true, as there is no path to fail, unlike Minecraft, where both move methods
     * return false when no path is found.
     */
    public boolean m_26519_(double x, double y, double z, double speed) {
        targetEntity = null;
        targetX = x;
        targetZ = z;
        this.speed = speed;
        moving = true;
        return true;
    }

    public boolean m_5624_(Entity entity, double speed) {
        targetEntity = entity;
        this.speed = speed;
        moving = true;
        return true;
    }

    public void m_26573_() {
        moving = false;
        targetEntity = null;
    }

    public boolean isDone() { return !moving; }

    public void tick() {
        if (!moving) return;
        if (targetEntity != null) {
            targetX = targetEntity.m_20185_();
            targetZ = targetEntity.m_20189_();
        }
        double dx = targetX - mob.m_20185_();
        double dz = targetZ - mob.m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz);
        double step = speed * mob.m_21133_(Attributes.f_22279_);
        double x = targetX;
        double z = targetZ;
        if (distance > step) {
            x = mob.m_20185_() + dx / distance * step;
            z = mob.m_20189_() + dz / distance * step;
        } else if (targetEntity == null) {
            moving = false;
        }
        if (distance > 0) mob.m_146922_((float) Math.toDegrees(Math.atan2(-dx, dz)));
        int ground = mob.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(x), (int) Math.floor(z));
        mob.m_6034_(x, ground, z);
        mob.landed();
    }
}
