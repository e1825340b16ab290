// Stand-in for Minecraft's ClientboundSetEntityMotionPacket: tells the client an entity's motion.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record ClientboundSetEntityMotionPacket(int id, Vec3 motion) implements Packet {
    public ClientboundSetEntityMotionPacket(Entity entity) {
        // Motion is kept unclamped, unlike Minecraft, which caps each axis at 3.9.
        this(entity.getId(), entity.getDeltaMovement());
    }
}
