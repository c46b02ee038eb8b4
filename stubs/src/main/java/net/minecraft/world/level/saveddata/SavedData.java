// Stand-in for Minecraft's SavedData (the game supplies the real class).
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    public void m_77762_() { dirty = true; }

    public abstract CompoundTag m_7176_(CompoundTag tag);
}
