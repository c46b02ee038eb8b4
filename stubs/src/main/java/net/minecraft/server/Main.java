// Stand-in for Minecraft's start (the game supplies the real one): loads the mod as a single-player
// client does, starts the server, logs one player in at spawn and runs the given number of
// in-game days (2 by default), then counts the entities by type and prints the saved records.
package net.minecraft.server;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

public class Main {
    public static void main(String[] args) {
        int days = args.length > 0 ? Integer.parseInt(args[0]) : 2;
        ModLoader.load(Dist.CLIENT);
        MinecraftServer server = new MinecraftServer();
        server.start();
        ServerLevel level = server.m_129783_();
        server.login(new ServerPlayer(level));
        for (long tick = 0; tick < days * 24000L; tick++) {
            server.tick();
        }

        Map<String, Integer> counts = new TreeMap<>();
        for (Entity entity : level.m_142646_().m_142273_()) {
            counts.merge(entity.m_6095_().toString(), 1, Integer::sum);
        }
        System.out.println("[Server] after " + days + " days, entities by type: " + counts);
        level.m_8895_().all().forEach((name, data) ->
                System.out.println("[Server] saved " + name + ": " + data.m_7176_(new CompoundTag())));
    }
}
