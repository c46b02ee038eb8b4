// Stand-in for Minecraft's Arrow (the game supplies the real class): it flies with its motion and
// gravity until it sticks in a block, then lies there for a minute.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Arrow extends Entity {
    private static final EntityType<Arrow> TYPE =
            EntityType.Builder.<Arrow>m_20704_(null, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_("arrow");

    public final LivingEntity owner;
    private Vec3 motion = new Vec3(0, 0, 0);
    private boolean crit;
    private double baseDamage = 2.0;
    private int ticksInGround;

    public Arrow(Level level, LivingEntity owner) {
        super(TYPE, level);
        this.owner = owner;
        m_6034_(owner.m_20185_(), owner.m_20227_(0.85) - 0.1, owner.m_20189_());
    }

    /**
     * The inaccuracy argument is ignored, so the shot flies exactly along the given direction,
     * unlike Minecraft, which adds random spread.
     */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        double length = Math.sqrt(x * x + y * y + z * z);
        motion = new Vec3(x / length * velocity, y / length * velocity, z / length * velocity);
    }

    public void m_36762_(boolean crit) { this.crit = crit; }

    public void m_36781_(double baseDamage) { this.baseDamage = baseDamage; }

    /**
     * Checks no entity collisions and applies no drag, so the arrow never hurts anyone, unlike
     * Minecraft's arrow.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().m_8055_(m_20183_()).m_280296_()) {
            if (++ticksInGround >= 1200) m_146870_();
            return;
        }
        m_6034_(m_20185_() + motion.x(), m_20186_() + motion.y(), m_20189_() + motion.z());
        motion = new Vec3(motion.x(), motion.y() - 0.05, motion.z());
    }
}
