/*
 * Registers the mod's items on one deferred item register: spirit stones, the ritual dagger,
 * crafting materials, the Formation Plate, and the block items for the center and circle blocks.
 * Six more items all place the same magic circle block and differ only in the kind each one sets
 * on it. The holders resolve only once registration has run. The block-item factories also read
 * the block holders, so those must be filled by the time the items are built.
 */
package com.example.immortal_cultivation_mod.magicritual.item;

import com.example.immortal_cultivation_mod.ImmortalCultivationMod;
import com.example.immortal_cultivation_mod.magicritual.block.ModBlocks;
import com.example.immortal_cultivation_mod.magicritual.block.custom.MagicCircleBlock;
import com.example.immortal_cultivation_mod.magicritual.item.custom.SpiritSilkwormSilkItem;
import com.example.immortal_cultivation_mod.magicritual.item.custom.ZhenpanItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    /**
     * Each name registered below becomes an item id in the mod's namespace.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(ImmortalCultivationMod.MODID);

    /**
     * Three tiers of stone; isSpiritStone below treats all three as burnable fuel.
     */
    public static final DeferredItem<Item> SPIRIT_STONE = ITEMS.registerSimpleItem("spirit_stone", new Item.Properties());
    public static final DeferredItem<Item> MEDIUM_SPIRIT_STONE = ITEMS.registerSimpleItem("medium_spirit_stone", new Item.Properties());
    public static final DeferredItem<Item> HIGH_SPIRIT_STONE = ITEMS.registerSimpleItem("high_spirit_stone", new Item.Properties());
    /**
     * Fuel that never runs out: a center or a payment with it in reach pays nothing.
     */
    public static final DeferredItem<Item> INFINITE_SPIRIT_STONE = ITEMS.registerSimpleItem("infinite_spirit_stone",
            new Item.Properties().stacksTo(1));
    /**
     * Worn by each ritual it completes.
     */
    public static final DeferredItem<Item> RITUAL_DAGGER = ITEMS.registerSimpleItem("ritual_dagger",
            new Item.Properties().durability(64));
    public static final DeferredItem<ZhenpanItem> ZHENPAN = ITEMS.registerItem("zhenpan", ZhenpanItem::new,
            new Item.Properties().stacksTo(1));
    public static final DeferredItem<SpiritSilkwormSilkItem> SPIRIT_SILKWORM_SILK = ITEMS.registerItem("spirit_silkworm_silk",
            SpiritSilkwormSilkItem::new, new Item.Properties());
    public static final DeferredItem<Item> SPIRIT_GUIDING_THREAD = ITEMS.registerSimpleItem("spirit_guiding_thread", new Item.Properties());
    public static final DeferredItem<Item> SPIRIT_STORAGE_CRYSTAL = ITEMS.registerSimpleItem("spirit_storage_crystal", new Item.Properties());
    /**
     * The block is fetched inside the factory rather than at class load, so its holder is read
     * only when the item itself is built.
     */
    public static final DeferredItem<MagicCenterBlockItem> MAGIC_CENTER_BLOCK = ITEMS.registerItem("magic_center_block",
            properties -> new MagicCenterBlockItem(ModBlocks.MAGIC_CENTER_BLOCK.get(), properties), new Item.Properties());
    /**
     * A plain block item: it places the circle block's default state without setting a kind,
     * unlike the six circle items below.
     */
    public static final DeferredItem<BlockItem> MAGIC_CIRCLE_BLOCK = ITEMS.registerItem("magic_circle_block",
            properties -> new BlockItem(ModBlocks.MAGIC_CIRCLE_BLOCK.get(), properties), new Item.Properties());
    /**
     * The circles and formation flags that each place a magic circle of their kind.
     */
    public static final DeferredItem<MagicCircleItem> ATTACK_MAGIC_CIRCLE = circle("attack_magic_circle", MagicCircleBlock.Kind.ATTACK);
    public static final DeferredItem<MagicCircleItem> DEFENSE_MAGIC_CIRCLE = circle("defense_magic_circle", MagicCircleBlock.Kind.DEFENSE);
    public static final DeferredItem<MagicCircleItem> REGENERATION_MAGIC_CIRCLE = circle("regeneration_magic_circle",
            MagicCircleBlock.Kind.REGENERATION);
    public static final DeferredItem<MagicCircleItem> HASTE_FLAG = circle("haste_flag", MagicCircleBlock.Kind.HASTE_FLAG);
    public static final DeferredItem<MagicCircleItem> SPIRIT_GATHERING_FLAG = circle("spirit_gathering_flag",
            MagicCircleBlock.Kind.SPIRIT_GATHERING_FLAG);
    public static final DeferredItem<MagicCircleItem> DURATION_FLAG = circle("duration_flag", MagicCircleBlock.Kind.DURATION_FLAG);

    private ModItems() {
    }

    /**
     * Each call registers its own item id. The kind is captured by the factory and handed to
     * MagicCircleItem, which writes it into the placed state's KIND property.
     */
    private static DeferredItem<MagicCircleItem> circle(String name, MagicCircleBlock.Kind kind) {
        return ITEMS.registerItem(name, properties -> new MagicCircleItem(ModBlocks.MAGIC_CIRCLE_BLOCK.get(), kind, properties),
                new Item.Properties());
    }

    /**
     * The three spirit stones that burn for energy; the infinite one is not burned.
     */
    public static boolean isSpiritStone(Item item) {
        // Identity comparison works because each registered item is one shared instance. Any other
        // item, the infinite stone included, gives false.
        return item == SPIRIT_STONE.get() || item == MEDIUM_SPIRIT_STONE.get() || item == HIGH_SPIRIT_STONE.get();
    }
}
