// Stand-in for Minecraft's ResourceKey (the game supplies the real class); here a key names a
// registry, or a level, by its location.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
}
