// Stand-in for Minecraft's ThrownItemRenderer: draws a thrown projectile as its item; nothing is drawn here.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class ThrownItemRenderer<T extends Entity> extends EntityRenderer<T> {
    public ThrownItemRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Null here, where the game gives the block atlas.
     */
    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return null;
    }
}
