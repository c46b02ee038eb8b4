// Stand-in for Minecraft's SoundEvents (the game supplies the real class); which sound each is
// does not matter here.
package net.minecraft.sounds;

public class SoundEvents {
    public static final SoundEvent f_11671_ = new SoundEvent("f_11671_");
    public static final SoundEvent f_11766_ = new SoundEvent("f_11766_");
    public static final SoundEvent f_11847_ = new SoundEvent("f_11847_");
    public static final SoundEvent f_11912_ = new SoundEvent("f_11912_");
    public static final SoundEvent f_12275_ = new SoundEvent("f_12275_");
    public static final SoundEvent f_12313_ = new SoundEvent("f_12313_");
    public static final SoundEvent f_12442_ = new SoundEvent("f_12442_");
    public static final SoundEvent f_12447_ = new SoundEvent("f_12447_");
    public static final SoundEvent f_12472_ = new SoundEvent("f_12472_");
    public static final SoundEvent f_12571_ = new SoundEvent("f_12571_");
    public static final SoundEvent f_12635_ = new SoundEvent("f_12635_");
}
