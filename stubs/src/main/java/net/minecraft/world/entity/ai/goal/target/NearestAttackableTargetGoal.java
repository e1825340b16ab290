// Stand-in for Minecraft's NearestAttackableTargetGoal: a mob without a target takes the nearest one of a kind within
// its follow range that it may attack and, when asked, sees.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    private final Mob mob;
    private final Class<T> targetType;
    private final boolean mustSee;
    private final Predicate<LivingEntity> selector;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, Predicate<LivingEntity> selector) {
        this.mob = mob;
        this.targetType = targetType;
        this.mustSee = mustSee;
        this.selector = selector;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        // Minecraft searches only on a random chance each tick and keeps the goal running while
        // the target stays valid; this stub searches every tick and ends at once.
        return mob.getTarget() == null && nearest() != null;
    }

    @Override
    public boolean canContinueToUse() {
        return false;
    }

    @Override
    public void start() {
        mob.setTarget(nearest());
    }

    private T nearest() {
        double range = mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        return mob.level().getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(range), target -> target != mob
                        && mob.canAttack(target) && selector.test(target) && (!mustSee || mob.hasLineOfSight(target))
                        && !(target instanceof Player player && (player.isCreative() || player.isSpectator())))
                .stream().min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
    }
}
