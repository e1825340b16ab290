// Stand-in for Minecraft's SpriteSet: the images of one particle type, picked by the particle's age.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface SpriteSet {
    TextureAtlasSprite get(int age, int lifetime);
}
