// Stand-in for Minecraft's ServerPlayer (the game supplies the real class).
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final ServerLevel serverLevel;

    public ServerPlayer(ServerLevel level) {
        super(level);
        this.serverLevel = level;
    }

    public ServerLevel m_284548_() { return serverLevel; }
}
