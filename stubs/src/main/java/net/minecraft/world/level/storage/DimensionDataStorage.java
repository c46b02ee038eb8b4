// Stand-in for Minecraft's DimensionDataStorage (the game supplies the real class): one record
// per name for the server's life, nothing written to disk.
package net.minecraft.world.level.storage;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> records = new TreeMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        return (T) records.computeIfAbsent(name, n -> create.get());
    }

    public Map<String, SavedData> all() { return records; }
}
