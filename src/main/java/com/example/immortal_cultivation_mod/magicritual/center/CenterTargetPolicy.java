/*
 * Holds the access and targeting rules for a magic center, all decided from the ownership,
 * controller, exclusion and mob flags on its block entity. The edit, controller and fuel checks
 * decide what a player may do. The effect checks choose which living entities a circle's effects
 * reach, and mayCrossForcefield decides which entities the barrier lets through.
 */
package com.example.immortal_cultivation_mod.magicritual.center;

import com.example.immortal_cultivation_mod.magicritual.block.custom.MagicCenterBlockEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

public final class CenterTargetPolicy {
    private CenterTargetPolicy() {
    }

    /**
     * Anyone may edit an unowned center. Otherwise only the owner, a controller, or a player with
     * permission level 2 or higher may.
     */
    public static boolean canEdit(MagicCenterBlockEntity center, Player player) {
        return center.getOwnerUuid() == null
                || center.isOwner(player)
                || center.isController(player)
                || player.hasPermissions(2);
    }

    public static boolean canManageControllers(
            MagicCenterBlockEntity center,
            Player player
    ) {
        // Controllers cannot add or remove controllers; only the owner or a player with permission
        // level 2 or higher can.
        return center.isOwner(player) || player.hasPermissions(2);
    }

    public static boolean canWithdrawFuel(MagicCenterBlockEntity center, Player player) {
        return canEdit(center, player);
    }

    public static boolean receivesBlankBenefit(
            MagicCenterBlockEntity center,
            LivingEntity entity
    ) {
        if (entity instanceof Player player) {
            // A player receives this benefit only if they are the owner or isPlayerExcluded is
            // true for them. Any other entity depends on isAffectedByCircle.
            return center.isOwner(player) || center.isPlayerExcluded(player);
        }
        return center.isAffectedByCircle(entity);
    }

    public static boolean receivesHarmfulEffect(
            MagicCenterBlockEntity center,
            LivingEntity entity
    ) {
        // The owner, and players for whom isPlayerExcluded is true, are never harmed. Everyone
        // else depends on isAffectedByCircle.
        if (entity instanceof Player player
                && (center.isOwner(player) || center.isPlayerExcluded(player))) {
            return false;
        }
        return center.isAffectedByCircle(entity);
    }

    public static boolean receivesBeneficialEffect(
            MagicCenterBlockEntity center,
            LivingEntity entity
    ) {
        return receivesBlankBenefit(center, entity);
    }

    public static boolean isAuthorizedPlayer(
            MagicCenterBlockEntity center,
            Player player
    ) {
        return !center.isPlayerExcluded(player);
    }

    public static boolean mayCrossForcefield(
            MagicCenterBlockEntity center,
            Entity entity
    ) {
        // A player may cross unless isPlayerExcluded is true. For a living Enemy, the result is
        // the inverse of the hostile-mob flag; for other living entities, the inverse of the
        // passive-mob flag. Non-living entities never cross.
        if (entity instanceof Player player) {
            return !center.isPlayerExcluded(player);
        }
        if (entity instanceof LivingEntity living) {
            return living instanceof Enemy
                    ? !center.isAllowHostileMobs()
                    : !center.isAllowPassiveMobs();
        }
        return false;
    }
}
