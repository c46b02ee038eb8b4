// Stand-in for Minecraft's ModelPart (the game supplies the real class): here it only knows the
// layer it was baked from.
package net.minecraft.client.model.geom;

public record ModelPart(ModelLayerLocation layer) {
}
