// Stand-in for Minecraft's Player: a living entity with a profile, abilities, an inventory, hands and an open menu.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory(this);
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    public AbstractContainerMenu containerMenu = inventoryMenu;

    protected Player(Level level, GameProfile gameProfile) {
        super(level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    /** Whether the player's permission level reaches the given one (2 for commands, 4 for an operator's all). */
    public abstract boolean hasPermissions(int level);

    public double entityInteractionRange() {
        // A fixed value in this stub; Minecraft reads the entity interaction range attribute,
        // whose default is 3.
        return 3.0D;
    }

    /** A melee hit with the player's attack damage. */
    public void attack(Entity target) {
        target.hurt(damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    public double blockInteractionRange() {
        // A fixed value in this stub; Minecraft reads the block interaction range attribute, whose
        // default is 4.5.
        return 4.5D;
    }

    public boolean mayUseItemAt(BlockPos pos, Direction face, ItemStack stack) {
        return abilities.mayBuild;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    /** NeoForge's openMenu: opens the provider's menu, handing the position to the client's menu. */
    public abstract OptionalInt openMenu(MenuProvider provider, BlockPos pos);

    public void closeContainer() {
        containerMenu = inventoryMenu;
    }

    public abstract boolean isCreative();

    @Override
    public abstract boolean isSpectator();

    /** Sends the abilities to the client; here the client reads the same object. */
    public void onUpdateAbilities() {
    }

    /** Elytra gliding is not modelled. */
    public boolean isFallFlying() {
        return false;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.items.set(inventory.selected, stack);
        } else {
            inventory.offhand.set(0, stack);
        }
    }

    @Override
    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> getMainHandItem();
            case OFFHAND -> getOffhandItem();
            default -> inventory.armor.get(slot.ordinal() - EquipmentSlot.FEET.ordinal());
        };
    }

    /** Wears the stack in an armour slot. */
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        inventory.armor.set(slot.ordinal() - EquipmentSlot.FEET.ordinal(), stack);
    }

    /** A right click on the entity with the hand's item. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        return entity.interact(this, hand);
    }

    /** Into the inventory; false when it does not fit. */
    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    /** Throws the stack into the level at the player; the ItemEntity is returned, or null for an empty stack. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level(), getX(), getY(), getZ(), stack.copy());
        stack.setCount(0);
        level().addFreshEntity(item);
        return item;
    }

    public abstract void displayClientMessage(Component message, boolean actionBar);

    /** NeoForge fires the player tick events around the player's own tick. */
    @Override
    public void tick() {
        super.tick();
        inventory.tick();
        cooldowns.tick();
        // Only the Post event is posted here; NeoForge also posts PlayerTickEvent.Pre before the
        // tick.
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }
}
