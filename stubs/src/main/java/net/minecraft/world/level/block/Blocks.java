// Stand-in for Minecraft's Blocks (the game supplies the real class).
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block AIR = new Block("air");
    public static final Block f_50493_ = new Block("dirt");
    public static final Block f_152481_ = new Block("dirt_path");
    public static final Block f_50454_ = new Block("structure_void");

    /** Not named by the mod: the stations and the container that tests and runs set down. */
    public static final Block COMPOSTER = new ComposterBlock("composter");
    public static final Block SMITHING_TABLE = new SmithingTableBlock("smithing_table");
    public static final Block STONECUTTER = new StonecutterBlock("stonecutter");
    public static final Block FLETCHING_TABLE = new FletchingTableBlock("fletching_table");
    public static final Block SMOKER = new SmokerBlock("smoker");
    public static final Block BARREL = new BarrelBlock("barrel");

    /** The block of that name, such as minecraft:dirt_path, or air when there is none. */
    public static Block byName(String name) {
        return Block.BY_NAME.getOrDefault(name, AIR);
    }
}
