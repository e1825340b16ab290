package com.example.immortal_cultivation_mod.item;

import com.example.immortal_cultivation_mod.entity.WeaponQiSlashEntity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.phys.Vec3;

/**
 * The whip strikes along a line of qi instead of swinging: six blocks for a normal lash, nine for the heavy one,
 * which hits half again as hard. A combo of lashes runs while they come within 30 ticks of each other.
 */
public class WhipItem extends SwordItem {
    private static final double NORMAL_RANGE = 6.0D;
    private static final double HEAVY_RANGE = 9.0D;
    private static final int COMBO_TIMEOUT_TICKS = 30;
    /**
     * Keyed by player UUID. An entry leaves only through tickCombo's timeout or
     * clearAnimationState.
     */
    private static final Map<UUID, Combo> COMBOS = new ConcurrentHashMap<>();

    public WhipItem(Properties properties) {
        // Iron's bonus of 2 plus 2 gives 4, so a normal lash does 5 and a heavy one 7.5.
        super(Tiers.IRON, properties.attributes(createAttributes(Tiers.IRON, 2.0F, -2.8F)));
    }

    public static void performNormalAttack(ServerPlayer player) {
        lash(player, 1.0F, NORMAL_RANGE);
    }

    public static void performHeavyAttack(ServerPlayer player) {
        lash(player, 1.5F, HEAVY_RANGE);
    }

    private static void lash(ServerPlayer player, float scale, double range) {
        ItemStack whip = player.getMainHandItem();
        // The qi damage is only passed on here. It is spent in hitFromQiLine when a hit lands.
        WeaponQiSlashEntity.releaseWhip(player, (float) QiInfusedWeapon.baseAttackDamage(whip) * scale,
                QiInfusedWeapon.injectedQiDamage(whip), range);
        Combo combo = COMBOS.get(player.getUUID());
        // With no running combo the count starts at 1; otherwise it rises by one and the time is
        // reset.
        COMBOS.put(player.getUUID(), new Combo(combo == null ? 1 : combo.lashes() + 1, player.serverLevel().getGameTime()));
    }

    public static void tickCombo(ServerPlayer player) {
        Combo combo = COMBOS.get(player.getUUID());
        // The gap must be strictly more than 30 ticks. A lash at tick 100 keeps its combo through
        // tick 130 and loses it at tick 131.
        if (combo != null && player.serverLevel().getGameTime() - combo.lastLash() > COMBO_TIMEOUT_TICKS) {
            COMBOS.remove(player.getUUID());
        }
    }

    public static void clearAnimationState(ServerPlayer player) {
        COMBOS.remove(player.getUUID());
    }

    /**
     * A target the line passes through takes the lash; the first one it hurts also takes the whip's channelled
     * qi, which is then spent.
     */
    public static boolean hitFromQiLine(ServerPlayer player, LivingEntity target, float damage, float qiDamage, boolean withQi) {
        boolean hurt = target.hurt(player.damageSources().playerAttack(player), damage + (withQi ? qiDamage : 0.0F));
        // Qi is spent only when the hurt landed, so a target that takes no damage leaves it for
        // the next target.
        if (hurt && withQi && qiDamage > 0.0F) {
            QiInfusedWeapon.consumeInjectedQiDamage(player.getMainHandItem(), qiDamage);
        }
        return hurt;
    }

    /**
     * A burst of sparks where the line touched something.
     */
    public static void createQiContactPop(ServerPlayer player, Vec3 at) {
        player.serverLevel().sendParticles(ParticleTypes.CRIT, at.x, at.y, at.z, 8, 0.15D, 0.15D, 0.15D, 0.2D);
    }

    private record Combo(int lashes, long lastLash) {
    }
}
