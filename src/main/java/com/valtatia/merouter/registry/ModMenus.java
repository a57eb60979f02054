/*
 * Registers the router menu type under the "merouter" namespace.
 */
package com.valtatia.merouter.registry;

import com.valtatia.merouter.menu.MeRouterMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "merouter");

    public static final DeferredHolder<MenuType<?>, MenuType<MeRouterMenu>> ME_ROUTER =
            MENUS.register("me_router", () -> IMenuTypeExtension.create(MeRouterMenu::new));

    private ModMenus() {
    }
}
