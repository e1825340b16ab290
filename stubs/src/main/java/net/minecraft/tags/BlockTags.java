// Stand-in for Minecraft's BlockTags: the block tags the mod checks, filled from the tags/block data files.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> DRAGON_IMMUNE = TagKey.create(Registries.BLOCK,
            ResourceLocation.withDefaultNamespace("dragon_immune"));

    private BlockTags() {
    }
}
