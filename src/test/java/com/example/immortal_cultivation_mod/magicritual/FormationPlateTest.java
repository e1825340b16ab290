/*
 * Exercises the formation plate item and teleport-type magic centers on a running host with one
 * player, who starts each test with 1000 qi. Centers are built by placing the block, finishing its
 * transformation, setting the owner and filling the fuel slot. The plate is used by calling the
 * item's useOn with a hit on a block's top face. A sneaking use packs a center or places it again,
 * while a standing use opens or links centers or summons a paid copy. Energy, fuel counts, qi and
 * block states are read back after ticking the host, so each tick count decides how far a channel,
 * a move or a timed expiry has run.
 */
package com.example.immortal_cultivation_mod.magicritual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.immortal_cultivation_mod.attachment.ModAttachments;
import com.example.immortal_cultivation_mod.magicritual.block.ModBlocks;
import com.example.immortal_cultivation_mod.magicritual.block.custom.MagicCenterBlock;
import com.example.immortal_cultivation_mod.magicritual.block.custom.MagicCenterBlockEntity;
import com.example.immortal_cultivation_mod.magicritual.center.MagicCenterTypeRegistry;
import com.example.immortal_cultivation_mod.magicritual.center.behavior.TeleportCenterBehavior;
import com.example.immortal_cultivation_mod.magicritual.item.ModItems;
import com.example.immortal_cultivation_mod.magicritual.ui.MagicCenterScreen;
import com.example.immortal_cultivation_mod.entity.JindanCultivatorEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.HostExample;

class FormationPlateTest {
    /**
     * The two centers are 40 blocks apart on the x axis, and that gap is the distance the first
     * test's channel pays for.
     */
    private static final BlockPos FIRST = new BlockPos(0, 0, 0);
    private static final BlockPos SECOND = new BlockPos(40, 0, 0);
    private HostExample host;
    private ServerPlayer player;
    private ServerLevel level;

    @BeforeEach
    void join() {
        host = HostExample.start();
        player = host.player;
        level = player.serverLevel();
        player.setPos(0.5D, 1.0D, 0.5D);
        // Every qi check below counts down from this 1000: 900 after a paid teleport, 980 after
        // refining silk, and 904 after a summon that qi partly pays.
        ModAttachments.setData(player, ModAttachments.getData(player).withQi(1000));
    }

    @AfterEach
    void stop() {
        // Stops the host after each test, so every test starts from a fresh server and player.
        host.stop();
    }

    /**
     * Builds a working teleport center. The block must be placed first so the level creates its
     * block entity, which is then cast, switched to the teleport type, given the player as owner
     * and loaded with the fuel stack, which may be empty. Flag 3 both updates neighbours and sends
     * the change to clients.
     */
    private MagicCenterBlockEntity teleportCenter(BlockPos pos, ItemStack fuel) {
        level.setBlock(pos, ModBlocks.MAGIC_CENTER_BLOCK.get().defaultBlockState().setValue(MagicCenterBlock.RADIUS, 3), 3);
        MagicCenterBlockEntity center = (MagicCenterBlockEntity) level.getBlockEntity(pos);
        center.completeTransformation(MagicCenterTypeRegistry.TELEPORT);
        center.setOwnerUuid(player.getUUID());
        center.getFuelSlot().setStackInSlot(0, fuel);
        return center;
    }

    /**
     * Uses the plate as a click on the top face of pos, aimed at the block's center. The plate
     * goes into the main hand and the sneak state is set before the call, because the third test
     * shows that the outcome depends on sneaking. The item's result is returned so callers can
     * check SUCCESS or FAIL.
     */
    private InteractionResult usePlateOn(ItemStack plate, BlockPos pos, boolean sneaking) {
        player.setItemInHand(InteractionHand.MAIN_HAND, plate);
        player.setShiftKeyDown(sneaking);
        return plate.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
    }

