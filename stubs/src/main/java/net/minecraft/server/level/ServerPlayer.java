// Stand-in for Minecraft's ServerPlayer: a player on the server, in a game mode; what it is shown is kept for its client to read.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.GameType;
import net.neoforged.fml.loading.FMLEnvironment;

public class ServerPlayer extends LocalPlayer {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();
    private final List<Component> shownMessages = new ArrayList<>();
    private GameType gameType = GameType.SURVIVAL;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public boolean setGameMode(GameType gameMode) {
        if (this.gameType == gameMode) {
            return false;
        }
        this.gameType = gameMode;
        gameMode.updatePlayerAbilities(getAbilities());
        onUpdateAbilities();
        return true;
    }

    @Override
    public boolean isCreative() {
        return gameType == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameType == GameType.SPECTATOR;
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        // The level is ignored, unlike Minecraft, which moves the player into another dimension.
        moveTo(x, y, z, yRot, xRot);
    }

    /** The open menu sends its changes to the client each tick. */
    @Override
    public void tick() {
        super.tick();
        containerMenu.broadcastChanges();
    }

    /** Operators have every level; others only level 0. */
    @Override
    public boolean hasPermissions(int level) {
        // Any operator passes every level, unlike Minecraft, where an operator's own level caps
        // it.
        return level <= 0 || server.getPlayerList().isOp(getGameProfile());
    }

    /**
     * The menu opens on the server; on the client the menu type makes its own menu from the position written for
     * it, and the screen registered for the type opens.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) {
        // A menu already open is not closed first, unlike Minecraft.
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        if (FMLEnvironment.dist.isClient()) {
            RegistryFriendlyByteBuf extraData = new RegistryFriendlyByteBuf(registryAccess());
            BlockPos.STREAM_CODEC.encode(extraData, pos);
            MenuType type = menu.getType();
            AbstractContainerMenu clientMenu = type.create(containerCounter, getInventory(), extraData);
            menu.setRemote(clientMenu);
            menu.broadcastChanges();
            MenuScreens.create(type, Minecraft.getInstance(), containerCounter, clientMenu, getInventory(), provider.getDisplayName());
        }
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        shownMessages.add(message);
    }

    /** Stand-in only: the chat and action-bar messages sent to this player's client, oldest first. */
    public List<Component> shownMessages() {
        return List.copyOf(shownMessages);
    }
}
