// Stand-in for Minecraft's MobSpawnType (the game supplies the real class).
package net.minecraft.world.entity;

public enum MobSpawnType { STRUCTURE }
