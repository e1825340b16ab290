/*
 * Refines spirit silkworm silk into spirit guiding thread on use, paid for through the shared
 * qi-or-blood spend helper. On the server it charges the cost and settles the source stack's
 * purity, then copies that purity onto one new thread. It consumes one silk outside creative mode,
 * gives or drops the thread, syncs the player's data, and shows particles and a message. The
 * tooltip displays the same cost constant.
 */
package com.example.immortal_cultivation_mod.magicritual.item.custom;

import com.example.immortal_cultivation_mod.attachment.ModAttachments;
import com.example.immortal_cultivation_mod.event.ServerEvents;
import com.example.immortal_cultivation_mod.item.ForgingSystem;
import com.example.immortal_cultivation_mod.magicritual.item.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class SpiritSilkwormSilkItem extends Item {
    /**
     * Qi charged for each refinement, also passed into the tooltip text.
     */
    private static final int REFINE_QI_COST = 20;

    public SpiritSilkwormSilkItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!(player instanceof ServerPlayer sp)) {
            // The client side only reports success; every effect happens on the server.
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
        }

        ModAttachments.CultivationData data = ModAttachments.getData(sp);
        // When payment fails, nothing is consumed or produced.
        if (!ServerEvents.spendQiOrBlood(sp, data, REFINE_QI_COST)) {
            sp.displayClientMessage(Component.translatable("message.immortal_cultivation_mod.not_enough_qi"), true);
            return InteractionResultHolder.fail(stack);
        }

        // The seed mixes the player's UUID low bits with the game time, so it varies by player and
        // tick; the cast keeps only the low 32 bits.
        int puritySeed = (int) (sp.getUUID().getLeastSignificantBits() ^ level.getGameTime());
        ForgingSystem.ensurePurity(stack, puritySeed);

        ItemStack refined = new ItemStack(ModItems.SPIRIT_GUIDING_THREAD.get());
        // Purity is settled on the source before copying, so the thread receives it.
        ForgingSystem.copyPurity(stack, refined);

        if (!sp.getAbilities().instabuild) {
            stack.shrink(1);
        }
        // With a full inventory the thread is dropped at the player instead of being lost.
        if (!sp.getInventory().add(refined)) {
            sp.drop(refined, false);
        }

        // Syncing after the spend lets the client see the reduced qi or blood.
        ServerEvents.syncPlayerData(sp);
        if (level instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.ENCHANT,
                    sp.getX(), sp.getY() + 1.0, sp.getZ(),
                    18, 0.35, 0.45, 0.35, 0.08);
        }
        sp.displayClientMessage(Component.translatable("message.immortal_cultivation_mod.spirit_silk.refined"), true);
        return InteractionResultHolder.success(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.immortal_cultivation_mod.spirit_silkworm_silk", REFINE_QI_COST)
                .withStyle(ChatFormatting.AQUA));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
