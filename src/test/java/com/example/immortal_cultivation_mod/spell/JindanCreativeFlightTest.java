/*
 * Drives Golden Core flight through the server toggle payload, host ticks and mouse-wheel events
 * posted on the client bus, reading the player's abilities, stored qi and the client-side mirror
 * in ClientData. Setup puts the player in the 金丹初期 realm with 250 qi. The realm gates whether the
 * toggle may grant flight, the qi pays for each flying tick, and the wheel changes speed while
 * flight is on. The toggle and speed are also checked to survive a respawn through the server's
 * player list.
 */
package com.example.immortal_cultivation_mod.spell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.immortal_cultivation_mod.attachment.ModAttachments;
import com.example.immortal_cultivation_mod.client.ClientData;
import com.example.immortal_cultivation_mod.client.particle.MethodQiParticle;
import com.example.immortal_cultivation_mod.network.ModPayloads;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.HostExample;

class JindanCreativeFlightTest {
    private HostExample host;
    private ServerPlayer player;

    @BeforeEach
    void join() {
        host = HostExample.start();
        player = host.player;
        ModAttachments.setData(player, ModAttachments.getData(player).withCultivationLevel("金丹初期").withQi(250));
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void toggledFlightIsGrantedDrainsQiWhileFlyingAndIsRevokedWithoutQi() {
        host.tick(1);
        // Without the toggle a Golden Core player still gets no flight.
        assertFalse(player.getAbilities().mayfly);
        PacketDistributor.sendToServer(new ModPayloads.ServerboundSetJindanFlightPayload(true));
        // The payload is handled on the next tick, which grants flight and marks flight control
        // active on the client.
        host.tick(1);
        assertTrue(player.getAbilities().mayfly);
        assertTrue(ClientData.jindanFlightControlActive);

        player.getAbilities().flying = true;
        host.tick(40);
        // 250 less 50 over 40 ticks is 5 qi per flying tick; the client copy shows the same 50, so
        // the drain is synced.
        assertEquals(50, ModAttachments.getData(player).qi());
        assertEquals(50, ClientData.cultivationData.qi());
        host.tick(1);
        // The very next tick ends flight on server and client alike.
        assertFalse(player.getAbilities().mayfly);
        assertFalse(player.getAbilities().flying);
        assertFalse(ClientData.jindanFlightControlActive);
    }

    @Test
    void fastFlightLeavesATrailOfNeutralQiOnTheClient() {
        JindanCreativeFlight.setEnabled(player, true);
        host.tick(1);
        player.getAbilities().flying = true;
        // Three turns of the wheel raise the speed from 0.05 to the fast 0.5.
        for (int turn = 0; turn < 3; turn++) {
            NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(0.0D, 6.0D));
        }
        // A horizontal speed of 0.6 is fast enough that the next tick spawns a trail on the
        // client.
        player.setDeltaMovement(new Vec3(0.6D, 0.0D, 0.0D));
        host.tick(1);
        List<Particle> trail = Minecraft.getInstance().particleEngine.particles();
        assertFalse(trail.isEmpty());
        // Every spawned particle is a MethodQiParticle, so the trail carries no other kind.
        assertTrue(trail.stream().allMatch(MethodQiParticle.class::isInstance));
    }

    @Test
    void flightNeedsTheGoldenCoreRealmAndTheToggle() {
        JindanCreativeFlight.setEnabled(player, true);
        host.tick(1);
        assertTrue(player.getAbilities().mayfly);
        ModAttachments.setData(player, ModAttachments.getData(player).withCultivationLevel("筑基后期"));
        // Dropping to 筑基后期 takes flight away on the next tick even with the toggle still on.
        host.tick(1);
        assertFalse(player.getAbilities().mayfly);

        ModAttachments.setData(player, ModAttachments.getData(player).withCultivationLevel("金丹初期"));
        host.tick(1);
        // Turning the toggle off revokes flight at once, with no tick needed.
        JindanCreativeFlight.setEnabled(player, false);
        assertFalse(player.getAbilities().mayfly);
    }

    @Test
    void theWheelStepsTheSpeedWithinItsBoundsAndTheSettingsSurviveRespawn() {
        JindanCreativeFlight.setEnabled(player, true);
        host.tick(1);
        player.getAbilities().flying = true;
        InputEvent.MouseScrollingEvent scroll = new InputEvent.MouseScrollingEvent(0.0D, 3.0D);
        NeoForge.EVENT_BUS.post(scroll);
        // The wheel event is cancelled, so the game's own scroll handling does not also act on it.
        assertTrue(scroll.isCanceled());
        // Each notch adds 0.025: 3 notches take 0.05 to 0.125, and the three turns of 6 in the
        // trail test reach 0.05 + 18 × 0.025 = 0.5.
        assertEquals(0.125F, player.getAbilities().getFlyingSpeed(), 0.0001F);
        NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(0.0D, -0.2D));
        // A scroll of -0.2 still lowers the speed by a full 0.025 step, to 0.1.
        assertEquals(0.1F, player.getAbilities().getFlyingSpeed(), 0.0001F);
        for (int i = 0; i < 6; i++) {
            NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(0.0D, 20.0D));
        }
        // Six turns of 20 would go far past 1.0, so 1.0 is the upper bound.
        assertEquals(1.0F, player.getAbilities().getFlyingSpeed(), 0.0001F);

        // Respawning makes a new player object, which must keep both the toggle and the 1.0 speed.
        ServerPlayer respawned = host.server.getPlayerList().respawn(player, false);
        host.tick(1);
        assertTrue(respawned.getAbilities().mayfly);
        assertEquals(1.0F, respawned.getAbilities().getFlyingSpeed(), 0.0001F);
    }
}
