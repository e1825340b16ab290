// Stand-in for Minecraft's OverlayTexture: the overlay value of no hurt or white flash.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = 0xA0000;

    private OverlayTexture() {
    }
}
