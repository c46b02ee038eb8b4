// Stand-in for Forge's RegisterEvent (Forge supplies the real class): the mod bus's registration.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
}
