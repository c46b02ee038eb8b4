// Stand-in for Minecraft's ListTag (the game supplies the real class).
package net.minecraft.nbt;

import java.util.ArrayList;

public class ListTag extends ArrayList<Tag> implements Tag {

    public CompoundTag m_128728_(int index) {
        return get(index) instanceof CompoundTag t ? t : new CompoundTag();
    }
}
