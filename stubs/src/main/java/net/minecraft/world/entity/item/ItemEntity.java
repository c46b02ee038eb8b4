// Stand-in for Minecraft's ItemEntity (the game supplies the real class): a stack lying in the
// level.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Has no tick of its own, so it never despawns here, unlike Minecraft's item entities, which
 * vanish after five minutes.
 */
public class ItemEntity extends Entity {
    private static final EntityType<ItemEntity> TYPE =
            EntityType.Builder.<ItemEntity>m_20704_(null, MobCategory.MISC).m_20699_(0.25f, 0.25f).m_20712_("item");

    private ItemStack item;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(TYPE, level);
        m_6034_(x, y, z);
        this.item = item;
    }

    public ItemStack m_32055_() { return item; }

    public void m_32045_(ItemStack item) { this.item = item; }
}
