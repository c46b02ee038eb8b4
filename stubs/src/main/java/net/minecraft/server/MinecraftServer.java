// Stand-in for Minecraft's MinecraftServer (the game supplies the real class): one overworld, no
// network, no disk.
package net.minecraft.server;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;

public class MinecraftServer {
    public final StructureTemplateManager structureManager = new StructureTemplateManager();
    private final ServerLevel overworld = new ServerLevel(this, Level.f_46428_);

    public ServerLevel m_129783_() { return overworld; }

    public void start() {
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(this));
    }

    /** A player joins at the spawn of its level. */
    public void login(ServerPlayer player) {
        // Always places the player at spawn here; Minecraft restores a returning player's saved
        // position.
        BlockPos spawn = player.m_284548_().m_220360_();
        player.m_6034_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5);
        player.m_284548_().m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        // Ticks only the overworld; Minecraft ticks every loaded level.
        overworld.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }
}
