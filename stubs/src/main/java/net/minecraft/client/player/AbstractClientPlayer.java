// Stand-in for Minecraft's AbstractClientPlayer: a player as the client sees it. In the stand-in the joined player's
// one object plays both its server and its client side, so ServerPlayer extends this.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(Level level, GameProfile gameProfile) {
        super(level, gameProfile);
        // As with playerAnimator, each player's animation stack is built with the player.
        PlayerAnimationAccess.getPlayerAnimLayer(this);
    }
}
