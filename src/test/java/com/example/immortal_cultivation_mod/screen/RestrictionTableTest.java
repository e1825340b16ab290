/*
 * Opens a restriction table as a player would, placing it from the main hand on a stone block and
 * then using it, and drives its menu and client screen. Shift-clicks move a weapon in and out of
 * menu slot 0. Carving requests are sent as serverbound payloads with one layer count per entry,
 * and evolve requests raise the weapon's tier. Ticking the host advances carving, and the screen's
 * menu reports the active flag, progress and tier.
 */
package com.example.immortal_cultivation_mod.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import com.example.immortal_cultivation_mod.item.ModItems;
import com.example.immortal_cultivation_mod.item.WeaponRestrictionSystem;
import com.example.immortal_cultivation_mod.item.WeaponRestrictionSystem.RestrictionType;
import com.example.immortal_cultivation_mod.network.RestrictionPayloads;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.HostExample;

class RestrictionTableTest {
    /**
     * The table goes one block above a stone block at (0, -1, 2).
     */
    private static final BlockPos GROUND = new BlockPos(0, -1, 2);
    private static final BlockPos TABLE = GROUND.above();
    private HostExample host;
    private ServerPlayer player;
    private RestrictionTableMenu menu;
    private RestrictionTableScreen screen;

    @BeforeEach
    void openTheTable() {
        host = HostExample.start();
        player = host.player;
        player.serverLevel().setBlock(GROUND, Blocks.STONE.defaultBlockState(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.RESTRICTION_TABLE.get()));
        // The first use places the table on the stone's top face; the second, on the placed table,
        // opens its menu and screen.
        useOn(GROUND);
        useOn(TABLE);
        menu = assertInstanceOf(RestrictionTableMenu.class, player.containerMenu);
        screen = assertInstanceOf(RestrictionTableScreen.class, Minecraft.getInstance().screen);
        // An apple and an iron sword go into inventory slots 5 and 6 for the shift-click tests.
        player.getInventory().setItem(5, new ItemStack(Items.APPLE));
        player.getInventory().setItem(6, new ItemStack(Items.IRON_SWORD));
    }

    @AfterEach
    void stop() {
        Minecraft.getInstance().setScreen(null);
        host.stop();
    }

