/*
 * Runs a per-player points shop whose state sits in a "Shop" compound inside the player's
 * outer-system data, read and saved through OuterSystemData. The item catalog is built once from
 * the item registry and cached, with a price from SystemShopPrices, a stock tier and a display
 * category for each entry. ensureDay refreshes per-refresh purchase counts and three item requests
 * on a twenty-minute schedule. buy, recycle and submitRequest work only while the shop system is
 * equipped; each edits a copy of the Shop compound and saves it back. writeClientState packs the
 * same data, and optionally the catalog, for the client.
 */
package com.example.immortal_cultivation_mod.system;

import com.example.immortal_cultivation_mod.item.CultivationItemRarity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BundleItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.ShulkerBoxBlock;

public final class SystemShop {
    /**
     * PURCHASES maps item id to units bought since the last refresh and is reset by ensureDay,
     * while UNIQUE_BOUGHT and POINTS are never reset there, so unique buys and points carry over
     * across refreshes.
     */
    private static final String SHOP = "Shop";
    private static final String POINTS = "Points";
    private static final String DAY = "Day";
    private static final String NEXT_REFRESH_AT = "NextRefreshAt";
    private static final String PURCHASES = "Purchases";
    private static final String UNIQUE_BOUGHT = "UniqueBought";
    private static final String REQUESTS = "Requests";
    /**
     * Keys inside each request compound of the REQUESTS list.
     */
    private static final String REQUEST_ITEM = "Item";
    private static final String REQUEST_COUNT = "Count";
    private static final String REQUEST_REWARD = "Reward";
    private static final String REQUEST_COMPLETE = "Complete";

    /**
     * Both are percentages of an entry's catalog price: recycling pays 20 and a request pays 35,
     * but never less than recycling plus one.
     */
    private static final int RECYCLE_PERCENT = 20;
    private static final int REQUEST_PERCENT = 35;
    /**
     * Twenty minutes, which is 1,200,000 ms.
     */
    private static final long REFRESH_INTERVAL_MILLIS = 20L * 60L * 1000L;
    /**
     * Matched against the full namespaced id; these can be bought once per player in total, not
     * once per refresh.
     */
    private static final Set<String> UNIQUE_ITEM_IDS = Set.of(
            "immortal_cultivation_mod:reincarnation_true_art_method",
            "immortal_cultivation_mod:tuntian_demon_art_method",
            "minecraft:dragon_egg"
    );
    /**
     * Compared with the id path only, so a path here is excluded in every namespace.
     */
    private static final Set<String> DENIED_PATHS = Set.of(
            "air", "barrier", "bedrock", "command_block", "chain_command_block",
            "repeating_command_block", "command_block_minecart", "structure_block",
            "structure_void", "jigsaw", "debug_stick", "light", "knowledge_book",
            "end_portal_frame", "reinforced_deepslate",
            "spawner", "trial_spawner", "vault", "debug_stat_editor",
            "heavy_iron_bracer_chestplate_debug", "yaoyuan_fist_bone_chestplate_debug",
            "zhenshi_seal_helmet", "system", "lottery_ticket", "great_creation_shard",
            "infinite_spirit_stone", "mysterious_ring", "noob_hat",
            "small_level_up", "big_level_up", "wanted_order", "family_token", "royal_token",
            "zhuji_cultivator_spawn_egg", "jindan_cultivator_spawn_egg",
            "liusan_spawn_egg", "fanren_npc_spawn_egg",
            "crimson_scale_flame_lizard_spawn_egg",
            "crimson_sky_flame_flood_dragon_spawn_egg",
            "blood_ape_demon_general_spawn_egg",
            "azure_spirit_silkworm_spawn_egg",
            "magic_center_block", "magic_circle_block"
    );
    /**
     * Both fields are filled under the class lock, and catalogById is set after catalog; the
     * unlocked fast path in catalog() reads only catalog.
     */
    private static volatile List<CatalogEntry> catalog;
    private static volatile Map<String, CatalogEntry> catalogById;

