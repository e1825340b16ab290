// Stand-in for Minecraft's Recipe: what a recipe makes and from which ingredients.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

public interface Recipe<T> {
    ItemStack getResultItem(HolderLookup.Provider registries);

    /** One ingredient per slot; an empty ingredient is a gap in a shaped grid. */
    List<Ingredient> getIngredients();
}