    @Test
    void thePlateOpensACenterLinksTwoTeleportCentersAndAChannelMovesThePlayer() {
        MagicCenterBlockEntity first = teleportCenter(FIRST, new ItemStack(ModItems.HIGH_SPIRIT_STONE.get(), 5));
        MagicCenterBlockEntity second = teleportCenter(SECOND, ItemStack.EMPTY);
        ItemStack plate = new ItemStack(ModItems.ZHENPAN.get());
        // A standing use on a teleport center opens its menu, and the open client screen's menu
        // must point back at this same block entity.
        assertEquals(InteractionResult.SUCCESS, usePlateOn(plate, FIRST, false));
        MagicCenterScreen screen = assertInstanceOf(MagicCenterScreen.class, Minecraft.getInstance().screen);
        assertEquals(first, screen.getMenu().center());
        // The menu carries the energy to the client, past what one 16-bit data slot holds.
        first.setEnergy(70000L);
        // One tick lets the menu push the new value to the client before it is read.
        host.tick(1);
        assertEquals(70000L, screen.getMenu().energy());
        // Energy is reset to zero, so the count after the jump includes only what the five high
        // stones supply.
        first.setEnergy(0L);
        // Using the same plate on the second center after opening the first links the pair both
        // ways, as the next two checks show.
        usePlateOn(plate, SECOND, false);
        assertEquals(second, first.resolveTeleportTarget().center());
        assertEquals(first, second.resolveTeleportTarget().center());

        // beginChannel returns true when the channel starts; after 101 ticks the player must stand
        // within 3 blocks of the far center.
        assertTrue(TeleportCenterBehavior.beginChannel(first, player));
        host.tick(101);
        assertTrue(player.position().distanceTo(second.centerPoint()) < 3.0D);
        // Qi falls from 1000 to 900. For the energy line below: five high stones at 100 each give
        // 500 and 40 blocks at 10 take 400, so the energy left plus 100 per unburnt stone comes to
        // 100.
        assertEquals(900, ModAttachments.getData(player).qi());
        // 10 energy for each of the 40 blocks, paid from the high stones.
        assertEquals(100L, first.getEnergy() + first.getFuelSlot().getStackInSlot(0).getCount() * 100L);

        // A channel started from the other end is broken by damage: a 1-point hurt and two ticks
        // remove it, and the player's last message reads as the channel-damaged key.
        assertTrue(TeleportCenterBehavior.beginChannel(second, player));
        player.hurt(player.damageSources().generic(), 1.0F);
        host.tick(2);
        assertFalse(second.hasTeleportChannel());
        assertEquals("message.immortal_cultivation_mod.teleport.channel_damaged", player.shownMessages().getLast().getString());
    }

