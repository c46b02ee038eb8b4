// Stand-in for Minecraft's ItemStack (the game supplies the real class).
package net.minecraft.world.item;

import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private int damage;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean m_41619_() { return item == null || count <= 0; }

    public Item m_41720_() { return m_41619_() ? Items.AIR : item; }

    public int m_41613_() { return m_41619_() ? 0 : count; }

    public void setCount(int count) { this.count = count; }

    public int getMaxStackSize() { return m_41720_().maxStackSize; }

    public int getDamageValue() { return damage; }

    public void m_41774_(int amount) {
        if (this != f_41583_) count -= amount;
    }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        return copy;
    }

    public boolean m_41614_() { return m_41720_().m_41472_(); }

    public boolean m_150930_(Item other) { return m_41720_() == other; }

    /** Whether the two can share a slot: the same item worn the same. */
    public boolean sameItem(ItemStack other) { return item == other.item && damage == other.damage; }

    /**
     * Ignores creative mode and the Unbreaking enchantment, unlike Minecraft, which honors both.
     */
    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBreak) {
        if (m_41619_() || item.maxDamage <= 0) return;
        damage += amount;
        if (damage >= item.maxDamage) {
            onBreak.accept(entity);
            m_41774_(1);
            damage = 0;
        }
    }

    public CompoundTag m_41739_(CompoundTag tag) {
        tag.m_128359_("id", m_41720_().id);
        tag.m_128405_("Count", m_41613_());
        // Count is written as an int and Damage at the top level, unlike Minecraft, which writes
        // Count as a byte and keeps Damage in the nested tag.
        if (damage > 0) tag.m_128405_("Damage", damage);
        return tag;
    }

    public static ItemStack m_41712_(CompoundTag tag) {
        Item item = Item.BY_ID.get(tag.m_128461_("id"));
        if (item == null || item == Items.AIR) return f_41583_;
        ItemStack stack = new ItemStack(item, tag.m_128451_("Count"));
        stack.damage = tag.m_128451_("Damage");
        return stack;
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_().id;
    }
}
