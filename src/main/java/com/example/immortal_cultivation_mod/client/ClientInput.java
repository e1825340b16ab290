package com.example.immortal_cultivation_mod.client;

import com.example.immortal_cultivation_mod.combat.CombatStateManager;
import com.example.immortal_cultivation_mod.item.XiujianItem;
import com.example.immortal_cultivation_mod.network.CombatPayloads;
import com.example.immortal_cultivation_mod.network.ModPayloads;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The client's combat input. In combat with a combat weapon in hand, or while the sleeve arrow can fire, the attack key
 * charges and releases the server's attacks instead of the game's; in combat the held use key raises the block; the
 * mod's keys toggle manual combat and swap the sheathed weapon.
 */
@EventBusSubscriber(modid = "immortal_cultivation_mod", value = Dist.CLIENT)
public final class ClientInput {
    /**
     * Both keys are registered in ClientSetup.registerKeyMappings and are read only by draining
     * consumeClick on the client tick.
     */
    public static final KeyMapping TOGGLE_MANUAL_COMBAT = new KeyMapping("key.immortal_cultivation_mod.toggle_manual_combat",
            InputConstants.KEY_R, "key.categories.immortal_cultivation_mod");
    public static final KeyMapping SWAP_SHEATH_WEAPON = new KeyMapping("key.immortal_cultivation_mod.swap_sheath_weapon",
            InputConstants.KEY_G, "key.categories.immortal_cultivation_mod");
    /** The game time the attack key went down, or -1 while no attack is charging. */
    private static long chargeStart = -1L;
    /** The weapon the charge began with, and the one the block is raised with (null while not blocking). */
    private static Item chargeItem;
    /**
     * Null means the block is down. Items are compared by identity, so another stack of the same
     * item counts as the same weapon.
     */
    private static Item blockItem;

    private ClientInput() {
    }

    @SubscribeEvent
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Attack clicks pass to the game unless capturesAttack holds, and so do use clicks.
        if (!event.isAttack() || !capturesAttack(minecraft)) {
            return;
        }
        // Cancelled so the game does not swing or break a block on top of the server's attack.
        event.setCanceled(true);
        // A held key can click again while the charge runs; the charge keeps its start.
        if (chargeStart < 0L) {
            chargeStart = minecraft.level.getGameTime();
            chargeItem = minecraft.player.getMainHandItem().getItem();
            sendAttack(CombatPayloads.ATTACK_BEGIN, -1, 0L);
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return;
        }
        while (TOGGLE_MANUAL_COMBAT.consumeClick()) {
            PacketDistributor.sendToServer(new CombatPayloads.ServerboundToggleManualCombatPayload());
        }
        while (SWAP_SHEATH_WEAPON.consumeClick()) {
            PacketDistributor.sendToServer(new ModPayloads.ServerboundSwapSheathWeaponPayload());
        }
        Item held = minecraft.player.getMainHandItem().getItem();
        boolean armed = inCombatWithWeapon(minecraft);
        // A charge is dropped and the server told to cancel it when capture no longer holds or the
        // held item is not the one the charge began with.
        if (chargeStart >= 0L && (!capturesAttack(minecraft) || held != chargeItem)) {
            chargeStart = -1L;
            sendAttack(CombatPayloads.ATTACK_CANCEL, -1, 0L);
        } else if (chargeStart >= 0L && !minecraft.options.keyAttack.isDown()) {
            releaseAttack(minecraft);
        }
        // Another item lowers the block; the next tick raises it again if the new one blocks too.
        boolean block = armed && minecraft.options.keyUse.isDown() && (blockItem == null || held == blockItem);
        // Only a change is sent, so the server gets one payload when the block is raised and one
        // when it is lowered, not one per tick.
        if (block != (blockItem != null)) {
            blockItem = block ? held : null;
            PacketDistributor.sendToServer(new CombatPayloads.ServerboundSetBlockingPayload(block));
        }
    }

    /**
     * Released before the charge is full, a normal attack on the entity under the crosshair, or a qi slash at nothing
     * (the sleeve arrow fires at nothing too); released after, the heavy attack on the entity or block there.
     */
    private static void releaseAttack(Minecraft minecraft) {
        HitResult hit = minecraft.hitResult;
        int entityId = hit instanceof EntityHitResult entityHit ? entityHit.getEntity().getId() : -1;
        // A charge held for at least HEAVY_CHARGE_TICKS game ticks is heavy. An entity id of -1
        // means no entity.
        if (minecraft.level.getGameTime() - chargeStart >= CombatStateManager.HEAVY_CHARGE_TICKS) {
            // A miss is also a BlockHitResult, so the type check keeps it from sending a position.
            // 0L stands for no block.
            sendAttack(CombatPayloads.ATTACK_HEAVY, entityId, hit instanceof BlockHitResult blockHit
                    && hit.getType() == HitResult.Type.BLOCK ? blockHit.getBlockPos().asLong() : 0L);
        } else if (entityId >= 0 || XiujianItem.canFire(minecraft.player)) {
            sendAttack(CombatPayloads.ATTACK_NORMAL, entityId, 0L);
        } else {
            // The slash at nothing ends the charge on the server, as every other release does.
            sendAttack(CombatPayloads.ATTACK_CANCEL, -1, 0L);
            PacketDistributor.sendToServer(new CombatPayloads.ServerboundWeaponQiSlashPayload());
        }
        // Every branch ends the charge, so the next attack click starts a new one.
        chargeStart = -1L;
    }

    private static boolean capturesAttack(Minecraft minecraft) {
        return inCombatWithWeapon(minecraft) || XiujianItem.canFire(minecraft.player);
    }

    private static boolean inCombatWithWeapon(Minecraft minecraft) {
        return ClientData.combatState.active() && CombatStateManager.isCombatWeapon(minecraft.player.getMainHandItem());
    }

    private static void sendAttack(int action, int entityId, long packedBlockPos) {
        PacketDistributor.sendToServer(new CombatPayloads.ServerboundCombatAttackPayload(action, entityId, packedBlockPos));
    }
}
