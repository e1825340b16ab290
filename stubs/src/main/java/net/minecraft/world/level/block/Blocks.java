// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and its tests place.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.Fluids;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Blocks {
    public static final Block AIR = register("air", new Block());
    public static final Block STONE = register("stone", new Block(Block.Properties.of().strength(1.5F)));
    public static final Block BEDROCK = register("bedrock", new Block(Block.Properties.of().strength(-1.0F)));
    /**
     * These blocks carry only destroy time and collision, with no blast resistance, and CHEST gets
     * the default hardness 1 where vanilla gives 2.5.
     */
    public static final Block CHEST = register("chest", new ChestBlock());
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, Block.Properties.of().strength(100.0F)));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Block.Properties.of().strength(100.0F)));
    public static final Block FIRE = register("fire", new Block(Block.Properties.of().strength(0.0F).noCollission()));
    public static final Block SOUL_FIRE = register("soul_fire", new Block(Block.Properties.of().strength(0.0F).noCollission()));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(Block.Properties.of().strength(0.5F)));
    public static final Block CACTUS = register("cactus", new Block(Block.Properties.of().strength(0.4F)));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", new Block(Block.Properties.of().strength(0.0F).noCollission()));
    public static final Block POWDER_SNOW = register("powder_snow", new Block(Block.Properties.of().strength(0.25F).noCollission()));
    public static final Block CAMPFIRE = register("campfire", new Block(Block.Properties.of().strength(2.0F)));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", new Block(Block.Properties.of().strength(2.0F)));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
