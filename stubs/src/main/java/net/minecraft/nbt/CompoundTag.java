// Stand-in for Minecraft's CompoundTag (the game supplies the real class): named values kept in
// memory as plain Java objects.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void m_128405_(String key, int value) { values.put(key, value); }

    public int m_128451_(String key) {
        return values.get(key) instanceof Number n ? n.intValue() : 0;
    }

    public void m_128356_(String key, long value) { values.put(key, value); }

    public long m_128454_(String key) {
        return values.get(key) instanceof Number n ? n.longValue() : 0L;
    }

    public void m_128379_(String key, boolean value) { values.put(key, value); }

    public boolean m_128471_(String key) {
        return values.get(key) instanceof Boolean b && b;
    }

    public void m_128359_(String key, String value) { values.put(key, value); }

    public String m_128461_(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public void m_128365_(String key, Tag tag) { values.put(key, tag); }

    public CompoundTag m_128469_(String key) {
        return values.get(key) instanceof CompoundTag t ? t : new CompoundTag();
    }

    /** 10 is the compound element type; a list of any other type, or none, gives an empty list. */
    public ListTag m_128437_(String key, int elementType) {
        if (values.get(key) instanceof ListTag list
                && (elementType != 10 || list.stream().allMatch(CompoundTag.class::isInstance))) {
            return list;
        }
        return new ListTag();
    }

    public boolean m_128441_(String key) { return values.containsKey(key); }

    public Set<String> m_128431_() { return values.keySet(); }

    @Override
    public String toString() {
        return values.toString();
    }
}
