/*
 * Registers the mod's single creative tab and fills it with the router, receiver, tool and upgrade
 * items. The tab's icon and contents are suppliers read from the ModItems holders, so items are
 * looked up only when the tab is built or shown, after item registration.
 */
package com.valtatia.merouter.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {

    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "merouter");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN =
            CREATIVE_TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.merouter"))
                    .icon(() -> new ItemStack(ModItems.ME_ROUTER.get()))
                    .displayItems((params, output) -> {
                        output.accept(ModItems.ME_ROUTER.get());
                        output.accept(ModItems.DENSE_ME_ROUTER.get());
                        output.accept(ModItems.MYSTIC_ME_ROUTER.get());
                        output.accept(ModItems.ME_RECEIVER.get());
                        output.accept(ModItems.DENSE_ME_RECEIVER.get());
                        output.accept(ModItems.ROUTER_LINK_TOOL.get());
                        output.accept(ModItems.DENSE_ME_ROUTER_UPGRADE.get());
                        output.accept(ModItems.MYSTIC_ME_ROUTER_UPGRADE.get());
                    })
                    .build());

    private ModCreativeTabs() {
    }
}
