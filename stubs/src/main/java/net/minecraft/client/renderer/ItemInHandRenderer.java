// Stand-in for Minecraft's ItemInHandRenderer (the game supplies the real class).
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
