// Stand-in for Minecraft's Rotation (the game supplies the real class).
package net.minecraft.world.level.block;

public enum Rotation { NONE }
