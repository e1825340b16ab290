// Stand-in for Minecraft's BlockState: a block with a value for each of its properties.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Map.copyOf(values);
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.isInTag(tag, block);
    }

    /** Air and blocks made without collision have no shape; every other block is a full cube. */
    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        return isAir() || !block.hasCollision() ? Shapes.empty() : Shapes.block();
    }

    public FluidState getFluidState() {
        return block instanceof LiquidBlock liquid ? liquid.getFluid().defaultFluidState() : Fluids.EMPTY.defaultFluidState();
    }

    /**
     * Only Blocks.AIR counts here, while Minecraft also treats cave air and void air as air.
     */
    public boolean isAir() {
        return block == Blocks.AIR;
    }

    /** Only air gives way to a placed block. */
    public boolean canBeReplaced() {
        return isAir();
    }

    /** Every block but air is a full cube. */
    public boolean isFaceSturdy(Level level, BlockPos pos, Direction face) {
        return !isAir();
    }

    /** The block's hardness; air breaks at once. */
    public float getDestroySpeed(Level level, BlockPos pos) {
        return isAir() ? 0.0F : block.getDestroyTime();
    }

    public Collection<Property<?>> getProperties() {
        return block.getStateDefinition().getProperties();
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist in " + block);
        }
        return (T) values.get(property);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property) || !property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property.getName() + " to " + value + " on " + block);
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    @Override
    public boolean equals(Object other) {
        // This compares block and values, so separately built states with equal values are equal,
        // while Minecraft shares one instance per state and compares by identity.
        return other instanceof BlockState state && state.block == block && state.values.equals(values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(block, values);
    }
}
