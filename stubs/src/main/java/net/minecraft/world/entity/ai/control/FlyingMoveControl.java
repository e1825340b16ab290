// Stand-in for Minecraft's FlyingMoveControl: steers the mob straight through the air toward the position it wants,
// at its flying speed times the modifier; with nothing wanted it hovers.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class FlyingMoveControl extends MoveControl {
    private final boolean hoversInPlace;

    /**
     * maxTurn is ignored here; Minecraft caps the pitch change per tick by it.
     */
    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) {
        super(mob);
        this.hoversInPlace = hoversInPlace;
    }

    @Override
    public void tick() {
        if (!hasWanted) {
            if (hoversInPlace) {
                mob.setDeltaMovement(mob.getDeltaMovement().multiply(1.0D, 0.0D, 1.0D));
            }
            return;
        }
        hasWanted = false;
        Vec3 offset = new Vec3(wantedX - mob.getX(), wantedY - mob.getY(), wantedZ - mob.getZ());
        double speed = Math.min(offset.length(), mob.getAttributeValue(Attributes.FLYING_SPEED) * speedModifier);
        mob.setDeltaMovement(offset.lengthSqr() < 1.0E-7D ? Vec3.ZERO : offset.normalize().scale(speed));
        face(offset);
    }
}
