// Stand-in for Minecraft's Items (the game supplies the real class): the items the mod names,
// with the game's values for what it reads (nutrition, defense, damage, durability).
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.food.FoodProperties;

public class Items {
    /**
     * AIR is package-private here, while the game's Items.AIR is public, so code outside this
     * package cannot reach it.
     */
    static final Item AIR = new Item("air");

    public static final Item f_41837_ = new Item("oak_log");
    public static final Item f_42594_ = new Item("cobblestone");
    public static final Item f_42616_ = new Item("emerald");
    public static final Item f_42799_ = new Item("oak_sapling");
    public static final Item f_42406_ = food("bread", 5);

    public static final Item f_42422_ = new PickaxeItem("wooden_pickaxe", 59);
    public static final Item f_42427_ = new PickaxeItem("stone_pickaxe", 131);
    public static final Item f_42432_ = new PickaxeItem("golden_pickaxe", 32);
    public static final Item f_42385_ = new PickaxeItem("iron_pickaxe", 250);
    public static final Item f_42390_ = new PickaxeItem("diamond_pickaxe", 1561);
    public static final Item f_42395_ = new PickaxeItem("netherite_pickaxe", 2031);
    public static final Item f_42423_ = new AxeItem("wooden_axe", 59);
    public static final Item f_42428_ = new AxeItem("stone_axe", 131);
    public static final Item f_42433_ = new AxeItem("golden_axe", 32);
    public static final Item f_42386_ = new AxeItem("iron_axe", 250);
    public static final Item f_42391_ = new AxeItem("diamond_axe", 1561);
    public static final Item f_42396_ = new AxeItem("netherite_axe", 2031);
    public static final Item f_42425_ = new SwordItem("stone_sword", 131, 4);
    public static final Item f_42383_ = new SwordItem("iron_sword", 250, 5);
    public static final Item f_42388_ = new SwordItem("diamond_sword", 1561, 6);
    public static final Item f_42393_ = new SwordItem("netherite_sword", 2031, 7);

    public static final Item f_42407_ = armor("leather_helmet", EquipmentSlot.HEAD, 1);
    public static final Item f_42408_ = armor("leather_chestplate", EquipmentSlot.CHEST, 3);
    public static final Item f_42462_ = armor("leather_leggings", EquipmentSlot.LEGS, 2);
    public static final Item f_42463_ = armor("leather_boots", EquipmentSlot.FEET, 1);
    public static final Item f_42468_ = armor("iron_helmet", EquipmentSlot.HEAD, 2);
    public static final Item f_42469_ = armor("iron_chestplate", EquipmentSlot.CHEST, 6);
    public static final Item f_42470_ = armor("iron_leggings", EquipmentSlot.LEGS, 5);
    public static final Item f_42471_ = armor("iron_boots", EquipmentSlot.FEET, 2);
    public static final Item f_42472_ = armor("diamond_helmet", EquipmentSlot.HEAD, 3);
    public static final Item f_42473_ = armor("diamond_chestplate", EquipmentSlot.CHEST, 8);
    public static final Item f_42474_ = armor("diamond_leggings", EquipmentSlot.LEGS, 6);
    public static final Item f_42475_ = armor("diamond_boots", EquipmentSlot.FEET, 3);
    public static final Item f_42480_ = armor("netherite_helmet", EquipmentSlot.HEAD, 3);
    public static final Item f_42481_ = armor("netherite_chestplate", EquipmentSlot.CHEST, 8);
    public static final Item f_42482_ = armor("netherite_leggings", EquipmentSlot.LEGS, 6);
    public static final Item f_42483_ = armor("netherite_boots", EquipmentSlot.FEET, 3);

    public static final Item f_42579_ = food("beef", 3);
    public static final Item f_42580_ = food("cooked_beef", 8);
    public static final Item f_42485_ = food("porkchop", 3);
    public static final Item f_42486_ = food("cooked_porkchop", 8);
    public static final Item f_42581_ = food("chicken", 2);
    public static final Item f_42582_ = food("cooked_chicken", 6);
    public static final Item f_42658_ = food("mutton", 2);
    public static final Item f_42659_ = food("cooked_mutton", 6);
    public static final Item f_42697_ = food("rabbit", 3);
    public static final Item f_42698_ = food("cooked_rabbit", 5);
    public static final Item f_42526_ = food("cod", 2);
    public static final Item f_42530_ = food("cooked_cod", 5);
    public static final Item f_42527_ = food("salmon", 2);
    public static final Item f_42531_ = food("cooked_salmon", 6);
    public static final Item f_42620_ = food("potato", 1);
    public static final Item f_42674_ = food("baked_potato", 5);
    public static final Item f_41910_ = new Item("kelp");
    public static final Item f_42576_ = food("dried_kelp", 1);

    /** Not named by the mod: the tests hand these to the villagers. */
    public static final Item ARROW = new ArrowItem("arrow");
    public static final Item CROSSBOW = new CrossbowItem("crossbow", 465);

    private static Item food(String id, int nutrition) {
        return new Item(id, 64, 0, new FoodProperties(nutrition));
    }

    private static Item armor(String id, EquipmentSlot slot, int defense) {
        return new ArmorItem(id, slot, defense);
    }
}
