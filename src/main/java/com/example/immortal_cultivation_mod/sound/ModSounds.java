/*
 * Registers the fireball_cast sound event through a deferred register attached to the mod bus. It
 * is a variable-range event, so how far away it can be heard follows the volume it is played at.
 */
package com.example.immortal_cultivation_mod.sound;

import com.example.immortal_cultivation_mod.ImmortalCultivationMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, ImmortalCultivationMod.MODID);

    public static final DeferredHolder<SoundEvent, SoundEvent> FIREBALL_CAST = SOUND_EVENTS.register("fireball_cast",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(ImmortalCultivationMod.MODID, "fireball_cast")));

    private ModSounds() {
    }
}
