// Stand-in for Minecraft's LiquidBlock: a block of fluid, which entities pass through.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.Fluid;

public class LiquidBlock extends Block {
    private final Fluid fluid;

    public LiquidBlock(Fluid fluid, Properties properties) {
        super(properties.noCollission());
        this.fluid = fluid;
    }

    public Fluid getFluid() {
        return fluid;
    }
}
