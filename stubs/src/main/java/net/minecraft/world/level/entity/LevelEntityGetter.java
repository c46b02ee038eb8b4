// Stand-in for Minecraft's LevelEntityGetter (the game supplies the real interface).
package net.minecraft.world.level.entity;

public interface LevelEntityGetter<T> {
    Iterable<T> m_142273_();
}
