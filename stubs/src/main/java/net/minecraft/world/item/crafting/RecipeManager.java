// Stand-in for Minecraft's RecipeManager: the recipes of the data packs (data/<namespace>/recipe/); only crafting_shapeless is read.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class RecipeManager extends SimpleJsonResourceReloadListener {
    private List<RecipeHolder<?>> recipes = List.of();

    public RecipeManager() {
        super(new Gson(), "recipe");
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return recipes;
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        List<RecipeHolder<?>> loaded = new ArrayList<>();
        files.forEach((id, json) -> {
            try {
                JsonObject recipe = json.getAsJsonObject();
                // Only shapeless crafting recipes load; any other type, which the game reads, is
                // skipped here without an error.
                if ("minecraft:crafting_shapeless".equals(recipe.get("type").getAsString())) {
                    List<Ingredient> ingredients = new ArrayList<>();
                    // Each ingredient must be one object with an item id; a tag or a list, valid
                    // in the game, fails here and the whole recipe is logged and dropped.
                    recipe.getAsJsonArray("ingredients").forEach(ingredient ->
                            ingredients.add(Ingredient.of(item(ingredient.getAsJsonObject().get("item")))));
                    JsonObject result = recipe.getAsJsonObject("result");
                    int count = result.has("count") ? result.get("count").getAsInt() : 1;
                    loaded.add(new RecipeHolder<>(id, new ShapelessRecipe(List.copyOf(ingredients),
                            new ItemStack(item(result.get("id")), count))));
                }
            } catch (RuntimeException exception) {
                // As in the game, a recipe that does not parse is left out and the others load.
                System.err.println("Parsing error loading recipe " + id + ": " + exception.getMessage());
            }
        });
        recipes = List.copyOf(loaded);
    }

    private static Item item(JsonElement id) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id.getAsString()));
        if (item == null) {
            throw new IllegalArgumentException("Unknown item '" + id.getAsString() + "'");
        }
        return item;
    }
}
