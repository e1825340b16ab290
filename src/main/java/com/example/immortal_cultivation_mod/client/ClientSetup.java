/*
 * Registers the client-only pieces on the mod event bus, each at the lifecycle event that accepts
 * it. Client setup queues two registrations with enqueueWork: the sword-combo animations and the
 * cloth sheath's curio renderer. Particle providers are bound to their types' sprite sets. The key
 * mappings registered here are the same static instances that ClientInput polls every tick. The
 * renderers event binds every entity type, plus one block entity, to a renderer: an item-sprite
 * renderer for projectiles, an empty renderer for entities with no look, or a dedicated renderer
 * for the rest.
 */
package com.example.immortal_cultivation_mod.client;

import com.example.immortal_cultivation_mod.block.ModBlocks;
import com.example.immortal_cultivation_mod.client.particle.DragonVfxParticles;
import com.example.immortal_cultivation_mod.client.particle.MethodQiParticle;
import com.example.immortal_cultivation_mod.client.renderer.ClothSheathCurioRenderer;
import com.example.immortal_cultivation_mod.client.renderer.CrimsonSkyFlameFloodDragonRenderer;
import com.example.immortal_cultivation_mod.client.renderer.CultivatorRenderer;
import com.example.immortal_cultivation_mod.client.renderer.FuchenBindingPlumeRenderer;
import com.example.immortal_cultivation_mod.client.renderer.GeoRockBlockRenderer;
import com.example.immortal_cultivation_mod.client.renderer.SoulRenderer;
import com.example.immortal_cultivation_mod.entity.ModEntities;
import com.example.immortal_cultivation_mod.item.ModItems;
import com.example.immortal_cultivation_mod.particle.ModParticles;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;

/**
 * The client's setup: the sword-combo animation layers, the cloth sheath's curio renderer, the qi and dragon particles,
 * the mod's keys, and a renderer for each entity type;
 * projectiles show as their items, and what has no look of its own draws nothing.
 */
@EventBusSubscriber(modid = "immortal_cultivation_mod", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {
    private ClientSetup() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork runs the animation registration on the main thread after the parallel setup
        // work, not inline in the event handler.
        event.enqueueWork(SwordComboAnimations::register);
        // Keyed by the cloth sheath item; a constructor reference is handed to Curios rather than
        // a built renderer.
        event.enqueueWork(() -> CuriosRendererRegistry.register(ModItems.CLOTH_SHEATH.get(), ClothSheathCurioRenderer::new));
    }

    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        // registerSpriteSet gives the factory the SpriteSet loaded for this type;
        // MethodQiParticle::provider fits because it takes that set and returns the
        // ParticleProvider.
        event.registerSpriteSet(ModParticles.METHOD_QI_NEUTRAL.get(), MethodQiParticle::provider);
        // The three dragon particle types use provider classes built straight from the sprite set.
        event.registerSpriteSet(ModParticles.DRAGON_EMBER.get(), DragonVfxParticles.EmberProvider::new);
        event.registerSpriteSet(ModParticles.DRAGON_SCALE_SPARK.get(), DragonVfxParticles.ScaleSparkProvider::new);
        event.registerSpriteSet(ModParticles.DRAGON_FIRE_SIGIL.get(), DragonVfxParticles.FireSigilProvider::new);
    }

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        // Registering these puts them in the game's key list, so their bindings can be changed and
        // saved; ClientInput consumes their clicks in its tick handler.
        event.register(ClientInput.TOGGLE_MANUAL_COMBAT);
        event.register(ClientInput.SWAP_SHEATH_WEAPON);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // ThrownItemRenderer draws the entity as a flat item sprite that turns to face the camera,
        // and its type bound requires each entity here to supply that item.
        event.registerEntityRenderer(ModEntities.WIND_BLADE_PROJECTILE.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(ModEntities.FIREBALL_PROJECTILE.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(ModEntities.IGNITE_FLARE_PROJECTILE.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(ModEntities.LINGZHI_BULLET_PROJECTILE.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(ModEntities.SLIDING_WATER_PROJECTILE.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(ModEntities.SMOKE_PROJECTILE.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(ModEntities.DINGSHEN_PROJECTILE.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(ModEntities.LIGHTNING_PROJECTILE.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(ModEntities.XINLIAO_FIREBALL.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(ModEntities.THROWING_KNIFE.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(ModEntities.FLYING_NEEDLE.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(ModEntities.FIREBALL_TALISMAN_PROJECTILE.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(ModEntities.SUOKONG_PROJECTILE.get(), ThrownItemRenderer::new);
        // NoopRenderer draws nothing; these entities still exist and tick, they just have no
        // visual of their own.
        event.registerEntityRenderer(ModEntities.ZHENSHAN_PALM.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.WEAPON_QI_SLASH.get(), NoopRenderer::new);
        // Two entity types share CultivatorRenderer, whose type bound limits it to
        // JindanCultivatorEntity and its subclasses.
        event.registerEntityRenderer(ModEntities.JINDAN_CULTIVATOR.get(), CultivatorRenderer::new);
        event.registerEntityRenderer(ModEntities.LIUSAN.get(), CultivatorRenderer::new);
        event.registerEntityRenderer(ModEntities.SOUL.get(), SoulRenderer::new);
        // A block entity renderer goes through the same event, here the GeckoLib rock renderer.
        event.registerBlockEntityRenderer(ModBlocks.GEO_ROCK_BLOCK_ENTITY.get(), GeoRockBlockRenderer::new);
        event.registerEntityRenderer(ModEntities.CRIMSON_SKY_FLAME_FLOOD_DRAGON.get(), CrimsonSkyFlameFloodDragonRenderer::new);
        event.registerEntityRenderer(ModEntities.ESCAPED_YUANYING_CORE.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.CRIMSON_DRAGON_SCALE.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.FUCHEN_BINDING_PLUME.get(), FuchenBindingPlumeRenderer::new);
    }
}
