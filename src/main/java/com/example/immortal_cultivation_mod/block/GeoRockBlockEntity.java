/*
 * A block entity that makes its block a GeckoLib animatable. It keeps the per-instance cache that
 * GeckoLib reads, and it derives a model name from the registry id of the block it sits in, so one
 * entity class can serve differently named stones.
 */
package com.example.immortal_cultivation_mod.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A stone drawn with a GeckoLib model; its model is named after its block, as dunwu_stele.
 */
public class GeoRockBlockEntity extends BlockEntity implements GeoBlockEntity {
    /**
     * Made once per entity with this entity as the owner. GeckoLib stores this instance's
     * animation state in it.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public GeoRockBlockEntity(BlockPos pos, BlockState state) {
        // The type holder is resolved here, so an entity can be built only after registration has
        // finished.
        super(ModBlocks.GEO_ROCK_BLOCK_ENTITY.get(), pos, state);
    }

    public String modelName() {
        // Takes only the path of the block's key, so immortal_cultivation_mod:dunwu_stele gives
        // dunwu_stele.
        return BuiltInRegistries.BLOCK.getKey(getBlockState().getBlock()).getPath();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
