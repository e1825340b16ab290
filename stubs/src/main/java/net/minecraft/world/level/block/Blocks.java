// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and its tests place.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Blocks {
    public static final Block AIR = register("air", new Block());
    public static final Block STONE = register("stone", new Block(Block.Properties.of().strength(1.5F)));
    public static final Block BEDROCK = register("bedrock", new Block(Block.Properties.of().strength(-1.0F)));
    public static final Block CHEST = register("chest", new ChestBlock());

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
