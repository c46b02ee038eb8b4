// Stand-in for Forge's FMLJavaModLoadingContext (Forge supplies the real class): while a mod is
// constructed, it hands out that mod's event bus.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;
    private final IEventBus modEventBus;

    private FMLJavaModLoadingContext(IEventBus modEventBus) {
        this.modEventBus = modEventBus;
    }

    public static FMLJavaModLoadingContext get() { return current; }

    public static void setCurrent(IEventBus modEventBus) {
        current = modEventBus == null ? null : new FMLJavaModLoadingContext(modEventBus);
    }

    public IEventBus getModEventBus() { return modEventBus; }
}
