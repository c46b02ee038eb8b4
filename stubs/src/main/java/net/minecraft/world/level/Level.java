// Stand-in for Minecraft's Level (the game supplies the real class): blocks by position over a
// flat dirt ground, block entities, and a list of entities; no chunks, light or physics.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class Level {
    public static final ResourceKey<Level> f_46428_ = new ResourceKey<>(new ResourceLocation("minecraft", "overworld"));
    /** The ground is dirt up to this height, with air above. */
    public static final int GROUND_TOP = 63;
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 319;

    public final boolean f_46443_ = false;
    public final RandomSource f_46441_ = new RandomSource(0L);
    private final ResourceKey<Level> dimension;
    protected long dayTime;
    /** Blocks in 16x16x16 sections; the last one used is kept at hand for the villagers' scans. */
    private final Map<Long, BlockState[]> sections = new HashMap<>();
    private long lastKey = Long.MIN_VALUE;
    private BlockState[] lastSection;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();

    public Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> m_46472_() { return dimension; }

    public boolean m_5776_() { return f_46443_; }

    public long m_46468_() { return dayTime; }

    /**
     * Day is the first half of every 24000-tick cycle by time alone, so 30000 gives 6000 and
     * counts as day; the game judges by sky darkness instead, so rain or a fixed-time dimension
     * change the answer there.
     */
    public boolean m_46461_() { return dayTime % 24000L < 12000L; }

    public void setDayTime(long dayTime) { this.dayTime = dayTime; }

    private static BlockState ground(int y) {
        return (y <= GROUND_TOP ? Blocks.f_50493_ : Blocks.AIR).m_49966_();
    }

    private BlockState[] section(BlockPos pos, boolean create) {
        long key = ((long) (pos.m_123341_() >> 4) & 0x3FFFFFL) << 42
                | ((long) (pos.m_123343_() >> 4) & 0x3FFFFFL) << 20 | (pos.m_123342_() >> 4) & 0xFFFFFL;
        if (key == lastKey && (lastSection != null || !create)) return lastSection;
        BlockState[] section = sections.get(key);
        if (section == null && create) {
            section = new BlockState[4096];
            for (int i = 0; i < 4096; i++) section[i] = ground((pos.m_123342_() & ~15) + (i >> 8));
            sections.put(key, section);
        }
        lastKey = key;
        lastSection = section;
        return section;
    }

    private static int index(BlockPos pos) {
        return (pos.m_123342_() & 15) << 8 | (pos.m_123343_() & 15) << 4 | pos.m_123341_() & 15;
    }

    public BlockState m_8055_(BlockPos pos) {
        BlockState[] section = section(pos, false);
        return section == null ? ground(pos.m_123342_()) : section[index(pos)];
    }

    /**
     * Flags are ignored and no neighbours are updated; true comes back even when the state is
     * unchanged, where the game returns false.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        section(pos, true)[index(pos)] = state;
        BlockPos at = pos.m_7949_();
        BlockEntity blockEntity = state.m_60734_().newBlockEntity(at);
        if (blockEntity != null) blockEntities.put(at, blockEntity);
        else blockEntities.remove(at);
        return true;
    }

    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.isEmpty() ? null : blockEntities.get(pos);
    }

    public boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }

    /** The y of the first free block above the highest block of the column. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored and any non-air block counts, leaves included, unlike
        // MOTION_BLOCKING_NO_LEAVES in the game.
        for (int y = MAX_Y; y >= MIN_Y; y--) {
            if (!m_8055_(new BlockPos(x, y, z)).m_60795_()) return y + 1;
        }
        return MIN_Y;
    }

    public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(); }

    /** There is no one to hear sounds here. */
    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public boolean m_7967_(Entity entity) {
        // The result of the post is not checked, so the entity joins even if a listener cancels
        // the event, which in the game keeps it out.
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
        entities.add(entity);
        return true;
    }

    /** What discarding an entity does: it leaves the level. */
    public void removeEntity(Entity entity) { entities.remove(entity); }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && entity.m_20191_().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public LevelEntityGetter<Entity> m_142646_() {
        return () -> List.copyOf(entities);
    }
}
