// Stand-in for Forge's IEventBus (Forge supplies the real interface).
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** The event type is learnt from the listener's type argument. */
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(Class<T> type, Consumer<T> listener);

    /** A class registers its static @SubscribeEvent methods, each by its parameter's event type. */
    void register(Object target);

    void post(Event event);
}