    @Test
    void aTemporaryLinkedCenterMovesWhatEntersIt() {
        // An infinite stone keeps the first center powered for the whole test, and the pair is
        // linked directly rather than with the plate.
        MagicCenterBlockEntity first = teleportCenter(FIRST, new ItemStack(ModItems.INFINITE_SPIRIT_STONE.get()));
        MagicCenterBlockEntity second = teleportCenter(SECOND, ItemStack.EMPTY);
        first.linkTeleportPair(second);
        // The first center expires 400 ticks after the current game time.
        first.markTemporary(level.getGameTime() + 400);
        // The player is moved far from both centers, so only the summoned walker stands within the
        // first center's radius of 3.
        player.setPos(100.0D, 1.0D, 100.0D);
        JindanCultivatorEntity walker = (JindanCultivatorEntity) host.summon(
                ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "jindan_cultivator"), 1.5D, 0.0D, 0.5D);
        // Twenty ticks are enough for the walker to be carried to the linked center, and the
        // owner's qi still falls from 1000 to 900 although the player did not move.
        host.tick(20);
        assertTrue(walker.position().distanceTo(second.centerPoint()) < 3.0D);
        assertEquals(900, ModAttachments.getData(player).qi());
        // By 420 ticks the 400-tick limit has passed: the temporary center's block is gone and the
        // surviving center no longer resolves any target.
        host.tick(400);
        assertTrue(level.getBlockState(FIRST).isAir());
        assertNull(second.resolveTeleportTarget());
    }

    @Test
    void thePlatePacksACenterPlacesItBackAndSummonsPaidTemporaryCopies() {
        // Stone floors under both sites give the sneaking placement at (20, 0, 0) and the later
        // summon at FIRST a solid top face to click on.
        level.setBlock(new BlockPos(0, -1, 0), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(new BlockPos(20, -1, 0), Blocks.STONE.defaultBlockState(), 3);
        // This center has radius 9, unlike the helper's 3; after it is packed and placed again its
        // radius reads 5.
        level.setBlock(FIRST, ModBlocks.MAGIC_CENTER_BLOCK.get().defaultBlockState().setValue(MagicCenterBlock.RADIUS, 9), 3);
        MagicCenterBlockEntity center = (MagicCenterBlockEntity) level.getBlockEntity(FIRST);
        center.completeTransformation(MagicCenterTypeRegistry.FROST);
        center.setOwnerUuid(player.getUUID());
        ItemStack plate = new ItemStack(ModItems.ZHENPAN.get());
        // A sneaking use on the center packs it into the plate and leaves air at FIRST.
        assertEquals(InteractionResult.SUCCESS, usePlateOn(plate, FIRST, true));
        assertTrue(level.getBlockState(FIRST).isAir());

        // A sneaking use on the floor's top face places the packed center one block up, and it
        // keeps its frost type.
        assertEquals(InteractionResult.SUCCESS, usePlateOn(plate, new BlockPos(20, -1, 0), true));
        MagicCenterBlockEntity placed = (MagicCenterBlockEntity) level.getBlockEntity(new BlockPos(20, 0, 0));
        assertEquals(MagicCenterTypeRegistry.FROST, placed.getCenterTypeId());
        assertEquals(5, placed.getRadius());

        usePlateOn(plate, new BlockPos(20, 0, 0), true);
        // The plate is in the selected slot 0, so add puts the 64 stones into the first free slot,
        // slot 1, which is checked empty once they have paid.
        player.getInventory().add(new ItemStack(ModItems.SPIRIT_STONE.get(), 64));
        // Frost at radius 5 costs 48 a minute: 16 for the 400 ticks, ten times over; the 64 stones pay first, qi the rest.
        assertEquals(InteractionResult.SUCCESS, usePlateOn(plate, new BlockPos(0, -1, 0), false));
        MagicCenterBlockEntity copy = (MagicCenterBlockEntity) level.getBlockEntity(FIRST);
        assertTrue(copy.isTemporary());
        assertTrue(player.getInventory().getItem(1).isEmpty());
        // 160 minus the 64 stones leaves 96 to take from qi, so 1000 falls to 904.
        assertEquals(1000 - (160 - 64), ModAttachments.getData(player).qi());
        // 401 ticks outlast the copy's 400-tick life, so its block is gone.
        host.tick(401);
        assertTrue(level.getBlockState(FIRST).isAir());

        // With qi at 0 and the stones already spent, nothing can pay for a copy, so the use fails
        // and FIRST stays air.
        ModAttachments.setData(player, ModAttachments.getData(player).withQi(0));
        assertEquals(InteractionResult.FAIL, usePlateOn(plate, new BlockPos(0, -1, 0), false));
        assertTrue(level.getBlockState(FIRST).isAir());
    }

    @Test
    void silkRefinesIntoThreadAndACentersItemIsNamedFromItsData() {
        ItemStack silk = new ItemStack(ModItems.SPIRIT_SILKWORM_SILK.get(), 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, silk);
        // Using the two silk refines one of them into a thread, which lands in slot 1 and carries
        // custom data, for 20 qi (1000 to 980).
        silk.use(level, player, InteractionHand.MAIN_HAND);
        assertEquals(980, ModAttachments.getData(player).qi());
        assertEquals(1, silk.getCount());
        ItemStack thread = player.getInventory().getItem(1);
        assertTrue(thread.is(ModItems.SPIRIT_GUIDING_THREAD.get()));
        assertNotNull(thread.get(DataComponents.CUSTOM_DATA));

        // The item's name comes from its stored block-entity data: the center type alone gives the
        // type's translation key, and an added CustomNameText entry takes its place.
        ItemStack centerItem = new ItemStack(ModItems.MAGIC_CENTER_BLOCK.get());
        CompoundTag data = new CompoundTag();
        data.putString("CenterType", MagicCenterTypeRegistry.THUNDER.toString());
        centerItem.set(DataComponents.BLOCK_ENTITY_DATA, CustomData.of(data));
        assertEquals("center_type.immortal_cultivation_mod.thunder", centerItem.getHoverName().getString());
        data.putString("CustomNameText", "Storm Gate");
        centerItem.set(DataComponents.BLOCK_ENTITY_DATA, CustomData.of(data));
        assertEquals("Storm Gate", centerItem.getHoverName().getString());
    }
}
