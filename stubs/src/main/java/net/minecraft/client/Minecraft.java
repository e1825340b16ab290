// Stand-in for Minecraft's client: holds the open screen and the font; nothing is drawn.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /** The scaled window of a 854x480 window at GUI scale 2. */
    private static final int GUI_WIDTH = 427;
    private static final int GUI_HEIGHT = 240;
    public final Font font = new Font();
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final SkinManager skinManager = new SkinManager();
    private final ClientPacketListener connection = new ClientPacketListener();
    /** The player the client plays as; in the stand-in the joined player. */
    public LocalPlayer player;
    public Screen screen;
    /** The level the client shows; in the stand-in it is the server's level that the joined player is in. */
    public Level level;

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

    /** One client tick: the open screen and the particles tick, then NeoForge's client tick event is posted. */
    public void tick() {
        if (screen != null) {
            screen.tick();
        }
        particleEngine.tick();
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
}
