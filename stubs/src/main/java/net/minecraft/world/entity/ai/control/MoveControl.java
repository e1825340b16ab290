// Stand-in for Minecraft's MoveControl: steers the mob over the ground toward the position it wants, at its movement
// speed times the modifier, and faces it that way.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected boolean hasWanted;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speedModifier) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speedModifier;
        this.hasWanted = true;
    }

    public boolean hasWanted() {
        return hasWanted;
    }

    public void tick() {
        if (!hasWanted) {
            return;
        }
        hasWanted = false;
        Vec3 offset = new Vec3(wantedX - mob.getX(), 0.0D, wantedZ - mob.getZ());
        double speed = Math.min(offset.length(), mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier);
        Vec3 step = offset.lengthSqr() < 1.0E-7D ? Vec3.ZERO : offset.normalize().scale(speed);
        mob.setDeltaMovement(step.x, mob.getDeltaMovement().y, step.z);
        // Minecraft turns the mob at most 90 degrees a tick and sets its forward speed, where this
        // stub sets velocity and facing at once.
        face(offset);
    }

    protected void face(Vec3 offset) {
        if (offset.horizontalDistanceSqr() > 1.0E-7D) {
            mob.setYRot((float) Math.toDegrees(Math.atan2(-offset.x, offset.z)));
        }
    }
}
