// Stand-in for Minecraft's ModelLayerLocation (the game supplies the real class).
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public record ModelLayerLocation(ResourceLocation model, String layer) {
}
