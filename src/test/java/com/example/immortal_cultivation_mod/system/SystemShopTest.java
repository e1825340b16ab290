/*
 * Exercises the system shop's server side through SystemShop: daily stock refresh, the state
 * written for the client, buying, recycling and paid requests. The shop state lives in the "Shop"
 * compound of the player's OuterSystemData, and the helpers read it back or edit and save it, so a
 * test can set points, purchases and refresh times directly. Outcomes are checked by points,
 * inventory counts, dropped item entities and the last message shown to the player. Setup puts one
 * system item in the empty inventory, which buying needs; clearing slot 0 later takes it away.
 */
package com.example.immortal_cultivation_mod.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Consumer;

import com.example.immortal_cultivation_mod.item.ModItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.HostExample;

class SystemShopTest {
    /**
     * Twenty minutes in milliseconds, 1,200,000; the refresh seconds sent to the client sit just
     * under its 1200 seconds.
     */
    private static final long INTERVAL = 20L * 60L * 1000L;
    private HostExample host;
    private ServerPlayer player;

    @BeforeEach
    void join() {
        host = HostExample.start();
        player = host.player;
        player.getInventory().add(new ItemStack(ModItems.SYSTEM.get()));
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void refreshRollsStockAndRequestsOnlyWhenTheRefreshTimeHasPassedOrLiesOverAnIntervalAhead() {
        CompoundTag client = new CompoundTag();
        // Writing without the catalog flag still sends three requests and the seconds left until
        // refresh, but no catalog.
        SystemShop.writeClientState(player, client, false);
        assertEquals(3, client.getList("ShopRequests", Tag.TAG_COMPOUND).size());
        assertTrue(client.getInt("ShopRefreshSeconds") > 1190 && client.getInt("ShopRefreshSeconds") <= 1200);
        assertFalse(client.contains("ShopCatalog"));

        editShop(shop -> shop.getCompound("Purchases").putInt("minecraft:elytra", 2));
        // The refresh time has not passed yet, so the recorded elytra purchases stay.
        SystemShop.ensureDay(player);
        assertEquals(2, shop().getCompound("Purchases").getInt("minecraft:elytra"));

        // A refresh time already past and one two intervals ahead must both reroll the day.
        for (long nextRefreshAt : new long[] {System.currentTimeMillis() - 1, System.currentTimeMillis() + 2 * INTERVAL}) {
            editShop(shop -> {
                shop.getCompound("Purchases").putInt("minecraft:elytra", 2);
                shop.putLong("Day", 1L);
                shop.putLong("NextRefreshAt", nextRefreshAt);
            });
            SystemShop.ensureDay(player);
            // A reroll clears purchases, replaces the day stamp of 1, and sets the next refresh
            // one interval after the new day.
            assertTrue(shop().getCompound("Purchases").isEmpty());
            assertNotEquals(1L, shop().getLong("Day"));
            assertEquals(shop().getLong("Day") + INTERVAL, shop().getLong("NextRefreshAt"));
        }
    }

    @Test
    void clientStateReportsPointsPurchasesAndTheCatalogWithStockTiers() {
        editShop(shop -> shop.putLong("Points", 42));
        CompoundTag client = new CompoundTag();
        // Passing true adds the catalog, whose entries carry an id, category and rarity.
        SystemShop.writeClientState(player, client, true);
        assertEquals(42, client.getLong("ShopPoints"));
        ListTag catalog = client.getList("ShopCatalog", Tag.TAG_COMPOUND);
        assertEquals("material", catalog.getCompound(0).getString("Category"));
        assertEquals("unique block", describe(catalog, "minecraft:dragon_egg"));
        assertEquals("rare weapon", describe(catalog, "minecraft:elytra"));
        assertEquals("common block", describe(catalog, "minecraft:stone"));
        // The system item itself is not listed, so describe gives an empty string.
        assertEquals("", describe(catalog, "immortal_cultivation_mod:system"));
    }

    @Test
    void buyGivesTheItemForItsPriceAndCountsUniqueAndLimitedStock() {
        editShop(shop -> shop.putLong("Points", 10_000));
        SystemShop.buy(player, "minecraft:dragon_egg");
        // The dragon egg costs 256 points.
        assertEquals(10_000 - 256, shop().getLong("Points"));
        assertEquals(1, count(Items.DRAGON_EGG));
        assertMessage("message.immortal_cultivation_mod.system.shop.bought");
        // A unique item sells once; the second buy reports no stock and gives nothing.
        SystemShop.buy(player, "minecraft:dragon_egg");
        assertMessage("message.immortal_cultivation_mod.system.shop.no_stock");
        assertEquals(1, count(Items.DRAGON_EGG));

        SystemShop.CatalogEntry elytra = SystemShop.catalog().stream()
                .filter(entry -> entry.id().equals("minecraft:elytra")).findFirst().orElseThrow();
        // The remaining limited stock is read first, then bought out, with one purchase recorded
        // per buy.
        int stock = SystemShop.remainingStock(player, shop(), elytra);
        for (int i = 0; i < stock; i++) {
            SystemShop.buy(player, "minecraft:elytra");
        }
        assertEquals(stock, shop().getCompound("Purchases").getInt("minecraft:elytra"));
        long points = shop().getLong("Points");
        // Past the stock the buy is refused and points stay put.
        SystemShop.buy(player, "minecraft:elytra");
        assertMessage("message.immortal_cultivation_mod.system.shop.no_stock");
        assertEquals(points, shop().getLong("Points"));

        SystemShop.buy(player, "minecraft:stone");
        // Common items such as stone are not counted in Purchases.
        assertFalse(shop().getCompound("Purchases").contains("minecraft:stone"));
    }

    @Test
    void buyDropsWhatDoesNotFitInTheInventoryAndStillCharges() {
        // Adding full stacks of stone until add fails leaves no free slot for the diamond.
        while (player.getInventory().add(new ItemStack(Items.STONE, 64))) {
            // fill every free slot
        }
        editShop(shop -> shop.putLong("Points", 16));
        SystemShop.buy(player, "minecraft:diamond");
        // The 16-point diamond is paid for even though it cannot be held, and is dropped into the
        // world instead.
        assertEquals(0, shop().getLong("Points"));
        boolean dropped = false;
        for (Entity entity : player.serverLevel().getAllEntities()) {
            dropped |= entity instanceof ItemEntity item && item.getItem().is(Items.DIAMOND);
        }
        assertTrue(dropped);
    }

    @Test
    void buyRefusesWithoutOuterSystemUnknownIdTooFewPointsAndChangesNothing() {
        editShop(shop -> shop.putLong("Points", 10));
        // The system item is not for sale.
        SystemShop.buy(player, "immortal_cultivation_mod:system");
        assertMessage("message.immortal_cultivation_mod.system.shop.restricted");
        // 10 points fall short of the diamond's 16, so nothing is given and nothing charged.
        SystemShop.buy(player, "minecraft:diamond");
        assertMessage("message.immortal_cultivation_mod.system.shop.no_points");
        assertEquals(0, count(Items.DIAMOND));
        assertEquals(10, shop().getLong("Points"));

        // Slot 0 held the system item from setup; without it a buy does nothing, shows no message
        // and keeps all 1000 points.
        player.getInventory().items.set(0, ItemStack.EMPTY);
        editShop(shop -> shop.putLong("Points", 1000));
        int shown = player.shownMessages().size();
        SystemShop.buy(player, "minecraft:diamond");
        assertEquals(shown, player.shownMessages().size());
        assertEquals(0, count(Items.DIAMOND));
        assertEquals(1000, shop().getLong("Points"));
    }

    @Test
    void recycleSellsASellableSlotForAFifthOfItsPrice() {
        player.getInventory().items.set(5, new ItemStack(Items.DIAMOND, 10));
        SystemShop.recycle(player, 5);
        // Ten diamonds at 16 are worth 160; a fifth of that is 32 points.
        assertEquals(32, shop().getLong("Points"));
        assertTrue(player.getInventory().items.get(5).isEmpty());
        assertMessage("message.immortal_cultivation_mod.system.shop.recycled");
    }

    @Test
    void recycleRefusesNamedWornOutAndUnlistedStacks() {
        ItemStack named = new ItemStack(Items.DIAMOND, 10);
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Gem"));
        // Damage 200 on an iron sword, whose durability is 250, is too worn to sell, while damage
        // 10 is accepted further down.
        ItemStack worn = new ItemStack(Items.IRON_SWORD);
        worn.setDamageValue(200);
        player.getInventory().items.set(5, named);
        player.getInventory().items.set(6, worn);
        // Slot 0 holds the unlisted system item, 5 the named diamonds and 6 the worn sword; each
        // is refused and keeps its stack.
        for (int slot : new int[] {0, 5, 6}) {
            SystemShop.recycle(player, slot);
            assertMessage("message.immortal_cultivation_mod.system.shop.restricted");
        }
        assertEquals(10, named.getCount());
        assertEquals(1, worn.getCount());
        assertEquals(0, shop().getLong("Points"));

        worn.setDamageValue(10);
        SystemShop.recycle(player, 6);
        assertTrue(shop().getLong("Points") > 0);
    }

    @Test
    void submitRequestTakesTheRequestedItemsAndPaysTheRewardOnce() {
        // ensureDay rolls the day's requests; the first asks for a count of one item.
        SystemShop.ensureDay(player);
        CompoundTag request = shop().getList("Requests", Tag.TAG_COMPOUND).getCompound(0);
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(request.getString("Item")));
        int needed = request.getInt("Count");
        player.getInventory().add(new ItemStack(item, needed - 1));

        // One short of the count: refused, and nothing is taken.
        SystemShop.submitRequest(player, 0);
        assertMessage("message.immortal_cultivation_mod.system.shop.request_missing");
        assertEquals(needed - 1, count(item));

        player.getInventory().add(new ItemStack(item, 1));
        SystemShop.submitRequest(player, 0);
        assertMessage("message.immortal_cultivation_mod.system.shop.request_paid");
        assertEquals(0, count(item));
        // Points start at 0, so after payment they equal the reward exactly.
        assertEquals(request.getLong("Reward"), shop().getLong("Points"));
        assertTrue(shop().getList("Requests", Tag.TAG_COMPOUND).getCompound(0).getBoolean("Complete"));

        player.getInventory().add(new ItemStack(item, needed));
        // A completed request takes nothing and pays nothing again.
        SystemShop.submitRequest(player, 0);
        assertEquals(needed, count(item));
        assertEquals(request.getLong("Reward"), shop().getLong("Points"));
    }

    private CompoundTag shop() {
        return OuterSystemData.read(player).getCompound("Shop");
    }

    /**
     * Writes the edited shop back into the state before saving, since getCompound hands back a new
     * detached tag when the key is missing and edits to it would otherwise be lost.
     */
    private void editShop(Consumer<CompoundTag> edit) {
        CompoundTag state = OuterSystemData.read(player);
        CompoundTag shop = state.getCompound("Shop");
        edit.accept(shop);
        state.put("Shop", shop);
        OuterSystemData.save(player, state);
    }

    private int count(Item item) {
        // Counts only the main inventory list, not armour or offhand.
        return player.getInventory().items.stream().filter(stack -> stack.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    private void assertMessage(String key) {
        // Compares the text of the latest message shown to the player with the expected key.
        assertEquals(key, player.shownMessages().getLast().getString());
    }

    /**
     * Gives "rarity category" for the entry with the id, or an empty string when the catalog lacks
     * it.
     */
    private static String describe(ListTag catalog, String id) {
        for (int i = 0; i < catalog.size(); i++) {
            CompoundTag entry = catalog.getCompound(i);
            if (entry.getString("Id").equals(id)) {
                return entry.getString("Rarity") + " " + entry.getString("Category");
            }
        }
        return "";
    }
}
