// Stand-in for Minecraft: network codec for text components (literal or key, arguments, styles).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    private ComponentSerialization() {}

    /**
     * The stub's own wire form: a flag, the key or literal, the arguments, then formatting
     * ordinals. Minecraft sends components as NBT through its codec, so the bytes differ.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> TRUSTED_STREAM_CODEC =
            StreamCodec.of(ComponentSerialization::write, ComponentSerialization::read);

    private static void write(RegistryFriendlyByteBuf buf, Component c) {
        MutableComponent m = c instanceof MutableComponent mc ? mc : Component.literal(c.getString());
        buf.writeBoolean(m.getKey() != null);
        buf.writeUtf(m.getKey() != null ? m.getKey() : m.getLiteral());
        buf.writeVarInt(m.getArgs().length);
        for (Object arg : m.getArgs()) {
            // Arguments that are texts stay texts; anything else travels as its string form.
            buf.writeBoolean(arg instanceof Component);
            if (arg instanceof Component ac) write(buf, ac);
            else buf.writeUtf(String.valueOf(arg));
        }
        buf.writeVarInt(m.getStyle().size());
        for (ChatFormatting f : m.getStyle()) buf.writeVarInt(f.ordinal());
    }

    private static Component read(RegistryFriendlyByteBuf buf) {
        boolean translatable = buf.readBoolean();
        String text = buf.readUtf();
        int n = buf.readVarInt();
        List<Object> args = new ArrayList<>(n);
        for (int i = 0; i < n; i++) args.add(buf.readBoolean() ? read(buf) : buf.readUtf());
        MutableComponent out = translatable ? Component.translatable(text, args.toArray()) : Component.literal(text);
        int styles = buf.readVarInt();
        for (int i = 0; i < styles; i++) out.withStyle(ChatFormatting.values()[buf.readVarInt()]);
        return out;
    }
}
