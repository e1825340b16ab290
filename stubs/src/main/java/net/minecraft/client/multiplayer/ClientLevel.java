// Stand-in for Minecraft's ClientLevel: the level as the client holds it. In the stand-in the client shows the
// server's own level, so ServerLevel extends this.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public abstract class ClientLevel extends Level {
    protected ClientLevel(boolean isClientSide) {
        super(isClientSide);
    }
}
