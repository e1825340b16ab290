package com.example.immortal_cultivation_mod.client;

import com.example.immortal_cultivation_mod.attachment.ModAttachments;
import com.example.immortal_cultivation_mod.config.ModClientConfig;
import com.example.immortal_cultivation_mod.network.ModPayloads;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * What the client knows of its player, filled by the clientbound payloads.
 */
@EventBusSubscriber(modid = "immortal_cultivation_mod", value = Dist.CLIENT)
public final class ClientData {
    public static ModAttachments.CultivationData cultivationData = ModAttachments.CultivationData.DEFAULT;
    /**
     * True while the server's Golden Core flight is active, so the mouse wheel steers its speed.
     */
    public static boolean jindanFlightControlActive;

    private ClientData() {
    }

    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        if (!jindanFlightControlActive || !ModClientConfig.enableJindanFlightMouseWheel()) {
            return;
        }
        // A small turn of a smooth wheel still counts as one step in its direction.
        double delta = event.getScrollDeltaY();
        if (delta == 0.0D) {
            return;
        }
        int steps = (int) Math.round(delta);
        if (steps == 0) {
            steps = delta > 0.0D ? 1 : -1;
        }
        PacketDistributor.sendToServer(new ModPayloads.ServerboundJindanFlightSpeedPayload(steps));
        event.setCanceled(true);
    }
}