    private SystemShop() {
    }

    /**
     * Clears both caches so that the next catalog() or byId() call rebuilds them from the
     * registry.
     */
    static void invalidateCatalog() {
        synchronized (SystemShop.class) {
            catalog = null;
            catalogById = null;
        }
    }

    public static void ensureDay(ServerPlayer player) {
        CompoundTag state = OuterSystemData.read(player);
        CompoundTag shop = state.getCompound(SHOP).copy();
        long now = System.currentTimeMillis();
        // A missing key reads as 0, so a new player always falls through to a refresh. If the
        // clock goes back, a stored refresh more than 1,200,000 ms ahead also forces a new
        // refresh.
        long nextRefreshAt = shop.getLong(NEXT_REFRESH_AT);

        // Keep the current stock only while the scheduled refresh is still ahead and within one interval
        if (shop.contains(DAY) && shop.contains(REQUESTS, Tag.TAG_LIST)
                && nextRefreshAt > now && nextRefreshAt <= now + REFRESH_INTERVAL_MILLIS) {
            return;
        }

        // DAY holds the refresh time in milliseconds. It also seeds maxStock for RARE entries and
        // the request shuffle, so both stay fixed until the next refresh.
        shop.putLong(DAY, now);
        shop.putLong(NEXT_REFRESH_AT, now + REFRESH_INTERVAL_MILLIS);
        // Only per-refresh counts are cleared here; POINTS and UNIQUE_BOUGHT keep their values.
        shop.put(PURCHASES, new CompoundTag());
        shop.put(REQUESTS, generateRequests(player, now));
        state.put(SHOP, shop);
        OuterSystemData.save(player, state);
    }

    /**
     * Calls ensureDay first, so a refresh that is due is saved before the state is read back.
     */
    public static void writeClientState(ServerPlayer player, CompoundTag result, boolean includeCatalog) {
        ensureDay(player);
        CompoundTag shop = OuterSystemData.read(player).getCompound(SHOP);
        result.putLong("ShopPoints", shop.getLong(POINTS));
        result.putLong("ShopDay", shop.getLong(DAY));
        // Rounds up to whole seconds and never goes below zero: 1,500 ms left gives (1500 + 999) /
        // 1000 = 2 seconds.
        long refreshMillis = Math.max(0L, shop.getLong(NEXT_REFRESH_AT) - System.currentTimeMillis());
        result.putInt("ShopRefreshSeconds", (int) Math.min(Integer.MAX_VALUE,
                (refreshMillis + 999L) / 1000L));
        result.put("ShopPurchases", shop.getCompound(PURCHASES).copy());
        result.put("ShopUniqueBought", shop.getList(UNIQUE_BOUGHT, Tag.TAG_STRING).copy());
        result.put("ShopRequests", shop.getList(REQUESTS, Tag.TAG_COMPOUND).copy());
        // The catalog is optional because it does not change between refreshes, so callers can
        // skip resending it.
        if (includeCatalog) {
            ListTag encoded = new ListTag();
            for (CatalogEntry entry : catalog()) {
                CompoundTag item = new CompoundTag();
                item.putString("Id", entry.id());
                item.putInt("Price", entry.price());
                item.putString("Rarity", entry.stockTier().id());
                item.putString("Category", entry.category().id());
                encoded.add(item);
            }
            result.put("ShopCatalog", encoded);
        }
    }

