/*
 * Configures each Liusan once, on its first server-side tick, as a fixed male jindan cultivator
 * through NpcProfile, then stores a flag in persistent entity data so later ticks and reloads skip
 * setup before the normal tick runs.
 */
package com.example.immortal_cultivation_mod.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class LiusanEntity extends JindanCultivatorEntity {
    private static final String INITIALIZED_TAG = "ImmortalCultivationLiusanInitialized";

    public LiusanEntity(EntityType<? extends LiusanEntity> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public void tick() {
        if (!level().isClientSide && !getPersistentData().getBoolean(INITIALIZED_TAG)) {
            NpcProfile.configureFixedCultivator(this, "jindan", "liusan", "liusan", "male", "金丹后期");
            getPersistentData().putBoolean(INITIALIZED_TAG, true);
        }
        super.tick();
    }
}
