// Stand-in for Minecraft's DamageSources: the level's damage sources.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class DamageSources {
    private final DamageSource generic = new DamageSource("generic");
    private final DamageSource onFire = new DamageSource("onFire", null, null, Set.of(DamageTypeTags.IS_FIRE));
    private final DamageSource freeze = new DamageSource("freeze");
    private final DamageSource magic = new DamageSource("magic");
    private final DamageSource wither = new DamageSource("wither");

    public DamageSource generic() {
        return generic;
    }

    public DamageSource onFire() {
        return onFire;
    }

    public DamageSource freeze() {
        return freeze;
    }

    public DamageSource magic() {
        return magic;
    }

    public DamageSource wither() {
        return wither;
    }

    public DamageSource indirectMagic(Entity direct, Entity causing) {
        return new DamageSource("indirectMagic", direct, causing);
    }

    public DamageSource thrown(Entity projectile, Entity thrower) {
        return new DamageSource("thrown", projectile, thrower);
    }

    public DamageSource mobAttack(LivingEntity attacker) {
        return new DamageSource("mob", attacker, attacker);
    }

    public DamageSource explosion(Entity source) {
        return new DamageSource("explosion", source, source);
    }
}
