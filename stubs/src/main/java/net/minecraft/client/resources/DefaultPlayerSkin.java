// Stand-in for Minecraft's DefaultPlayerSkin: the skin a player without one of their own is drawn with.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public final class DefaultPlayerSkin {
    private static final ResourceLocation DEFAULT_TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");

    private DefaultPlayerSkin() {
    }

    public static ResourceLocation getDefaultTexture() {
        return DEFAULT_TEXTURE;
    }
}
