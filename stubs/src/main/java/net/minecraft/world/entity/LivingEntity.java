// Stand-in for Minecraft's LivingEntity: an entity with health that damage lowers, and mob effects that count down.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health;

    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    /** The amount of the last full hit, which a hit inside the invulnerable window must exceed. */
    private float lastHurt;
    private int ticksFrozen;
    /** Ticks left of the flinch after a hit: 10 after each hit, counting down. */
    public int hurtTime;
    /** Ticks since death; a dead mob is removed at 20. */
    public int deathTime;
    public float yBodyRot;
    public float yBodyRotO;
    /** The movement input: strafing, jumping and forward. */
    public float xxa;
    public float yya;
    public float zza;
    public boolean swinging;
    /** Ticks since the swing began. */
    public int swingTime;
    public InteractionHand swingingArm;
    private boolean sprinting;

    protected LivingEntity(Level level) {
        this(null, level);
    }

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.MOVEMENT_SPEED);
    }

    /** The base value its type was registered with; attack damage adds what the main-hand item gives. */
    public double getAttributeValue(Holder<Attribute> attribute) {
        // Only the registered base, plus the held item's attack damage; Minecraft adds every
        // modifier on the entity.
        double base = DefaultAttributes.getSupplier(getType()).getBaseValue(attribute);
        return attribute == Attributes.ATTACK_DAMAGE
                ? base + getMainHandItem().getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).attackDamage()
                : base;
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        // A new instance each call, so changes to it are lost; Minecraft returns the entity's live
        // one.
        return new AttributeInstance(getAttributeValue(attribute));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    /** NeoForge's heal event may change or cancel the healing. */
    public void heal(float amount) {
        if (health <= 0.0F) {
            return;
        }
        LivingHealEvent event = NeoForge.EVENT_BUS.post(new LivingHealEvent(this, amount));
        if (!event.isCanceled() && event.getAmount() > 0.0F) {
            setHealth(health + event.getAmount());
        }
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0.0F;
    }

    @Override
    public boolean isPickable() {
        return isAlive();
    }

    /** Sight runs from eye to eye, up to 128 blocks, and any block between them blocks it. */
    public boolean hasLineOfSight(Entity entity) {
        if (entity.level() != level()) {
            return false;
        }
        Vec3 from = getEyePosition();
        Vec3 to = entity.getEyePosition();
        return to.distanceTo(from) <= 128.0D && level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    /**
     * Always empty here; Minecraft reads the main-hand slot.
     */
    public ItemStack getMainHandItem() {
        return ItemStack.EMPTY;
    }

    /** What the entity holds or wears in the slot: by default only its main hand. */
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? getMainHandItem() : ItemStack.EMPTY;
    }

    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    public void swing(InteractionHand hand) {
        swing(hand, false);
    }

    /** Raising a shield; the stand-in's living entities never do. */
    public boolean isBlocking() {
        return false;
    }

    /** Swings the arm; the swing is what other players see. */
    public void swing(InteractionHand hand, boolean updateSelf) {
        swinging = true;
        swingTime = 0;
        swingingArm = hand;
    }

    /**
     * A push away from the direction (x, z), weakened by knockback resistance: half the old horizontal motion is kept,
     * and on the ground the entity also rises.
     */
    public void knockback(double strength, double x, double z) {
        strength *= 1.0D - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0D || x * x + z * z < 1.0E-5D) {
            return;
        }
        hasImpulse = true;
        Vec3 old = getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0D, z).normalize().scale(strength);
        setDeltaMovement(old.x / 2.0D - push.x, onGround() ? Math.min(0.4D, old.y / 2.0D + strength) : old.y, old.z / 2.0D - push.z);
    }

    /** Living entities that are not dead can be attacked. */
    public boolean canAttack(LivingEntity target) {
        return target.isAlive() && !target.isSpectator();
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    /** Nothing is used over time in the stand-in, so there is nothing to stop. */
    public void stopUsingItem() {
    }

    public boolean isUsingItem() {
        return false;
    }

    public int getTicksFrozen() {
        return ticksFrozen;
    }

    public void setTicksFrozen(int ticksFrozen) {
        this.ticksFrozen = ticksFrozen;
    }

    public int getTicksRequiredToFreeze() {
        return 140;
    }

    /** The living entity whose hit this entity took last; forgotten 100 ticks after the hit, or once it is not alive. */
    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0.0F, getMaxHealth());
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    /**
     * A hit on the server: NeoForge's incoming-damage event may change or cancel it, then health drops by what is left.
     * In the first ten ticks after a full hit, a hit lands only by what it exceeds that one.
     */
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isDeadOrDying() || isInvulnerableTo(source)) {
            return false;
        }
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled() || event.getAmount() <= 0.0F) {
            return false;
        }
        if (source.getEntity() instanceof LivingEntity attacker && attacker != this) {
            lastHurtByMob = attacker;
            lastHurtByMobTimestamp = tickCount;
        }
        float dealt = event.getAmount();
        if (invulnerableTime > 10) {
            if (dealt <= lastHurt) {
                return false;
            }
            dealt -= lastHurt;
            lastHurt = event.getAmount();
        } else {
            lastHurt = dealt;
            hurtTime = 10;
            invulnerableTime = 20;
        }
        float before = health;
        setHealth(health - dealt);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, before - health));
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /** Killed: what happens at death; the body stays for 20 ticks. */
    public void die(DamageSource source) {
    }

    /** The travel step: the entity moves by its motion, which then slows with air drag. */
    public void travel(Vec3 travelVector) {
        // The travel vector is ignored here; Minecraft steers by it.
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.91D));
    }

    public boolean addEffect(MobEffectInstance effect) {
        // Replaces any effect of that kind and always succeeds; Minecraft merges with an existing
        // one and can refuse.
        activeEffects.put(effect.getEffect().value(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect.value());
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect.value());
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect.value()) != null;
    }

    /**
     * One tick: the last attacker may be forgotten; the entity travels; the effects tick and end when spent; fire hurts
     * once a second.
     */
    @Override
    public void tick() {
        super.tick();
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) {
            lastHurtByMob = null;
        }
        travel(new Vec3(xxa, yya, zza));
        if (hurtTime > 0) {
            hurtTime--;
        }
        yBodyRotO = yBodyRot;
        yBodyRot = getYRot();
        if (swinging && ++swingTime >= 6) {
            swinging = false;
        }
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        activeEffects.values().removeIf(effect -> !effect.tick(this));
        if (getRemainingFireTicks() > 0 && tickCount % 20 == 0) {
            hurt(damageSources().onFire(), 1.0F);
        }
        if (isDeadOrDying() && ++deathTime >= 20 && !(this instanceof Player)) {
            remove(RemovalReason.KILLED);
        }
    }
}
