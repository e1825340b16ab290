package com.example.immortal_cultivation_mod.entity;

import com.example.immortal_cultivation_mod.spell.ModSpells;
import com.example.immortal_cultivation_mod.spell.SpellDamageHelper;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * A spell's projectile on the wind blade's pattern: it flies without gravity, an NPC's is gone with its owner and
 * spares the NPC's allies, and a hit deals the spell's base damage times its charge through SpellDamageHelper,
 * then the projectile is gone.
 */
public abstract class SpellProjectileEntity extends ThrowableItemProjectile {
    private final String spellId;
    private final float baseDamage;

    protected SpellProjectileEntity(EntityType<? extends SpellProjectileEntity> entityType, Level level, String spellId, float baseDamage) {
        super(entityType, level);
        this.spellId = spellId;
        this.baseDamage = baseDamage;
        // Both constructors set this, so a projectile made from its registry type also flies
        // straight.
        this.setNoGravity(true);
    }

    protected SpellProjectileEntity(EntityType<? extends SpellProjectileEntity> entityType, Level level, LivingEntity shooter,
                                    String spellId, float baseDamage) {
        super(entityType, shooter, level);
        this.spellId = spellId;
        this.baseDamage = baseDamage;
        // Marks the projectile as an NPC's effect, so tick can drop it once that NPC is gone.
        NpcProfile.markNpcOwnedEffect(this, shooter);
        this.setNoGravity(true);
    }

    /**
     * The charge, 1.0 to 2.0, is kept in the persistent data so it is saved with the projectile.
     */
    public void setChargeScale(float chargeScale) {
        this.getPersistentData().putFloat("ChargeScale", chargeScale);
    }

    protected float chargeScale() {
        // A projectile never given a charge counts as 1.0.
        return this.getPersistentData().contains("ChargeScale") ? this.getPersistentData().getFloat("ChargeScale") : 1.0F;
    }

    protected String spellId() {
        return spellId;
    }

    @Override
    protected Item getDefaultItem() {
        return Items.AIR;
    }

    @Override
    public void tick() {
        if (!this.level().isClientSide) {
            Entity owner = this.getOwner();
            // Marked again every tick, because the owner is looked up anew each time and may only
            // turn up later.
            NpcProfile.markNpcOwnedEffect(this, owner);
            // Checked before super.tick, so an orphaned projectile never moves or hits.
            if (NpcProfile.isOrphanedNpcEffect(this, owner)) {
                this.discard();
                return;
            }
        }
        super.tick();
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (!this.level().isClientSide) {
            // super.onHit runs first, so onHitEntity deals its damage before the projectile is
            // removed. Removal happens only on the server.
            this.discard();
        }
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        return NpcProfile.canNpcEffectHit(this, this.getOwner(), entity) && super.canHitEntity(entity);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        // A hit on a model bone counts against the entity that bone belongs to.
        Entity target = ModelBonePartEntity.resolveParent(result.getEntity());
        // Base damage 3.0 at charge 2.0 becomes 6.0 before SpellDamageHelper applies the caster
        // and the spell.
        float damage = SpellDamageHelper.damage(this.getOwner(), baseDamage * chargeScale(), ModSpells.get(spellId));
        // affect runs only when the damage lands, so an immune target gets no extra effect.
        if (target.hurt(this.damageSources().thrown(this, this.getOwner()), damage) && target instanceof LivingEntity living) {
            affect(living);
        }
    }

    /**
     * What the spell does to a living target beyond its damage.
     */
    protected void affect(LivingEntity target) {
    }
}
