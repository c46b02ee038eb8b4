/*
 * Declares, through one Forge DeferredRegister under the "villagekingdom" namespace, the entity
 * types of nine worker classes. Each type is built by a supplier from the class's constructor
 * reference and MobCategory.CREATURE. The suppliers run only when registration fires, not when
 * this class loads, so until then the fields hold handles rather than built types.
 */
package com.example.villagekingdom.entity;

import com.example.villagekingdom.entity.custom.BlacksmithEntity;
import com.example.villagekingdom.entity.custom.BuilderVillagerEntity;
import com.example.villagekingdom.entity.custom.CookEntity;
import com.example.villagekingdom.entity.custom.FarmerEntity;
import com.example.villagekingdom.entity.custom.LumberjackEntity;
import com.example.villagekingdom.entity.custom.MerchantEntity;
import com.example.villagekingdom.entity.custom.MinerEntity;
import com.example.villagekingdom.entity.custom.SoldierEntity;
import com.example.villagekingdom.entity.custom.SurvivorEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEntities {
    /**
     * The fields below resolve only once ENTITIES has been added to the mod event bus and Forge's
     * registration has run; calling get() on any of them before that fails. A new worker type
     * needs one more register call here with an id not already used.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "villagekingdom");

    /**
     * Every entry repeats its register id in m_20712_ ("survivor" here), so renaming a type means
     * changing both strings. All nine also pass the same pair 0.6f and 1.8f, so editing one
     * entry's pair affects only that type.
     */
    public static final RegistryObject<EntityType<SurvivorEntity>> SURVIVOR =
            ENTITIES.register("survivor", () -> EntityType.Builder.m_20704_(SurvivorEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.8f)
                    .m_20712_("survivor"));

    public static final RegistryObject<EntityType<LumberjackEntity>> LUMBERJACK =
            ENTITIES.register("lumberjack", () -> EntityType.Builder.m_20704_(LumberjackEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.8f)
                    .m_20712_("lumberjack"));

    public static final RegistryObject<EntityType<MinerEntity>> MINER =
            ENTITIES.register("miner", () -> EntityType.Builder.m_20704_(MinerEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.8f)
                    .m_20712_("miner"));

    public static final RegistryObject<EntityType<MerchantEntity>> MERCHANT =
            ENTITIES.register("merchant", () -> EntityType.Builder.m_20704_(MerchantEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.8f)
                    .m_20712_("merchant"));

    public static final RegistryObject<EntityType<CookEntity>> COOK =
            ENTITIES.register("cook", () -> EntityType.Builder.m_20704_(CookEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.8f)
                    .m_20712_("cook"));

    public static final RegistryObject<EntityType<BuilderVillagerEntity>> BUILDER =
            ENTITIES.register("builder", () -> EntityType.Builder.m_20704_(BuilderVillagerEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.8f)
                    .m_20712_("builder"));

    public static final RegistryObject<EntityType<SoldierEntity>> SOLDIER =
            ENTITIES.register("soldier", () -> EntityType.Builder.m_20704_(SoldierEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.8f)
                    .m_20712_("soldier"));

    public static final RegistryObject<EntityType<BlacksmithEntity>> BLACKSMITH =
            ENTITIES.register("blacksmith", () -> EntityType.Builder.m_20704_(BlacksmithEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.8f)
                    .m_20712_("blacksmith"));

    public static final RegistryObject<EntityType<FarmerEntity>> FARMER =
            ENTITIES.register("farmer", () -> EntityType.Builder.m_20704_(FarmerEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.8f)
                    .m_20712_("farmer"));
}
