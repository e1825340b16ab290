/*
 * Registers the ritual's center and circle blocks in this package's own block register, and the
 * center's block entity type in the block entity register of the mod's other ModBlocks class. Both
 * registers must be registered for the holders here to resolve.
 */
package com.example.immortal_cultivation_mod.magicritual.block;

import com.example.immortal_cultivation_mod.ImmortalCultivationMod;
import com.example.immortal_cultivation_mod.magicritual.block.custom.MagicCenterBlock;
import com.example.immortal_cultivation_mod.magicritual.block.custom.MagicCenterBlockEntity;
import com.example.immortal_cultivation_mod.magicritual.block.custom.MagicCircleBlock;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(ImmortalCultivationMod.MODID);

    /**
     * Built with default block properties.
     */
    public static final DeferredBlock<MagicCenterBlock> MAGIC_CENTER_BLOCK =
            BLOCKS.registerBlock("magic_center_block", MagicCenterBlock::new, BlockBehaviour.Properties.of());
    /**
     * The circle that ritual patterns are laid out in; its kind decides what it adds to a center beside it.
     */
    public static final DeferredBlock<MagicCircleBlock> MAGIC_CIRCLE_BLOCK =
            BLOCKS.registerBlock("magic_circle_block", MagicCircleBlock::new, BlockBehaviour.Properties.of());

    /**
     * The type is built inside the supplier, so MAGIC_CENTER_BLOCK.get() is only called when block
     * entity types register, after blocks; build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MagicCenterBlockEntity>> MAGIC_CENTER_BLOCK_ENTITY =
            com.example.immortal_cultivation_mod.block.ModBlocks.BLOCK_ENTITY_TYPES.register("magic_center", () -> BlockEntityType.Builder.of(MagicCenterBlockEntity::new,
                    MAGIC_CENTER_BLOCK.get()).build(null));

    private ModBlocks() {
    }
}
