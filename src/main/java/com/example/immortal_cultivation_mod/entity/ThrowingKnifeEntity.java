/*
 * Carries one copy of the thrown knife stack and turns it into a projectile whose damage, qi use
 * and explosion size come from that stack. In flight it faces along its motion and trails qi
 * particles. An entity hit deals damage and pins the knife; a block hit pins a light throw, but a
 * heavy throw breaks through blocks until the fifth break sets off an explosion. A stuck knife
 * stays frozen until a player interacts with it to take it back. Heavy, stuck and the stuck angles
 * are synced to clients and saved with the break count, launch qi and stack.
 */
package com.example.immortal_cultivation_mod.entity;

import com.example.immortal_cultivation_mod.item.ForgingSystem;
import com.example.immortal_cultivation_mod.item.ModItems;
import com.example.immortal_cultivation_mod.item.QiInfusedWeapon;
import com.example.immortal_cultivation_mod.item.ThrowingKnifeItem;
import com.example.immortal_cultivation_mod.item.WeaponRestrictionSystem;
import com.example.immortal_cultivation_mod.particle.MethodQiParticleEffects;
import com.example.immortal_cultivation_mod.particle.ModParticles;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ThrowingKnifeEntity extends ThrowableItemProjectile {
    private static final int BLOCKS_BEFORE_EXPLOSION = 5;
    /**
     * Synced so clients can draw the throw type and a pinned knife at its frozen angles.
     */
    private static final EntityDataAccessor<Boolean> HEAVY = SynchedEntityData.defineId(
            ThrowingKnifeEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> STUCK = SynchedEntityData.defineId(
            ThrowingKnifeEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> STUCK_YAW = SynchedEntityData.defineId(
            ThrowingKnifeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> STUCK_PITCH = SynchedEntityData.defineId(
            ThrowingKnifeEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Never empty after construction or load, since a plain knife is substituted; setItem mirrors
     * it into the displayed item.
     */
    private ItemStack storedKnifeStack = ItemStack.EMPTY;
    /**
     * Blocks destroyed by a heavy throw so far; saved so a reloaded knife keeps its progress
     * toward the explosion.
     */
    private int blocksBroken;
    /**
     * Qi read from the stack at throw time and not re-read, so it keeps the launch value even if
     * the stack changes; only the explosion radius uses it.
     */
    private double launchQi;

    public ThrowingKnifeEntity(EntityType<? extends ThrowableItemProjectile> entityType, Level level) {
        super(entityType, level);
    }

    public ThrowingKnifeEntity(Level level, ServerPlayer owner, ItemStack knifeStack, boolean heavy) {
        super(ModEntities.THROWING_KNIFE.get(), owner, level);
        this.setOwner(owner);
        this.setStoredKnifeStack(knifeStack);
        this.entityData.set(HEAVY, heavy);
        this.launchQi = QiInfusedWeapon.getQi(this.storedKnifeStack);

        // Spawns 0.72 blocks ahead of the eyes along the look direction and 0.12 lower.
        Vec3 start = owner.getEyePosition()
                .add(owner.getLookAngle().normalize().scale(0.72D))
                .add(0.0D, -0.12D, 0.0D);
        this.setPos(start.x, start.y, start.z);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(HEAVY, false);
        builder.define(STUCK, false);
        builder.define(STUCK_YAW, 0.0F);
        builder.define(STUCK_PITCH, 0.0F);
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.THROWING_KNIFE.get();
    }

    public boolean isHeavyThrow() {
        return this.entityData.get(HEAVY);
    }

    public boolean isStuck() {
        return this.entityData.get(STUCK);
    }

    public float getStuckYaw() {
        return this.entityData.get(STUCK_YAW);
    }

    public float getStuckPitch() {
        return this.entityData.get(STUCK_PITCH);
    }

    public void setStoredKnifeStack(ItemStack stack) {
        // Keeps a count-1 copy rather than the caller's stack; an empty stack becomes a plain
        // knife.
        this.storedKnifeStack = stack.isEmpty()
                ? new ItemStack(ModItems.THROWING_KNIFE.get())
                : stack.copyWithCount(1);
        this.setItem(this.storedKnifeStack);
    }

    @Override
    public Component getName() {
        // Without a custom name the entity shows the knife's hover name, so a renamed knife shows
        // that name.
        return this.hasCustomName() ? super.getName() : this.pickupStack().getHoverName();
    }

    @Override
    public void tick() {
        // Stuck state is forced before super.tick so the base movement has no velocity, gravity or
        // collision to act on, and motion is zeroed again after it; a stuck knife skips rotation
        // and trail updates.
        if (this.isStuck()) {
            this.setNoGravity(true);
            this.noPhysics = true;
            this.setDeltaMovement(Vec3.ZERO);
        }
        super.tick();
        if (this.isStuck()) {
            this.setDeltaMovement(Vec3.ZERO);
            return;
        }

        this.updateFlightRotation(this.getDeltaMovement());
        if (this.level() instanceof ServerLevel serverLevel) {
            this.emitQiTrail(serverLevel);
        }
    }

    private void updateFlightRotation(Vec3 movement) {
        // Below a speed of 0.01 blocks per tick the direction is too small to trust, so the angles
        // stay as they are.
        if (movement.lengthSqr() < 0.0001D) {
            return;
        }
        double horizontal = Math.sqrt(movement.x * movement.x + movement.z * movement.z);
        // Yaw in degrees from horizontal motion: (0,0,1) gives 0 and (1,0,0) gives -90; pitch is
        // the climb angle, so straight up gives 90.
        this.setYRot((float) (Mth.atan2(-movement.x, movement.z) * (180.0D / Math.PI)));
        this.setXRot((float) (Mth.atan2(movement.y, horizontal) * (180.0D / Math.PI)));
        // Previous angles are set equal to the new ones so rendering does not interpolate between
        // old and new rotation.
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
    }

    private void emitQiTrail(ServerLevel level) {
        List<SimpleParticleType> particles = this.getOwner() instanceof ServerPlayer player
                ? MethodQiParticleEffects.particlesForPlayer(player)
                : List.of(ModParticles.METHOD_QI_NEUTRAL.get());
        Vec3 movement = this.getDeltaMovement();
        Vec3 direction = movement.lengthSqr() < 0.0001D
                ? new Vec3(0.0D, 0.0D, 1.0D)
                : movement.normalize();
        // Seven particles spaced 0.16 blocks back along the direction cover about a block behind
        // the knife; the index shifts with tickCount so particle types rotate each tick.
        for (int index = 0; index < 7; index++) {
            Vec3 point = this.position().subtract(direction.scale(index * 0.16D));
            SimpleParticleType particle = particles.get((this.tickCount + index) % particles.size());
            level.sendParticles(particle, point.x, point.y, point.z, 1,
                    0.018D, 0.018D, 0.018D, 0.008D);
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        if (this.level().isClientSide || this.isStuck()) {
            return;
        }
        // Bone parts route to their parent entity; hitting the owner returns early and leaves the
        // knife in flight.
        Entity target = ModelBonePartEntity.resolveParent(result.getEntity());
        if (target == this.getOwner()) {
            return;
        }

        // Base damage is at least 4, plus injected qi damage: a base of 2 with 3 injected gives 7
        // before the adjustments, which apply only to living targets.
        float baseDamage = (float) Math.max(4.0D, QiInfusedWeapon.baseAttackDamage(this.storedKnifeStack));
        float injectedQiDamage = QiInfusedWeapon.injectedQiDamage(this.storedKnifeStack);
        float damage = baseDamage + injectedQiDamage;
        if (target instanceof LivingEntity livingTarget) {
            damage = ForgingSystem.adjustWeaponDamage(this.storedKnifeStack, livingTarget, damage);
            damage = WeaponRestrictionSystem.adjustWeaponDamage(this.storedKnifeStack, livingTarget, damage);
        }
        boolean damaged = target.hurt(this.damageSources().thrown(this, this.getOwner()), damage);
        // Injected qi is used up only when hurt succeeded; setItem refreshes the displayed copy so
        // clients see the changed stack.
        if (damaged && injectedQiDamage > 0.0F) {
            QiInfusedWeapon.consumeInjectedQiDamage(this.storedKnifeStack, injectedQiDamage);
            this.setItem(this.storedKnifeStack);
        }
        if (target instanceof LivingEntity livingTarget) {
            ForgingSystem.applyWeaponHitEffects(this.storedKnifeStack, livingTarget);
            WeaponRestrictionSystem.applyWeaponHitEffects(this.storedKnifeStack, livingTarget);
        }
        // Pins at the hit point, not to the target, so it stays there if the target moves.
        this.stickAt(result.getLocation(), this.getDeltaMovement());
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        if (this.level().isClientSide || this.isStuck()) {
            return;
        }

        if (!this.isHeavyThrow()) {
            this.stickAt(result.getLocation(), this.getDeltaMovement());
            return;
        }

        BlockPos pos = result.getBlockPos();
        BlockState state = this.level().getBlockState(pos);
        Entity owner = this.getOwner();
        // Breakable means not air, not unbreakable (negative destroy speed) and, for a player
        // owner, permitted at that face; other owners skip the permission check.
        boolean canBreak = !state.isAir()
                && state.getDestroySpeed(this.level(), pos) >= 0.0F
                && (!(owner instanceof ServerPlayer player) || player.mayUseItemAt(pos, result.getDirection(), this.storedKnifeStack));

        // destroyBlock with false drops nothing. After a break the knife returns without pinning
        // and is moved 0.18 blocks past the hit point along its motion, so it keeps flying into
        // the next block.
        if (canBreak && this.level().destroyBlock(pos, false, owner)) {
            this.blocksBroken++;
            if (this.blocksBroken >= BLOCKS_BEFORE_EXPLOSION) {
                this.explodeAndStick(result.getLocation(), this.getDeltaMovement());
            } else {
                Vec3 movement = this.getDeltaMovement();
                if (movement.lengthSqr() > 0.0001D) {
                    this.setPos(result.getLocation().add(movement.normalize().scale(0.18D)));
                }
            }
            return;
        }

        // A block that cannot or may not be broken, or a failed break, pins the knife.
        this.stickAt(result.getLocation(), this.getDeltaMovement());
    }

    private void explodeAndStick(Vec3 location, Vec3 movement) {
        this.stickAt(location, movement);
        if (this.level() instanceof ServerLevel serverLevel) {
            // Radius grows with the square root of launch qi: 0 gives 3, 400 gives 3 + 20/4 = 8,
            // and 3600 or more reaches the cap of 18.
            float radius = Mth.clamp(3.0F + (float) Math.sqrt(Math.max(0.0D, this.launchQi)) / 4.0F, 3.0F, 18.0F);
            serverLevel.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                    location.x, location.y, location.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            Entity source = this.getOwner() == null ? this : this.getOwner();
            // No fire, and BLOCK interaction lets the blast break blocks; the owner is credited,
            // or the knife when there is none.
            serverLevel.explode(source, location.x, location.y, location.z,
                    radius, false, Level.ExplosionInteraction.BLOCK);
        }
    }

    private void stickAt(Vec3 location, Vec3 movement) {
        this.updateFlightRotation(movement);
        // Angles at impact go into synced data so clients keep the pinned orientation.
        this.entityData.set(STUCK, true);
        this.entityData.set(STUCK_YAW, this.getYRot());
        this.entityData.set(STUCK_PITCH, this.getXRot());
        this.noPhysics = true;
        this.setNoGravity(true);
        this.setDeltaMovement(Vec3.ZERO);
        this.setPos(location.x, location.y, location.z);
    }

    @Override
    public boolean isPickable() {
        // Lets players target the knife, stuck or flying, so interact can return it.
        return true;
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (this.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        ItemStack pickup = this.pickupStack();
        ItemStack held = player.getItemInHand(hand);
        // First tries to store the knife into the held item; otherwise it goes to the inventory
        // or, if that is full, drops where the knife is. The entity is removed either way.
        if (ThrowingKnifeItem.tryStoreKnife(held, pickup, player.registryAccess())) {
            player.getInventory().setChanged();
            this.discard();
            return InteractionResult.CONSUME;
        }

        if (!player.getInventory().add(pickup)) {
            this.level().addFreshEntity(new ItemEntity(this.level(), this.getX(), this.getY(), this.getZ(), pickup));
        }
        this.discard();
        return InteractionResult.CONSUME;
    }

    @Override
    public void playerTouch(Player player) {
    }

    private ItemStack pickupStack() {
        // Falls back from the stored stack to the displayed item to a new knife, always as a
        // count-1 copy.
        if (!this.storedKnifeStack.isEmpty()) {
            return this.storedKnifeStack.copyWithCount(1);
        }
        ItemStack displayed = this.getItem();
        return displayed.isEmpty() ? new ItemStack(ModItems.THROWING_KNIFE.get()) : displayed.copyWithCount(1);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putBoolean("Heavy", this.isHeavyThrow());
        compound.putBoolean("Stuck", this.isStuck());
        compound.putFloat("StuckYaw", this.getStuckYaw());
        compound.putFloat("StuckPitch", this.getStuckPitch());
        compound.putInt("BlocksBroken", this.blocksBroken);
        compound.putDouble("LaunchQi", this.launchQi);
        // An empty stack is not written; on load a missing entry falls back to a plain knife.
        if (!this.storedKnifeStack.isEmpty()) {
            compound.put("KnifeStack", this.storedKnifeStack.saveOptional(this.registryAccess()));
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        this.entityData.set(HEAVY, compound.getBoolean("Heavy"));
        this.entityData.set(STUCK, compound.getBoolean("Stuck"));
        this.entityData.set(STUCK_YAW, compound.getFloat("StuckYaw"));
        this.entityData.set(STUCK_PITCH, compound.getFloat("StuckPitch"));
        this.blocksBroken = compound.getInt("BlocksBroken");
        this.launchQi = compound.getDouble("LaunchQi");
        if (compound.contains("KnifeStack")) {
            this.storedKnifeStack = ItemStack.parseOptional(this.registryAccess(), compound.getCompound("KnifeStack"));
        }
        if (this.storedKnifeStack.isEmpty()) {
            this.storedKnifeStack = new ItemStack(ModItems.THROWING_KNIFE.get());
        }
        this.setItem(this.storedKnifeStack);
        if (this.isStuck()) {
            this.noPhysics = true;
            this.setNoGravity(true);
            this.setDeltaMovement(Vec3.ZERO);
        }
    }
}
