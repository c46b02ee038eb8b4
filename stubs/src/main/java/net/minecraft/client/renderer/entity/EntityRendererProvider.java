// Stand-in for Minecraft's EntityRendererProvider (the game supplies the real interface).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;

public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        private final ModelManager modelManager = new ModelManager();
        private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();

        /**
         * Any layer gives a part here; Minecraft throws for a layer it has no model for.
         */
        public ModelPart m_174023_(ModelLayerLocation layer) { return new ModelPart(layer); }

        public ModelManager m_266367_() { return modelManager; }

        public ItemInHandRenderer m_234598_() { return itemInHandRenderer; }
    }
}
