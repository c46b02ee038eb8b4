// Stand-in for Minecraft's StructurePlaceSettings (the game supplies the real class).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.world.level.block.Rotation;

public class StructurePlaceSettings {
    /** Templates are placed as they are: NONE is the only rotation here. */
    public StructurePlaceSettings m_74379_(Rotation rotation) {
        return this;
    }
}
