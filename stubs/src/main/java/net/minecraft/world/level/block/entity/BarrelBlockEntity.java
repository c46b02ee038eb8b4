// Stand-in for Minecraft's BarrelBlockEntity (the game supplies the real class): 27 slots, handed
// out as Forge's ITEM_HANDLER.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.SimpleContainer;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.InvWrapper;

public class BarrelBlockEntity extends BlockEntity {
    public final SimpleContainer items = new SimpleContainer(27);
    private final IItemHandler handler = new InvWrapper(items);

    public BarrelBlockEntity(BlockPos pos) {
        super(pos);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        // Unlike the game, this handler is never invalidated when the barrel goes.
        return capability == ForgeCapabilities.ITEM_HANDLER ? LazyOptional.of((T) handler) : LazyOptional.empty();
    }
}
