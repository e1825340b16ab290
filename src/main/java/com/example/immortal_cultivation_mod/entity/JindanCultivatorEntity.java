package com.example.immortal_cultivation_mod.entity;

import java.util.UUID;

import com.example.immortal_cultivation_mod.effect.ModEffects;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * The Golden Core cultivator NPC. Its cultivation is the "jindan" profile that NpcProfile keeps in its persistent
 * data, so it is saved and loaded with the entity. Its combat brain decides each server tick; out of a fight it
 * obeys what a player told it through its menu.
 */
public class JindanCultivatorEntity extends PathfinderMob implements CultivationNpc {
    /**
     * Synced so the client can see that the NPC is casting. It counts down once per server tick.
     */
    private static final EntityDataAccessor<Integer> CASTING_TICKS = SynchedEntityData.defineId(JindanCultivatorEntity.class,
            EntityDataSerializers.INT);
    private final NpcCombatBrain brain = new NpcCombatBrain(this);

    public JindanCultivatorEntity(EntityType<? extends JindanCultivatorEntity> entityType, Level level) {
        super(entityType, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 60.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.3D)
                .add(Attributes.ATTACK_DAMAGE, 4.0D)
                .add(Attributes.FOLLOW_RANGE, 40.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CASTING_TICKS, 0);
    }

    @Override
    public void tick() {
        super.tick();
        // The brain, the qi and the commands run on the server only, and only while the NPC lives.
        if (level().isClientSide || !isAlive()) {
            return;
        }
        // With a max qi of 250 this restores 2 per second. Below 200, the floor of 1 applies.
        if (hasEffect(ModEffects.QI_GATHERING) && tickCount % 20 == 0) {
            // Gathering restores 1% of the max qi each second, as posture regenerates.
            NpcProfile.restoreQi(this, npcArchetype(), Math.max(1, NpcProfile.maxQi(this, npcArchetype()) / 100));
        }
        // The brain decides first, so the flight motion and the command below act on this tick's
        // decision.
        brain.tick();
        if (NpcSpellcasting.hasFlightEffect(this)) {
            // Flight is twice as quick as walking.
            brain.tickFlightMotion(getAttributeValue(Attributes.MOVEMENT_SPEED) * 2.0D);
        } else if (isNoGravity()) {
            // Yufeng Jue has run out: gravity comes back.
            setNoGravity(false);
        }
        if (npcCastingTicks() > 0) {
            // Never goes below 0, because it only decrements from a positive value.
            entityData.set(CASTING_TICKS, npcCastingTicks() - 1);
        }
        // Runs last, so a command can still stop or redirect movement once the fight is over.
        obeyCommand();
    }

    /**
     * Out of a fight, an NPC told to follow keeps within 4 blocks of the player who told it, and one told to stay
     * stands still.
     */
    private void obeyCommand() {
        // A live target means a fight, and commands wait until it is over.
        if (getTarget() != null && getTarget().isAlive()) {
            return;
        }
        String mode = NpcProfile.commandMode(this);
        UUID commander = NpcProfile.commandingPlayer(this);
        if ("staying".equals(mode)) {
            getNavigation().stop();
            // Vertical motion is kept, so a staying NPC still falls.
            setDeltaMovement(0.0D, getDeltaMovement().y, 0.0D);
        } else if ("following".equals(mode) && commander != null
                && level().getPlayerByUUID(commander) instanceof Player player && distanceToSqr(player) > 16.0D) {
            // 16 is the square of 4 blocks.
            getNavigation().moveTo(player, 1.0D);
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        if (hurt) {
            // Only damage that actually landed is recorded.
            brain.recordDamage(source, amount);
        }
        return hurt;
    }

    /**
     * A right click opens the NPC's menu, unless the NPC is fighting that player.
     */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // On the client the player is not a ServerPlayer, so the click passes there. The menu is
        // opened only by the server.
        if (!(player instanceof ServerPlayer serverPlayer) || getTarget() == player) {
            return InteractionResult.PASS;
        }
        NpcProfile.openMenu(this, serverPlayer);
        return InteractionResult.SUCCESS;
    }

    @Override
    public String npcArchetype() {
        return "jindan";
    }

    @Override
    public int npcCastingTicks() {
        return entityData.get(CASTING_TICKS);
    }

    @Override
    public void beginNpcCast(int ticks) {
        // A negative duration is stored as 0, meaning not casting.
        entityData.set(CASTING_TICKS, Math.max(0, ticks));
    }

    @Override
    public void endNpcCast() {
        entityData.set(CASTING_TICKS, 0);
    }
}