    /**
     * Routes the use through the player's game mode, with a hit on the top face at the block's
     * center.
     */
    private void useOn(BlockPos pos) {
        player.gameMode.useItemOn(player, player.level(), player.getItemInHand(InteractionHand.MAIN_HAND), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** The menu slot of an inventory slot: the main rows come first, then the hotbar. */
    private static int menuSlot(int inventorySlot) {
        // Worked: hotbar slot 6 maps to 28 + 6 = 34 and main slot 9 maps to 1, which keeps menu
        // slot 0 free as the weapon slot.
        return inventorySlot < 9 ? 28 + inventorySlot : inventorySlot - 8;
    }

    private ItemStack weapon() {
        return menu.getSlot(0).getItem();
    }

    private void carve(int... layers) {
        // Sends the given layer counts, in order, as one carving request.
        PacketDistributor.sendToServer(new RestrictionPayloads.ServerboundStartCarving(java.util.Arrays.stream(layers).boxed().toList()));
    }

    @Test
    void onlyAWeaponGoesInAndShiftClickMovesItBothWays() {
        // Shift-clicking the apple returns empty and leaves the weapon slot empty, and the weapon
        // slot refuses an apple.
        assertTrue(menu.quickMoveStack(player, menuSlot(5)).isEmpty());
        assertTrue(weapon().isEmpty());
        assertFalse(menu.getSlot(0).mayPlace(new ItemStack(Items.APPLE)));
        // The knife's and the needles' hits read carved layers, so the table takes them too.
        assertTrue(menu.getSlot(0).mayPlace(new ItemStack(ModItems.THROWING_KNIFE.get())));
        assertTrue(menu.getSlot(0).mayPlace(new ItemStack(ModItems.FLYING_NEEDLE.get())));
        // The sword moves into slot 0 and out of inventory slot 6, then shift-clicking slot 0
        // moves it back out.
        menu.quickMoveStack(player, menuSlot(6));
        assertTrue(weapon().is(Items.IRON_SWORD));
        assertTrue(player.getInventory().getItem(6).isEmpty());
        menu.quickMoveStack(player, 0);
        assertTrue(weapon().isEmpty());
    }

    @Test
    void carvingLocksTheWeaponThenAddsTheLayersAndTheScreenFollows() {
        menu.quickMoveStack(player, menuSlot(6));
        // One tick passes before the sigil clicks.
        host.tick(1);
        // Three left clicks on the first sigil queue three layers of sharpness, then Carve sends them.
        for (int click = 0; click < 3; click++) {
            screen.mouseClicked(33 + 11, -23 + 34 + 1, 0);
        }
        // Child 0 is the Carve button, and it is active once layers are queued.
        AbstractWidget carveButton = screen.children().get(0);
        assertTrue(carveButton.active);
        screen.mouseClicked(carveButton.getX() + 1, carveButton.getY() + 1, 0);
        // After a tick the carving is running: the button is disabled, and the weapon can neither
        // be picked up nor shift-clicked out.
        host.tick(1);
        assertTrue(screen.getMenu().active());
        assertFalse(carveButton.active);
        assertFalse(menu.getSlot(0).mayPickup(player));
        assertTrue(menu.quickMoveStack(player, 0).isEmpty());

        // Fifteen more ticks finish the three layers, which now sit on the weapon as sharpness 3,
        // with progress 3.
        host.tick(15);
        assertFalse(screen.getMenu().active());
        assertEquals(Map.of(RestrictionType.SHARPNESS, 3), WeaponRestrictionSystem.layers(weapon()));
        assertEquals(3, screen.getMenu().progress());

        // A request with 70 in its last entry is refused: the table stays idle and the player's
        // last message is the cannot-carve key.
        carve(0, 0, 0, 0, 0, 0, 70);
        host.tick(1);
        assertFalse(menu.active());
        assertEquals("message.immortal_cultivation_mod.restriction_table.cannot_carve", player.shownMessages().getLast().getString());
    }

    @Test
    void aFullWeaponEvolvesATierBelowSevenAndIsRefusedOtherwise() {
        menu.quickMoveStack(player, menuSlot(6));
        // An evolve request on a weapon with no layers leaves its tier at 0.
        PacketDistributor.sendToServer(new RestrictionPayloads.ServerboundEvolve());
        assertEquals(0, WeaponRestrictionSystem.tier(weapon()));

        for (int tier = 1; tier <= 7; tier++) {
            // Each round carves 10 × 6 + 12 = 72 layers, and after 400 ticks progress reads 72.
            // The Evolve button (child 1) then shows while Carve is hidden, and pressing it raises
            // the tier by one and resets progress to 0.
            carve(10, 10, 10, 10, 10, 10, 12);
            host.tick(400);
            assertEquals(72, screen.getMenu().progress());
            AbstractWidget evolveButton = screen.children().get(1);
            assertTrue(evolveButton.visible && !screen.children().get(0).visible);
            screen.mouseClicked(evolveButton.getX() + 1, evolveButton.getY() + 1, 0);
            host.tick(1);
            assertEquals(tier, screen.getMenu().tier());
            assertEquals(0, screen.getMenu().progress());
        }
        // At tier 7 a full weapon no longer shows Evolve, and an evolve request leaves the tier at
        // 7.
        carve(10, 10, 10, 10, 10, 10, 12);
        host.tick(400);
        assertFalse(screen.children().get(1).visible);
        PacketDistributor.sendToServer(new RestrictionPayloads.ServerboundEvolve());
        assertEquals(7, WeaponRestrictionSystem.tier(weapon()));
    }
}
