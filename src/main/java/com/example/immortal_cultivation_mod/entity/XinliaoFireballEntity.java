package com.example.immortal_cultivation_mod.entity;

import com.example.immortal_cultivation_mod.effect.ModEffects;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The heart-burning fireball: a slow fireball that follows its target and lays the Xinliao effect on it for five
 * seconds. Without a target it hangs where it was made.
 */
public class XinliaoFireballEntity extends SpellProjectileEntity {
    private static final double SPEED = 1.35D;
    @Nullable
    private LivingEntity target;

    public XinliaoFireballEntity(EntityType<? extends XinliaoFireballEntity> entityType, Level level) {
        super(entityType, level, "jinhuo_xinliao", 4.0F);
    }

    public XinliaoFireballEntity(Level level, LivingEntity caster, @Nullable LivingEntity target) {
        super(ModEntities.XINLIAO_FIREBALL.get(), level, caster, "jinhuo_xinliao", 4.0F);
        this.target = target;
    }

    /**
     * The size it is drawn at; it does not change the damage.
     */
    public void setVisualScale(float scale) {
        this.getPersistentData().putFloat("VisualScale", scale);
    }

    @Override
    public void tick() {
        // Steers only while the target is alive and in this same level.
        if (target != null && target.isAlive() && target.level() == this.level()) {
            Vec3 toTarget = target.getEyePosition().subtract(this.position());
            // Skipped at zero distance, where there is no direction to steer along.
            if (toTarget.lengthSqr() > 0.0D) {
                // The velocity is replaced each tick, not blended, so the fireball turns at once
                // at 1.35 blocks per tick.
                this.setDeltaMovement(toTarget.normalize().scale(SPEED));
            }
        }
        super.tick();
    }

    @Override
    protected void affect(LivingEntity hit) {
        // 100 ticks is five seconds. Unlike the other spells, the charge does not lengthen it.
        hit.addEffect(new MobEffectInstance(ModEffects.XINLIAO, 100, 0));
    }
}
