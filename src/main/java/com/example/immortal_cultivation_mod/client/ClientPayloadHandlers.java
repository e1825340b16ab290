/*
 * Each handler hands its work to enqueueWork, which runs it later on the client's main thread,
 * where screens and client state can be touched. Most handlers just replace one ClientData field
 * with the payload's value, so the latest payload wins and nothing is merged. The NPC menu handler
 * is the only one that chooses between refreshing an open screen and opening a new one. The
 * sword-combo handler passes the player id and slash index on to SwordComboAnimations.
 */
package com.example.immortal_cultivation_mod.client;

import com.example.immortal_cultivation_mod.magicritual.network.payload.ClientboundCenterAccessPayload;
import com.example.immortal_cultivation_mod.magicritual.ui.MagicCenterScreen;
import com.example.immortal_cultivation_mod.network.CombatPayloads;
import com.example.immortal_cultivation_mod.network.ModPayloads;
import com.example.immortal_cultivation_mod.screen.AbstractNpcScreen;
import com.example.immortal_cultivation_mod.screen.NpcInteractionScreen;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client side of the clientbound payloads; reached only through the payload handlers' dist checks.
 */
public final class ClientPayloadHandlers {
    private ClientPayloadHandlers() {
    }

    public static void handleCultivationData(ModPayloads.ClientboundCultivationDataPayload payload, IPayloadContext context) {
        // The whole data object is swapped in, so each payload must carry the complete cultivation
        // state.
        context.enqueueWork(() -> ClientData.cultivationData = payload.data());
    }

    public static void handleCenterAccess(ClientboundCenterAccessPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> MagicCenterScreen.handleAccess(payload));
    }

    public static void handlePlayerSettings(ModPayloads.ClientboundPlayerSettingsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientData.applyServerSettings(payload));
    }

    public static void handleInterruptSpellPreparation(ModPayloads.ClientboundInterruptSpellPreparationPayload payload,
                                                       IPayloadContext context) {
        // The flag is only ever set here; none of these handlers clears it, so whatever reads it
        // has to reset it.
        context.enqueueWork(() -> ClientData.spellPreparationInterrupted = true);
    }

    public static void handleCombatState(CombatPayloads.ClientboundCombatStatePayload payload, IPayloadContext context) {
        // The payload record itself becomes the client's combat state; ClientInput reads its
        // active() to decide whether attack and use keys are captured.
        context.enqueueWork(() -> ClientData.combatState = payload);
    }

    public static void handleSwordComboAnimation(CombatPayloads.ClientboundSwordComboAnimationPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> SwordComboAnimations.play(payload.playerId(), payload.slashIndex()));
    }

    /**
     * Fresh data for the NPC whose menu is open refreshes it; otherwise the NPC's menu opens.
     */
    public static void handleNpcMenu(ModPayloads.ClientboundNpcMenuPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Any other screen, or another NPC's menu (a different entity id), falls to the else
            // branch and is replaced by a fresh interaction screen.
            if (Minecraft.getInstance().screen instanceof AbstractNpcScreen screen && screen.entityId() == payload.data().entityId()) {
                screen.update(payload.data());
            } else {
                Minecraft.getInstance().setScreen(new NpcInteractionScreen(payload.data()));
            }
        });
    }

    public static void handleJindanFlightControl(ModPayloads.ClientboundJindanFlightControlPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientData.jindanFlightControlActive = payload.active());
    }
}
