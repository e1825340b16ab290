package com.example.immortal_cultivation_mod.magicritual.center;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/**
 * A ritual from the data packs: the blocks around a blank center that turn it into the output type.
 */
public record CenterRitualDefinition(ResourceLocation id, ResourceLocation output, int priority, boolean allowRotations,
                                     boolean allowMirror, List<Requirement> pattern) {
    /**
     * A block, with the state properties it must have, at an offset from the center.
     */
    public record Requirement(BlockPos offset, ResourceLocation block, Map<String, String> properties) {
    }
}
