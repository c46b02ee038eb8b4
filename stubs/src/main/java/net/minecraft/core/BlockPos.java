// Stand-in for Minecraft's BlockPos (the game supplies the real class).
package net.minecraft.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos m_7949_() { return this; }

    /**
     * Always a new position here, even for a zero offset, where Minecraft returns this.
     */
    public BlockPos m_7918_(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }

    public BlockPos m_121996_(Vec3i v) { return m_7918_(-v.x, -v.y, -v.z); }

    public BlockPos m_7495_() { return m_7918_(0, -1, 0); }

    public BlockPos m_7494_() { return m_7918_(0, 1, 0); }

    public MutableBlockPos m_122032_() { return new MutableBlockPos(x, y, z); }

    /** Every position of the inclusive box, x fastest, through one reused mutable position. */
    public static Iterable<BlockPos> m_121976_(int x1, int y1, int z1, int x2, int y2, int z2) {
        int minX = Math.min(x1, x2), minY = Math.min(y1, y2), minZ = Math.min(z1, z2);
        int maxX = Math.max(x1, x2), maxY = Math.max(y1, y2), maxZ = Math.max(z1, z2);
        return () -> new Iterator<>() {
            private final MutableBlockPos cursor = new MutableBlockPos(minX - 1, minY, minZ);
            private boolean started;

            @Override
            public boolean hasNext() {
                return !started || cursor.x < maxX || cursor.y < maxY || cursor.z < maxZ;
            }

            @Override
            public BlockPos next() {
                if (!hasNext()) throw new NoSuchElementException();
                started = true;
                if (++cursor.x > maxX) {
                    cursor.x = minX;
                    if (++cursor.y > maxY) {
                        cursor.y = minY;
                        cursor.z++;
                    }
                }
                return cursor;
            }
        };
    }

    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        return m_121976_(a.x, a.y, a.z, b.x, b.y, b.z);
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        @Override
        public BlockPos m_7949_() { return new BlockPos(x, y, z); }

        public MutableBlockPos m_122173_(Direction direction) {
            x += direction.stepX;
            y += direction.stepY;
            z += direction.stepZ;
            return this;
        }
    }
}
