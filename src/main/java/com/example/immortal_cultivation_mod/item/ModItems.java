package com.example.immortal_cultivation_mod.item;

import com.example.immortal_cultivation_mod.ImmortalCultivationMod;
import com.example.immortal_cultivation_mod.block.ModBlocks;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(ImmortalCultivationMod.MODID);

    /**
     * The outer system. A player who carries it has the System shop (see system.OuterSystemData).
     */
    public static final DeferredItem<Item> SYSTEM = ITEMS.registerSimpleItem("system", new Item.Properties().stacksTo(1));

    public static final DeferredItem<GreatCreationShardItem> GREAT_CREATION_SHARD = ITEMS.registerItem("great_creation_shard",
            GreatCreationShardItem::new, new Item.Properties());

    public static final DeferredItem<BlockItem> RESTRICTION_TABLE = ITEMS.registerItem("restriction_table",
            properties -> new BlockItem(ModBlocks.RESTRICTION_TABLE.get(), properties), new Item.Properties());

    private ModItems() {
    }
}
