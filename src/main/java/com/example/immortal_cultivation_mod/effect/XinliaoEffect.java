/*
 * Sets the target on fire on every tick, on both sides. On the server, once every 20 of the
 * entity's own ticks, it removes 100 qi and 10 thought from players or from cultivation NPCs. The
 * amplifier is never read, so every level drains the same amounts.
 */
package com.example.immortal_cultivation_mod.effect;

import com.example.immortal_cultivation_mod.attachment.ModAttachments;
import com.example.immortal_cultivation_mod.entity.CultivationNpc;
import com.example.immortal_cultivation_mod.entity.NpcProfile;
import com.example.immortal_cultivation_mod.event.ServerEvents;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

/**
 * Thought-conflagration. Keeps the target burning while draining qi and lowering thought each second.
 */
public class XinliaoEffect extends MobEffect {
    private static final int QI_DRAIN_PER_SECOND = 100;
    private static final int THOUGHT_DRAIN_PER_SECOND = 10;

    public XinliaoEffect() {
        super(MobEffectCategory.HARMFUL, 0xe84816);
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        // Keeps at least 40 ticks of fire, so the burning never runs out while the effect lasts;
        // Math.max leaves longer fire alone.
        entity.setRemainingFireTicks(Math.max(entity.getRemainingFireTicks(), 40));
        // The drain is timed by the entity's tickCount, not by when the effect was applied, so the
        // first drain can arrive up to 19 ticks late.
        if (!entity.level().isClientSide && entity.tickCount % 20 == 0) {
            if (entity instanceof ServerPlayer player) {
                ModAttachments.CultivationData data = ModAttachments.getData(player);
                // Qi is clamped at zero: 60 qi becomes 0, not -40.
                ModAttachments.setData(player, data.withQi(Math.max(0,
                        data.qi() - QI_DRAIN_PER_SECOND)));
                ServerEvents.adjustThoughts(player, -THOUGHT_DRAIN_PER_SECOND);
            } else if (entity instanceof PathfinderMob mob
                    && entity instanceof CultivationNpc npc) {
                NpcProfile.drainQi(mob, npc.npcArchetype(), QI_DRAIN_PER_SECOND);
                NpcProfile.adjustThoughts(mob, npc.npcArchetype(), -THOUGHT_DRAIN_PER_SECOND);
            }
        }
        return true;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Always true, so applyEffectTick runs every tick and the fire is refreshed continuously.
        return true;
    }
}
