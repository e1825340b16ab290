/*
 * A floating, goal-less mob left behind by a CrimsonSkyFlameFloodDragonEntity that counts down and
 * then respawns that dragon. The dragon constructor records the dragon's feet position and yaw as
 * the revival point and gives the core an upward drift. Each server tick, tick damps and steers
 * that drift, draws a particle sphere and decrements revivalTicks until reviveDragon spawns a new
 * dragon at 20% health and discards the core. Using a glass bottle or spirit storage crystal on
 * the core ends it early and gives the player a pill instead. The countdown and revival point are
 * saved so a reloaded core resumes where it stopped.
 */
package com.example.immortal_cultivation_mod.entity;

import com.example.immortal_cultivation_mod.magicritual.item.ModItems;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class EscapedYuanyingCoreEntity extends PathfinderMob {
    /**
     * 200 ticks is ten seconds at the standard 20 ticks per second.
     */
    public static final int ESCAPE_TICKS = 200;
    public static final float CORE_HEALTH = 3600.0F;

    /**
     * Both constructors start the countdown at ESCAPE_TICKS; only the server side of tick lowers
     * it.
     */
    private int revivalTicks = ESCAPE_TICKS;
    /**
     * The revival point is the dragon's feet, not the core's raised spawn point. Only the dragon
     * constructor or saved data sets these, so a core built by the registry constructor alone
     * revives at the origin.
     */
    private double revivalX;
    private double revivalY;
    private double revivalZ;
    private float revivalYaw;

    public EscapedYuanyingCoreEntity(EntityType<? extends EscapedYuanyingCoreEntity> type, Level level) {
        super(type, level);
        // No gravity plus required persistence keeps the core hovering and prevents natural
        // despawn.
        this.setNoGravity(true);
        this.setPersistenceRequired();
        this.xpReward = 0;
    }

    public EscapedYuanyingCoreEntity(ServerLevel level, CrimsonSkyFlameFloodDragonEntity dragon) {
        this(ModEntities.ESCAPED_YUANYING_CORE.get(), level);
        // The core appears 70% of the dragon's bounding-box height above the dragon's feet.
        this.setPos(dragon.getX(), dragon.getY() + dragon.getBbHeight() * 0.7, dragon.getZ());
        // This works only because createAttributes sets MAX_HEALTH to the same CORE_HEALTH; a
        // lower maximum would clamp this value.
        this.setHealth(CORE_HEALTH);
        this.revivalX = dragon.getX();
        this.revivalY = dragon.getY();
        this.revivalZ = dragon.getZ();
        this.revivalYaw = dragon.getYRot();
        // Horizontal kick is uniform in [-0.11, 0.11) per axis, vertical is 0.16; even the largest
        // kick (squared length about 0.0498) stays under the 0.08 cap in tick.
        this.setDeltaMovement((this.random.nextDouble() - 0.5) * 0.22, 0.16, (this.random.nextDouble() - 0.5) * 0.22);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Zero movement speed and no goals mean all motion comes from the velocity set in tick,
        // not from pathfinding.
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, CORE_HEALTH)
                .add(Attributes.ARMOR, 0.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.25);
    }

    @Override
    protected void registerGoals() {
    }

    @Override
    public void tick() {
        super.tick();
        // Reasserted every tick so nothing else can leave gravity on.
        this.setNoGravity(true);
        // Motion, particles and the countdown run only on the server and only while the core is
        // alive.
        if (this.level().isClientSide || !this.isAlive()) {
            return;
        }

        Vec3 motion = this.getDeltaMovement();
        double phase = this.tickCount * 0.17;
        // Velocity decays by 3% per tick while a small rotating horizontal push (0.006) makes it
        // circle. The vertical push is a steady 0.004 upward for the first 35 ticks, then a slow
        // bob of amplitude 0.002.
        motion = motion.scale(0.97)
                .add(Math.cos(phase) * 0.006,
                        this.tickCount < 35 ? 0.004 : Math.sin(phase * 0.5) * 0.002,
                        Math.sin(phase) * 0.006);
        // A squared speed above 0.08 (about 0.283 blocks per tick) is rescaled to exactly that
        // speed, keeping the direction.
        if (motion.lengthSqr() > 0.08) {
            motion = motion.normalize().scale(Math.sqrt(0.08));
        }
        this.setDeltaMovement(motion);

        if (this.level() instanceof ServerLevel server) {
            emitParticleSphere(server);
            // Starting from 200, the value reaches 0 on the 200th server tick, and reviveDragon
            // then discards the core.
            this.revivalTicks--;
            if (this.revivalTicks <= 0) {
                reviveDragon(server);
            }
        }
    }

    private void emitParticleSphere(ServerLevel level) {
        double y = this.getY() + this.getBbHeight() * 0.5;
        double phase = this.tickCount * 0.24;
        // Points spread evenly over a sphere using a golden-angle spiral.
        for (int index = 0; index < 18; index++) {
            // Latitudes come from evenly spaced sine values between -1 and 1, so the 18 points
            // cover equal areas. Index 0 sits near the bottom and index 17 near the top; phase
            // spins the whole spiral over time.
            double latitude = Math.asin(-1.0 + 2.0 * (index + 0.5) / 18.0);
            double longitude = phase + index * 2.399963229728653;
            // Scaling the ring radius by cos(latitude) keeps every point at distance 0.68 from the
            // centre.
            double radius = Math.cos(latitude) * 0.68;
            double x = this.getX() + Math.cos(longitude) * radius;
            double py = y + Math.sin(latitude) * 0.68;
            double z = this.getZ() + Math.sin(longitude) * radius;
            // Indices 0, 6 and 12 use lava particles and the other 15 use flame.
            level.sendParticles(index % 6 == 0 ? ParticleTypes.LAVA : ParticleTypes.FLAME, x, py, z, 1, 0.01, 0.01, 0.01, 0.0);
        }
        level.sendParticles(ParticleTypes.END_ROD, this.getX(), y, this.getZ(), 3, 0.18, 0.18, 0.18, 0.01);
    }

    private void reviveDragon(ServerLevel level) {
        // If create returns null, no dragon appears but the core is still discarded below.
        CrimsonSkyFlameFloodDragonEntity dragon = ModEntities.CRIMSON_SKY_FLAME_FLOOD_DRAGON.get().create(level);
        if (dragon != null) {
            dragon.moveTo(this.revivalX, this.revivalY, this.revivalZ, this.revivalYaw, 0.0F);
            dragon.setHealth(dragon.getMaxHealth() * 0.20F);
            dragon.markRevivedFromCore();
            // The nearest player within 48 blocks becomes the target; with no player in range the
            // dragon starts with no target.
            dragon.setTarget(level.getNearestPlayer(dragon, 48.0));
            level.addFreshEntity(dragon);
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, this.revivalX, this.revivalY + 1.0, this.revivalZ, 2, 0.0, 0.0, 0.0, 0.0);
            level.sendParticles(ParticleTypes.FLAME, this.revivalX, this.revivalY + 1.0, this.revivalZ, 120, 2.0, 1.5, 2.0, 0.12);
            level.playSound(null, dragon.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 3.0F, 0.6F);
        }
        this.discard();
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        boolean validContainer = stack.is(Items.GLASS_BOTTLE) || stack.is(ModItems.SPIRIT_STORAGE_CRYSTAL.get());
        // Any other item passes, so normal interaction handling continues.
        if (!validContainer) {
            return InteractionResult.PASS;
        }
        // The client reports success for the hand swing without changing anything; the server does
        // the real work.
        if (this.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        // Creative players keep their container.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        // The pill comes from the item package's ModItems, not the magicritual one imported for
        // the crystal.
        ItemStack pill = new ItemStack(com.example.immortal_cultivation_mod.item.ModItems.YUANYING_YAODAN.get());
        // A full inventory drops the pill at the player instead.
        if (!player.addItem(pill)) {
            player.drop(pill, false);
        }
        if (this.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.FLAME, this.getX(), this.getY() + this.getBbHeight() * 0.5, this.getZ(), 48, 0.65, 0.65, 0.65, 0.08);
            server.playSound(null, this.blockPosition(), SoundEvents.BOTTLE_FILL_DRAGONBREATH, SoundSource.PLAYERS, 1.0F, 0.8F);
        }
        // Removing the core here means the revival countdown never completes.
        this.discard();
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void doPush(Entity entity) {
    }

    /**
     * Never despawns by distance, in line with the persistence set in the constructor.
     */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("RevivalTicks", this.revivalTicks);
        tag.putDouble("RevivalX", this.revivalX);
        tag.putDouble("RevivalY", this.revivalY);
        tag.putDouble("RevivalZ", this.revivalZ);
        tag.putFloat("RevivalYaw", this.revivalYaw);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing or non-positive value becomes 1, so such a core revives the dragon on its
        // first server tick after loading.
        this.revivalTicks = Math.max(1, tag.getInt("RevivalTicks"));
        this.revivalX = tag.getDouble("RevivalX");
        this.revivalY = tag.getDouble("RevivalY");
        this.revivalZ = tag.getDouble("RevivalZ");
        this.revivalYaw = tag.getFloat("RevivalYaw");
        // Reapplied after loading so saved entity flags cannot restore gravity or despawning.
        this.setNoGravity(true);
        this.setPersistenceRequired();
    }
}
