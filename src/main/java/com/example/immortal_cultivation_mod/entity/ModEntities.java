/*
 * Declares the mod's entity types on one deferred register and listens for two mod-bus events.
 * Each public holder is made during class initialisation through register or projectile. These
 * wrap the builder in a supplier, so a type is built only when the registry asks for it. The spell
 * projectiles reach their types through holder.get() in their shooter constructors.
 * registerSpawnPlacements gives the dragon its own spawn rule. registerAttributes hands each mob
 * type its attribute set, and Liusan reuses the Golden Core cultivator's set.
 */
package com.example.immortal_cultivation_mod.entity;

import com.example.immortal_cultivation_mod.ImmortalCultivationMod;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@EventBusSubscriber(modid = "immortal_cultivation_mod", bus = EventBusSubscriber.Bus.MOD)
public final class ModEntities {
    /**
     * Every holder below goes through this register, under the mod id. A holder's get() only
     * yields a type once the register has run.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, ImmortalCultivationMod.MODID);

    /**
     * Spell projectiles go through projectile, which makes each one a MISC entity with a 0.5 by
     * 0.5 box.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WindBladeProjectileEntity>> WIND_BLADE_PROJECTILE =
            projectile("wind_blade_projectile", WindBladeProjectileEntity::new);
    public static final DeferredHolder<EntityType<?>, EntityType<FireballProjectileEntity>> FIREBALL_PROJECTILE =
            projectile("fireball_projectile", FireballProjectileEntity::new);
    public static final DeferredHolder<EntityType<?>, EntityType<IgniteFlareProjectileEntity>> IGNITE_FLARE_PROJECTILE =
            projectile("ignite_flare_projectile", IgniteFlareProjectileEntity::new);
    public static final DeferredHolder<EntityType<?>, EntityType<LingzhiBulletProjectileEntity>> LINGZHI_BULLET_PROJECTILE =
            projectile("lingzhi_bullet_projectile", LingzhiBulletProjectileEntity::new);
    public static final DeferredHolder<EntityType<?>, EntityType<SlidingWaterProjectileEntity>> SLIDING_WATER_PROJECTILE =
            projectile("sliding_water_projectile", SlidingWaterProjectileEntity::new);
    public static final DeferredHolder<EntityType<?>, EntityType<SmokeProjectileEntity>> SMOKE_PROJECTILE =
            projectile("smoke_projectile", SmokeProjectileEntity::new);
    public static final DeferredHolder<EntityType<?>, EntityType<DingshenProjectileEntity>> DINGSHEN_PROJECTILE =
            projectile("dingshen_projectile", DingshenProjectileEntity::new);
    public static final DeferredHolder<EntityType<?>, EntityType<LightningProjectileEntity>> LIGHTNING_PROJECTILE =
            projectile("lightning_projectile", LightningProjectileEntity::new);
    public static final DeferredHolder<EntityType<?>, EntityType<XinliaoFireballEntity>> XINLIAO_FIREBALL =
            projectile("xinliao_fireball", XinliaoFireballEntity::new);
    /**
     * The palm is registered by hand because it needs a 2 by 2 box, not the 0.5 projectile size.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ZhenshanPalmEntity>> ZHENSHAN_PALM =
            register("zhenshan_palm", () -> EntityType.Builder.<ZhenshanPalmEntity>of(ZhenshanPalmEntity::new, MobCategory.MISC)
                    .sized(2.0F, 2.0F).build("zhenshan_palm"));
    public static final DeferredHolder<EntityType<?>, EntityType<ThrowingKnifeEntity>> THROWING_KNIFE =
            projectile("throwing_knife", ThrowingKnifeEntity::new);
    public static final DeferredHolder<EntityType<?>, EntityType<FlyingNeedleEntity>> FLYING_NEEDLE =
            projectile("flying_needle", FlyingNeedleEntity::new);
    public static final DeferredHolder<EntityType<?>, EntityType<FireballTalismanProjectileEntity>> FIREBALL_TALISMAN_PROJECTILE =
            projectile("fireball_talisman_projectile", FireballTalismanProjectileEntity::new);
    public static final DeferredHolder<EntityType<?>, EntityType<SuokongProjectileEntity>> SUOKONG_PROJECTILE =
            projectile("suokong_projectile", SuokongProjectileEntity::new);
    /**
     * The qi slash uses a 1 by 1 box and the MISC category, like a projectile but larger.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WeaponQiSlashEntity>> WEAPON_QI_SLASH =
            register("weapon_qi_slash", () -> EntityType.Builder.<WeaponQiSlashEntity>of(WeaponQiSlashEntity::new, MobCategory.MISC)
                    .sized(1.0F, 1.0F).build("weapon_qi_slash"));
    /**
     * The plume's box is 0.8 by 0.8, and FuchenBindingPlumeEntity.create builds its instances from
     * this holder.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FuchenBindingPlumeEntity>> FUCHEN_BINDING_PLUME =
            register("fuchen_binding_plume", () -> EntityType.Builder.<FuchenBindingPlumeEntity>of(FuchenBindingPlumeEntity::new, MobCategory.MISC)
                    .sized(0.8F, 0.8F).build("fuchen_binding_plume"));
    /**
     * The CREATURE category with a 0.6 by 1.8 box gives the cultivator a player-sized hitbox. The
     * soul and Liusan below share this same size.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<JindanCultivatorEntity>> JINDAN_CULTIVATOR =
            register("jindan_cultivator", () -> EntityType.Builder.<JindanCultivatorEntity>of(JindanCultivatorEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.8F).build("jindan_cultivator"));
    public static final DeferredHolder<EntityType<?>, EntityType<SoulEntity>> SOUL =
            register("soul", () -> EntityType.Builder.<SoulEntity>of(SoulEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.8F).build("soul"));
    public static final DeferredHolder<EntityType<?>, EntityType<LiusanEntity>> LIUSAN =
            register("liusan", () -> EntityType.Builder.<LiusanEntity>of(LiusanEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.8F).build("liusan"));
    /**
     * The dragon is the only MONSTER here, with a 4 by 4 box. Its spawn rule is set in
     * registerSpawnPlacements.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CrimsonSkyFlameFloodDragonEntity>> CRIMSON_SKY_FLAME_FLOOD_DRAGON =
            register("crimson_sky_flame_flood_dragon", () -> EntityType.Builder.<CrimsonSkyFlameFloodDragonEntity>of(
                    CrimsonSkyFlameFloodDragonEntity::new, MobCategory.MONSTER).sized(4.0F, 4.0F).build("crimson_sky_flame_flood_dragon"));
    public static final DeferredHolder<EntityType<?>, EntityType<EscapedYuanyingCoreEntity>> ESCAPED_YUANYING_CORE =
            register("escaped_yuanying_core", () -> EntityType.Builder.<EscapedYuanyingCoreEntity>of(EscapedYuanyingCoreEntity::new,
                    MobCategory.MISC).sized(0.8F, 0.8F).build("escaped_yuanying_core"));
    /**
     * The dragon's scale falls back to the shared 0.5 projectile size.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CrimsonDragonScaleProjectileEntity>> CRIMSON_DRAGON_SCALE =
            projectile("crimson_dragon_scale", CrimsonDragonScaleProjectileEntity::new);

    /**
     * ModEntities only holds static registrations, so it is never instantiated.
     */
    private ModEntities() {
    }

