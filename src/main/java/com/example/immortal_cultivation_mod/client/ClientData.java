package com.example.immortal_cultivation_mod.client;

import com.example.immortal_cultivation_mod.attachment.ModAttachments;
import com.example.immortal_cultivation_mod.config.ModClientConfig;
import com.example.immortal_cultivation_mod.network.CombatPayloads;
import com.example.immortal_cultivation_mod.network.ModPayloads;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * What the client knows of its player, filled by the clientbound payloads.
 */
@EventBusSubscriber(modid = "immortal_cultivation_mod", value = Dist.CLIENT)
public final class ClientData {
    /**
     * This is replaced whole each time the server syncs. Until then it holds DEFAULT.
     */
    public static ModAttachments.CultivationData cultivationData = ModAttachments.CultivationData.DEFAULT;
    /**
     * True while the server's Golden Core flight is active, so the mouse wheel steers its speed.
     */
    public static boolean jindanFlightControlActive;
    /**
     * The combat state the server last sent: in combat or not, posture, time left, broken.
     */
    public static CombatPayloads.ClientboundCombatStatePayload combatState = new CombatPayloads.ClientboundCombatStatePayload(
            false, 0.0F, 0.0F, 0, false);
    /**
     * Set when the server breaks off a spell preparation; what prepares spells on the client clears it.
     */
    public static boolean spellPreparationInterrupted;
    // The settings screen's toggles. Each starts where the server's value starts; those with a server side send
    // each change there, and the server's values arrive after login.
    private static boolean autoChannelWeaponQi;
    /**
     * autoChannelWeaponQi and chinesePoemDescriptions are never sent to the server, and
     * applyServerSettings does not touch them.
     */
    private static boolean outwardQiRelease;
    private static boolean outwardQiBlockBreaking;
    private static boolean combatStateEnabled = true;
    private static boolean chinesePoemDescriptions;
    private static boolean formationPlateQiFirst;
    private static boolean jindanCreativeFlight;
    /**
     * A debug view that shows the disguise mask's head bone, which is otherwise hidden.
     */
    private static boolean debugEyeEnabled;

    private ClientData() {
    }

    public static boolean debugEyeEnabled() {
        return debugEyeEnabled;
    }

    public static void setDebugEyeEnabled(boolean value) {
        debugEyeEnabled = value;
    }

    public static boolean autoChannelWeaponQi() {
        return autoChannelWeaponQi;
    }

    public static void setAutoChannelWeaponQi(boolean value) {
        autoChannelWeaponQi = value;
    }

    public static boolean outwardQiRelease() {
        return outwardQiRelease;
    }

    public static void setOutwardQiRelease(boolean value) {
        outwardQiRelease = value;
        // The payload carries both outward-qi flags, so changing one also resends the other's
        // current value.
        PacketDistributor.sendToServer(new CombatPayloads.ServerboundSetOutwardQiPayload(outwardQiRelease, outwardQiBlockBreaking));
    }

    public static boolean outwardQiBlockBreaking() {
        return outwardQiBlockBreaking;
    }

    public static void setOutwardQiBlockBreaking(boolean value) {
        outwardQiBlockBreaking = value;
        PacketDistributor.sendToServer(new CombatPayloads.ServerboundSetOutwardQiPayload(outwardQiRelease, outwardQiBlockBreaking));
    }

    public static boolean combatStateEnabled() {
        return combatStateEnabled;
    }

    public static void setCombatStateEnabled(boolean value) {
        combatStateEnabled = value;
        PacketDistributor.sendToServer(new CombatPayloads.ServerboundSetCombatEnabledPayload(value));
    }

    public static boolean chinesePoemDescriptions() {
        return chinesePoemDescriptions;
    }

    public static void setChinesePoemDescriptions(boolean value) {
        chinesePoemDescriptions = value;
    }

    public static boolean formationPlateQiFirst() {
        return formationPlateQiFirst;
    }

    public static void setFormationPlateQiFirst(boolean value) {
        formationPlateQiFirst = value;
        PacketDistributor.sendToServer(new ModPayloads.ServerboundSetFormationPlateQiFirstPayload(value));
    }

    public static boolean jindanCreativeFlight() {
        return jindanCreativeFlight;
    }

    public static void setJindanCreativeFlight(boolean value) {
        jindanCreativeFlight = value;
        PacketDistributor.sendToServer(new ModPayloads.ServerboundSetJindanFlightPayload(value));
    }

    /**
     * The fields are set directly, not through the setters, so applying the server's values sends
     * nothing back to the server.
     */
    static void applyServerSettings(ModPayloads.ClientboundPlayerSettingsPayload settings) {
        jindanCreativeFlight = settings.jindanCreativeFlight();
        formationPlateQiFirst = settings.formationPlateQiFirst();
        combatStateEnabled = settings.combatStateEnabled();
        outwardQiRelease = settings.outwardQiRelease();
        outwardQiBlockBreaking = settings.outwardQiBlockBreaking();
    }

    /**
     * Keeps the sword-combo poses of fuchen bindings in step each client tick.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        SwordComboAnimations.tickBindingPoses();
    }

    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        // The wheel is handled here only while the server reports the flight active and the client
        // config allows it.
        if (!jindanFlightControlActive || !ModClientConfig.enableJindanFlightMouseWheel()) {
            return;
        }
        // A small turn of a smooth wheel still counts as one step in its direction.
        double delta = event.getScrollDeltaY();
        if (delta == 0.0D) {
            return;
        }
        // Examples: 2.6 rounds to 3. A delta of 0.3 rounds to 0 and is sent as 1, and -0.4 is sent
        // as -1.
        int steps = (int) Math.round(delta);
        if (steps == 0) {
            steps = delta > 0.0D ? 1 : -1;
        }
        PacketDistributor.sendToServer(new ModPayloads.ServerboundJindanFlightSpeedPayload(steps));
        // Cancelling the event keeps the wheel from also changing the selected hotbar slot.
        event.setCanceled(true);
    }
}
