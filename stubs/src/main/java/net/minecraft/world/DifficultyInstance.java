// Stand-in for Minecraft's DifficultyInstance (the game supplies the real class).
package net.minecraft.world;

public class DifficultyInstance {
}
