// Stand-in for Minecraft's DataComponentPatch: a stack's changes from its item's default components (empty Optional = removed).
package net.minecraft.core.component;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class DataComponentPatch {
    private final Map<DataComponentType<?>, Optional<?>> changes;

    public DataComponentPatch(Map<DataComponentType<?>, Optional<?>> changes) {
        this.changes = Map.copyOf(changes);
    }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() {
        return changes.entrySet();
    }
}
