// Stand-in for Minecraft's SpawnGroupData (the game supplies the real interface).
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
