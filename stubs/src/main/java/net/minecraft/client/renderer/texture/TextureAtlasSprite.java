// Stand-in for Minecraft's TextureAtlasSprite: one named image on the particle atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public record TextureAtlasSprite(ResourceLocation name) {
}
