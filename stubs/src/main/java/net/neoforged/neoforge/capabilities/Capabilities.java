// Stand-in for NeoForge's Capabilities: the item handler a block offers; vanilla containers offer theirs.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

public final class Capabilities {
    private Capabilities() {
    }

    public static final class ItemHandler {
        /**
         * Side ignored, unlike NeoForge's sided wrappers.
         */
        public static final BlockCapability<IItemHandler, Direction> BLOCK = BlockCapability.create(
                (level, pos, blockEntity, side) -> blockEntity instanceof Container container ? new InvWrapper(container) : null);

        private ItemHandler() {
        }
    }
}
