// Stand-in for Minecraft's AbstractContainerMenu: an open container screen's server side.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    /** The client here reads the server's own stacks, so there are no slot changes to send. */
    public void broadcastChanges() {
    }
}
