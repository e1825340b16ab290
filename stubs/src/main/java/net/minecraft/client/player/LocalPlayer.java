// Stand-in for Minecraft's LocalPlayer: the player the client plays as. In the stand-in the joined player's one object
// plays both sides, so ServerPlayer extends this.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.level.Level;

public abstract class LocalPlayer extends AbstractClientPlayer {
    protected LocalPlayer(Level level, GameProfile gameProfile) {
        super(level, gameProfile);
    }
}
