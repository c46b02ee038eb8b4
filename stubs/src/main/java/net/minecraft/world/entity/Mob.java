// Stand-in for Minecraft's Mob (the game supplies the real class): its tick runs the target and
// goal selectors, then the navigation.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation(this);
    private final LookControl lookControl = new LookControl(this);
    private LivingEntity target;
    private boolean canPickUpLoot;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        m_8099_();
    }

    protected void m_8099_() {
    }

    /**
     * Gives only max health and movement speed, unlike Minecraft, whose mob attributes also
     * include follow range and attack knockback.
     */
    public static AttributeSupplier.Builder m_21552_() {
        return new AttributeSupplier.Builder()
                .m_22268_(Attributes.f_22276_, Attributes.f_22276_.defaultValue())
                .m_22268_(Attributes.f_22279_, Attributes.f_22279_.defaultValue());
    }

    public LivingEntity m_5448_() { return target; }

    public void m_6710_(LivingEntity target) { this.target = target; }

    public PathNavigation m_21573_() { return navigation; }

    public LookControl m_21563_() { return lookControl; }

    public void m_21553_(boolean canPickUpLoot) { this.canPickUpLoot = canPickUpLoot; }

    public boolean m_7243_(ItemStack stack) { return false; }

    /**
     * Empty in this stub, unlike Minecraft, where a mob picking up an item tries to equip it.
     */
    public void m_7581_(ItemEntity item) {
    }

    /**
     * Deals just the attack-damage attribute, without Minecraft's enchantment bonus, knockback or
     * fire.
     */
    public boolean m_7327_(Entity target) {
        return target.m_6469_(m_269291_().m_269333_(this), (float) m_21133_(Attributes.f_22281_));
    }

    public SpawnGroupData m_6518_(ServerLevel level, DifficultyInstance difficulty, MobSpawnType reason,
                                  SpawnGroupData data, CompoundTag tag) {
        return data;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_ || !m_6084_()) return;
        if (target != null && !target.m_6084_()) target = null;
        if (canPickUpLoot) {
            for (ItemEntity item : m_9236_().m_6443_(ItemEntity.class, m_20191_().m_82400_(1.0),
                    i -> i.m_6084_() && m_7243_(i.m_32055_()))) {
                m_7581_(item);
            }
        }
        f_21346_.tick();
        f_21345_.tick();
        navigation.tick();
    }
}
