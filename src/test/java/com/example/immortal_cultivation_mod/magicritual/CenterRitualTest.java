/*
 * Tests the magic center ritual: a center block at a fixed spot, circles placed around it, and
 * CenterTransformationService giving the center a type when the circles match a loaded
 * CenterRitualDefinition. Rituals come from data pack JSON under center_rituals and are read by
 * CenterRitualManager. Tests add their own rituals by writing files into a temporary pack and
 * reloading the host. Results are read from the center's block entity, the circle blocks, the
 * dagger's damage and the last message shown to the player.
 */
package com.example.immortal_cultivation_mod.magicritual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import com.example.immortal_cultivation_mod.magicritual.block.ModBlocks;
import com.example.immortal_cultivation_mod.magicritual.block.custom.MagicCenterBlockEntity;
import com.example.immortal_cultivation_mod.magicritual.block.custom.MagicCircleBlock;
import com.example.immortal_cultivation_mod.magicritual.center.CenterRitualDefinition;
import com.example.immortal_cultivation_mod.magicritual.center.CenterRitualManager;
import com.example.immortal_cultivation_mod.magicritual.center.CenterTransformationService;
import com.example.immortal_cultivation_mod.magicritual.center.MagicCenterTypeRegistry;
import com.example.immortal_cultivation_mod.magicritual.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.HostExample;

class CenterRitualTest {
    /**
     * Every test puts the center here, and circle offsets are given relative to it.
     */
    private static final BlockPos CENTER = new BlockPos(10, 0, 10);
    private HostExample host;
    private ServerPlayer player;
    private ServerLevel level;

