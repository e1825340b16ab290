package com.example.immortal_cultivation_mod.magicritual.center;

import com.example.immortal_cultivation_mod.magicritual.block.custom.MagicCenterBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * One server tick of a center: its level, its position and its block entity.
 */
public record CenterContext(ServerLevel level, BlockPos pos, MagicCenterBlockEntity center) {
}
