// Stand-in for Minecraft's SwordItem (the game supplies the real class).
package net.minecraft.world.item;

public class SwordItem extends Item {
    private final float damage;

    public SwordItem(String id, int maxDamage, float damage) {
        super(id, 1, maxDamage, null);
        this.damage = damage;
    }

    public float m_43299_() { return damage; }
}
