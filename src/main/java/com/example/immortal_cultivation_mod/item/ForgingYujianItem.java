/*
 * Adds recipe lines to the tooltip of a forging item, using the recipe that ForgingSystem finds
 * for this stack: each required material with its count, an optional number of interchangeable
 * spirit stones, and the average temperature needed.
 */
package com.example.immortal_cultivation_mod.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class ForgingYujianItem extends Item {
    public ForgingYujianItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // A null result means the stack has no recipe; only the default tooltip lines are then
        // added.
        ForgingSystem.ForgingRecipe recipe = ForgingSystem.recipe(stack);
        if (recipe != null) {
            // 列出所需材料
            tooltip.add(Component.translatable("tooltip.immortal_cultivation_mod.forging_yujian.materials")
                    .withStyle(ChatFormatting.GRAY));
            // Adds one indented line per required item with its translated name and count, for
            // example "  <item name> x3".
            for (var entry : recipe.required().entrySet()) {
                tooltip.add(Component.literal("  ")
                        .append(Component.translatable(entry.getKey().getDescriptionId()))
                        .append(Component.literal(" x" + entry.getValue()))
                        .withStyle(ChatFormatting.DARK_AQUA));
            }
            // 提示可替代的灵石
            if (recipe.spiritStoneCount() > 0) {
                // Shown only when the recipe accepts a positive number of spirit stones of any
                // kind.
                tooltip.add(Component.literal("  ")
                        .append(Component.translatable("tooltip.immortal_cultivation_mod.forging_yujian.any_spirit_stone"))
                        .append(Component.literal(" x" + recipe.spiritStoneCount()))
                        .withStyle(ChatFormatting.DARK_AQUA));
            }
            // 所需温度
            tooltip.add(Component.translatable("tooltip.immortal_cultivation_mod.forging_yujian.temp", recipe.averageTemp())
                    .withStyle(ChatFormatting.RED));
        }
        // The base tooltip lines go after the recipe lines.
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
