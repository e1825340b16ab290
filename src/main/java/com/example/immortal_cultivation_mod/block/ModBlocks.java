/*
 * Declares this package's blocks and block-entity types in two deferred registers. Each
 * block-entity type is built inside a supplier because it needs its block object, which exists
 * only once block registration has run.
 */
package com.example.immortal_cultivation_mod.block;

import com.example.immortal_cultivation_mod.ImmortalCultivationMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(ImmortalCultivationMod.MODID);
    /**
     * Every block entity type of the mod.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, ImmortalCultivationMod.MODID);

    /**
     * Properties.of() with nothing set, so the block keeps the base defaults.
     */
    public static final DeferredBlock<RestrictionTableBlock> RESTRICTION_TABLE =
            BLOCKS.registerBlock("restriction_table", RestrictionTableBlock::new, BlockBehaviour.Properties.of());

    /**
     * The wall the Suokong seal raises around its target.
     */
    public static final DeferredBlock<Block> SUOKONG_BARRIER =
            BLOCKS.registerBlock("suokong_barrier", Block::new, BlockBehaviour.Properties.of());

    public static final DeferredBlock<DunwuSteleBlock> DUNWU_STELE =
            BLOCKS.registerBlock("dunwu_stele", DunwuSteleBlock::new, BlockBehaviour.Properties.of());

    /**
     * The stele is the only valid block for geo_rock. The null passed to build is the data-fixer
     * type, meaning there is none.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GeoRockBlockEntity>> GEO_ROCK_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("geo_rock", () -> BlockEntityType.Builder.of(GeoRockBlockEntity::new, DUNWU_STELE.get()).build(null));

    /**
     * The valid-block set holds only the restriction table, which ties this entity type to that
     * block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RestrictionTableBlockEntity>> RESTRICTION_TABLE_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("restriction_table", () -> BlockEntityType.Builder.of(RestrictionTableBlockEntity::new,
                    RESTRICTION_TABLE.get()).build(null));

    private ModBlocks() {
    }
}
