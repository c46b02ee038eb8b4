// Stand-in for Forge's Event (Forge supplies the real class).
package net.minecraftforge.eventbus.api;

public class Event {
}
