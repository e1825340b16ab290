/*
 * Carries a radius from the client and, on the server thread, places the magic center block held
 * in the sender's main hand. The handler takes only the radius from the client. It re-checks the
 * held item and traces the player's own view to find the block, then normalizes the radius before
 * storing it in the block state. After placement it restores block entity data saved on the item,
 * makes the sender the owner, and uses up one item outside creative mode.
 */
package com.example.immortal_cultivation_mod.magicritual.network.payload;

import com.example.immortal_cultivation_mod.magicritual.block.ModBlocks;
import com.example.immortal_cultivation_mod.magicritual.block.custom.MagicCenterBlock;
import com.example.immortal_cultivation_mod.magicritual.block.custom.MagicCenterBlockEntity;
import com.example.immortal_cultivation_mod.magicritual.item.ModItems;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The radius chosen on the radius screen: the center held in the main hand is placed, at that radius, against the
 * block the player looks at, and the player owns it.
 */
public record ServerboundPlaceCenterPayload(int radius) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ServerboundPlaceCenterPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "place_center"));

    /**
     * The radius travels as a VarInt, so any int is accepted here; its range is enforced only by
     * normalizeRadius at placement.
     */
    public static final StreamCodec<ByteBuf, ServerboundPlaceCenterPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ServerboundPlaceCenterPayload::radius,
            ServerboundPlaceCenterPayload::new);

    public static void handle(ServerboundPlaceCenterPayload payload, IPayloadContext context) {
        // Work is queued so that level reads and writes happen on the server thread, not on the
        // network thread.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
            // Ray trace at the player's block reach with no partial tick and ignoring fluids. A
            // miss yields a MISS-type result, which the check below rejects.
            HitResult target = player.pick(player.blockInteractionRange(), 0.0F, false);
            if (!held.is(ModItems.MAGIC_CENTER_BLOCK.get()) || !(target instanceof BlockHitResult hit)
                    || hit.getType() != HitResult.Type.BLOCK) {
                return;
            }
            // A replaceable block such as tall grass is taken over in place. Otherwise the center
            // goes on the neighbour at the clicked face.
            BlockPos placement = player.level().getBlockState(hit.getBlockPos()).canBeReplaced()
                    ? hit.getBlockPos()
                    : hit.getBlockPos().relative(hit.getDirection());
            BlockState state = ModBlocks.MAGIC_CENTER_BLOCK.get().defaultBlockState()
                    .setValue(MagicCenterBlock.RADIUS, MagicCenterBlockEntity.normalizeRadius(payload.radius()));
            // The checks short-circuit in order: a non-replaceable target, a denied build
            // permission or a failed setBlock each stop the handler before any item is used.
            if (!player.level().getBlockState(placement).canBeReplaced() || !player.mayUseItemAt(placement, hit.getDirection(), held)
                    || !player.level().setBlock(placement, state, Block.UPDATE_ALL)
                    || !(player.level().getBlockEntity(placement) instanceof MagicCenterBlockEntity center)) {
                return;
            }
            // Saved data is loaded first, so the owner set on the next line always overrides any
            // owner the item's data carried.
            CustomData stored = held.get(DataComponents.BLOCK_ENTITY_DATA);
            if (stored != null) {
                center.loadWithComponents(stored.copyTag(), player.registryAccess());
            }
            center.setOwnerUuid(player.getUUID());
            if (!player.getAbilities().instabuild) {
                held.shrink(1);
            }
        });
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
