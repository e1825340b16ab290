/*
 * Turns a blank magic center into a typed one when a player activates it with a dagger. activate
 * checks the block entity, its blank state and the player's edit rights, and gives an unowned
 * center to the player. It then matches all rituals, rechecks the chosen definition on its own,
 * and confirms each consumed block is still a magic circle block. Only after that does it remove
 * those blocks, complete the transformation, damage the dagger and play the effects. Any failed
 * match goes through fail, which sends a status message and marks the error positions with red
 * dust.
 */
package com.example.immortal_cultivation_mod.magicritual.center;

import com.example.immortal_cultivation_mod.magicritual.block.ModBlocks;
import com.example.immortal_cultivation_mod.magicritual.block.custom.MagicCenterBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.joml.Vector3f;

public final class CenterTransformationService {
    /**
     * Red dust particles at scale 1.25, used to mark blocks that failed to match.
     */
    private static final DustParticleOptions ERROR_PARTICLE =
            new DustParticleOptions(new Vector3f(1.0f, 0.08f, 0.08f), 1.25f);

    private CenterTransformationService() {
    }

    public static void activate(
            ServerPlayer player,
            BlockPos centerPos,
            ItemStack dagger
    ) {
        ServerLevel level = player.serverLevel();
        // If the position does not hold a magic center, nothing happens and no message is sent.
        if (!(level.getBlockEntity(centerPos) instanceof MagicCenterBlockEntity center)) {
            return;
        }
        if (!center.isBlank()) {
            player.displayClientMessage(
                    Component.translatable(
                            "message.immortal_cultivation_mod.center.already_transformed",
                            center.getDisplayName()
                    ),
                    true
            );
            return;
        }
        if (!CenterTargetPolicy.canEdit(center, player)) {
            player.displayClientMessage(
                    Component.translatable("message.immortal_cultivation_mod.center.not_owner"),
                    true
            );
            return;
        }

        // Ownership is claimed before matching, so the player stays owner even when the ritual
        // then fails.
        if (center.getOwnerUuid() == null) {
            center.setOwnerUuid(player.getUUID());
        }
        CenterRitualMatcher.Result result = CenterRitualMatcher.match(
                level,
                centerPos,
                CenterRitualManager.INSTANCE.definitions()
        );
        if (result.status() != CenterRitualMatcher.Status.SUCCESS || result.match() == null) {
            fail(player, level, result);
            return;
        }

        CenterRitualMatcher.Match initialMatch = result.match();
        // Matches again with only the chosen definition. It must still succeed with the same
        // output, or the activation stops with the recheck's feedback.
        CenterRitualMatcher.Result recheck = CenterRitualMatcher.match(
                level,
                centerPos,
                List.of(initialMatch.definition())
        );
        if (recheck.status() != CenterRitualMatcher.Status.SUCCESS
                || recheck.match() == null
                || !recheck.match().definition().output().equals(initialMatch.definition().output())) {
            fail(player, level, recheck);
            return;
        }

        ResourceLocation output = initialMatch.definition().output();
        List<BlockPos> consumed = initialMatch.consumedPositions();
        // Every consumed position must still hold a magic circle block. The check runs before any
        // block is removed, so a changed pattern leaves the world untouched.
        for (BlockPos patternPos : consumed) {
            if (!level.getBlockState(patternPos).is(ModBlocks.MAGIC_CIRCLE_BLOCK.get())) {
                player.displayClientMessage(
                        Component.translatable(
                                "message.immortal_cultivation_mod.center.pattern_changed"
                        ),
                        true
                );
                return;
            }
        }

        // The pending transformation begins before the pattern blocks are cleared, and
        // completeTransformation runs only after all of them are gone.
        center.beginPendingTransformation(output, consumed);
        for (BlockPos patternPos : consumed) {
            // The x and z spread grows with the block's distance from the center. For example, a
            // block 4 blocks east gets an x spread of 4 × 0.035 = 0.14.
            level.sendParticles(
                    ParticleTypes.ENCHANT,
                    patternPos.getX() + 0.5,
                    patternPos.getY() + 0.2,
                    patternPos.getZ() + 0.5,
                    18,
                    (centerPos.getX() - patternPos.getX()) * 0.035,
                    0.08,
                    (centerPos.getZ() - patternPos.getZ()) * 0.035,
                    0.03
            );
            // Flag 3 triggers neighbour updates and sends the change to clients.
            level.setBlock(patternPos, Blocks.AIR.defaultBlockState(), 3);
        }

        center.completeTransformation(output);
        // Takes one point of durability from the dagger in the main hand.
        dagger.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
        level.playSound(
                null,
                centerPos,
                SoundEvents.ENCHANTMENT_TABLE_USE,
                SoundSource.BLOCKS,
                1.3f,
                0.7f
        );
        level.sendParticles(
                ParticleTypes.END_ROD,
                centerPos.getX() + 0.5,
                centerPos.getY() + 0.75,
                centerPos.getZ() + 0.5,
                70,
                0.8,
                0.5,
                0.8,
                0.08
        );
        player.displayClientMessage(
                Component.translatable(
                        "message.immortal_cultivation_mod.center.transformed",
                        center.getDisplayName()
                ),
                true
        );
    }

    private static void fail(
            ServerPlayer player,
            ServerLevel level,
            CenterRitualMatcher.Result result
    ) {
        // NONE, and any status not listed, uses the no_pattern message.
        String key = switch (result.status()) {
            case AMBIGUOUS -> "message.immortal_cultivation_mod.center.ambiguous";
            case UNLOADED -> "message.immortal_cultivation_mod.center.unloaded";
            default -> "message.immortal_cultivation_mod.center.no_pattern";
        };
        player.displayClientMessage(Component.translatable(key), true);
        // AMBIGUOUS results carry no positions, so only NONE and UNLOADED produce red markers.
        for (BlockPos error : result.errorPositions()) {
            level.sendParticles(
                    ERROR_PARTICLE,
                    error.getX() + 0.5,
                    error.getY() + 0.35,
                    error.getZ() + 0.5,
                    10,
                    0.18,
                    0.18,
                    0.18,
                    0.01
            );
        }
    }
}
