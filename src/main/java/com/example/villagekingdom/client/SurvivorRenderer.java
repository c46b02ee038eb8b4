/*
 * Draws SurvivorEntity as a humanoid with a 0.5 shadow, a held-item layer, an armor layer and one
 * fixed vanilla player skin.
 */
package com.example.villagekingdom.client;

import com.example.villagekingdom.entity.custom.SurvivorEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Renderer for SurvivorEntity.
 * Uses the Steve skin.
 */
public class SurvivorRenderer extends MobRenderer<SurvivorEntity, HumanoidModel<SurvivorEntity>> {

    public SurvivorRenderer(EntityRendererProvider.Context context) {
        // Same body model layer as the wide-skin renderers in the mod class.
        super(context, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), 0.5F);

        // Held-item and armor layers
        this.m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
        this.m_115326_(new HumanoidArmorLayer<>(this,
                new HumanoidModel<>(context.m_174023_(ModelLayers.f_171164_)),
                new HumanoidModel<>(context.m_174023_(ModelLayers.f_171165_)),
                context.m_266367_()));
    }

    /**
     * Returns the skin texture for the Survivor: the Minecraft Steve skin.
     */
    @Override
    public ResourceLocation m_5478_(SurvivorEntity entity) {
        // Every survivor returns this one vanilla path; the entity argument is unused.
        return new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");
    }
}
