// Stand-in for Minecraft's ModelManager (the game supplies the real class).
package net.minecraft.client.resources.model;

public class ModelManager {
}
