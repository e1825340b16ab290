/*
 * Registers two menu types, magic center and restriction table, through a deferred register. On
 * the client only, it binds each menu type to the screen constructor that opens when the server
 * opens that menu.
 */
package com.example.immortal_cultivation_mod.screen;

import com.example.immortal_cultivation_mod.ImmortalCultivationMod;
import com.example.immortal_cultivation_mod.magicritual.ui.MagicCenterMenu;
import com.example.immortal_cultivation_mod.magicritual.ui.MagicCenterScreen;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The menu types, and on the client the screen opened for each.
 */
public final class ModScreens {
    public static final DeferredRegister<MenuType<?>> MENU_TYPES = DeferredRegister.create(Registries.MENU, ImmortalCultivationMod.MODID);

    /**
     * IMenuTypeExtension.create passes the container id, player inventory and the server's extra
     * buffer to MagicCenterMenu's constructor.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<MagicCenterMenu>> MAGIC_CENTER_MENU =
            MENU_TYPES.register("magic_center", () -> IMenuTypeExtension.create(MagicCenterMenu::new));

    /**
     * The restriction table ignores the extra buffer and builds its menu from the container id and
     * inventory alone.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<RestrictionTableMenu>> RESTRICTION_TABLE =
            MENU_TYPES.register("restriction_table", () -> IMenuTypeExtension.create(
                    (containerId, playerInventory, extraData) -> new RestrictionTableMenu(containerId, playerInventory)));

    private ModScreens() {
    }

    /**
     * Because of Dist.CLIENT, this subscriber loads only on the client, so the screen classes are
     * never referenced on a dedicated server.
     */
    @EventBusSubscriber(modid = "immortal_cultivation_mod", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ClientScreens {
        private ClientScreens() {
        }

        @SubscribeEvent
        public static void registerScreens(RegisterMenuScreensEvent event) {
            // Calling get() here relies on the menu types already being registered when this event
            // fires.
            event.register(MAGIC_CENTER_MENU.get(), MagicCenterScreen::new);
            event.register(RESTRICTION_TABLE.get(), RestrictionTableScreen::new);
        }
    }
}
