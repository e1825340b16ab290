// Stand-in for Curios' API. The slot kinds come from the data packs' curios/slots files (their "size", 1 if not given)
// and are given to the entity types the curios/entities files name; players are "player". Each entity's slots are
// kept while it lives. Equipping a stack that its item accepts there calls its onEquip.
package top.theillusivec4.curios.api;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Holds the slot kinds that load reads, plus one inventory per living entity. Each inventory is
 * built on that entity's first getCuriosInventory call from its slot kinds and sizes. It is held
 * only weakly, is never saved and is dropped on every load.
 */
public final class CuriosApi {
    private static final Map<String, Integer> SLOT_SIZES = new HashMap<>();
    private static final Map<String, java.util.List<String>> ENTITY_SLOTS = new HashMap<>();
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();

    private CuriosApi() {
    }

    /** Reads the slot kinds and their entities from the data packs, as Curios does on a reload. */
    public static void load(ResourceManager resources) {
        SLOT_SIZES.clear();
        ENTITY_SLOTS.clear();
        resources.listResources("curios/slots", id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            JsonObject slot = read(resource::openAsReader);
            String name = file.getPath().substring("curios/slots/".length(), file.getPath().length() - ".json".length());
            SLOT_SIZES.put(name, slot.has("size") ? slot.get("size").getAsInt() : 1);
        });
        resources.listResources("curios/entities", id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            JsonObject entities = read(resource::openAsReader);
            for (JsonElement entity : entities.getAsJsonArray("entities")) {
                for (JsonElement slot : entities.getAsJsonArray("slots")) {
                    ENTITY_SLOTS.computeIfAbsent(entity.getAsString(), ignored -> new java.util.ArrayList<>()).add(slot.getAsString());
                }
            }
        });
        // Unlike Curios, which keeps worn curios on the entity, a reload here drops every
        // inventory, so entities get empty slots afterwards.
        INVENTORIES.clear();
    }

    private static JsonObject read(ReaderSource source) {
        try (Reader reader = source.open()) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        String type = entity instanceof Player ? "player" : String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()));
        java.util.List<String> slots = ENTITY_SLOTS.getOrDefault(type,
                ENTITY_SLOTS.getOrDefault(ResourceLocation.parse(type).getPath(), java.util.List.of()));
        if (slots.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(INVENTORIES.computeIfAbsent(entity, owner -> new Inventory(owner, slots)));
    }

    @FunctionalInterface
    private interface ReaderSource {
        Reader open() throws IOException;
    }

    private static final class Inventory implements ICuriosItemHandler {
        private final LivingEntity owner;
        private final Map<String, Stacks> stacks = new LinkedHashMap<>();

        private Inventory(LivingEntity owner, java.util.List<String> slots) {
            this.owner = owner;
            slots.forEach(slot -> stacks.put(slot, new Stacks(SLOT_SIZES.getOrDefault(slot, 1))));
        }

        @Override
        public Optional<ICurioStacksHandler> getStacksHandler(String identifier) {
            return Optional.ofNullable(stacks.get(identifier));
        }

        @Override
        public void setEquippedCurio(String identifier, int index, ItemStack stack) {
            Stacks slots = stacks.get(identifier);
            if (slots == null || index >= slots.getSlots()) {
                return;
            }
            SlotContext context = new SlotContext(identifier, owner, index);
            // Unlike Curios, whose setEquippedCurio just puts the stack in the slot, this stub
            // refuses a stack whose item's canEquip rejects it, and calls onEquip at once rather
            // than on a later tick.
            if (stack.getItem() instanceof ICurioItem curio && !curio.canEquip(context, stack)) {
                return;
            }
            ItemStack previous = slots.getStackInSlot(index);
            slots.setStackInSlot(index, stack);
            if (stack.getItem() instanceof ICurioItem curio) {
                curio.onEquip(context, previous, stack);
            }
        }
    }

    private static final class Stacks implements ICurioStacksHandler, IDynamicStackHandler {
        private final NonNullList<ItemStack> items;

        private Stacks(int size) {
            this.items = NonNullList.withSize(size, ItemStack.EMPTY);
        }

        @Override
        public IDynamicStackHandler getStacks() {
            return this;
        }

        @Override
        public int getSlots() {
            return items.size();
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return items.get(slot);
        }

        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            items.set(slot, stack);
        }
    }
}
