/*
 * Entry point that NeoForge builds when the mod loads. The constructor attaches every deferred
 * register to the mod event bus, so each register's entries are created when the registration
 * events fire. It then registers the server and client config specs with the mod container. All of
 * this happens once, inside the constructor, before the game registries are frozen.
 */
package com.example.immortal_cultivation_mod;

import com.example.immortal_cultivation_mod.attachment.ModAttachments;
import com.example.immortal_cultivation_mod.config.ModClientConfig;
import com.example.immortal_cultivation_mod.config.ModServerConfig;
import com.example.immortal_cultivation_mod.effect.ModEffects;
import com.example.immortal_cultivation_mod.entity.ModEntities;
import com.example.immortal_cultivation_mod.item.ModArmorMaterials;
import com.example.immortal_cultivation_mod.item.ModItems;
import com.example.immortal_cultivation_mod.magicritual.block.ModBlocks;
import com.example.immortal_cultivation_mod.particle.ModParticles;
import com.example.immortal_cultivation_mod.screen.ModScreens;
import com.example.immortal_cultivation_mod.sound.ModSounds;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

/**
 * The id in the annotation must match the mod id declared in the mod's metadata, or the loader
 * will not construct this class.
 */
@Mod(ImmortalCultivationMod.MODID)
public class ImmortalCultivationMod {
    public static final String MODID = "immortal_cultivation_mod";

    public ImmortalCultivationMod(IEventBus modEventBus, ModContainer modContainer) {
        ModItems.ITEMS.register(modEventBus);
        ModArmorMaterials.ARMOR_MATERIALS.register(modEventBus);
        ModAttachments.ATTACHMENT_TYPES.register(modEventBus);
        ModEffects.MOB_EFFECTS.register(modEventBus);
        ModParticles.PARTICLE_TYPES.register(modEventBus);
        ModSounds.SOUND_EVENTS.register(modEventBus);
        ModEntities.ENTITY_TYPES.register(modEventBus);
        ModBlocks.BLOCKS.register(modEventBus);
        // Two classes are named ModBlocks, one under magicritual.block and one under block, so
        // this one is written with its full name. Its block-entity register is attached too, or
        // the types it declares would never exist.
        com.example.immortal_cultivation_mod.block.ModBlocks.BLOCKS.register(modEventBus);
        com.example.immortal_cultivation_mod.block.ModBlocks.BLOCK_ENTITY_TYPES.register(modEventBus);
        com.example.immortal_cultivation_mod.magicritual.item.ModItems.ITEMS.register(modEventBus);
        com.example.immortal_cultivation_mod.magicritual.effect.ModEffects.MOB_EFFECTS.register(modEventBus);
        ModScreens.MENU_TYPES.register(modEventBus);

        // A SERVER config is kept per world and sent to clients. A CLIENT config stays on the
        // local side.
        modContainer.registerConfig(ModConfig.Type.SERVER, ModServerConfig.SPEC);
        modContainer.registerConfig(ModConfig.Type.CLIENT, ModClientConfig.SPEC);
    }
}
