// Stand-in for Minecraft's ItemInHandLayer (the game supplies the real class): draws held items.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

public class ItemInHandLayer<T extends LivingEntity, M> extends RenderLayer<T, M> {
    public ItemInHandLayer(LivingEntityRenderer<T, M> parent, ItemInHandRenderer itemInHandRenderer) {
        super(parent);
    }
}