    /**
     * The same name is used both as the registry path and as the builder's id, so the two always
     * match.
     */
    private static <T extends Entity> DeferredHolder<EntityType<?>, EntityType<T>> projectile(String name, EntityType.EntityFactory<T> factory) {
        return register(name, () -> EntityType.Builder.of(factory, MobCategory.MISC).sized(0.5F, 0.5F).build(name));
    }

    private static <T extends Entity> DeferredHolder<EntityType<?>, EntityType<T>> register(String name, Supplier<EntityType<T>> type) {
        return ENTITY_TYPES.register(name, type);
    }

    /**
     * The dragon spawns on the ground where its own rule allows: deep, by lava, and rarely.
     */
    @SubscribeEvent
    public static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // REPLACE puts checkDragonSpawnRules in place of any placement already registered for the
        // dragon. The rule is checked on ground positions found with the MOTION_BLOCKING_NO_LEAVES
        // heightmap.
        event.register(CRIMSON_SKY_FLAME_FLOOD_DRAGON.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                CrimsonSkyFlameFloodDragonEntity::checkDragonSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        // Only these five types get attribute sets. The other types are registered as plain
        // entities or projectiles.
        event.put(JINDAN_CULTIVATOR.get(), JindanCultivatorEntity.createAttributes().build());
        // Liusan reuses the Golden Core set: 60 health, 0.3 speed, 4 attack damage and 40 follow
        // range.
        event.put(LIUSAN.get(), JindanCultivatorEntity.createAttributes().build());
        // The soul, dragon and escaped core each build their set from their own createAttributes.
        event.put(SOUL.get(), SoulEntity.createAttributes().build());
        event.put(CRIMSON_SKY_FLAME_FLOOD_DRAGON.get(), CrimsonSkyFlameFloodDragonEntity.createAttributes().build());
        event.put(ESCAPED_YUANYING_CORE.get(), EscapedYuanyingCoreEntity.createAttributes().build());
    }
}
