/*
 * A handheld formation plate that packs a placed magic center into its own item data, puts it back
 * down, summons short-lived copies of it, and pairs two teleport centers. Right-clicks on blocks
 * go through useOn, which chooses an action from the sneak state and what was clicked;
 * right-clicks in the air go through use, which extends reach and reaches the same summon path.
 * Each piece of per-plate state is kept in the stack's CUSTOM_DATA component: the stored center, a
 * pending teleport link record, and the list of live temporary centers. Helpers copy that tag,
 * edit it, and write it back. Summons are paid for in spirit stones and qi, in an order set by a
 * per-player flag.
 */
package com.example.immortal_cultivation_mod.magicritual.item.custom;

import com.example.immortal_cultivation_mod.attachment.ModAttachments;
import com.example.immortal_cultivation_mod.config.ModServerConfig;
import com.example.immortal_cultivation_mod.event.ServerEvents;
import com.example.immortal_cultivation_mod.magicritual.block.ModBlocks;
import com.example.immortal_cultivation_mod.magicritual.block.custom.MagicCenterBlock;
import com.example.immortal_cultivation_mod.magicritual.block.custom.MagicCenterBlockEntity;
import com.example.immortal_cultivation_mod.magicritual.center.CenterTargetPolicy;
import com.example.immortal_cultivation_mod.magicritual.center.MagicCenterTypeRegistry;
import com.example.immortal_cultivation_mod.magicritual.item.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class ZhenpanItem extends Item implements GeoItem {
    /**
     * Key for the single stored center compound. storedCenter reads this key first.
     */
    private static final String STORED_CENTER_TAG = "StoredMagicCenter";
    /**
     * Key for a list of stored centers. It is only read as a fallback, and setStoredCenter and
     * clearStoredCenter remove it.
     */
    private static final String STORED_CENTERS_TAG = "StoredMagicCenters";
    private static final String TELEPORT_LINK_RECORD_TAG = "TeleportLinkRecord";
    /**
     * Key for the list of live temporary center records that writeActiveTemporaryCenters writes.
     */
    private static final String ACTIVE_TEMPORARY_CENTERS_TAG = "ActiveTemporaryMagicCenters";
    /**
     * Key for a single temporary record. activeTemporaryCenters reads it only when the list yields
     * nothing, and every write removes it.
     */
    private static final String ACTIVE_TEMPORARY_CENTER_TAG = "ActiveTemporaryMagicCenter";
    private static final String ACTIVE_TEMPORARY_EXPIRES_AT_TAG = "ExpiresAt";
    private static final String ACTIVE_TEMPORARY_DIMENSION_TAG = "Dimension";
    private static final String ACTIVE_TEMPORARY_POS_TAG = "Pos";
    private static final String ACTIVE_TEMPORARY_ID_TAG = "CenterId";
    /**
     * Key in the player's persistent data, not in the item's data. When it is absent, qiFirst
     * falls back to the server config.
     */
    private static final String QI_FIRST_PAYMENT_TAG = "immortal_cultivation_mod.formation_plate_qi_first";
    /**
     * Upper bound on the radius of any center that is packed, placed or summoned by the plate.
     */
    private static final int PORTABLE_RADIUS = 5;
    /**
     * Live temporary centers allowed when the stored center is a teleport center, so that two of
     * them can form a pair. Any other center type is limited to one.
     */
    private static final int MAX_ACTIVE_TEMPORARY_TELEPORT_CENTERS = 2;
    /**
     * Base lifetime of a summoned center, and also the span used to work out its price. At 20
     * ticks per second this is 20 seconds.
     */
    private static final int TEMPORARY_DURATION_TICKS = 400;
    /**
     * Factor applied to the fuel cost of a summon.
     */
    private static final int TEMPORARY_COST_MULTIPLIER = 10;
    /**
     * Reach factor for air clicks, so a player can summon onto blocks farther away than normal
     * reach.
     */
    private static final double TEMPORARY_REACH_MULTIPLIER = 2.0D;
    private static final RawAnimation SPIN_ANIMATION = RawAnimation.begin()
            .thenLoop("animation.zhenpan.spin");

    /**
     * GeckoLib animation state for this item, created once and returned by
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public ZhenpanItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Stores the player's payment order. A null player is ignored.
     */
    public static void setQiFirst(Player player, boolean qiFirst) {
        if (player != null) {
            player.getPersistentData().putBoolean(QI_FIRST_PAYMENT_TAG, qiFirst);
        }
    }

    /**
     * Copies the payment flag only when the original has it, so a copy without the flag keeps
     * using the config default.
     */
    public static void copyPersistentData(Player original, Player copy) {
        if (original == null || copy == null) {
            return;
        }
        CompoundTag source = original.getPersistentData();
        if (source.contains(QI_FIRST_PAYMENT_TAG)) {
            copy.getPersistentData().putBoolean(QI_FIRST_PAYMENT_TAG, source.getBoolean(QI_FIRST_PAYMENT_TAG));
        }
    }

    /**
     * Returns the stored flag if there is one, otherwise ModServerConfig.zhenpanQiFirst(). The
     * player must not be null.
     */
    public static boolean qiFirst(Player player) {
        CompoundTag data = player.getPersistentData();
        return data.contains(QI_FIRST_PAYMENT_TAG) ? data.getBoolean(QI_FIRST_PAYMENT_TAG) : ModServerConfig.zhenpanQiFirst();
    }

    /**
     * The client returns SUCCESS at once and the server does the work. Without sneaking, clicking
     * a center opens its menu, handling teleport linking first. With sneaking, clicking a center
     * packs it, and clicking elsewhere places the stored center. Without sneaking, clicking
     * elsewhere summons a temporary copy.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        if (player == null) {
            return InteractionResult.PASS;
        }
        if (context.getLevel().isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        ServerLevel level = (ServerLevel) context.getLevel();
        ItemStack zhenpan = context.getItemInHand();

        // Handles only non-sneak clicks on a center. Sneak clicks on a center fall through to the
        // packing branch below.
        if (!player.isShiftKeyDown()
                && level.getBlockEntity(context.getClickedPos()) instanceof MagicCenterBlockEntity clickedCenter) {
            // Temporary centers refuse all interaction through the plate, including opening the
            // menu.
            if (clickedCenter.isTemporary()) {
                player.displayClientMessage(Component.translatable(
                        "message.immortal_cultivation_mod.zhenpan.temporary_locked"
                ), true);
                return InteractionResult.SUCCESS;
            }
            // A pending record always means this click completes the link. A new record is started
            // only while the plate holds no stored center. A plate holding a center with no record
            // just opens the menu.
            if (MagicCenterTypeRegistry.TELEPORT.equals(clickedCenter.getCenterTypeId())) {
                if (teleportLinkRecord(zhenpan) != null) {
                    linkRecordedTeleportCenter(level, player, zhenpan, clickedCenter);
                } else if (!hasStoredCenter(zhenpan)) {
                    recordTeleportCenter(level, player, zhenpan, clickedCenter);
                }
            }
            // The menu opens even when linking or recording failed, because their results are
            // ignored.
            player.openMenu(clickedCenter, context.getClickedPos());
            return InteractionResult.SUCCESS;
        }

        if (player.isShiftKeyDown()) {
            if (level.getBlockEntity(context.getClickedPos()) instanceof MagicCenterBlockEntity) {
                return packCenter(level, player, zhenpan, context.getClickedPos()) ? InteractionResult.SUCCESS : InteractionResult.FAIL;
            }
            // The center goes next to the clicked face unless the clicked block can be replaced,
            // as resolvePlacementPos decides.
            if (hasStoredCenter(zhenpan)) {
                BlockPos placement = resolvePlacementPos(level, context.getClickedPos(), context.getClickedFace());
                return placeStoredCenter(level, player, zhenpan, placement) ? InteractionResult.SUCCESS : InteractionResult.FAIL;
            }
            player.displayClientMessage(Component.translatable(
                    "message.immortal_cultivation_mod.zhenpan.no_center"
            ), true);
            return InteractionResult.FAIL;
        }

        // A plain click away from any center summons a temporary copy. The stored center stays on
        // the plate.
        BlockPos placement = resolvePlacementPos(level, context.getClickedPos(), context.getClickedFace());
        return summonTemporaryCenter(level, player, zhenpan, placement)
                ? InteractionResult.SUCCESS
                : InteractionResult.FAIL;
    }

    /**
     * Sneak air clicks pass so that they do nothing here. Otherwise the plate picks the block the
     * player is looking at, up to twice the block interaction range with a floor of 1. For
     * example, a range of 4.5 becomes 9.0.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack zhenpan = player.getItemInHand(hand);
        if (player.isShiftKeyDown()) {
            return InteractionResultHolder.pass(zhenpan);
        }
        double temporaryReach = Math.max(
                1.0D,
                player.blockInteractionRange() * TEMPORARY_REACH_MULTIPLIER
        );
        HitResult target = player.pick(temporaryReach, 0.0F, false);
        // Fluids are ignored because the pick passes false. The hint is shown only on the server
        // so that it appears once, but both sides return fail.
        if (!(target instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
            if (!level.isClientSide()) {
                player.displayClientMessage(Component.translatable(
                        "message.immortal_cultivation_mod.zhenpan.look_at_block"
                ), true);
            }
            return InteractionResultHolder.fail(zhenpan);
        }
        if (level.isClientSide()) {
            return InteractionResultHolder.success(zhenpan);
        }

        // Placement follows the same face rule as a direct block click.
        ServerLevel serverLevel = (ServerLevel) level;
        BlockPos placement = resolvePlacementPos(serverLevel, hit.getBlockPos(), hit.getDirection());
        return summonTemporaryCenter(serverLevel, player, zhenpan, placement)
                ? InteractionResultHolder.success(zhenpan)
                : InteractionResultHolder.fail(zhenpan);
    }

    /**
     * Checks run in order: the plate must be empty, the target must be a center, it must not be
     * temporary, the player must be allowed to manage it, and the player must be allowed to build
     * there. Each failure shows its own message and changes nothing.
     */
    private static boolean packCenter(ServerLevel level, Player player, ItemStack zhenpan, BlockPos centerPos) {
        if (hasStoredCenter(zhenpan)) {
            player.displayClientMessage(Component.translatable(
                    "message.immortal_cultivation_mod.zhenpan.full"
            ), true);
            return false;
        }
        if (!(level.getBlockEntity(centerPos) instanceof MagicCenterBlockEntity center)) {
            player.displayClientMessage(Component.translatable(
                    "message.immortal_cultivation_mod.zhenpan.no_center"
            ), true);
            return false;
        }
        if (center.isTemporary()) {
            player.displayClientMessage(Component.translatable(
                    "message.immortal_cultivation_mod.zhenpan.temporary_locked"
            ), true);
            return false;
        }
        if (!CenterTargetPolicy.canManageControllers(center, player)) {
            player.displayClientMessage(Component.translatable(
                    "message.immortal_cultivation_mod.center.not_authorized"
            ), true);
            return false;
        }
        if (!level.mayInteract(player, centerPos) || !player.mayUseItemAt(centerPos, Direction.UP, zhenpan)) {
            player.displayClientMessage(Component.translatable(
                    "message.immortal_cultivation_mod.zhenpan.blocked"
            ), true);
            return false;
        }

        // Shrinks the live center to the portable cap before serializing it, so the stored copy
        // never holds more than 5. For example, radius 8 becomes 5 and radius 3 stays 3.
        center.setRadius(Math.min(PORTABLE_RADIUS, center.getRadius()));
        CompoundTag portable = center.createPortableConfigurationTag(level.registryAccess());
        // Radius is written explicitly so that placement code can read it back under the same key.
        portable.putInt("Radius", center.getRadius());
        if (!setStoredCenter(zhenpan, portable)) {
            return false;
        }
        // The block is removed only after the data is safely on the plate.
        center.removeForPacking();
        level.playSound(null, centerPos, SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 0.7F, 1.35F);
        player.displayClientMessage(Component.translatable(
                "message.immortal_cultivation_mod.zhenpan.packed"
        ), true);
        return true;
    }

    /**
     * Places the stored center for good and empties the plate, unlike summonTemporaryCenter, which
     * leaves the stored center in place.
     */
    private static boolean placeStoredCenter(ServerLevel level, Player player, ItemStack zhenpan, BlockPos placement) {
        CompoundTag portable = storedCenter(zhenpan);
        if (portable == null) {
            return false;
        }
        // The radius is clamped again on the way out, in case the stored tag carries a larger
        // value.
        int storedRadius = MagicCenterBlockEntity.normalizeRadius(Math.min(PORTABLE_RADIUS, portable.getInt("Radius")));
        MagicCenterBlockEntity center = createCenter(level, player, zhenpan, placement, portable, storedRadius);
        if (center == null) {
            return false;
        }
        // Runs once the configuration has been applied by createCenter, so the restored center can
        // settle any teleport pairing it carries.
        center.reconcileTeleportLinkAfterPlacement();
        // The plate is cleared only after a successful placement, so a blocked placement keeps the
        // center stored.
        clearStoredCenter(zhenpan);
        level.playSound(null, placement, SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 0.8F, 0.85F);
        player.displayClientMessage(Component.translatable(
                "message.immortal_cultivation_mod.zhenpan.placed"
        ), true);
        return true;
    }

    /**
     * The order matters. First the active list is pruned and the limit checked. Then the block is
     * placed, because its cost comes from the placed center's fuel rate. Only then is payment
     * taken, and the block is removed without drops if payment fails. The expiry, the pairing and
     * the record come last, so a failed summon leaves no record behind.
     */
    private static boolean summonTemporaryCenter(
            ServerLevel level,
            Player player,
            ItemStack zhenpan,
            BlockPos placement
    ) {
        CompoundTag portable = storedCenter(zhenpan);
        if (portable == null) {
            player.displayClientMessage(Component.translatable(
                    "message.immortal_cultivation_mod.zhenpan.empty"
            ), true);
            return false;
        }

        // This call also writes the pruned list back, so expired records disappear from the stack
        // even when the summon fails later.
        List<CompoundTag> activeTemporaryCenters = activeTemporaryCenters(zhenpan, level.getGameTime());
        boolean teleportTemporary = isTeleportPortable(portable);
        int activeLimit = teleportTemporary ? MAX_ACTIVE_TEMPORARY_TELEPORT_CENTERS : 1;
        if (activeTemporaryCenters.size() >= activeLimit) {
            player.displayClientMessage(Component.translatable(
                    "message.immortal_cultivation_mod.zhenpan.temporary_active"
            ), true);
            return false;
        }

        MagicCenterBlockEntity existingTemporaryTeleport = null;
        // A second teleport summon pairs with the first live one. If that one can no longer be
        // found as a matching temporary teleport center, all records are cleared and the new
        // center stays unpaired.
        if (teleportTemporary && !activeTemporaryCenters.isEmpty()) {
            existingTemporaryTeleport = resolveTemporaryTeleportCenter(level, activeTemporaryCenters.getFirst());
            if (existingTemporaryTeleport == null) {
                activeTemporaryCenters.clear();
                writeActiveTemporaryCenters(zhenpan, activeTemporaryCenters);
            }
        }

        // Temporary centers always ask for the full portable radius, whatever radius was stored.
        MagicCenterBlockEntity center = createCenter(level, player, zhenpan, placement, portable, PORTABLE_RADIUS);
        if (center == null) {
            return false;
        }

        int durationFlagCount = center.countDurationFlags();
        // Each duration flag adds 60 ticks (3 seconds). For example, 2 flags give 400 + 120 = 520
        // ticks, which is 26 seconds.
        long durationTicks = TEMPORARY_DURATION_TICKS + durationFlagCount * 60L;
        int costPerMinute = Math.max(0, center.getCurrentFuelCostPerMinute());
        // Ceiling of the per-minute cost over the base 400 ticks, with 1,200 ticks per minute.
        // Extra duration adds no cost. For example, 25 per minute gives (10000 + 1199) / 1200 = 9,
        // so the price is 90. The long arithmetic and the clamp keep large rates from overflowing
        // int.
        long originalCost = (costPerMinute * (long) TEMPORARY_DURATION_TICKS + 1_199L) / 1_200L;
        int cost = (int) Math.min(Integer.MAX_VALUE, originalCost * TEMPORARY_COST_MULTIPLIER);
        PaymentResult payment = paySummonCost(player, cost);
        // A null result means the player could not afford it, and nothing was taken. The freshly
        // placed block is removed so the summon leaves nothing behind.
        if (payment == null) {
            center.removeWithoutDrops();
            player.displayClientMessage(Component.translatable(
                    "message.immortal_cultivation_mod.zhenpan.insufficient",
                    cost
            ), true);
            return false;
        }

        long expiresAt = level.getGameTime() + durationTicks;
        center.markTemporary(expiresAt);
        // Both centers are unlinked first, and then the older temporary is linked to the new one.
        if (existingTemporaryTeleport != null) {
            existingTemporaryTeleport.unlinkTeleportPair();
            center.unlinkTeleportPair();
            existingTemporaryTeleport.linkTeleportPair(center);
        }
        activeTemporaryCenters.add(activeTemporaryCenterRecord(level, center, expiresAt));
        writeActiveTemporaryCenters(zhenpan, activeTemporaryCenters);
        level.playSound(null, placement, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 0.9F, 1.2F);
        // A short 10-tick cooldown applies only to successful summons.
        player.getCooldowns().addCooldown(zhenpan.getItem(), 10);
        player.displayClientMessage(Component.translatable(
                "message.immortal_cultivation_mod.zhenpan.summoned",
                durationTicks / 20L,
                payment.stoneValueSpent(),
                payment.qiSpent()
        ), true);
        return true;
    }

    /**
     * Places a center block at the clamped and normalized radius and applies a copy of the
     * portable tag. It returns null when placement is disallowed, when setBlock fails, or when no
     * center block entity appears; in that last case the block is removed again.
     */
    private static MagicCenterBlockEntity createCenter(
            ServerLevel level,
            Player player,
            ItemStack zhenpan,
            BlockPos placement,
            CompoundTag portable,
            int requestedRadius
    ) {
        int radius = MagicCenterBlockEntity.normalizeRadius(Math.min(PORTABLE_RADIUS, requestedRadius));
        BlockState state = ModBlocks.MAGIC_CENTER_BLOCK.get().defaultBlockState()
                .setValue(MagicCenterBlock.RADIUS, radius);
        if (!canPlace(level, player, zhenpan, placement, state)) {
            player.displayClientMessage(Component.translatable(
                    "message.immortal_cultivation_mod.zhenpan.blocked"
            ), true);
            return null;
        }
        if (!level.setBlock(placement, state, Block.UPDATE_ALL)) {
            return null;
        }
        if (!(level.getBlockEntity(placement) instanceof MagicCenterBlockEntity center)) {
            level.removeBlock(placement, false);
            return null;
        }
        // The portable tag is copied so that the tag stored on the plate is not changed when
        // Radius is overwritten with the value actually placed.
        CompoundTag sanitized = portable.copy();
        sanitized.putInt("Radius", radius);
        center.applyPortableConfigurationTag(sanitized, level.registryAccess());
        return center;
    }

    /**
     * Placement needs a position inside the world, a replaceable block there, build permission,
     * and no entity collision with the new block's shape.
     */
    private static boolean canPlace(
            ServerLevel level,
            Player player,
            ItemStack zhenpan,
            BlockPos placement,
            BlockState state
    ) {
        return level.isInWorldBounds(placement)
                && level.getBlockState(placement).canBeReplaced()
                && level.mayInteract(player, placement)
                && player.mayUseItemAt(placement, Direction.UP, zhenpan)
                && level.isUnobstructed(state, placement, CollisionContext.empty());
    }

    /**
     * Replaceable blocks such as tall grass are taken over in place. For any other block, the
     * center goes on the adjacent position in the direction of the clicked face.
     */
    private static BlockPos resolvePlacementPos(Level level, BlockPos clickedPos, Direction clickedFace) {
        return level.getBlockState(clickedPos).canBeReplaced()
                ? clickedPos
                : clickedPos.relative(clickedFace);
    }

    /**
     * Creative instabuild, a zero cost, or an infinite stone anywhere in the inventory make the
     * summon free. Otherwise qi and stones are planned in the player's chosen order. Nothing is
     * consumed unless the plan covers the whole cost. For example, take cost 90, 30 qi, 5 medium
     * and 20 low stones, paying stones first. The stones cover 50 + 20 = 70, and the remaining 20
     * comes from qi.
     */
    private static PaymentResult paySummonCost(Player player, int requestedCost) {
        int cost = Math.max(0, requestedCost);
        if (cost == 0 || player.getAbilities().instabuild) {
            return new PaymentResult(0, 0);
        }

        StoneInventory stones = countStones(player.getInventory());
        if (stones.infinite()) {
            return new PaymentResult(0, 0);
        }

        int remaining = cost;
        int qiSpent = 0;
        StonePlan stonePlan;
        int availableQi = Math.max(0, ModAttachments.getData(player).qi());
        if (qiFirst(player)) {
            qiSpent = Math.min(availableQi, remaining);
            remaining -= qiSpent;
            stonePlan = planStones(stones, remaining);
            // The plan may overpay with one larger stone, so this is clamped at zero instead of
            // going negative.
            remaining = Math.max(0, remaining - stonePlan.value());
        } else {
            stonePlan = planStones(stones, remaining);
            remaining = Math.max(0, remaining - stonePlan.value());
            qiSpent = Math.min(availableQi, remaining);
            remaining -= qiSpent;
        }
        // A shortfall here returns before any stone or qi is removed.
        if (remaining > 0) {
            return null;
        }

        consumeStone(player.getInventory(), ModItems.HIGH_SPIRIT_STONE.get(), stonePlan.high());
        consumeStone(player.getInventory(), ModItems.MEDIUM_SPIRIT_STONE.get(), stonePlan.medium());
        consumeStone(player.getInventory(), ModItems.SPIRIT_STONE.get(), stonePlan.low());
        // Qi is changed only when some is spent. A server player is then synced so the client sees
        // the new qi value.
        if (qiSpent > 0) {
            ModAttachments.CultivationData data = ModAttachments.getData(player);
            ModAttachments.setData(player, data.withQi(data.qi() - qiSpent));
            if (player instanceof ServerPlayer serverPlayer) {
                ServerEvents.syncPlayerData(serverPlayer);
            }
        }
        return new PaymentResult(stonePlan.value(), qiSpent);
    }

    /**
     * Sums high, medium and low stone counts over every inventory slot. A single infinite stone
     * sets the flag, and that stack is not counted in any tier.
     */
    private static StoneInventory countStones(Inventory inventory) {
        int low = 0;
        int medium = 0;
        int high = 0;
        boolean infinite = false;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.is(ModItems.INFINITE_SPIRIT_STONE.get())) {
                infinite = true;
            } else if (stack.is(ModItems.HIGH_SPIRIT_STONE.get())) {
                high += stack.getCount();
            } else if (stack.is(ModItems.MEDIUM_SPIRIT_STONE.get())) {
                medium += stack.getCount();
            } else if (stack.is(ModItems.SPIRIT_STONE.get())) {
                low += stack.getCount();
            }
        }
        return new StoneInventory(low, medium, high, infinite);
    }

    /**
     * Greedy plan using values of 100, 10 and 1, from high stones down to low. For example, a
     * request of 95 with 1 high, 0 medium and 5 low first takes 5 low, leaving 90 short. One high
     * is then added, for a total value of 105. The plan's value can still fall short, as with 150
     * against a single high stone, and the caller treats that as unaffordable.
     */
    private static StonePlan planStones(StoneInventory stones, int requestedValue) {
        int remaining = Math.max(0, requestedValue);
        int high = Math.min(stones.high(), remaining / 100);
        remaining -= high * 100;
        int medium = Math.min(stones.medium(), remaining / 10);
        remaining -= medium * 10;
        int low = Math.min(stones.low(), remaining);
        remaining -= low;
        // Cover a leftover shortfall by overpaying with one larger stone.
        if (remaining > 0) {
            if (medium < stones.medium()) {
                medium++;
            } else if (high < stones.high()) {
                high++;
            }
        }
        return new StonePlan(low, medium, high, low + medium * 10 + high * 100);
    }

    /**
     * Shrinks matching stacks in slot order until the count is met. Callers pass counts no larger
     * than countStones found, and a count of zero removes nothing.
     */
    private static void consumeStone(Inventory inventory, Item item, int requestedCount) {
        int remaining = requestedCount;
        for (int slot = 0; slot < inventory.getContainerSize() && remaining > 0; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.is(item)) {
                continue;
            }
            int consumed = Math.min(remaining, stack.getCount());
            stack.shrink(consumed);
            remaining -= consumed;
        }
        inventory.setChanged();
    }

    /**
     * Only the owner can start a link, and temporary centers cannot. The record stores the
     * dimension, packed position, owner and center id, and it replaces any earlier record.
     */
    private static boolean recordTeleportCenter(ServerLevel level, Player player, ItemStack zhenpan, MagicCenterBlockEntity center) {
        if (center.isTemporary() || !center.isOwner(player)) {
            player.displayClientMessage(Component.translatable(
                    "message.immortal_cultivation_mod.teleport.link_owner_only"
            ), true);
            return false;
        }
        CompoundTag record = new CompoundTag();
        record.putString("Dimension", level.dimension().location().toString());
        record.putLong("Pos", center.getBlockPos().asLong());
        record.putUUID("Owner", player.getUUID());
        record.putUUID("CenterId", center.getCenterId());

        CompoundTag root = zhenpan.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        root.put(TELEPORT_LINK_RECORD_TAG, record);
        zhenpan.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        level.playSound(null, center.getBlockPos(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.BLOCKS, 0.8F, 1.25F);
        player.displayClientMessage(Component.translatable(
                "message.immortal_cultivation_mod.teleport.link_recorded",
                center.getBlockPos().getX(),
                center.getBlockPos().getY(),
                center.getBlockPos().getZ()
        ), true);
        return true;
    }

    /**
     * Completes a link begun by recordTeleportCenter. An incomplete record returns false without a
     * message, and an owner mismatch returns false while leaving the record in place. A missing
     * dimension, or a first center that no longer matches, clears the record.
     */
    private static boolean linkRecordedTeleportCenter(ServerLevel secondLevel, Player player, ItemStack zhenpan, MagicCenterBlockEntity second) {
        CompoundTag record = teleportLinkRecord(zhenpan);
        if (record == null || !record.hasUUID("Owner") || !record.hasUUID("CenterId") || !record.contains("Pos", Tag.TAG_LONG)) {
            return false;
        }
        if (!record.getUUID("Owner").equals(player.getUUID()) || second.isTemporary() || !second.isOwner(player)) {
            player.displayClientMessage(Component.translatable(
                    "message.immortal_cultivation_mod.teleport.link_owner_only"
            ), true);
            return false;
        }

        ResourceLocation dimensionId = ResourceLocation.tryParse(record.getString("Dimension"));
        if (dimensionId == null) {
            return false;
        }
        ServerLevel firstLevel = secondLevel.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, dimensionId));
        BlockPos firstPos = BlockPos.of(record.getLong("Pos"));
        if (firstLevel == null) {
            clearTeleportLinkRecord(zhenpan);
            player.displayClientMessage(Component.translatable(
                    "message.immortal_cultivation_mod.teleport.first_missing"
            ), true);
            return false;
        }

        // Forces the first center's chunk to load, so the block entity lookup works even when it
        // is far away or in another dimension.
        firstLevel.getChunkAt(firstPos);
        // The first center must still be an owned teleport center with the recorded id. Clicking
        // the recorded center itself counts as missing and clears the record.
        if (!(firstLevel.getBlockEntity(firstPos) instanceof MagicCenterBlockEntity first)
                || !MagicCenterTypeRegistry.TELEPORT.equals(first.getCenterTypeId())
                || !record.getUUID("CenterId").equals(first.getCenterId())
                || !first.isOwner(player)
                || first.getCenterId().equals(second.getCenterId())) {
            clearTeleportLinkRecord(zhenpan);
            player.displayClientMessage(Component.translatable(
                    "message.immortal_cultivation_mod.teleport.first_missing"
            ), true);
            return false;
        }

        first.unlinkTeleportPair();
        second.unlinkTeleportPair();
        first.linkTeleportPair(second);
        clearTeleportLinkRecord(zhenpan);
        firstLevel.playSound(null, firstPos, SoundEvents.END_PORTAL_FRAME_FILL, SoundSource.BLOCKS, 1.0F, 1.15F);
        secondLevel.playSound(null, second.getBlockPos(), SoundEvents.END_PORTAL_FRAME_FILL, SoundSource.BLOCKS, 1.0F, 1.15F);
        player.displayClientMessage(Component.translatable(
                "message.immortal_cultivation_mod.teleport.link_complete"
        ), true);
        return true;
    }

    /**
     * Returns the compound from a copied root, so changes to it do not affect the stack.
     */
    private static CompoundTag teleportLinkRecord(ItemStack zhenpan) {
        CompoundTag root = zhenpan.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return root.contains(TELEPORT_LINK_RECORD_TAG, Tag.TAG_COMPOUND) ? root.getCompound(TELEPORT_LINK_RECORD_TAG) : null;
    }

    private static void clearTeleportLinkRecord(ItemStack zhenpan) {
        CompoundTag root = zhenpan.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        root.remove(TELEPORT_LINK_RECORD_TAG);
        zhenpan.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }

    public static boolean hasStoredCenter(ItemStack zhenpan) {
        return storedCenter(zhenpan) != null;
    }

    /**
     * Prefers the single-center key and falls back to the first entry of the list key. A copy is
     * returned, so callers can change it freely.
     */
    private static CompoundTag storedCenter(ItemStack zhenpan) {
        CompoundTag root = zhenpan.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (root.contains(STORED_CENTER_TAG, Tag.TAG_COMPOUND)) {
            return root.getCompound(STORED_CENTER_TAG).copy();
        }
        if (root.contains(STORED_CENTERS_TAG, Tag.TAG_LIST)) {
            ListTag list = root.getList(STORED_CENTERS_TAG, Tag.TAG_COMPOUND);
            if (!list.isEmpty()) {
                return list.getCompound(0).copy();
            }
        }
        return null;
    }

    /**
     * Refuses to overwrite an occupied plate. It removes the list key so that only the single key
     * remains.
     */
    private static boolean setStoredCenter(ItemStack zhenpan, CompoundTag centerTag) {
        if (hasStoredCenter(zhenpan)) {
            return false;
        }
        CompoundTag root = zhenpan.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        root.remove(STORED_CENTERS_TAG);
        root.put(STORED_CENTER_TAG, centerTag.copy());
        zhenpan.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        return true;
    }

    /**
     * True only when CenterType parses and equals the teleport type id.
     */
    private static boolean isTeleportPortable(CompoundTag portable) {
        ResourceLocation type = ResourceLocation.tryParse(portable.getString("CenterType"));
        return MagicCenterTypeRegistry.TELEPORT.equals(type);
    }

    /**
     * Keeps records whose expiry is strictly after gameTime, so a record expiring at tick T is
     * gone at tick T. The single-record key is consulted only when the list yields nothing. The
     * pruned result is written straight back to the stack.
     */
    private static List<CompoundTag> activeTemporaryCenters(ItemStack zhenpan, long gameTime) {
        CompoundTag root = zhenpan.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        List<CompoundTag> activeCenters = new ArrayList<>();
        if (root.contains(ACTIVE_TEMPORARY_CENTERS_TAG, Tag.TAG_LIST)) {
            ListTag list = root.getList(ACTIVE_TEMPORARY_CENTERS_TAG, Tag.TAG_COMPOUND);
            for (int index = 0; index < list.size(); index++) {
                CompoundTag active = list.getCompound(index);
                if (active.getLong(ACTIVE_TEMPORARY_EXPIRES_AT_TAG) > gameTime) {
                    activeCenters.add(active.copy());
                }
            }
        }
        if (activeCenters.isEmpty() && root.contains(ACTIVE_TEMPORARY_CENTER_TAG, Tag.TAG_COMPOUND)) {
            CompoundTag legacy = root.getCompound(ACTIVE_TEMPORARY_CENTER_TAG);
            if (legacy.getLong(ACTIVE_TEMPORARY_EXPIRES_AT_TAG) > gameTime) {
                activeCenters.add(legacy.copy());
            }
        }
        writeActiveTemporaryCenters(zhenpan, activeCenters);
        return activeCenters;
    }

    /**
     * Builds the record that resolveTemporaryTeleportCenter later reads back: the expiry tick, the
     * dimension, the packed position and the center id.
     */
    private static CompoundTag activeTemporaryCenterRecord(
            ServerLevel level,
            MagicCenterBlockEntity center,
            long expiresAt
    ) {
        CompoundTag active = new CompoundTag();
        active.putLong(ACTIVE_TEMPORARY_EXPIRES_AT_TAG, expiresAt);
        active.putString(ACTIVE_TEMPORARY_DIMENSION_TAG, level.dimension().location().toString());
        active.putLong(ACTIVE_TEMPORARY_POS_TAG, center.getBlockPos().asLong());
        active.putUUID(ACTIVE_TEMPORARY_ID_TAG, center.getCenterId());
        return active;
    }

    /**
     * Returns the live center only if the record parses, its dimension exists, and the block there
     * is a temporary teleport center with the same id. Any other case gives null.
     */
    private static MagicCenterBlockEntity resolveTemporaryTeleportCenter(
            ServerLevel currentLevel,
            CompoundTag active
    ) {
        if (!active.contains(ACTIVE_TEMPORARY_POS_TAG, Tag.TAG_LONG) || !active.hasUUID(ACTIVE_TEMPORARY_ID_TAG)) {
            return null;
        }
        ResourceLocation dimension = ResourceLocation.tryParse(active.getString(ACTIVE_TEMPORARY_DIMENSION_TAG));
        if (dimension == null) {
            return null;
        }
        ServerLevel targetLevel = currentLevel.getServer()
                .getLevel(ResourceKey.create(Registries.DIMENSION, dimension));
        if (targetLevel == null) {
            return null;
        }
        BlockPos targetPos = BlockPos.of(active.getLong(ACTIVE_TEMPORARY_POS_TAG));
        // Loads the chunk so the block entity can be found even when it is not loaded.
        targetLevel.getChunkAt(targetPos);
        if (!(targetLevel.getBlockEntity(targetPos) instanceof MagicCenterBlockEntity target)
                || !target.isTemporary()
                || !MagicCenterTypeRegistry.TELEPORT.equals(target.getCenterTypeId())
                || !active.getUUID(ACTIVE_TEMPORARY_ID_TAG).equals(target.getCenterId())) {
            return null;
        }
        return target;
    }

    /**
     * Replaces the list with copies of the given records, removes the list key when there are
     * none, and always removes the single-record key.
     */
    private static void writeActiveTemporaryCenters(ItemStack zhenpan, List<CompoundTag> activeCenters) {
        CompoundTag root = zhenpan.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        root.remove(ACTIVE_TEMPORARY_CENTER_TAG);
        if (activeCenters.isEmpty()) {
            root.remove(ACTIVE_TEMPORARY_CENTERS_TAG);
        } else {
            ListTag list = new ListTag();
            for (CompoundTag active : activeCenters) {
                list.add(active.copy());
            }
            root.put(ACTIVE_TEMPORARY_CENTERS_TAG, list);
        }
        zhenpan.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }

    /**
     * Empties the plate. When only the list key is present, its second entry is moved into the
     * single key. For example, a list of A, B and C leaves B stored, and C is dropped.
     */
    private static void clearStoredCenter(ItemStack zhenpan) {
        CompoundTag root = zhenpan.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        CompoundTag legacySecond = null;
        if (!root.contains(STORED_CENTER_TAG, Tag.TAG_COMPOUND) && root.contains(STORED_CENTERS_TAG, Tag.TAG_LIST)) {
            ListTag legacy = root.getList(STORED_CENTERS_TAG, Tag.TAG_COMPOUND);
            if (legacy.size() > 1) {
                legacySecond = legacy.getCompound(1).copy();
            }
        }
        root.remove(STORED_CENTER_TAG);
        root.remove(STORED_CENTERS_TAG);
        if (legacySecond != null) {
            root.put(STORED_CENTER_TAG, legacySecond);
        }
        zhenpan.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }

    /**
     * Gives GeckoLib a provider that builds the item renderer the first time it is requested and
     * then reuses it.
     */
    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private ZhenpanItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                if (this.renderer == null) {
                    this.renderer = new ZhenpanItemRenderer();
                }
                return this.renderer;
            }
        });
    }

    /**
     * A single controller with no transition ticks that keeps the spin animation looping.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "zhenpan_spin", 0,
                state -> state.setAndContinue(SPIN_ANIMATION)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Stone value and qi actually taken, shown in the summon message.
     */
    private record PaymentResult(int stoneValueSpent, int qiSpent) {
    }

    /**
     * Stone counts by tier, plus whether an infinite stone was found.
     */
    private record StoneInventory(int low, int medium, int high, boolean infinite) {
    }

    /**
     * Stones to take from each tier, with their total value in low-stone units.
     */
    private record StonePlan(int low, int medium, int high, int value) {
    }
}
