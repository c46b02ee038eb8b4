// Stand-in for Minecraft's Attribute (the game supplies the real class).
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String name, double defaultValue) {
}
