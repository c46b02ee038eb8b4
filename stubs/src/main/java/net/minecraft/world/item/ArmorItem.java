// Stand-in for Minecraft's ArmorItem (the game supplies the real class).
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public class ArmorItem extends Item {
    private final EquipmentSlot slot;
    private final int defense;

    public ArmorItem(String id, EquipmentSlot slot, int defense) {
        super(id, 1, 0, null);
        this.slot = slot;
        this.defense = defense;
    }

    public EquipmentSlot m_40402_() { return slot; }

    public int m_40404_() { return defense; }
}
