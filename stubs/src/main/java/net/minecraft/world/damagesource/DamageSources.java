// Stand-in for Minecraft's DamageSources: the level's damage sources, each with its vanilla type and tags.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Each source here carries a fixed set of tags, while Minecraft's reads a type's tags from the
 * loaded registry, so data packs can change them.
 */
public class DamageSources {
    private static final Set<TagKey<DamageType>> BYPASSES_SHIELD = Set.of(DamageTypeTags.BYPASSES_SHIELD);

    private static DamageSource source(ResourceKey<DamageType> type, Set<TagKey<DamageType>> tags, Entity direct, Entity causing) {
        return new DamageSource(type, tags, direct, causing);
    }

    public DamageSource generic() {
        return source(DamageTypes.GENERIC, Set.of(), null, null);
    }

    public DamageSource onFire() {
        return source(DamageTypes.ON_FIRE, Set.of(DamageTypeTags.IS_FIRE, DamageTypeTags.BYPASSES_SHIELD), null, null);
    }

    public DamageSource freeze() {
        return source(DamageTypes.FREEZE, BYPASSES_SHIELD, null, null);
    }

    public DamageSource magic() {
        return source(DamageTypes.MAGIC, BYPASSES_SHIELD, null, null);
    }

    public DamageSource wither() {
        return source(DamageTypes.WITHER, BYPASSES_SHIELD, null, null);
    }

    public DamageSource indirectMagic(Entity direct, Entity causing) {
        return source(DamageTypes.INDIRECT_MAGIC, BYPASSES_SHIELD, direct, causing);
    }

    public DamageSource thrown(Entity projectile, Entity thrower) {
        return source(DamageTypes.THROWN, Set.of(DamageTypeTags.IS_PROJECTILE), projectile, thrower);
    }

    public DamageSource mobAttack(LivingEntity attacker) {
        return source(DamageTypes.MOB_ATTACK, Set.of(), attacker, attacker);
    }

    public DamageSource playerAttack(Player attacker) {
        return source(DamageTypes.PLAYER_ATTACK, Set.of(), attacker, attacker);
    }

    public DamageSource explosion(Entity source) {
        return source(DamageTypes.EXPLOSION, Set.of(DamageTypeTags.IS_EXPLOSION), source, source);
    }

    public DamageSource lightningBolt() {
        return source(DamageTypes.LIGHTNING_BOLT, Set.of(DamageTypeTags.IS_LIGHTNING), null, null);
    }
}
