/*
 * Prices items through SystemShopPrices while a host runs, where the base table, then prices built
 * from the server's recipes, then a fallback apply, and again after the host stops, when no
 * recipes remain. A second test reloads a datapack that swaps the iron block recipe, showing that
 * a reload rebuilds both the price cache and the SystemShop catalog.
 */
package com.example.immortal_cultivation_mod.system;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.example.immortal_cultivation_mod.item.ModItems;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.HostExample;

class SystemShopPricesTest {
    @Test
    void pricesComeFromTheBaseTableThenTheServersRecipesThenTheFallback() {
        HostExample host = HostExample.start();
        try {
            // Stone and diamond come straight from the base table.
            assertEquals(1, SystemShopPrices.price(new ItemStack(Items.STONE)));
            assertEquals(16, SystemShopPrices.price(new ItemStack(Items.DIAMOND)));
            // nine iron ingots at 3
            assertEquals(27, SystemShopPrices.price(new ItemStack(Items.IRON_BLOCK)));
            // the gift value 2, halved for a vanilla item and kept whole for the mod's
            assertEquals(1, SystemShopPrices.price(new ItemStack(Items.GLASS_BOTTLE)));
            assertEquals(2, SystemShopPrices.price(new ItemStack(ModItems.SYSTEM.get())));
            // An empty stack is worth nothing.
            assertEquals(0, SystemShopPrices.price(ItemStack.EMPTY));
        } finally {
            host.stop();
        }
        // With the host stopped the recipe is gone, so the iron block falls back to 1 instead of
        // 27.
        assertEquals(1, SystemShopPrices.price(new ItemStack(Items.IRON_BLOCK)));
    }

    @Test
    void aDatapackSyncClearsThePricesAndTheCatalog(@TempDir Path pack) throws IOException {
        HostExample host = HostExample.start();
        try {
            assertEquals(27, catalogPrice("minecraft:iron_block"));
            Path recipe = pack.resolve("data/minecraft/recipe/iron_block.json");
            Files.createDirectories(recipe.getParent());
            // The pack's recipe makes an iron block from four ingots instead of nine.
            Files.writeString(recipe, """
                    {"type": "minecraft:crafting_shapeless",
                     "ingredients": [{"item": "minecraft:iron_ingot"}, {"item": "minecraft:iron_ingot"},
                                     {"item": "minecraft:iron_ingot"}, {"item": "minecraft:iron_ingot"}],
                     "result": {"id": "minecraft:iron_block"}}
                    """);
            host.reload(pack);
            // After the reload the catalog prices four ingots at 3 each, 12, rather than the
            // earlier 27.
            assertEquals(12, catalogPrice("minecraft:iron_block"));
        } finally {
            host.stop();
        }
    }

    /**
     * orElseThrow fails the test if the catalog has no entry for the id.
     */
    private static int catalogPrice(String id) {
        return SystemShop.catalog().stream().filter(entry -> entry.id().equals(id)).findFirst().orElseThrow().price();
    }
}