    /**
     * Checks run in this order: shop active, item in the catalog, enough points, stock left. Any
     * failed check shows a message and changes nothing.
     */
    public static void buy(ServerPlayer player, String itemId) {
        if (!isShopActive(player)) {
            return;
        }
        ensureDay(player);
        CatalogEntry entry = byId().get(itemId);
        if (entry == null) {
            fail(player, "message.immortal_cultivation_mod.system.shop.restricted");
            return;
        }

        CompoundTag state = OuterSystemData.read(player);
        CompoundTag shop = state.getCompound(SHOP).copy();
        long points = shop.getLong(POINTS);
        if (points < entry.price()) {
            fail(player, "message.immortal_cultivation_mod.system.shop.no_points");
            return;
        }
        // remainingStock returns -1 for unlimited COMMON entries, so only an exact 0 blocks the
        // sale.
        if (remainingStock(player, shop, entry) == 0) {
            fail(player, "message.immortal_cultivation_mod.system.shop.no_stock");
            return;
        }

        ItemStack purchased = new ItemStack(entry.item());
        // Adding to the inventory empties the stack, so take the name first
        Component purchasedName = purchased.getHoverName();
        // When the inventory is full, the leftover stack is dropped at the player's feet instead
        // of being lost.
        if (!player.getInventory().add(purchased)) {
            player.drop(purchased, false);
        }
        shop.putLong(POINTS, points - entry.price());
        // COMMON sales are not counted because their stock is unlimited. A UNIQUE id is added only
        // once, so repeated entries cannot pile up in the list.
        if (entry.stockTier() == StockTier.UNIQUE) {
            ListTag bought = shop.getList(UNIQUE_BOUGHT, Tag.TAG_STRING).copy();
            if (!containsString(bought, entry.id())) {
                bought.add(StringTag.valueOf(entry.id()));
            }
            shop.put(UNIQUE_BOUGHT, bought);
        } else if (entry.stockTier() != StockTier.COMMON) {
            CompoundTag purchases = shop.getCompound(PURCHASES).copy();
            purchases.putInt(entry.id(), purchases.getInt(entry.id()) + 1);
            shop.put(PURCHASES, purchases);
        }
        state.put(SHOP, shop);
        OuterSystemData.save(player, state);
        player.containerMenu.broadcastChanges();
        player.displayClientMessage(Component.translatable(
                "message.immortal_cultivation_mod.system.shop.bought",
                purchasedName, entry.price()), true);
    }

    /**
     * The slot indexes the main inventory item list, and the whole stack in it is sold at once. An
     * empty slot, an item not in the catalog or an unsellable stack gets the restricted message.
     */
    public static void recycle(ServerPlayer player, int inventorySlot) {
        if (!isShopActive(player) || inventorySlot < 0
                || inventorySlot >= player.getInventory().items.size()) {
            return;
        }
        ItemStack stack = player.getInventory().items.get(inventorySlot);
        CatalogEntry entry = stack.isEmpty() ? null : byId().get(itemId(stack.getItem()));
        if (entry == null || !isSellable(stack)) {
            fail(player, "message.immortal_cultivation_mod.system.shop.restricted");
            return;
        }

        int count = stack.getCount();
        // Pays at least one point. For example, price 10 with 3 items gives 10 * 3 * 20 / 100 = 6,
        // while price 1 with 1 item gives 0, which is raised to 1.
        long earned = Math.max(1L, (long) entry.price() * count * RECYCLE_PERCENT / 100L);
        stack.shrink(count);
        // The stack is shrunk first; addPoints then reads and saves the shop state itself.
        addPoints(player, earned);
        player.containerMenu.broadcastChanges();
        player.displayClientMessage(Component.translatable(
                "message.immortal_cultivation_mod.system.shop.recycled", earned), true);
    }

