/*
 * Registers the mod's entity types and creative tabs on the mod event bus. It then supplies
 * default attributes for nine entity types and, on the physical client only, one renderer per
 * type. Each renderer is a MobRenderer over a HumanoidModel with a 0.5 shadow radius, an armor
 * layer and a held-item layer, and it always returns one fixed vanilla player skin, so no mod
 * textures are needed. The registries are hooked up in the constructor, before the attribute and
 * renderer events fire, because both handlers call get() on the registered entity types.
 */
package com.example.villagekingdom;

import com.example.villagekingdom.client.SurvivorRenderer;
import com.example.villagekingdom.entity.ModEntities;
import com.example.villagekingdom.entity.custom.BlacksmithEntity;
import com.example.villagekingdom.entity.custom.BuilderVillagerEntity;
import com.example.villagekingdom.entity.custom.CookEntity;
import com.example.villagekingdom.entity.custom.FarmerEntity;
import com.example.villagekingdom.entity.custom.LumberjackEntity;
import com.example.villagekingdom.entity.custom.MerchantEntity;
import com.example.villagekingdom.entity.custom.MinerEntity;
import com.example.villagekingdom.entity.custom.SoldierEntity;
import com.example.villagekingdom.entity.custom.SurvivorEntity;
import com.example.villagekingdom.item.ModCreativeTabs;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The annotation value must equal the mod id declared in the mod's metadata, or Forge will not
 * load this class as the entry point.
 */
@Mod(VillageKingdomMod.MOD_ID)
public class VillageKingdomMod {

    /**
     * Shared id constant, so the annotation and any other class read the same string.
     */
    public static final String MOD_ID = "villagekingdom";
    public static final Logger LOGGER = LogManager.getLogger();

