// Stand-in for Minecraft's SoundEvent (the game supplies the real class).
package net.minecraft.sounds;

public record SoundEvent(String name) {
}