    /**
     * Out-of-range indexes and requests that are already complete are ignored without a message. A
     * request pays only once per refresh.
     */
    public static void submitRequest(ServerPlayer player, int requestIndex) {
        if (!isShopActive(player)) {
            return;
        }
        ensureDay(player);
        CompoundTag state = OuterSystemData.read(player);
        CompoundTag shop = state.getCompound(SHOP).copy();
        ListTag requests = shop.getList(REQUESTS, Tag.TAG_COMPOUND).copy();
        if (requestIndex < 0 || requestIndex >= requests.size()) {
            return;
        }

        CompoundTag request = requests.getCompound(requestIndex).copy();
        if (request.getBoolean(REQUEST_COMPLETE)) {
            return;
        }
        CatalogEntry entry = byId().get(request.getString(REQUEST_ITEM));
        int needed = request.getInt(REQUEST_COUNT);
        // Only stacks that pass isSellable are counted, so renamed, modified or badly worn copies
        // do not fill a request.
        if (entry == null || countSellable(player, entry.item()) < needed) {
            fail(player, "message.immortal_cultivation_mod.system.shop.request_missing");
            return;
        }

        // The count was checked just above, so removeSellable always finds enough items to take.
        removeSellable(player, entry.item(), needed);
        long reward = request.getLong(REQUEST_REWARD);
        request.putBoolean(REQUEST_COMPLETE, true);
        requests.set(requestIndex, request);
        shop.put(REQUESTS, requests);
        shop.putLong(POINTS, safeAdd(shop.getLong(POINTS), reward));
        state.put(SHOP, shop);
        OuterSystemData.save(player, state);
        player.containerMenu.broadcastChanges();
        player.displayClientMessage(Component.translatable(
                "message.immortal_cultivation_mod.system.shop.request_paid", reward), true);
    }

    /**
     * Returns -1 for unlimited stock, 0 or 1 for UNIQUE entries, and otherwise the refresh maximum
     * minus purchases since the refresh, never below 0.
     */
    public static int remainingStock(ServerPlayer player, CompoundTag shop, CatalogEntry entry) {
        int maximum = maxStock(entry, shop.getLong(DAY));
        if (maximum < 0) {
            return -1;
        }
        if (entry.stockTier() == StockTier.UNIQUE) {
            return containsString(shop.getList(UNIQUE_BOUGHT, Tag.TAG_STRING), entry.id()) ? 0 : 1;
        }
        return Math.max(0, maximum - shop.getCompound(PURCHASES).getInt(entry.id()));
    }

    /**
     * Per-refresh cap: -1 means unlimited. For RARE entries the cap is 1 to 4, chosen from the id
     * hash mixed with the refresh time. floorMod keeps the value non-negative even when the hash
     * arithmetic overflows.
     */
    public static int maxStock(CatalogEntry entry, long day) {
        return switch (entry.stockTier()) {
            case COMMON -> -1;
            case UNCOMMON -> 16;
            case RARE -> 1 + Math.floorMod(entry.id().hashCode() * 31 + Long.hashCode(day), 4);
            case UNIQUE -> 1;
        };
    }

    /**
     * Lazy build with double-checked locking: the volatile read returns an already built list
     * without locking, and the second null check inside the lock stops two threads from both
     * building it.
     */
    public static List<CatalogEntry> catalog() {
        List<CatalogEntry> current = catalog;
        if (current != null) {
            return current;
        }
        synchronized (SystemShop.class) {
            if (catalog == null) {
                List<CatalogEntry> entries = new ArrayList<>();
                for (Item item : BuiltInRegistries.ITEM) {
                    ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
                    if (id == null || !isCatalogAllowed(item, id)) {
                        continue;
                    }
                    ItemStack stack = item.getDefaultInstance();
                    int price = SystemShopPrices.price(stack);
                    // Items without a positive price are left out, so every entry can be bought
                    // and recycled for points.
                    if (price <= 0) {
                        continue;
                    }
                    entries.add(new CatalogEntry(id.toString(), item, price, stockTier(stack, id),
                            category(item, id)));
                }
                // Display order is category (pills first), then this mod's own items before
                // others, then the sub-group from catalogGroup, then id as the final tie-breaker.
                entries.sort(Comparator.comparingInt((CatalogEntry entry) ->
                                categoryOrder(entry.category()))
                        .thenComparingInt(SystemShop::namespaceOrder)
                        .thenComparingInt(SystemShop::catalogGroup)
                        .thenComparing(CatalogEntry::id));
                // The id map is built from the same immutable list, so the two views always hold
                // the same entries.
                catalog = List.copyOf(entries);
                Map<String, CatalogEntry> indexed = new HashMap<>();
                for (CatalogEntry entry : catalog) {
                    indexed.put(entry.id(), entry);
                }
                catalogById = Map.copyOf(indexed);
            }
            return catalog;
        }
    }

