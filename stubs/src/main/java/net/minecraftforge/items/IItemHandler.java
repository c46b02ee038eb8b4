// Stand-in for Forge's IItemHandler (Forge supplies the real interface).
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    /** Returns what the slot did not take; simulate leaves the slot as it is. */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    /** Returns what was taken; simulate leaves the slot as it is. */
    ItemStack extractItem(int slot, int amount, boolean simulate);
}
