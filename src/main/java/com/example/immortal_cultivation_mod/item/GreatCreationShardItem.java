/*
 * A consumable that moves a server player up one cultivation stage when used. It reads the
 * player's cultivation data, asks CultivationLevels for the next stage, stores updated data and
 * syncs it to the client, then fully heals the player and takes one item unless the player is in
 * creative mode. At the final stage it shows a message and consumes nothing.
 */
package com.example.immortal_cultivation_mod.item;

import com.example.immortal_cultivation_mod.attachment.CultivationLevels;
import com.example.immortal_cultivation_mod.attachment.ModAttachments;
import com.example.immortal_cultivation_mod.event.ServerEvents;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class GreatCreationShardItem extends Item {
    public GreatCreationShardItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // On the client the method reports a sided success so the use animation plays, while the
        // server makes the real change.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }

        ModAttachments.CultivationData data = ModAttachments.getData(serverPlayer);
        String next = CultivationLevels.getNextStage(data.cultivationLevel());
        // getNextStage returns null at the last stage; the item is then kept and a message appears
        // on the action bar.
        if (next == null) {
            serverPlayer.displayClientMessage(Component.translatable("message.immortal_cultivation_mod.great_creation_shard.max"), true);
            return InteractionResultHolder.fail(stack);
        }

        // The new stage starts fresh: qi and progress are reset to zero, meditation stops, and 10
        // skill points are added.
        ModAttachments.setData(serverPlayer, data
                .withCultivationLevel(next)
                .withQi(0)
                .withCultivationProgress(0L)
                .withMeditating(false)
                .withAddedSkillPoints(10));
        // Syncing after storing the data lets the client see the new stage straight away.
        ServerEvents.syncPlayerData(serverPlayer);
        serverPlayer.setHealth(serverPlayer.getMaxHealth());
        // Players in creative mode keep the item.
        if (!serverPlayer.getAbilities().instabuild) {
            stack.shrink(1);
        }
        // Passing false sends this message to chat instead of the action bar.
        serverPlayer.displayClientMessage(Component.translatable("message.immortal_cultivation_mod.great_creation_shard.used", next), false);
        return InteractionResultHolder.success(stack);
    }
}