    /**
     * A stack is sellable only if its item is in the catalog, it has no custom name, custom data
     * or contents, and its only changed component is damage.
     */
    public static boolean isSellable(ItemStack stack) {
        if (stack.isEmpty() || !byId().containsKey(itemId(stack.getItem()))
                || stack.has(DataComponents.CUSTOM_NAME)
                || stack.has(DataComponents.CUSTOM_DATA)
                || stack.has(DataComponents.CONTAINER)
                || stack.has(DataComponents.BUNDLE_CONTENTS)) {
            return false;
        }
        // Rejects damageable items worn past 75 percent. With max damage 100, damage 76 gives 304
        // > 300 and is rejected, while damage 75 gives 300 > 300, which is false, so it is
        // allowed.
        if (stack.isDamageableItem() && stack.getDamageValue() * 4 > stack.getMaxDamage() * 3) {
            return false;
        }
        return stack.getComponentsPatch().entrySet().stream()
                .allMatch(entry -> entry.getKey() == DataComponents.DAMAGE);
    }

    /**
     * Calling catalog() first, under the class lock, makes sure catalogById is filled before it is
     * read and that no build or invalidateCatalog runs in between.
     */
    private static Map<String, CatalogEntry> byId() {
        synchronized (SystemShop.class) {
            catalog();
            return catalogById;
        }
    }

    /**
     * day is the refresh time from ensureDay. Damageable items are left out of the pool, along
     * with UNIQUE entries.
     */
    private static ListTag generateRequests(ServerPlayer player, long day) {
        List<CatalogEntry> pool = catalog().stream()
                .filter(entry -> entry.stockTier() != StockTier.UNIQUE)
                .filter(entry -> !entry.item().getDefaultInstance().isDamageableItem())
                .toList();
        List<CatalogEntry> choices = new ArrayList<>(pool);
        // The seed mixes the refresh time with both halves of the player's UUID, so one player
        // gets the same requests for the same refresh and different players get different ones.
        RandomSource random = RandomSource.create(day * 31L
                ^ player.getUUID().getMostSignificantBits()
                ^ player.getUUID().getLeastSignificantBits());
        // Fisher-Yates shuffle: each position from the end is swapped with a random position at or
        // before it.
        for (int i = choices.size() - 1; i > 0; i--) {
            int other = random.nextInt(i + 1);
            CatalogEntry value = choices.get(i);
            choices.set(i, choices.get(other));
            choices.set(other, value);
        }

        ListTag requests = new ListTag();
        Set<String> used = new HashSet<>();
        for (CatalogEntry entry : choices) {
            // Takes the first three distinct entries of the shuffled list. If the pool is smaller,
            // fewer requests are made.
            if (requests.size() >= 3 || !used.add(entry.id())) {
                continue;
            }
            // Requested counts are 12 to 32 for COMMON, 4 to 12 for UNCOMMON and 1 to 3 for RARE.
            // The UNIQUE branch cannot be reached because the pool excludes it, but the switch
            // must cover it.
            int count = switch (entry.stockTier()) {
                case COMMON -> 12 + random.nextInt(21);
                case UNCOMMON -> 4 + random.nextInt(9);
                case RARE -> 1 + random.nextInt(3);
                case UNIQUE -> 1;
            };
            // Capped at one stack, so an item that stacks to 16 limits a roll of 20 to 16.
            count = Math.min(count, Math.max(1, entry.item().getDefaultMaxStackSize()));
            long normalRecycle = Math.max(1L, (long) entry.price() * count
                    * RECYCLE_PERCENT / 100L);
            // Price 10 and count 20 give a recycle value of 40 and a request value of 70, so the
            // reward is 70. Price 1 and count 1 give 1 and 0, so the reward becomes 2.
            long reward = Math.max(normalRecycle + 1L,
                    (long) entry.price() * count * REQUEST_PERCENT / 100L);
            CompoundTag request = new CompoundTag();
            request.putString(REQUEST_ITEM, entry.id());
            request.putInt(REQUEST_COUNT, count);
            request.putLong(REQUEST_REWARD, reward);
            request.putBoolean(REQUEST_COMPLETE, false);
            requests.add(request);
        }
        return requests;
    }

