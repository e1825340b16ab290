// Stand-in for Minecraft's MobEffects: the vanilla effects the mod applies.
package net.minecraft.world.effect;

import java.util.function.BiConsumer;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class MobEffects {
    /**
     * These plain effects carry no attribute modifiers here, so speed, slowness, strength and
     * weakness change nothing by themselves, while Minecraft's versions modify attributes.
     */
    public static final Holder<MobEffect> MOVEMENT_SPEED = register("speed", new MobEffect(MobEffectCategory.BENEFICIAL, 0x33ebff));
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = register("slowness", new MobEffect(MobEffectCategory.HARMFUL, 0x8bafe0));
    public static final Holder<MobEffect> BLINDNESS = register("blindness", new MobEffect(MobEffectCategory.HARMFUL, 0x1f1f23));
    public static final Holder<MobEffect> DAMAGE_BOOST = register("strength", new MobEffect(MobEffectCategory.BENEFICIAL, 0xffc700));
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = register("resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 0x9146f0));
    public static final Holder<MobEffect> WEAKNESS = register("weakness", new MobEffect(MobEffectCategory.HARMFUL, 0x484d48));
    public static final Holder<MobEffect> GLOWING = register("glowing", new MobEffect(MobEffectCategory.NEUTRAL, 0x94a061));
    /** Heals 1 every 50 ticks, twice as often per level. */
    public static final Holder<MobEffect> REGENERATION = register("regeneration", periodic(MobEffectCategory.BENEFICIAL, 0xcd5cab, 50,
            (entity, amplifier) -> entity.heal(1.0F)));
    /** Hurts 1 every 25 ticks, twice as often per level, but never kills. */
    public static final Holder<MobEffect> POISON = register("poison", periodic(MobEffectCategory.HARMFUL, 0x87a363, 25, (entity, amplifier) -> {
        if (entity.getHealth() > 1.0F) {
            entity.hurt(entity.damageSources().magic(), 1.0F);
        }
    }));
    /** Hurts 1 every 40 ticks, twice as often per level. */
    public static final Holder<MobEffect> WITHER = register("wither", periodic(MobEffectCategory.HARMFUL, 0x736156, 40,
            (entity, amplifier) -> entity.hurt(entity.damageSources().wither(), 1.0F)));
    /** Instant health: heals 4 per level on each tick it runs. */
    public static final Holder<MobEffect> HEAL = register("instant_health", new MobEffect(MobEffectCategory.BENEFICIAL, 0xf82423) {
        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            // Always heals here, while in Minecraft instant health hurts undead entities instead.
            entity.heal((float) Math.max(4 << amplifier, 0));
            return true;
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            return duration >= 1;
        }
    });

    private MobEffects() {
    }

    private static MobEffect periodic(MobEffectCategory category, int color, int interval, BiConsumer<LivingEntity, Integer> action) {
        return new MobEffect(category, color) {
            @Override
            public boolean applyEffectTick(LivingEntity entity, int amplifier) {
                action.accept(entity, amplifier);
                return true;
            }

            @Override
            public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
                int ticks = interval >> amplifier;
                return ticks <= 0 || duration % ticks == 0;
            }
        };
    }

    private static Holder<MobEffect> register(String name, MobEffect effect) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, ResourceLocation.withDefaultNamespace(name), effect);
    }
}