    @BeforeEach
    void join() {
        host = HostExample.start();
        player = host.player;
        level = player.serverLevel();
        // Flag 3 updates neighbours and sends the block to clients; the center starts with no
        // type.
        level.setBlock(CENTER, ModBlocks.MAGIC_CENTER_BLOCK.get().defaultBlockState(), 3);
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /**
     * Sets a circle block of the given kind directly, without using an item.
     */
    private void circle(int dx, int dz, MagicCircleBlock.Kind kind) {
        level.setBlock(CENTER.offset(dx, 0, dz), ModBlocks.MAGIC_CIRCLE_BLOCK.get().defaultBlockState().setValue(MagicCircleBlock.KIND, kind), 3);
    }

    /** Places the item's circle where the player clicks. */
    private void place(BlockPos pos, Item item) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        // Hits the top face at the block's centre, as a player clicking it would.
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    private MagicCenterBlockEntity center() {
        return (MagicCenterBlockEntity) level.getBlockEntity(CENTER);
    }

    private String lastMessage() {
        // The newest message. In these checks its string is the message's translation key.
        return player.shownMessages().getLast().getString();
    }

    private static void write(Path pack, String name, String json) throws IOException {
        // The file name becomes the ritual's path in the pack's test namespace, so hook.json loads
        // as test:hook.
        Path file = pack.resolve("data/test/center_rituals/" + name + ".json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    @Test
    void ritualsLoadFromTheDataPacksAndABadFileIsSkipped(@TempDir Path pack) throws IOException {
        // Ten rituals are built in.
        assertEquals(10, CenterRitualManager.INSTANCE.definitions().size());
        write(pack, "hook", "{\"output\": \"immortal_cultivation_mod:fog\", \"priority\": 5, \"pattern\": ["
                + "{\"x\": 1, \"y\": 0, \"z\": 0, \"block\": \"immortal_cultivation_mod:magic_circle_block\"}]}");
        // An output id with nothing registered under it.
        write(pack, "unknown_output", "{\"output\": \"test:nothing\", \"pattern\": [{\"x\": 1, \"y\": 0, \"z\": 0, \"block\": \"minecraft:stone\"}]}");
        // A pattern with no entries.
        write(pack, "empty_pattern", "{\"output\": \"immortal_cultivation_mod:fog\", \"pattern\": []}");
        // Two entries at the same offset.
        write(pack, "doubled", "{\"output\": \"immortal_cultivation_mod:fog\", \"pattern\": [{\"x\": 1, \"y\": 0, \"z\": 0, \"block\": \"minecraft:stone\"},"
                + "{\"x\": 1, \"y\": 0, \"z\": 0, \"block\": \"minecraft:stone\"}]}");
        host.reload(pack);
        // Only hook is added: the three bad files are skipped, and the reload still completes.
        assertEquals(11, CenterRitualManager.INSTANCE.definitions().size());
        // hook, given priority 5, is expected first in the list.
        CenterRitualDefinition first = CenterRitualManager.INSTANCE.definitions().getFirst();
        assertEquals("test:hook", first.id().toString());
        // Rotations are allowed although the file never sets them.
        assertTrue(first.allowRotations());
    }

    @Test
    void aBlankCenterInsideARitualsPatternTakesItsTypeAndTheCirclesAreUsedUp() {
        // Four attack circles two blocks out on each side, placed through the item as a player
        // would.
        for (int[] cell : new int[][] {{2, 0}, {-2, 0}, {0, 2}, {0, -2}}) {
            place(CENTER.offset(cell[0], 0, cell[1]), ModItems.ATTACK_MAGIC_CIRCLE.get());
        }
        ItemStack dagger = new ItemStack(ModItems.RITUAL_DAGGER.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, dagger);
        // Starting to break the center with the ritual dagger is what triggers the transformation.
        player.gameMode.handleBlockBreakAction(player, CENTER, PlayerInteractEvent.LeftClickBlock.Action.START);
        assertEquals(MagicCenterTypeRegistry.SCORCHING, center().getCenterTypeId());
        assertEquals(player.getUUID(), center().getOwnerUuid());
        // The circles are used up: the one at +2 on x is now air.
        assertTrue(level.getBlockState(CENTER.offset(2, 0, 0)).isAir());
        // The dagger takes one point of damage.
        assertEquals(1, dagger.getDamageValue());
        assertEquals("message.immortal_cultivation_mod.center.transformed", lastMessage());

        // A second activation on a center that already has a type is refused with its own message.
        CenterTransformationService.activate(player, CENTER, dagger);
        assertEquals("message.immortal_cultivation_mod.center.already_transformed", lastMessage());

        // A haste flag still places next to the transformed center and keeps its own kind.
        place(CENTER.offset(3, 0, 3), ModItems.HASTE_FLAG.get());
        assertEquals(MagicCircleBlock.Kind.HASTE_FLAG, level.getBlockState(CENTER.offset(3, 0, 3)).getValue(MagicCircleBlock.KIND));
    }

    @Test
    void rotatedAndMirroredPatternsMatchWhereAllowed(@TempDir Path pack) throws IOException {
        // hook allows mirrored matches, and rotations are on by default.
        write(pack, "hook", "{\"output\": \"immortal_cultivation_mod:fog\", \"allow_mirror\": true, \"pattern\": ["
                + "{\"x\": 1, \"y\": 0, \"z\": 0, \"block\": \"immortal_cultivation_mod:magic_circle_block\", \"properties\": {\"kind\": \"attack\"}},"
                + "{\"x\": 0, \"y\": 0, \"z\": 2, \"block\": \"immortal_cultivation_mod:magic_circle_block\", \"properties\": {\"kind\": \"defense\"}}]}");
        host.reload(pack);
        // Turned a quarter: (1, 0) goes to (0, 1) and (0, 2) to (-2, 0); then mirrored across x.
        circle(0, 1, MagicCircleBlock.Kind.ATTACK);
        circle(2, 0, MagicCircleBlock.Kind.DEFENSE);
        // Activated directly through the service with a fresh dagger, skipping the left-click
        // path.
        CenterTransformationService.activate(player, CENTER, new ItemStack(ModItems.RITUAL_DAGGER.get()));
        assertEquals(MagicCenterTypeRegistry.FOG, center().getCenterTypeId());
    }

    @Test
    void noPatternATieOrAnotherOwnerLeavesTheCenterBlank(@TempDir Path pack) throws IOException {
        ItemStack dagger = new ItemStack(ModItems.RITUAL_DAGGER.get());
        // A lone plain circle fits no built-in ritual.
        circle(2, 0, MagicCircleBlock.Kind.PLAIN);
        CenterTransformationService.activate(player, CENTER, dagger);
        assertEquals("message.immortal_cultivation_mod.center.no_pattern", lastMessage());

        // frost_twin asks for four plain circles two blocks out on each side. With all four
        // placed, the result is the ambiguous message and no type is chosen.
        write(pack, "frost_twin", "{\"output\": \"immortal_cultivation_mod:fog\", \"pattern\": ["
                + "{\"x\": 2, \"y\": 0, \"z\": 0, \"block\": \"immortal_cultivation_mod:magic_circle_block\", \"properties\": {\"kind\": \"plain\"}},"
                + "{\"x\": -2, \"y\": 0, \"z\": 0, \"block\": \"immortal_cultivation_mod:magic_circle_block\", \"properties\": {\"kind\": \"plain\"}},"
                + "{\"x\": 0, \"y\": 0, \"z\": 2, \"block\": \"immortal_cultivation_mod:magic_circle_block\", \"properties\": {\"kind\": \"plain\"}},"
                + "{\"x\": 0, \"y\": 0, \"z\": -2, \"block\": \"immortal_cultivation_mod:magic_circle_block\", \"properties\": {\"kind\": \"plain\"}}]}");
        host.reload(pack);
        // The circle at +2 on x is still there from the first attempt; these three complete the
        // ring.
        circle(-2, 0, MagicCircleBlock.Kind.PLAIN);
        circle(0, 2, MagicCircleBlock.Kind.PLAIN);
        circle(0, -2, MagicCircleBlock.Kind.PLAIN);
        CenterTransformationService.activate(player, CENTER, dagger);
        assertEquals("message.immortal_cultivation_mod.center.ambiguous", lastMessage());

        // Once another owner is set, the not_owner message replaces the ambiguous one, so
        // ownership is checked before the patterns are compared.
        center().setOwnerUuid(UUID.randomUUID());
        CenterTransformationService.activate(player, CENTER, dagger);
        assertEquals("message.immortal_cultivation_mod.center.not_owner", lastMessage());
        // None of the three failed attempts changed anything: the center has no type, the dagger
        // is undamaged and the circle is still in place.
        assertTrue(center().isBlank());
        assertEquals(0, dagger.getDamageValue());
        assertTrue(level.getBlockState(CENTER.offset(2, 0, 0)).is(ModBlocks.MAGIC_CIRCLE_BLOCK.get()));
    }
}