    /**
     * Rejects air, spawn eggs, bundles, paths containing "debug" or ending in "_spawn_egg", the
     * denied paths and shulker boxes. It also rejects any item whose default stack already carries
     * contents or custom data.
     */
    private static boolean isCatalogAllowed(Item item, ResourceLocation id) {
        String path = id.getPath();
        if (item == Items.AIR || item instanceof SpawnEggItem || item instanceof BundleItem
                || path.endsWith("_spawn_egg") || path.contains("debug")
                || DENIED_PATHS.contains(path)) {
            return false;
        }
        if (item instanceof BlockItem blockItem && blockItem.getBlock() instanceof ShulkerBoxBlock) {
            return false;
        }
        ItemStack stack = item.getDefaultInstance();
        return !stack.has(DataComponents.CONTAINER)
                && !stack.has(DataComponents.BUNDLE_CONTENTS)
                && !stack.has(DataComponents.CUSTOM_DATA);
    }

    /**
     * Fixed display rank per category, used first by the catalog sort.
     */
    private static int categoryOrder(Category category) {
        return switch (category) {
            case PILL -> 0;
            case MATERIAL -> 1;
            case WEAPON -> 2;
            case SPELL -> 3;
            case BLOCK -> 4;
        };
    }

    private static int namespaceOrder(CatalogEntry entry) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(entry.item());
        return id != null && "immortal_cultivation_mod".equals(id.getNamespace()) ? 0 : 1;
    }

    /**
     * Sub-group rank within a category, found by substring tests on the id path. Checks run in
     * order, so the first match wins. An unregistered item sorts last with 99.
     */
    private static int catalogGroup(CatalogEntry entry) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(entry.item());
        if (id == null) {
            return 99;
        }
        String path = id.getPath();
        ItemStack stack = entry.item().getDefaultInstance();
        return switch (entry.category()) {
            case MATERIAL -> stack.has(DataComponents.FOOD) ? 0
                    : containsAny(path, "_ingot", "_nugget", "raw_", "diamond", "emerald",
                    "coal", "redstone", "lapis", "quartz", "amethyst") ? 1
                    : path.endsWith("_dye") ? 2
                    : path.contains("bucket") ? 3 : 4;
            case PILL -> path.contains("potion") ? 0 : 1;
            case WEAPON -> containsAny(path, "sword", "spear", "dao", "knife", "whip",
                    "trident", "mace", "bow") ? 0
                    : containsAny(path, "helmet", "chestplate", "leggings", "boots") ? 1 : 2;
            case SPELL -> 0;
            case BLOCK -> containsAny(path, "log", "wood", "planks", "stem") ? 0
                    : containsAny(path, "stone", "deepslate", "granite", "diorite", "andesite") ? 1
                    : containsAny(path, "dirt", "grass", "sand", "gravel", "clay", "mud") ? 2
                    : path.contains("glass") ? 3 : 4;
        };
    }

    /**
     * Plain substring test; true as soon as any one needle occurs in the value.
     */
    private static boolean containsAny(String value, String... needles) {
        for (String needle : needles) {
            if (value.contains(needle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ids in UNIQUE_ITEM_IDS override item rarity. EPIC shares the RARE tier and its random
     * per-refresh cap.
     */
    private static StockTier stockTier(ItemStack stack, ResourceLocation id) {
        if (UNIQUE_ITEM_IDS.contains(id.toString())) {
            return StockTier.UNIQUE;
        }
        return switch (CultivationItemRarity.of(stack)) {
            case COMMON -> StockTier.COMMON;
            case UNCOMMON -> StockTier.UNCOMMON;
            case RARE -> StockTier.RARE;
            case EPIC -> StockTier.RARE;
        };
    }

    /**
     * The order of checks decides ties. A name that looks like a pill or potion wins over being a
     * block, and block items come before armor or damageable items. Anything left over is
     * MATERIAL.
     */
    private static Category category(Item item, ResourceLocation id) {
        String path = id.getPath();
        if (path.equals("pill") || path.endsWith("_pill")
                || path.contains("potion") || path.contains("elixir")) {
            return Category.PILL;
        }
        if (path.endsWith("_scroll") || path.endsWith("_method") || path.contains("manual")) {
            return Category.SPELL;
        }
        if (item instanceof BlockItem) {
            return Category.BLOCK;
        }
        if (item instanceof ArmorItem || item.getDefaultInstance().isDamageableItem()) {
            return Category.WEAPON;
        }
        return Category.MATERIAL;
    }

    /**
     * Scans only the main inventory list and sums the counts of sellable stacks of this item.
     */
    private static int countSellable(ServerPlayer player, Item item) {
        int count = 0;
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(item) && isSellable(stack)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * Takes items from stacks in slot order until the amount is reached, skipping stacks that
     * isSellable rejects.
     */
    private static void removeSellable(ServerPlayer player, Item item, int amount) {
        int remaining = amount;
        for (ItemStack stack : player.getInventory().items) {
            if (remaining <= 0) {
                break;
            }
            if (stack.is(item) && isSellable(stack)) {
                int removed = Math.min(remaining, stack.getCount());
                stack.shrink(removed);
                remaining -= removed;
            }
        }
    }

    /**
     * Separate read-modify-save used by recycle, which does not otherwise hold the shop compound.
     */
    private static void addPoints(ServerPlayer player, long amount) {
        CompoundTag state = OuterSystemData.read(player);
        CompoundTag shop = state.getCompound(SHOP).copy();
        shop.putLong(POINTS, safeAdd(shop.getLong(POINTS), amount));
        state.put(SHOP, shop);
        OuterSystemData.save(player, state);
    }

    /**
     * Ignores zero or negative amounts and clamps at Long.MAX_VALUE instead of wrapping around to
     * a negative value.
     */
    private static long safeAdd(long current, long amount) {
        if (amount <= 0) {
            return current;
        }
        return current > Long.MAX_VALUE - amount ? Long.MAX_VALUE : current + amount;
    }

    /**
     * The shop works only when an outer system is equipped and its type is SYSTEM_SHOP.
     */
    private static boolean isShopActive(ServerPlayer player) {
        return OuterSystemData.equipped(player).isPresent()
                && OuterSystemData.type(player) == OuterSystemType.SYSTEM_SHOP;
    }

    /**
     * An unregistered item maps to a key that no catalog id matches, so lookups for it miss.
     */
    private static String itemId(Item item) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        return id == null ? "" : id.toString();
    }

    /**
     * Linear scan comparing each string in the list with the value.
     */
    private static boolean containsString(ListTag list, String value) {
        for (int i = 0; i < list.size(); i++) {
            if (value.equals(list.getString(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the translated message on the action bar, because the second argument is true.
     */
    private static void fail(ServerPlayer player, String key) {
        player.displayClientMessage(Component.translatable(key), true);
    }

    /**
     * One catalog row: the id is the full namespaced registry key, and the price is what
     * SystemShopPrices gave for the item's default stack.
     */
    public record CatalogEntry(String id, Item item, int price,
                               StockTier stockTier, Category category) {
    }

    /**
     * The id strings are sent to the client as "Rarity" in writeClientState.
     */
    public enum StockTier {
        COMMON("common"), UNCOMMON("uncommon"), RARE("rare"), UNIQUE("unique");
        private final String id;
        StockTier(String id) { this.id = id; }
        public String id() { return id; }
    }

    /**
     * The id strings are sent to the client as "Category"; the display order comes from
     * categoryOrder, not from the order of these constants.
     */
    public enum Category {
        MATERIAL("material"), PILL("pill"), WEAPON("weapon"), SPELL("spell"), BLOCK("block");
        private final String id;
        Category(String id) { this.id = id; }
        public String id() { return id; }
    }
}
