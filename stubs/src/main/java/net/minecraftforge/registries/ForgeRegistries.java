// Stand-in for Forge's ForgeRegistries (Forge supplies the real class).
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public class ForgeRegistries {
    public static final ResourceKey<EntityType<?>> ENTITY_TYPES =
            new ResourceKey<>(new ResourceLocation("minecraft", "entity_type"));
}
