// Stand-in for Minecraft's AttributeInstance (the game supplies the real class); no modifiers
// here, so the value is the base value.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
    private double baseValue;

    public AttributeInstance(double baseValue) {
        this.baseValue = baseValue;
    }

    public void m_22100_(double value) { baseValue = value; }

    public double m_22115_() { return baseValue; }
}
