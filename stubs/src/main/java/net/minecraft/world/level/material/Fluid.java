// Stand-in for Minecraft's Fluid: a kind of fluid, with the fluid tags it is in.
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.TagKey;

public class Fluid {
    private final Set<TagKey<Fluid>> tags;
    private final FluidState defaultState = new FluidState(this);

    public Fluid(Set<TagKey<Fluid>> tags) {
        this.tags = tags;
    }

    public FluidState defaultFluidState() {
        return defaultState;
    }

    boolean is(TagKey<Fluid> tag) {
        return tags.contains(tag);
    }
}
