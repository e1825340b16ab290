/*
 * Registers the mod's items in one deferred register under the mod id, each field a holder that
 * gives its item only once registration has run. Stack limits are set per entry: one for most
 * wielded gear, sixteen for throwing knives, and the item default for the rest. Several entries
 * are read elsewhere through these holders, such as the flying needle by the sleeve arrow and the
 * restriction system, and the heavy iron bracer by the fist checks.
 */
package com.example.immortal_cultivation_mod.item;

import com.example.immortal_cultivation_mod.ImmortalCultivationMod;
import com.example.immortal_cultivation_mod.block.ModBlocks;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    /**
     * Every holder below is created through this register, so none resolves until the register
     * itself has been registered.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(ImmortalCultivationMod.MODID);

    /**
     * The outer system. A player who carries it has the System shop (see system.OuterSystemData).
     */
    public static final DeferredItem<Item> SYSTEM = ITEMS.registerSimpleItem("system", new Item.Properties().stacksTo(1));

    public static final DeferredItem<GreatCreationShardItem> GREAT_CREATION_SHARD = ITEMS.registerItem("great_creation_shard",
            GreatCreationShardItem::new, new Item.Properties());

    /**
     * The block is read inside the factory, at item registration, so the restriction table block
     * must already be registered by then, as blocks are registered before items.
     */
    public static final DeferredItem<BlockItem> RESTRICTION_TABLE = ITEMS.registerItem("restriction_table",
            properties -> new BlockItem(ModBlocks.RESTRICTION_TABLE.get(), properties), new Item.Properties());

    public static final DeferredItem<FuchenItem> FUCHEN = ITEMS.registerItem("fuchen", FuchenItem::new, new Item.Properties());
    /**
     * Whips fight through WhipItem's own lash methods; a stack of one keeps the channelled qi that
     * a lash spends to a single whip.
     */
    public static final DeferredItem<WhipItem> WHIP = ITEMS.registerItem("whip", WhipItem::new, new Item.Properties().stacksTo(1));
    public static final DeferredItem<TieguShanItem> TIEGU_SHAN = ITEMS.registerItem("tiegu_shan", TieguShanItem::new,
            new Item.Properties().stacksTo(1));
    /**
     * One per stack; the NPC off-hand companion that HeavyIronBracerItem makes is also a single
     * stack of this item.
     */
    public static final DeferredItem<HeavyIronBracerItem> HEAVY_IRON_BRACER = ITEMS.registerItem("heavy_iron_bracer",
            HeavyIronBracerItem::new, new Item.Properties().stacksTo(1));
    public static final DeferredItem<ShihunfanItem> SHIHUNFAN = ITEMS.registerItem("shihunfan", ShihunfanItem::new,
            new Item.Properties().stacksTo(1));
    public static final DeferredItem<XiujianItem> XIUJIAN = ITEMS.registerItem("xiujian", XiujianItem::new,
            new Item.Properties().stacksTo(1));
    public static final DeferredItem<ThrowingKnifeItem> THROWING_KNIFE = ITEMS.registerItem("throwing_knife", ThrowingKnifeItem::new,
            new Item.Properties().stacksTo(16));
    /**
     * A plain item with no behaviour of its own: XiujianItem shoots it from the inventory, and
     * WeaponRestrictionSystem lets it take restrictions.
     */
    public static final DeferredItem<Item> FLYING_NEEDLE = ITEMS.registerSimpleItem("flying_needle", new Item.Properties());
    public static final DeferredItem<Item> FIREBALL_TALISMAN = ITEMS.registerSimpleItem("fireball_talisman", new Item.Properties());
    public static final DeferredItem<Item> YUANYING_YAODAN = ITEMS.registerSimpleItem("yuanying_yaodan", new Item.Properties());
    /**
     * A SwordItem, so QiInfusedWeapon counts it as a sword or dao and as a weapon; its attack
     * modifiers, built from the iron tier with 4 extra damage and -2.6 speed, are what
     * baseAttackDamage reads.
     */
    public static final DeferredItem<SwordItem> DAO = ITEMS.registerItem("dao", properties -> new SwordItem(Tiers.IRON,
            properties.attributes(SwordItem.createAttributes(Tiers.IRON, 4.0F, -2.6F))), new Item.Properties());
    public static final DeferredItem<ClothSheathItem> CLOTH_SHEATH = ITEMS.registerItem("cloth_sheath", ClothSheathItem::new,
            new Item.Properties().stacksTo(1));
    public static final DeferredItem<HeavyIronBracerChestplateItem> HEAVY_IRON_BRACER_CHESTPLATE = ITEMS.registerItem(
            "heavy_iron_bracer_chestplate", HeavyIronBracerChestplateItem::new, new Item.Properties());
    public static final DeferredItem<DisguiseMaskItem> DISGUISE_MASK = ITEMS.registerItem("disguise_mask", DisguiseMaskItem::new,
            new Item.Properties());
    public static final DeferredItem<ForgingYujianItem> DAO_YUJIAN = ITEMS.registerItem("dao_yujian", ForgingYujianItem::new,
            new Item.Properties().stacksTo(1));

    private ModItems() {
    }
}
