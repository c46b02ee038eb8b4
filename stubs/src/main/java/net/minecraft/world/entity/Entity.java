// Stand-in for Minecraft's Entity (the game supplies the real class): a position in a level, with
// no physics.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public abstract class Entity {
    private final EntityType<?> type;
    private final Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private boolean removed;
    public float f_19789_;
    protected boolean onGround;
    protected int tickCount;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public Level m_9236_() { return level; }

    public EntityType<?> m_6095_() { return type; }

    public double m_20185_() { return x; }

    public double m_20186_() { return y; }

    public double m_20189_() { return z; }

    public double m_20227_(double scale) { return y + type.height * scale; }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos m_20183_() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public AABB m_20191_() {
        double half = type.width / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + type.height, z + half);
    }

    public float m_146908_() { return yRot; }

    public float m_146909_() { return xRot; }

    public void m_146922_(float yRot) { this.yRot = yRot; }

    public void m_146926_(float xRot) { this.xRot = xRot; }

    public double m_20275_(double tx, double ty, double tz) {
        double dx = x - tx, dy = y - ty, dz = z - tz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }

    public boolean m_6084_() { return !removed; }

    public boolean isRemoved() { return removed; }

    public void m_146870_() {
        removed = true;
        level.removeEntity(this);
    }

    public boolean m_20096_() { return onGround; }

    /** What touching the ground does: the fall is over. */
    public void landed() {
        onGround = true;
        f_19789_ = 0;
    }

    public DamageSources m_269291_() { return new DamageSources(); }

    public boolean m_6469_(DamageSource source, float amount) { return false; }

    public ItemEntity m_19983_(ItemStack stack) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        level.m_7967_(item);
        return item;
    }

    /**
     * Only counts ticks here; Minecraft's entity tick also handles fire, fluids and falling.
     */
    public void m_8119_() { tickCount++; }

    /**
     * Both save hooks do nothing here; Minecraft declares them abstract, so every entity class
     * must supply them.
     */
    public void m_7380_(CompoundTag tag) {
    }

    public void m_7378_(CompoundTag tag) {
    }
}
