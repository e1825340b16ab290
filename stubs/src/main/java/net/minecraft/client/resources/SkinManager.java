// Stand-in for Minecraft's SkinManager: the skin a game profile's textures property names, without checking its
// signature; a profile without one has the default skin.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import net.minecraft.resources.ResourceLocation;

public class SkinManager {
    public PlayerSkin getInsecureSkin(GameProfile profile) {
        Property textures = profile.getProperties().get("textures");
        if (textures == null) {
            return DefaultSkin.WIDE;
        }
        // Always wide, where the game reads the arm model from the textures.
        return new PlayerSkin(ResourceLocation.withDefaultNamespace("skins/" + Integer.toHexString(textures.value().hashCode())),
                null, null, null, PlayerSkin.Model.WIDE, false);
    }

    /** The default skin every player without one of their own has. */
    public static final class DefaultSkin {
        public static final PlayerSkin WIDE = new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"),
                null, null, null, PlayerSkin.Model.WIDE, true);

        private DefaultSkin() {
        }
    }
}
