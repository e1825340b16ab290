// Stand-in for Minecraft's Property: a named block-state property and its values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The values in order; the first is the default. */
    public abstract List<T> getPossibleValues();

    public abstract String getName(T value);
}
