// Stand-in for NeoForge: tells the client to open a menu's screen, with the menu's extra data.
package net.neoforged.neoforge.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Carries a window id, a menu type id, a title and raw extra bytes, and the codec writes them in
 * that order, with the bytes prefixed by their length as a VarInt.
 */
public record AdvancedOpenScreenPayload(int windowId, ResourceLocation menuType, Component name, byte[] additionalData)
        implements CustomPacketPayload {
    public static final Type<AdvancedOpenScreenPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("neoforge", "advanced_open_screen"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AdvancedOpenScreenPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.windowId);
                buf.writeUtf(p.menuType.toString());
                ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, p.name);
                buf.writeVarInt(p.additionalData.length);
                buf.unwrap().writeBytes(p.additionalData);
            },
            buf -> {
                int id = buf.readVarInt();
                ResourceLocation type = ResourceLocation.parse(buf.readUtf());
                Component name = ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buf);
                byte[] data = new byte[buf.readVarInt()];
                buf.unwrap().readBytes(data);
                return new AdvancedOpenScreenPayload(id, type, name, data);
            });

    @Override
    public Type<AdvancedOpenScreenPayload> type() {
        return TYPE;
    }
}
