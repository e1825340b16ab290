// Stand-in for Minecraft's DamageSources: the level's plain damage sources.
package net.minecraft.world.damagesource;

public class DamageSources {
    private final DamageSource generic = new DamageSource("generic");
    private final DamageSource onFire = new DamageSource("onFire");

    public DamageSource generic() {
        return generic;
    }

    public DamageSource onFire() {
        return onFire;
    }
}
