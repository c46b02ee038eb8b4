// Stand-in for Minecraft's LivingEntity (the game supplies the real class): health, equipment and
// attributes.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        DefaultAttributes.getSupplier(type).values.forEach((a, v) -> attributes.put(a, new AttributeInstance(v)));
        for (EquipmentSlot slot : EquipmentSlot.values()) equipment.put(slot, ItemStack.f_41583_);
        if (attributes.containsKey(Attributes.f_22276_)) health = m_21233_();
    }

    public double m_21133_(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute.name());
        return instance.m_22115_();
    }

    public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); }

    public float m_21223_() { return health; }

    public void m_21153_(float health) { this.health = Math.max(0, Math.min(health, m_21233_())); }

    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }

    public void m_5634_(float amount) {
        if (health > 0) m_21153_(health + amount);
    }

    @Override
    public boolean m_6084_() { return super.m_6084_() && health > 0; }

    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.get(slot); }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }

    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }

    /** Tells watching clients that an item broke; there are none here. */
    public void m_21166_(EquipmentSlot slot) {
    }

    /**
     * Level's shared random here; Minecraft gives each entity its own.
     */
    public RandomSource m_217043_() { return m_9236_().f_46441_; }

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }

    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (!m_6084_()) return false;
        if (source.m_7639_() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            lastHurtByMobTimestamp = tickCount;
        }
        // Full amount here; Minecraft first lowers it by armor and briefly ignores repeat hits.
        m_21153_(health - amount);
        if (health <= 0) {
            m_6667_(source);
            // Removed at once; Minecraft removes a dying entity about 20 ticks later, after its
            // death animation.
            m_146870_();
        }
        return true;
    }

    /**
     * Empty here; Minecraft drops loot and posts death events.
     */
    public void m_6667_(DamageSource source) {
    }
}
