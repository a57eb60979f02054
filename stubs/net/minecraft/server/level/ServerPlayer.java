// Stand-in for Minecraft (with NeoForge's menu opening): the server's copy of a player.
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;

import java.util.OptionalInt;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.payload.AdvancedOpenScreenPayload;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private int containerCounter;

    public ServerPlayer(ServerLevel level) {
        super(level);
    }

    /** Builds the menu here and sends its type, title and extra data to the client, which builds its copy. */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf extra = new RegistryFriendlyByteBuf(Unpooled.buffer(), level().registryAccess());
        extraDataWriter.accept(extra);
        byte[] data = new byte[extra.readableBytes()];
        extra.unwrap().readBytes(data);
        PacketDistributor.sendToPlayer(this, new AdvancedOpenScreenPayload(containerCounter,
                BuiltInRegistries.MENU.getKey(menu.getType()), provider.getDisplayName(), data));
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    /** Closes the menu here and on the player's client. */
    @Override
    public void closeContainer() {
        if (containerMenu != null) PacketDistributor.sendToPlayer(this, new NetworkRegistry.ContainerClose(containerMenu.containerId));
        doCloseContainer();
    }

    /** Closes the menu on the server only, as when the client closed it. */
    public void doCloseContainer() {
        super.closeContainer();
    }

    /** What the server does for its player each tick: the open menu syncs, and closes once no longer valid. */
    public void tick() {
        if (containerMenu == null) return;
        containerMenu.broadcastChanges();
        if (!containerMenu.stillValid(this)) closeContainer();
    }
}
