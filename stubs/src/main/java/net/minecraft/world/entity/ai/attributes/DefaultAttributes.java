// Stand-in for Minecraft's DefaultAttributes: the attribute values registered for each entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();
    private static final AttributeSupplier PLAIN = AttributeSupplier.builder().build();
    /** A player's bare hand hits for 1. */
    private static final AttributeSupplier PLAYER = AttributeSupplier.builder().add(Attributes.ATTACK_DAMAGE, 1.0D).build();

    private DefaultAttributes() {
    }

    public static void put(EntityType<?> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    /** The type's values; a type without any has every default, and the players (who have no type here) theirs. */
    public static AttributeSupplier getSupplier(EntityType<?> type) {
        return type == null ? PLAYER : SUPPLIERS.getOrDefault(type, PLAIN);
    }
}
