// Stand-in for Minecraft's Tag (the game supplies the real class).
package net.minecraft.nbt;

public interface Tag {
}
