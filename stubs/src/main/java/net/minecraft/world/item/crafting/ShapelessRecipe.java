// Stand-in for Minecraft's ShapelessRecipe: ingredients in any arrangement.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

public record ShapelessRecipe(List<Ingredient> ingredients, ItemStack result) implements Recipe<Object> {
    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public List<Ingredient> getIngredients() {
        return ingredients;
    }
}
