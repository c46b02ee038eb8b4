// Stand-in for Minecraft's SimpleContainer (the game supplies the real class).
package net.minecraft.world;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class SimpleContainer {
    private final ItemStack[] items;

    public SimpleContainer(int size) {
        items = new ItemStack[size];
        Arrays.fill(items, ItemStack.f_41583_);
    }

    public int m_6643_() { return items.length; }

    public ItemStack m_8020_(int slot) { return items[slot]; }

    /**
     * Stored as given; Minecraft trims counts over the slot limit.
     */
    public void m_6836_(int slot, ItemStack stack) { items[slot] = stack; }

    /** Merges into stacks of the same item, then fills empty slots; returns what did not fit. */
    public ItemStack m_19173_(ItemStack stack) {
        ItemStack rest = stack.m_41777_();
        for (int pass = 0; pass < 2 && !rest.m_41619_(); pass++) {
            for (int i = 0; i < items.length && !rest.m_41619_(); i++) {
                boolean empty = items[i].m_41619_();
                if (pass == 0 && !empty && items[i].sameItem(rest)) {
                    int move = Math.min(rest.m_41613_(), rest.getMaxStackSize() - items[i].m_41613_());
                    if (move > 0) {
                        items[i].setCount(items[i].m_41613_() + move);
                        rest.m_41774_(move);
                    }
                } else if (pass == 1 && empty) {
                    // Fills several empty slots by stack size; Minecraft puts all the rest in one.
                    ItemStack part = rest.m_41777_();
                    part.setCount(Math.min(rest.m_41613_(), rest.getMaxStackSize()));
                    items[i] = part;
                    rest.m_41774_(part.m_41613_());
                }
            }
        }
        return rest.m_41619_() ? ItemStack.f_41583_ : rest;
    }

    public void m_6211_() { Arrays.fill(items, ItemStack.f_41583_); }
}
