// Stand-in for Minecraft's client: holds the open screen, the font, the keys and what the crosshair is on; nothing is drawn.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /** The scaled window of a 854x480 window at GUI scale 2. */
    private static final int GUI_WIDTH = 427;
    private static final int GUI_HEIGHT = 240;
    public final Font font = new Font();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final Options options = new Options();
    private final SkinManager skinManager = new SkinManager();
    private final ClientPacketListener connection = new ClientPacketListener();
    /** The player the client plays as; in the stand-in the player who joined or respawned last. */
    public LocalPlayer player;
    public Screen screen;
    /** The level the client shows; in the stand-in it is the server's level that the client's player is in. */
    public Level level;
    /** What the crosshair is on, picked each tick; null before the first. */
    public HitResult hitResult;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Null while the client is in no level. */
    public ClientPacketListener getConnection() {
        return level == null ? null : connection;
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    /**
     * One client tick: the open screen ticks, or the crosshair is picked and the attack key's clicks are handled; then the
     * particles tick and NeoForge's client tick event is posted.
     */
    public void tick() {
        if (screen != null) {
            screen.tick();
        } else if (player != null) {
            hitResult = pick();
            while (options.keyAttack.consumeClick()) {
                if (!NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0)).isCanceled()) {
                    startAttack();
                }
            }
        }
        particleEngine.tick();
        // Only the Post event is posted; NeoForge also posts ClientTickEvent.Pre at the start of a
        // tick.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Closes the open screen and opens the new one, or none. */
    public void setScreen(Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /** The game's attack: the server lets the player hit the entity under the crosshair, and the arm swings. */
    private void startAttack() {
        // Only an entity is hit; a block under the crosshair is never mined here, unlike the game.
        if (hitResult instanceof EntityHitResult entityHit) {
            player.attack(entityHit.getEntity());
        }
        player.swing(InteractionHand.MAIN_HAND);
    }

    /**
     * The nearest pickable entity along the view before any block, within the entity reach; else the block within the
     * block reach; else a miss.
     */
    private HitResult pick() {
        double reach = Math.max(player.blockInteractionRange(), player.entityInteractionRange());
        Vec3 eye = player.getEyePosition();
        Vec3 view = player.getLookAngle().scale(reach);
        HitResult hit = player.pick(reach, 1.0F, false);
        double range = player.blockInteractionRange();
        for (Entity entity : level.getEntities(player, player.getBoundingBox().expandTowards(view).inflate(1.0D),
                entity -> !entity.isSpectator() && entity.isPickable())) {
            var at = entity.getBoundingBox().clip(eye, eye.add(view));
            if (at.isPresent() && at.get().distanceToSqr(eye) < hit.getLocation().distanceToSqr(eye)) {
                hit = new EntityHitResult(entity, at.get());
                range = player.entityInteractionRange();
            }
        }
        return hit.getLocation().distanceToSqr(eye) > range * range
                ? BlockHitResult.miss(hit.getLocation(), Direction.UP, BlockPos.containing(hit.getLocation())) : hit;
    }
}
