// Stand-in for Minecraft's SynchedEntityData: nothing is synced here, so its builder holds nothing.
package net.minecraft.network.syncher;

public class SynchedEntityData {
    public static class Builder {
    }
}
