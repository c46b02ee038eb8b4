// Stand-in for Forge's InvWrapper (Forge supplies the real class): a container seen as an
// IItemHandler.
package net.minecraftforge.items.wrapper;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

public class InvWrapper implements IItemHandler {
    private final SimpleContainer container;

    public InvWrapper(SimpleContainer container) {
        this.container = container;
    }

    @Override
    public int getSlots() { return container.m_6643_(); }

    @Override
    public ItemStack getStackInSlot(int slot) { return container.m_8020_(slot); }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.m_41619_()) return ItemStack.f_41583_;
        ItemStack existing = container.m_8020_(slot);
        // Only sameItem and the stack's own limit decide the merge; Forge's InvWrapper also asks
        // the container whether the slot accepts the item and caps by its stack limit.
        if (!existing.m_41619_() && !existing.sameItem(stack)) return stack;
        int move = Math.min(stack.m_41613_(), stack.getMaxStackSize() - existing.m_41613_());
        if (move <= 0) return stack;
        if (!simulate) {
            ItemStack merged = stack.m_41777_();
            merged.setCount(existing.m_41613_() + move);
            container.m_6836_(slot, merged);
        }
        ItemStack rest = stack.m_41777_();
        rest.m_41774_(move);
        return rest.m_41619_() ? ItemStack.f_41583_ : rest;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack existing = container.m_8020_(slot);
        int take = Math.min(amount, existing.m_41613_());
        if (take <= 0) return ItemStack.f_41583_;
        ItemStack taken = existing.m_41777_();
        taken.setCount(take);
        if (!simulate) {
            existing.m_41774_(take);
            if (existing.m_41619_()) container.m_6836_(slot, ItemStack.f_41583_);
        }
        return taken;
    }
}