    public VillageKingdomMod() {
        // Attribute creation and renderer registration are mod-bus events, so both listeners go on
        // this bus, not the game event bus.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Hooking the registers to the bus lets Forge create their entries during registration;
        // without it the get() calls in the handlers below would have no registered entry to
        // return.
        ModEntities.ENTITIES.register(modEventBus);
        ModCreativeTabs.TABS.register(modEventBus);
        // The event type is taken from the handler's parameter, so one addListener call per
        // handler is enough.
        modEventBus.addListener(this::registerAttributes);
        // The inner lambda runs only on the physical client, so a dedicated server never loads the
        // renderer classes it names; the double supplier keeps those classes out of reach until
        // the side check passes.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            modEventBus.addListener(this::registerRenderers);
        });
    }

    // ================================================================
    // Entity Attributes
    // ================================================================
    private void registerAttributes(EntityAttributeCreationEvent event) {
        // Every living type in ModEntities needs a put here and a renderer below. A type left out
        // here gets no default attributes.
        event.put(ModEntities.SURVIVOR.get(),        SurvivorEntity.createAttributes().m_22265_());
        event.put(ModEntities.LUMBERJACK.get(),      LumberjackEntity.createAttributes().m_22265_());
        event.put(ModEntities.MINER.get(),           MinerEntity.createAttributes().m_22265_());
        event.put(ModEntities.MERCHANT.get(),        MerchantEntity.createAttributes().m_22265_());
        event.put(ModEntities.COOK.get(),            CookEntity.createAttributes().m_22265_());
        event.put(ModEntities.BUILDER.get(),         BuilderVillagerEntity.createAttributes().m_22265_());
        event.put(ModEntities.BLACKSMITH.get(),      BlacksmithEntity.createAttributes().m_22265_());
        event.put(ModEntities.SOLDIER.get(),         SoldierEntity.createAttributes().m_22265_());
        event.put(ModEntities.FARMER.get(),          FarmerEntity.createAttributes().m_22265_());
    }

    // ================================================================
    // Entity Renderers
    // ================================================================
    private void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {

        // Survivor — default Steve model via SurvivorRenderer
        event.registerEntityRenderer(ModEntities.SURVIVOR.get(), SurvivorRenderer::new);

        // ── Lumberjack — Alex skin ──────────────────────────────────
        event.registerEntityRenderer(ModEntities.LUMBERJACK.get(), context -> {
            // An anonymous subclass is used only to override the texture method; the body model is
            // baked from the context, and 0.5F is the radius of the shadow drawn under the mob.
            MobRenderer<LumberjackEntity, HumanoidModel<LumberjackEntity>> r =
                    new MobRenderer<LumberjackEntity, HumanoidModel<LumberjackEntity>>(
                            context, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171166_)), 0.5F) {
                        @Override
                        public ResourceLocation m_5478_(LumberjackEntity e) {
                            // The entity argument is ignored, so every lumberjack shows the same
                            // skin; the "minecraft" namespace resolves against built-in assets
                            // rather than this mod's.
                            return new ResourceLocation("minecraft", "textures/entity/player/slim/alex.png");
                        }
                    };
            // The armor layer gets two more humanoid models baked from their own layers, separate
            // from the body model, plus a further value from the context; layers are drawn in the
            // order added, so armor comes before the held item here.
            r.m_115326_(new HumanoidArmorLayer<>(r,
                    new HumanoidModel<>(context.m_174023_(ModelLayers.f_171164_)),
                    new HumanoidModel<>(context.m_174023_(ModelLayers.f_171165_)),
                    context.m_266367_()));
            // Without this layer the mob would carry items invisibly; it draws whatever the entity
            // holds in its hands.
            r.m_115326_(new ItemInHandLayer<>(r, context.m_234598_()));
            return r;
        });

        // ── Miner — Noor skin ───────────────────────────────────────
        event.registerEntityRenderer(ModEntities.MINER.get(), context -> {
            // Same build as the lumberjack except for the texture and the body model layer, which
            // here is the one shared by every renderer from the miner down to the farmer and by
            // SurvivorRenderer.
            MobRenderer<MinerEntity, HumanoidModel<MinerEntity>> r =
                    new MobRenderer<MinerEntity, HumanoidModel<MinerEntity>>(
                            context, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), 0.5F) {
                        @Override
                        public ResourceLocation m_5478_(MinerEntity e) {
                            // Returned for every miner; a path that does not exist would show the
                            // missing-texture pattern instead.
                            return new ResourceLocation("minecraft", "textures/entity/player/wide/noor.png");
                        }
                    };
            r.m_115326_(new HumanoidArmorLayer<>(r,
                    new HumanoidModel<>(context.m_174023_(ModelLayers.f_171164_)),
                    new HumanoidModel<>(context.m_174023_(ModelLayers.f_171165_)),
                    context.m_266367_()));
            r.m_115326_(new ItemInHandLayer<>(r, context.m_234598_()));
            return r;
        });

        // ── Merchant — Makena skin (wide) ───────────────────────────
        event.registerEntityRenderer(ModEntities.MERCHANT.get(), context -> {
            // Identical to the miner renderer apart from the texture path, so a change to layers
            // or shadow size must be copied into each of these blocks by hand.
            MobRenderer<MerchantEntity, HumanoidModel<MerchantEntity>> r =
                    new MobRenderer<MerchantEntity, HumanoidModel<MerchantEntity>>(
                            context, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), 0.5F) {
                        @Override
                        public ResourceLocation m_5478_(MerchantEntity e) {
                            return new ResourceLocation("minecraft", "textures/entity/player/wide/makena.png");
                        }
                    };
            r.m_115326_(new HumanoidArmorLayer<>(r,
                    new HumanoidModel<>(context.m_174023_(ModelLayers.f_171164_)),
                    new HumanoidModel<>(context.m_174023_(ModelLayers.f_171165_)),
                    context.m_266367_()));
            r.m_115326_(new ItemInHandLayer<>(r, context.m_234598_()));
            return r;
        });

        // ── Cook — Kai skin (wide) ──────────────────────────────────
        event.registerEntityRenderer(ModEntities.COOK.get(), context -> {
            // Cook reuses the same body model layer, layer order and 0.5F shadow as the blocks
            // above; only the returned texture differs.
            MobRenderer<CookEntity, HumanoidModel<CookEntity>> r =
                    new MobRenderer<CookEntity, HumanoidModel<CookEntity>>(
                            context, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), 0.5F) {
                        @Override
                        public ResourceLocation m_5478_(CookEntity e) {
                            return new ResourceLocation("minecraft", "textures/entity/player/wide/kai.png");
                        }
                    };
            r.m_115326_(new HumanoidArmorLayer<>(r,
                    new HumanoidModel<>(context.m_174023_(ModelLayers.f_171164_)),
                    new HumanoidModel<>(context.m_174023_(ModelLayers.f_171165_)),
                    context.m_266367_()));
            r.m_115326_(new ItemInHandLayer<>(r, context.m_234598_()));
            return r;
        });

        // ── Builder Villager — efe skin (wide) ──────────────────────
        event.registerEntityRenderer(ModEntities.BUILDER.get(), context -> {
            // The generic type is BuilderVillagerEntity, matching the BUILDER entry; if the
            // override's parameter type differed, the @Override annotation would stop it from
            // compiling.
            MobRenderer<BuilderVillagerEntity, HumanoidModel<BuilderVillagerEntity>> r =
                    new MobRenderer<BuilderVillagerEntity, HumanoidModel<BuilderVillagerEntity>>(
                            context, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), 0.5F) {
                        @Override
                        public ResourceLocation m_5478_(BuilderVillagerEntity e) {
                            return new ResourceLocation("minecraft", "textures/entity/player/wide/efe.png");
                        }
                    };
            r.m_115326_(new HumanoidArmorLayer<>(r,
                    new HumanoidModel<>(context.m_174023_(ModelLayers.f_171164_)),
                    new HumanoidModel<>(context.m_174023_(ModelLayers.f_171165_)),
                    context.m_266367_()));
            r.m_115326_(new ItemInHandLayer<>(r, context.m_234598_()));
            return r;
        });

        // ── Soldier — Zuri skin (wide) ──────────────────────────────
        event.registerEntityRenderer(ModEntities.SOLDIER.get(), context -> {
            MobRenderer<SoldierEntity, HumanoidModel<SoldierEntity>> r =
                    new MobRenderer<SoldierEntity, HumanoidModel<SoldierEntity>>(
                            context, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), 0.5F) {
                        @Override
                        public ResourceLocation m_5478_(SoldierEntity e) {
                            return new ResourceLocation("minecraft", "textures/entity/player/wide/zuri.png");
                        }
                    };
            r.m_115326_(new HumanoidArmorLayer<>(r,
                    new HumanoidModel<>(context.m_174023_(ModelLayers.f_171164_)),
                    new HumanoidModel<>(context.m_174023_(ModelLayers.f_171165_)),
                    context.m_266367_()));
            // Soldier gets the same held-item layer as the others, so whatever it holds is drawn
            // in its hand.
            r.m_115326_(new ItemInHandLayer<>(r, context.m_234598_()));
            return r;
        });

        // ── Blacksmith — Ari skin (wide) ────────────────────────────
        event.registerEntityRenderer(ModEntities.BLACKSMITH.get(), context -> {
            MobRenderer<BlacksmithEntity, HumanoidModel<BlacksmithEntity>> r =
                    new MobRenderer<BlacksmithEntity, HumanoidModel<BlacksmithEntity>>(
                            context, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), 0.5F) {
                        @Override
                        public ResourceLocation m_5478_(BlacksmithEntity e) {
                            return new ResourceLocation("minecraft", "textures/entity/player/wide/ari.png");
                        }
                    };
            r.m_115326_(new HumanoidArmorLayer<>(r,
                    new HumanoidModel<>(context.m_174023_(ModelLayers.f_171164_)),
                    new HumanoidModel<>(context.m_174023_(ModelLayers.f_171165_)),
                    context.m_266367_()));
            r.m_115326_(new ItemInHandLayer<>(r, context.m_234598_()));
            return r;
        });

        // ── Farmer — Sunny skin (wide) ──────────────────────────────
        event.registerEntityRenderer(ModEntities.FARMER.get(), context -> {
            // Last renderer; the types here match the nine attribute entries above, and a type
            // registered in ModEntities without a block here has no renderer on the client.
            MobRenderer<FarmerEntity, HumanoidModel<FarmerEntity>> r =
                    new MobRenderer<FarmerEntity, HumanoidModel<FarmerEntity>>(
                            context, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), 0.5F) {
                        @Override
                        public ResourceLocation m_5478_(FarmerEntity e) {
                            return new ResourceLocation("minecraft", "textures/entity/player/wide/sunny.png");
                        }
                    };
            r.m_115326_(new HumanoidArmorLayer<>(r,
                    new HumanoidModel<>(context.m_174023_(ModelLayers.f_171164_)),
                    new HumanoidModel<>(context.m_174023_(ModelLayers.f_171165_)),
                    context.m_266367_()));
            r.m_115326_(new ItemInHandLayer<>(r, context.m_234598_()));
            // Forge calls this lambda with a context to build the renderer, so each call makes a
            // new instance rather than reusing one.
            return r;
        });
    }
}
