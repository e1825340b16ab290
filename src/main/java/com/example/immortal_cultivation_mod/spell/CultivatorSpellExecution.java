/*
 * Static entry points that cast cultivator spells for any LivingEntity caster, player or NPC.
 * Projectile spells build an entity, clamp the charge into 1–2 with areaScale, and aim it with
 * launch, which leads a moving target through predictedPosition or shoots along the caster's
 * facing when there is no target. An optional hook then runs on the entity before it is spawned,
 * and each method returns whether the spawn or effect took place. Self-buffs add or remove mob
 * effects: applyLingbeng stacks a charge that releaseLingbeng later spends in an explosion. Some
 * spells hand off entirely to other spell classes.
 */
package com.example.immortal_cultivation_mod.spell;

import com.example.immortal_cultivation_mod.effect.ModEffects;
import com.example.immortal_cultivation_mod.effect.PhotonEffects;
import com.example.immortal_cultivation_mod.entity.CultivationNpc;
import com.example.immortal_cultivation_mod.entity.DingshenProjectileEntity;
import com.example.immortal_cultivation_mod.entity.FireballProjectileEntity;
import com.example.immortal_cultivation_mod.entity.IgniteFlareProjectileEntity;
import com.example.immortal_cultivation_mod.entity.LightningProjectileEntity;
import com.example.immortal_cultivation_mod.entity.LingzhiBulletProjectileEntity;
import com.example.immortal_cultivation_mod.entity.NpcProfile;
import com.example.immortal_cultivation_mod.entity.SlidingWaterProjectileEntity;
import com.example.immortal_cultivation_mod.entity.SmokeProjectileEntity;
import com.example.immortal_cultivation_mod.entity.SpellImpactParticles;
import com.example.immortal_cultivation_mod.entity.WindBladeProjectileEntity;
import com.example.immortal_cultivation_mod.entity.XinliaoFireballEntity;
import com.example.immortal_cultivation_mod.entity.ZhenshanPalmEntity;
import com.example.immortal_cultivation_mod.sound.ModSounds;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class CultivatorSpellExecution {
    /**
     * A shared no-op that every short overload passes, so each spell runs through its single
     * hook-taking variant.
     */
    private static final Consumer<Entity> NO_PROJECTILE_HOOK = ignored -> {
    };

    private CultivatorSpellExecution() {
    }

    public static boolean fireball(LivingEntity caster, LivingEntity target, float chargeScale) {
        return fireball(caster, target, chargeScale, NO_PROJECTILE_HOOK);
    }

    public static boolean fireball(LivingEntity caster, LivingEntity target, float chargeScale, Consumer<Entity> projectileHook) {
        FireballProjectileEntity projectile = new FireballProjectileEntity(caster.level(), caster);
        projectile.setChargeScale(areaScale(chargeScale));
        // The trail effect and cast sound follow only a successful spawn, so a rejected fireball
        // produces neither.
        if (!launch(caster, target, projectile, 1.5F, 1.0F, projectileHook)) {
            return false;
        }
        PhotonEffects.fireballProjectile(projectile);
        // The null player argument sends the sound to all nearby players, including the caster. It
        // uses the PLAYERS category for server players and HOSTILE for every other caster.
        caster.level().playSound(null, caster.getX(), caster.getY(), caster.getZ(), ModSounds.FIREBALL_CAST.get(),
                caster instanceof ServerPlayer ? SoundSource.PLAYERS : SoundSource.HOSTILE, 1.0F, 1.0F);
        return true;
    }

    public static boolean igniteFlare(LivingEntity caster, LivingEntity target, float chargeScale) {
        return igniteFlare(caster, target, chargeScale, NO_PROJECTILE_HOOK);
    }

    public static boolean igniteFlare(LivingEntity caster, LivingEntity target, float chargeScale, Consumer<Entity> projectileHook) {
        IgniteFlareProjectileEntity projectile = new IgniteFlareProjectileEntity(caster.level(), caster);
        // The clamped scale is stored as the "ChargeScale" float in the entity's persistent data
        // instead of through a setter, the same way as the other tagged projectiles below.
        projectile.getPersistentData().putFloat("ChargeScale", areaScale(chargeScale));
        return launch(caster, target, projectile, 1.8F, 0.0F, projectileHook);
    }

    public static boolean lingzhiBullet(LivingEntity caster, LivingEntity target, float chargeScale) {
        return lingzhiBullet(caster, target, chargeScale, NO_PROJECTILE_HOOK);
    }

    public static boolean lingzhiBullet(LivingEntity caster, LivingEntity target, float chargeScale, Consumer<Entity> projectileHook) {
        LingzhiBulletProjectileEntity projectile = new LingzhiBulletProjectileEntity(caster.level(), caster);
        projectile.getPersistentData().putFloat("ChargeScale", areaScale(chargeScale));
        return launch(caster, target, projectile, 2.1F, 0.0F, projectileHook);
    }

    public static boolean windBlade(LivingEntity caster, LivingEntity target, float chargeScale) {
        return windBlade(caster, target, chargeScale, NO_PROJECTILE_HOOK);
    }

    public static boolean windBlade(LivingEntity caster, LivingEntity target, float chargeScale, Consumer<Entity> projectileHook) {
        WindBladeProjectileEntity projectile = new WindBladeProjectileEntity(caster.level(), caster);
        projectile.getPersistentData().putFloat("ChargeScale", areaScale(chargeScale));
        return launch(caster, target, projectile, 1.9F, 0.0F, projectileHook);
    }

    public static boolean slidingWater(LivingEntity caster, LivingEntity target, float chargeScale) {
        return slidingWater(caster, target, chargeScale, NO_PROJECTILE_HOOK);
    }

    public static boolean slidingWater(LivingEntity caster, LivingEntity target, float chargeScale, Consumer<Entity> projectileHook) {
        SlidingWaterProjectileEntity projectile = new SlidingWaterProjectileEntity(caster.level(), caster);
        projectile.getPersistentData().putFloat("ChargeScale", areaScale(chargeScale));
        return launch(caster, target, projectile, 1.6F, 0.0F, projectileHook);
    }

    public static boolean smokeArt(LivingEntity caster, LivingEntity target, float chargeScale) {
        return smokeArt(caster, target, chargeScale, NO_PROJECTILE_HOOK);
    }

    public static boolean smokeArt(LivingEntity caster, LivingEntity target, float chargeScale, Consumer<Entity> projectileHook) {
        SmokeProjectileEntity projectile = new SmokeProjectileEntity(caster.level(), caster);
        projectile.getPersistentData().putFloat("ChargeScale", areaScale(chargeScale));
        return launch(caster, target, projectile, 1.4F, 0.2F, projectileHook);
    }

    public static boolean dingshen(LivingEntity caster, LivingEntity target, float chargeScale) {
        return dingshen(caster, target, chargeScale, NO_PROJECTILE_HOOK);
    }

    public static boolean dingshen(LivingEntity caster, LivingEntity target, float chargeScale, Consumer<Entity> projectileHook) {
        DingshenProjectileEntity projectile = new DingshenProjectileEntity(caster.level(), caster);
        projectile.getPersistentData().putFloat("ChargeScale", areaScale(chargeScale));
        return launch(caster, target, projectile, 1.9F, 0.0F, projectileHook);
    }

    public static boolean lightning(LivingEntity caster, LivingEntity target, boolean greater, float chargeScale) {
        return lightning(caster, target, greater, chargeScale, NO_PROJECTILE_HOOK);
    }

    public static boolean lightning(LivingEntity caster, LivingEntity target, boolean greater, float chargeScale, Consumer<Entity> projectileHook) {
        LightningProjectileEntity projectile = new LightningProjectileEntity(caster.level(), caster, greater);
        projectile.setChargeScale(areaScale(chargeScale));
        // Greater lightning flies faster (3.2 against 2.4) and spreads half as much (0.2 against
        // 0.4 inaccuracy).
        boolean launched = launch(caster, target, projectile, greater ? 3.2F : 2.4F, greater ? 0.2F : 0.4F, projectileHook);
        // Cast particles appear 0.9 blocks in front of the caster's eyes along the look direction.
        // They show only on the server and only after a successful launch.
        if (launched && caster.level() instanceof ServerLevel serverLevel) {
            SpellImpactParticles.lightning(serverLevel, caster.getEyePosition().add(caster.getLookAngle().scale(0.9)));
        }
        return launched;
    }

    public static boolean zhenshanPalm(LivingEntity caster, float chargeScale) {
        return zhenshanPalm(caster, chargeScale, NO_PROJECTILE_HOOK);
    }

    public static boolean zhenshanPalm(LivingEntity caster, float chargeScale, Consumer<Entity> projectileHook) {
        ZhenshanPalmEntity palm = new ZhenshanPalmEntity(caster.level(), caster, areaScale(chargeScale));
        // The palm gets no aim or velocity here; the hook runs on it just before it is added to
        // the level.
        projectileHook.accept(palm);
        return caster.level().addFreshEntity(palm);
    }

    public static boolean jinhuoXinliao(LivingEntity caster, LivingEntity target, float chargeScale) {
        return jinhuoXinliao(caster, target, chargeScale, NO_PROJECTILE_HOOK);
    }

    public static boolean jinhuoXinliao(LivingEntity caster, LivingEntity target, float chargeScale, Consumer<Entity> projectileHook) {
        XinliaoFireballEntity projectile = new XinliaoFireballEntity(caster.level(), caster, target);
        projectile.setVisualScale(areaScale(chargeScale));
        // The origin sits 0.25 above the eyes. Because launch aims from projectile.position(), the
        // aim vector also starts from this raised point.
        Vec3 origin = caster.getEyePosition().add(0.0, 0.25, 0.0);
        projectile.setPos(origin.x, origin.y, origin.z);
        // With no target, the fireball is spawned motionless at the origin instead of being shot
        // along the look direction like the other projectiles.
        if (target == null) {
            projectile.setDeltaMovement(Vec3.ZERO);
            projectileHook.accept(projectile);
            return caster.level().addFreshEntity(projectile);
        }
        return launch(caster, target, projectile, 1.35F, 0.0F, projectileHook);
    }

    public static boolean liuguangJianying(LivingEntity caster, float chargeScale) {
        return LiuguangJianying.cast(caster, chargeScale);
    }

    public static boolean suiguiXingyun(LivingEntity caster, LivingEntity target, float chargeScale) {
        // With no target, the spell aims at the point 48 blocks along the caster's look from its
        // eyes; otherwise it aims at the target's led eye position.
        Vec3 aim = target == null
                ? caster.getEyePosition().add(caster.getLookAngle().scale(48.0))
                : predictedPosition(caster, target, 0.35);
        return SuiguiXingyun.castAt(caster, aim, areaScale(chargeScale));
    }

    public static boolean lightBeamVolley(LivingEntity caster, LivingEntity target) {
        // The direction is either the caster's look vector or the unnormalized vector from the
        // caster's eyes to the led target, so in that case its length equals that distance.
        Vec3 direction = target == null
                ? caster.getLookAngle()
                : predictedPosition(caster, target, 0.35).subtract(caster.getEyePosition());
        return LightBeamAttack.prepareAndFireVolley(caster, direction);
    }

    public static boolean applyRegeneration(LivingEntity caster) {
        // At full health the cast is reported as not performed; otherwise a single 20-tick
        // amplifier-0 HEAL effect is added.
        if (caster.getHealth() >= caster.getMaxHealth()) {
            return false;
        }
        caster.addEffect(new MobEffectInstance(MobEffects.HEAL, 20, 0));
        return true;
    }

    public static boolean applyQiGathering(LivingEntity caster) {
        // Returns false while the effect is already active, so a repeated cast never re-adds or
        // resets it.
        if (caster.hasEffect(ModEffects.QI_GATHERING)) {
            return false;
        }
        // A duration of -1 makes the effect infinite; it is non-ambient, hides its particles and
        // shows its icon.
        caster.addEffect(new MobEffectInstance(ModEffects.QI_GATHERING, -1, 0, false, false, true));
        // Enchant particles at 55% of body height are sent only for non-player casters, and only
        // on the server.
        if (caster.level() instanceof ServerLevel serverLevel && !(caster instanceof ServerPlayer)) {
            serverLevel.sendParticles(ParticleTypes.ENCHANT, caster.getX(), caster.getY() + caster.getBbHeight() * 0.55, caster.getZ(), 24, 0.45, 0.5, 0.45, 0.035);
        }
        return true;
    }

    public static boolean applyCleanse(LivingEntity caster) {
        // Harmful effects are collected into a list first and removed afterwards, because removing
        // them inside the stream would change the active-effect collection while it is being
        // iterated.
        List<Holder<MobEffect>> harmful = caster.getActiveEffects().stream()
                .filter(effect -> effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL)
                .map(MobEffectInstance::getEffect)
                .toList();
        if (harmful.isEmpty()) {
            return false;
        }
        harmful.forEach(caster::removeEffect);
        return true;
    }

    public static boolean applyLingbeng(LivingEntity caster, int durationTicks) {
        MobEffectInstance current = caster.getEffect(ModEffects.LINGBENG);
        // Each recast raises the amplifier by one, up to 9, and adds the requested duration (at
        // least 20 ticks) to what is left. For example, a 60-tick recast on amplifier 0 with 100
        // ticks remaining gives amplifier 1 for 160 ticks.
        int amplifier = current == null ? 0 : Math.min(9, current.getAmplifier() + 1);
        int duration = Math.max(20, durationTicks) + (current == null ? 0 : current.getDuration());
        caster.addEffect(new MobEffectInstance(ModEffects.LINGBENG, duration, amplifier, false, false, true));
        return true;
    }

    public static boolean releaseLingbeng(LivingEntity caster, Vec3 impact) {
        MobEffectInstance lingbeng = caster.getEffect(ModEffects.LINGBENG);
        // Fails without an active Lingbeng effect or on the client, and then leaves the effect
        // untouched.
        if (lingbeng == null || !(caster.level() instanceof ServerLevel serverLevel)) {
            return false;
        }
        // The radius grows one block per stack, from 2 at amplifier 0 up to 11 at amplifier 9.
        float radius = 2.0F + Math.min(9, lingbeng.getAmplifier());
        // The effect is removed before the explosion, so this release uses up the whole stored
        // charge.
        caster.removeEffect(ModEffects.LINGBENG);
        if (caster instanceof ServerPlayer player) {
            PhotonEffects.lingbengStop(player);
        }
        PhotonEffects.lingbengExplosion(serverLevel, impact.x, impact.y, impact.z);
        // NPC casters explode through a calculator that damages and pushes only their combat
        // enemies; every other caster gets a plain level explosion with the same radius.
        if (caster instanceof CultivationNpc) {
            serverLevel.explode(caster, null, npcEnemyOnlyExplosion(caster), impact, radius, false, Level.ExplosionInteraction.BLOCK);
        } else {
            caster.level().explode(caster, impact.x, impact.y, impact.z, radius, Level.ExplosionInteraction.BLOCK);
        }
        return true;
    }

    private static ExplosionDamageCalculator npcEnemyOnlyExplosion(LivingEntity owner) {
        return new ExplosionDamageCalculator() {
            // An entity counts only if it is living and NpcProfile.isCombatEnemy reports it as an
            // enemy of the owner.
            private boolean canAffect(Entity entity) {
                return entity instanceof LivingEntity target && NpcProfile.isCombatEnemy(owner, target);
            }

            @Override
            public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
                return canAffect(entity);
            }

            @Override
            public float getKnockbackMultiplier(Entity entity) {
                // Non-enemies get zero knockback on top of no damage, so allies and bystanders are
                // not pushed by the blast.
                return canAffect(entity) ? super.getKnockbackMultiplier(entity) : 0.0F;
            }
        };
    }

    /**
     * Returns the result of addFreshEntity, so false means the level refused the entity after
     * aiming.
     */
    private static boolean launch(LivingEntity caster, LivingEntity target, Projectile projectile, float speed, float inaccuracy, Consumer<Entity> projectileHook) {
        if (target == null) {
            // With no target, the projectile follows the caster's current pitch and yaw with no
            // extra pitch offset.
            projectile.shootFromRotation(caster, caster.getXRot(), caster.getYRot(), 0.0F, speed, inaccuracy);
        } else {
            // The aim is measured from the projectile's own position, not the caster's eyes,
            // toward the target's led eye point.
            Vec3 aim = predictedPosition(caster, target, 0.35).subtract(projectile.position());
            projectile.shoot(aim.x, aim.y, aim.z, speed, inaccuracy);
        }
        // The hook runs after aiming and before spawning, so callers can adjust or record the
        // entity while it is not yet in the level.
        projectileHook.accept(projectile);
        return caster.level().addFreshEntity(projectile);
    }

    // Leads the target along its velocity, more so the farther away it is.
    private static Vec3 predictedPosition(LivingEntity caster, LivingEntity target, double lead) {
        // Example: at 20 blocks the lead is 0.35 + 0.24 = 0.59 of the target's per-tick velocity;
        // from about 75 blocks onward it stays at the 1.25 cap.
        double distance = Math.sqrt(caster.distanceToSqr(target));
        double scaledLead = Math.min(1.25, lead + distance * 0.012);
        return target.getEyePosition().add(target.getDeltaMovement().scale(scaledLead));
    }

    /**
     * Clamps the charge into [1, 2]: 0.4 becomes 1, 1.5 stays 1.5, and 3 becomes 2.
     */
    private static float areaScale(float chargeScale) {
        return Math.max(1.0F, Math.min(2.0F, chargeScale));
    }
}
