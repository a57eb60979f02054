// Stand-in for Minecraft: the screen registered for each menu type, and the client's opening of a menu's screen.
package net.minecraft.client.gui.screens;

import io.netty.buffer.Unpooled;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.payload.AdvancedOpenScreenPayload;

public final class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new LinkedHashMap<>();

    private MenuScreens() {}

    /** Filled through RegisterMenuScreensEvent; a type gets one screen only. */
    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(
            MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        if (SCREENS.putIfAbsent(type, constructor) != null) {
            throw new IllegalStateException("Duplicate attempt to register a screen for " + BuiltInRegistries.MENU.getKey(type));
        }
    }

    /** The constructor registered for this type, or null. */
    @Nullable
    public static ScreenConstructor<?, ?> getConstructor(MenuType<?> type) {
        return SCREENS.get(type);
    }

    /**
     * NeoForge's open-screen payload on the client: builds the client menu from the extra data, makes it the
     * player's open menu and shows the screen registered for its type.
     */
    public static void open(AdvancedOpenScreenPayload payload) {
        MenuType<?> type = BuiltInRegistries.MENU.get(payload.menuType());
        if (type == null) throw new IllegalStateException("Unknown menu type " + payload.menuType());
        ScreenConstructor<?, ?> constructor = SCREENS.get(type);
        if (constructor == null) throw new IllegalStateException("No screen registered for menu type " + payload.menuType());
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) throw new IllegalStateException("No client player to open " + payload.menuType() + " for");
        RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(payload.additionalData()),
                RegistryAccess.BUILTIN);
        open(type, constructor, payload.windowId(), player, data, payload.name());
    }

    @SuppressWarnings("unchecked")
    private static <M extends AbstractContainerMenu> void open(MenuType<?> type, ScreenConstructor<?, ?> constructor,
            int windowId, LocalPlayer player, RegistryFriendlyByteBuf data, Component title) {
        M menu = ((MenuType<M>) type).create(windowId, player.getInventory(), data);
        player.containerMenu = menu;
        Screen screen = ((ScreenConstructor<M, ?>) constructor).create(menu, player.getInventory(), title);
        Minecraft.getInstance().setScreen(screen);
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen & MenuAccess<T>> {
        U create(T menu, Inventory inventory, Component title);
    }
}
