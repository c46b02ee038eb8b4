// Stand-in for Minecraft's StructureTemplateManager (the game supplies the real class): reads
// data/<namespace>/structures/<path>.nbt (gzip NBT: size, palette, blocks) from the classpath.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplateManager {
    private final Map<ResourceLocation, StructureTemplate> templates = new HashMap<>();

    public StructureTemplate m_230359_(ResourceLocation id) {
        return templates.computeIfAbsent(id, StructureTemplateManager::load);
    }

    @SuppressWarnings("unchecked")
    private static StructureTemplate load(ResourceLocation id) {
        String path = "data/" + id.namespace() + "/structures/" + id.path() + ".nbt";
        try (InputStream raw = StructureTemplateManager.class.getClassLoader().getResourceAsStream(path)) {
            if (raw == null) return new StructureTemplate(Vec3i.f_123288_, List.of());
            DataInputStream in = new DataInputStream(new GZIPInputStream(raw));
            int rootType = in.readByte();
            in.readUTF();
            Map<String, Object> root = (Map<String, Object>) readPayload(in, rootType);
            List<Integer> size = (List<Integer>) root.get("size");
            List<BlockState> palette = new ArrayList<>();
            for (Object entry : (List<Object>) root.get("palette")) {
                // Only Name is read, so block properties such as facing are dropped and every
                // block takes its default state, unlike the game.
                palette.add(Blocks.byName((String) ((Map<String, Object>) entry).get("Name")).m_49966_());
            }
            List<StructureTemplate.StructureBlockInfo> blocks = new ArrayList<>();
            for (Object entry : (List<Object>) root.get("blocks")) {
                Map<String, Object> block = (Map<String, Object>) entry;
                List<Integer> pos = (List<Integer>) block.get("pos");
                // Block-entity nbt and the root's entities list are skipped, where the game
                // restores both.
                blocks.add(new StructureTemplate.StructureBlockInfo(new BlockPos(pos.get(0), pos.get(1), pos.get(2)),
                        palette.get((Integer) block.get("state"))));
            }
            return new StructureTemplate(new Vec3i(size.get(0), size.get(1), size.get(2)), blocks);
        } catch (IOException e) {
            // A read error throws here; the game logs it and hands back an empty template instead.
            throw new UncheckedIOException("Cannot read structure " + path, e);
        }
    }

    /** One NBT payload of the given tag type, as plain Java values, lists and maps. */
    private static Object readPayload(DataInputStream in, int type) throws IOException {
        switch (type) {
            case 1: return in.readByte();
            case 2: return in.readShort();
            case 3: return in.readInt();
            case 4: return in.readLong();
            case 5: return in.readFloat();
            case 6: return in.readDouble();
            case 8: return in.readUTF();
            case 9: {
                int elementType = in.readByte();
                int count = in.readInt();
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < count; i++) list.add(readPayload(in, elementType));
                return list;
            }
            case 10: {
                Map<String, Object> map = new HashMap<>();
                for (int t = in.readByte(); t != 0; t = in.readByte()) {
                    String name = in.readUTF();
                    map.put(name, readPayload(in, t));
                }
                return map;
            }
            case 7: case 11: case 12: {
                int count = in.readInt();
                in.readFully(new byte[count * (type == 7 ? 1 : type == 11 ? 4 : 8)]);
                return null;
            }
            default: throw new IOException("Unknown NBT tag type " + type);
        }
    }
}
