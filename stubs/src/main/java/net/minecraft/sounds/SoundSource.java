// Stand-in for Minecraft's SoundSource (the game supplies the real class).
package net.minecraft.sounds;

public enum SoundSource { NEUTRAL, BLOCKS }
