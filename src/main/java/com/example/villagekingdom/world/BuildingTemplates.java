/*
 * Holds a fixed table of building types, each with wood, stone and emerald costs and a selection
 * weight. Picks a random template name by weight and appends one of four orientation suffixes.
 * getRandomTemplate returns names like "farm_90", while getInfo is keyed by the bare base name.
 */
package com.example.villagekingdom.world;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.RandomSource;

public class BuildingTemplates {
    public record BuildingInfo(String name, int wood, int stone, int emerald, int weight) {}

    private static final Map<String, BuildingInfo> TEMPLATES = new HashMap<>();
    private static final String[] ORIENTATIONS = {"_0", "_90", "_180", "_270"};

    static {
        add("small_house", 5, 3, 1, 5);
        add("big_house", 10, 6, 2, 3);
        add("farm", 8, 4, 1, 4);
        add("warehouse", 12, 8, 3, 1);
        add("lumberjack_hut", 8, 4, 2, 4);
        add("builder_hut", 6, 8, 4, 3);
        add("mason_hut", 5, 12, 5, 3);
        add("kitchen", 10, 6, 2, 4);
        add("small_market", 15, 10, 8, 5);
        add("blacksmith_hut", 10, 6, 5, 4);
    }

    private static void add(String name, int wood, int stone, int emerald, int weight) {
        TEMPLATES.put(name, new BuildingInfo(name, wood, stone, emerald, weight));
    }

    /**
     * Expects the base name without its orientation suffix, because a name like "farm_90" is not a
     * key and returns null.
     */
    public static BuildingInfo getInfo(String baseName) {
        return TEMPLATES.get(baseName);
    }

    public static String getRandomTemplate(RandomSource random) {
        int totalWeight = TEMPLATES.values().stream().mapToInt(BuildingInfo::weight).sum();
        if (totalWeight <= 0) return null;

        // The weights above sum to 36. Subtracting each weight from r until r goes negative gives
        // each template a run of r values as long as its weight. For example, if small_house is
        // visited first, r from 0 to 4 picks it. HashMap order moves these runs around but does
        // not change their lengths.
        int r = random.m_188503_(totalWeight);
        String baseName = null;
        for (BuildingInfo info : TEMPLATES.values()) {
            r -= info.weight();
            if (r < 0) {
                baseName = info.name();
                break;
            }
        }

        // Stays null only if the loop never drove r below zero, which happens when r was at least
        // totalWeight.
        if (baseName == null) return null;

        String orientation = ORIENTATIONS[random.m_188503_(ORIENTATIONS.length)];
        return baseName + orientation;
    }
}
