// Stand-in for Forge's ItemHandlerHelper (Forge supplies the real class).
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

public class ItemHandlerHelper {
    /** Offers the stack to every slot in order and returns what is left. */
    public static ItemStack insertItem(IItemHandler handler, ItemStack stack, boolean simulate) {
        for (int i = 0; i < handler.getSlots() && !stack.m_41619_(); i++) {
            stack = handler.insertItem(i, stack, simulate);
        }
        return stack.m_41619_() ? ItemStack.f_41583_ : stack;
    }
}
