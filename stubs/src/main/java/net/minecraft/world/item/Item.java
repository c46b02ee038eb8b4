// Stand-in for Minecraft's Item (the game supplies the real class).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;

public class Item {
    static final Map<String, Item> BY_ID = new HashMap<>();

    final String id;
    final int maxStackSize;
    final int maxDamage;
    private final FoodProperties food;

    public Item(String id, int maxStackSize, int maxDamage, FoodProperties food) {
        this.id = id;
        this.maxStackSize = maxStackSize;
        this.maxDamage = maxDamage;
        this.food = food;
        BY_ID.put(id, this);
    }

    public Item(String id) {
        this(id, 64, 0, null);
    }

    public boolean m_41472_() { return food != null; }

    /**
     * Always uses the minecraft namespace, unlike Minecraft, where the key comes from the item's
     * own registry name.
     */
    public String m_5524_() { return "item.minecraft." + id; }

    public FoodProperties getFoodProperties(ItemStack stack, LivingEntity entity) { return food; }
}
