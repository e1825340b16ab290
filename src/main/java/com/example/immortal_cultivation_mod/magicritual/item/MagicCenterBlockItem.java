/*
 * Names the magic center item from its stored block entity data. A non-blank custom name comes
 * first, then the translated name of a registered center type, and otherwise the block's default
 * name.
 */
package com.example.immortal_cultivation_mod.magicritual.item;

import com.example.immortal_cultivation_mod.magicritual.center.MagicCenterTypeRegistry;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;

public final class MagicCenterBlockItem extends BlockItem {
    public MagicCenterBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        // Missing block entity data reads as an empty tag, so both string lookups return empty and
        // fall through.
        CompoundTag beTag = stack.getOrDefault(DataComponents.BLOCK_ENTITY_DATA, CustomData.EMPTY).copyTag();
        String customName = beTag.getString("CustomNameText");
        if (!customName.isBlank()) {
            return Component.literal(customName);
        }

        ResourceLocation centerId = ResourceLocation.tryParse(beTag.getString("CenterType"));
        // Type ids that fail to parse or aren't registered fall back to the default name.
        if (centerId != null && MagicCenterTypeRegistry.contains(centerId)) {
            return Component.translatable(MagicCenterTypeRegistry.getOrBlank(centerId).translationKey());
        }

        return super.getName(stack);
    }
}
