/*
 * Fuels magic centers with spirit stones: it pulls stones from neighbouring inventories into the
 * center's single fuel slot, and burns them into stored energy when the running per-minute cost
 * comes due. Forcefield centers also turn each burned stone into barrier health. Per-tick cost
 * builds up in a remainder kept on the block entity, so fractional per-minute charges carry over
 * between ticks, and baseRadiusCost gives the per-minute cost by radius.
 */
package com.example.immortal_cultivation_mod.magicritual.center;

import com.example.immortal_cultivation_mod.magicritual.block.custom.MagicCenterBlockEntity;
import com.example.immortal_cultivation_mod.magicritual.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/** Consumes Spirit Stones to fuel magic centers. */
public final class CenterFuelController {
    public static final long ENERGY_PER_STONE = 1L;
    /**
     * Divisor that turns accumulated per-minute cost into whole energy units due.
     */
    private static final long TICKS_PER_MINUTE = 1200L;

    private CenterFuelController() {
    }

    // Costs are per minute: each tick adds the cost to a remainder, and one
    // energy is charged for every 1200 accumulated.
    public static boolean consumeActiveTick(CenterContext context, int costPerMinute) {
        MagicCenterBlockEntity center = context.center();
        if (!center.isEnabled()) return false;
        if (center.hasInfiniteFuel()) {
            center.setFuelCostRemainder(0L);
            return true;
        }
        int cost = Math.max(0, costPerMinute);
        if (cost == 0) {
            center.setFuelCostRemainder(0L);
            return true;
        }
        if (!center.hasFuel()) return false;
        // Example: at 256 per minute, four ticks build up 1024. The fifth reaches 1280, so 1
        // energy is due and 80 is kept as the remainder.
        long accumulatedCost = center.getFuelCostRemainder() + cost;
        long due = accumulatedCost / TICKS_PER_MINUTE;
        if (due == 0L) {
            center.setFuelCostRemainder(accumulatedCost);
            return true;
        }
        // Burns one stone at a time until stored energy covers what is due. On an empty slot it
        // returns false before deducting: energy from stones already burned stays stored, and the
        // remainder keeps its previous value.
        while (center.getEnergy() < due) {
            ItemStack consumed = center.getFuelSlot().extractItem(0, 1, false);
            if (consumed.isEmpty()) return false;
            center.addEnergy(fuelValue(consumed));
            // Forcefield centers also gain barrier health from each burned stone.
            if (MagicCenterTypeRegistry.FORCEFIELD.equals(center.getCenterTypeId())) {
                center.addBarrierHealth(barrierHealthFor(consumed));
            }
        }
        center.setEnergy(center.getEnergy() - due);
        center.setFuelCostRemainder(accumulatedCost % TICKS_PER_MINUTE);
        return true;
    }

    /** Barrier health per stone, by stone rank (100:10:1). */
    public static int barrierHealthFor(ItemStack stack) {
        if (stack.is(ModItems.HIGH_SPIRIT_STONE.get())) return 1000;
        if (stack.is(ModItems.MEDIUM_SPIRIT_STONE.get())) return 100;
        if (stack.is(ModItems.SPIRIT_STONE.get())) return 10;
        return 0;
    }

    public static int fuelValue(ItemStack stack) {
        // Energy per stone by rank, 100:10:1; any other item is worth 0.
        if (stack.is(ModItems.HIGH_SPIRIT_STONE.get())) return 100;
        if (stack.is(ModItems.MEDIUM_SPIRIT_STONE.get())) return 10;
        if (stack.is(ModItems.SPIRIT_STONE.get())) return 1;
        return 0;
    }

    public static void pullFromAdjacentInventories(CenterContext context) {
        MagicCenterBlockEntity center = context.center();
        // Returns at once when the fuel slot is already at its limit.
        if (center.getFuelSlot().getStackInSlot(0).getCount() >= center.getFuelSlot().getSlotLimit(0)) return;
        for (Direction direction : Direction.values()) {
            BlockPos adjacentPos = context.pos().relative(direction);
            BlockEntity adjacent = context.level().getBlockEntity(adjacentPos);
            if (adjacent == null) continue;
            // The handler is requested for the face that points back toward the center.
            IItemHandler handler = context.level().getCapability(Capabilities.ItemHandler.BLOCK, adjacentPos, direction.getOpposite());
            if (handler == null) continue;
            for (int slot = 0; slot < handler.getSlots(); slot++) {
                // A simulated pull of up to 64 shows what the slot holds; only spirit stones are
                // actually extracted.
                ItemStack simulated = handler.extractItem(slot, 64, true);
                if (simulated.isEmpty() || !ModItems.isSpiritStone(simulated.getItem())) continue;
                ItemStack extracted = handler.extractItem(slot, simulated.getCount(), false);
                ItemStack remainder = center.getFuelSlot().insertItem(0, extracted, false);
                // Anything the fuel slot rejects goes back into the same source slot.
                if (!remainder.isEmpty()) handler.insertItem(slot, remainder, false);
                if (center.getFuelSlot().getStackInSlot(0).getCount() >= center.getFuelSlot().getSlotLimit(0)) return;
            }
        }
    }

    // Fixed costs for the standard radii; other radii scale with the cube of
    // the radius relative to 13.
    public static int baseRadiusCost(int radius) {
        int normalizedRadius = MagicCenterBlockEntity.normalizeRadius(radius);
        return switch (normalizedRadius) {
            case 3 -> 8;
            case 5 -> 16;
            case 7 -> 32;
            case 9 -> 64;
            case 11 -> 128;
            case 13 -> 256;
            // Example: a normalized radius of 15 gives 256 × (15/13)^3 ≈ 393.26, which rounds to
            // 393.
            default -> (int) Math.round(256.0D * Math.pow(normalizedRadius / 13.0D, 3.0D));
        };
    }
}
