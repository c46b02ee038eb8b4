// Stand-in for Forge's Dist (Forge supplies the real class).
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
