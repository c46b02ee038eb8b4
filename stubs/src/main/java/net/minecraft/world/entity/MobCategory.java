// Stand-in for Minecraft's MobCategory (the game supplies the real class).
package net.minecraft.world.entity;

public enum MobCategory { CREATURE, MONSTER, MISC }
