// Stand-in for Minecraft's Player (the game supplies the real class).
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private static final EntityType<Player> TYPE =
            EntityType.Builder.<Player>m_20704_(null, MobCategory.MISC).m_20699_(0.6f, 1.8f).m_20712_("player");

    static {
        // Registers max health only, unlike Minecraft, whose players also get attack damage,
        // movement speed and luck.
        DefaultAttributes.put(TYPE, new AttributeSupplier.Builder().m_22268_(Attributes.f_22276_, 20.0).m_22265_());
    }

    protected Player(Level level) {
        super(TYPE, level);
    }
}
