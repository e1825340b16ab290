/*
 * Checks how CultivationItemRarity sorts stacks into tiers and prices them as gifts, using vanilla
 * items and the mod's SYSTEM item on a host started once for the whole class. The tier test puts a
 * forging record in a stack's custom data to show that it wins over every other source. The gift
 * test enchants one stack in place so that the bonus shows as a change in value.
 */
package com.example.immortal_cultivation_mod.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.HostExample;

class CultivationItemRarityTest {
    /**
     * Shared by both tests: it is started once before them and stopped after them, so both tests
     * run against the same host.
     */
    private static HostExample host;

    @BeforeAll
    static void start() {
        host = HostExample.start();
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    @Test
    void tierComesFromForgingThenTheListedNumberThenTheNamespaceThenVanillaRarity() {
        ItemStack forged = new ItemStack(ModItems.SYSTEM.get());
        // The forging record sits under the key immortal_cultivation_mod.forging in the stack's
        // custom data and holds a recipe string. With it the stack rates RARE, where the same item
        // without it rates COMMON.
        CompoundTag forging = new CompoundTag();
        forging.putString("recipe", "dao");
        CompoundTag data = new CompoundTag();
        data.put("immortal_cultivation_mod.forging", forging);
        forged.set(DataComponents.CUSTOM_DATA, CustomData.of(data));

        assertEquals(CultivationItemRarity.Tier.RARE, CultivationItemRarity.of(forged));
        // listed at 8, below the UNCOMMON threshold, although its vanilla rarity is EPIC
        assertEquals(CultivationItemRarity.Tier.COMMON, CultivationItemRarity.of(new ItemStack(Items.ENCHANTED_GOLDEN_APPLE)));
        assertEquals(CultivationItemRarity.Tier.COMMON, CultivationItemRarity.of(new ItemStack(ModItems.SYSTEM.get())));
        // Nothing earlier in the order applies to the elytra, so its tier is expected to come from
        // vanilla rarity, the last source the test name gives.
        assertEquals(CultivationItemRarity.Tier.EPIC, CultivationItemRarity.of(new ItemStack(Items.ELYTRA)));
    }

    @Test
    void giftValueIsTheListedNumberOrVanillaRarityWithDurabilityAndEnchantmentBonuses() {
        // A listed item's gift value is its listed number, 8, with no rarity value added.
        assertEquals(8, CultivationItemRarity.giftValue(new ItemStack(Items.ENCHANTED_GOLDEN_APPLE)));
        // EPIC 70, plus 432 durability / 100
        assertEquals(74, CultivationItemRarity.giftValue(new ItemStack(Items.ELYTRA)));
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        // An unenchanted iron sword is worth 4.
        assertEquals(4, CultivationItemRarity.giftValue(sword));
        // One level of Sharpness raises the same stack by 2, to 6, so the stack is priced again
        // after the change.
        sword.set(DataComponents.ENCHANTMENTS, new ItemEnchantments(Map.of(ResourceLocation.withDefaultNamespace("sharpness"), 1)));
        assertEquals(6, CultivationItemRarity.giftValue(sword));
    }
}
