// Stand-in for Minecraft's ServerLevel (the game supplies the real class).
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    public DimensionDataStorage m_8895_() { return dataStorage; }

    public StructureTemplateManager m_215082_() { return server.structureManager; }

    public MinecraftServer m_7654_() { return server; }

    public BlockPos m_220360_() { return new BlockPos(0, GROUND_TOP + 1, 0); }

    /** One level tick: the day time moves on and every entity still in the level ticks. */
    public void tick() {
        dayTime++;
        for (Entity entity : entities.toArray(new Entity[0])) {
            if (!entity.isRemoved()) entity.m_8119_();
        }
    }
}
