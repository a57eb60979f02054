// Stand-in for Minecraft: a text component that can be styled; translations resolve through Language.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/**
 * Holds no siblings and keeps formats as a plain list rather than the game's Style, so only the
 * formats given to withStyle are kept.
 */
public class MutableComponent implements Component {
    @Nullable private final String literal;
    @Nullable private final String key;
    private final Object[] args;
    private final List<ChatFormatting> style = new ArrayList<>();

    MutableComponent(@Nullable String literal, @Nullable String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    @Nullable
    public String getKey() { return key; }

    public Object[] getArgs() { return args; }

    @Nullable
    public String getLiteral() { return literal; }

    public List<ChatFormatting> getStyle() { return style; }

    public MutableComponent withStyle(ChatFormatting... formats) {
        style.addAll(Arrays.asList(formats));
        return this;
    }

    /** Resolves the key and fills in %s and %n$s, as the game's translated text does. */
    @Override
    public String getString() {
        if (key == null) return literal;
        String format = Language.getInstance().getOrDefault(key, key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c != '%' || i + 1 >= format.length()) {
                out.append(c);
                continue;
            }
            char d = format.charAt(i + 1);
            if (d == '%') {
                out.append('%');
                i++;
            } else if (d == 's') {
                out.append(arg(next++));
                i++;
            } else if (Character.isDigit(d) && format.indexOf("$s", i) > i) {
                int end = format.indexOf("$s", i);
                out.append(arg(Integer.parseInt(format.substring(i + 1, end)) - 1));
                i = end + 1;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private String arg(int i) {
        // An index outside the arguments gives an empty string here; the game reports such an
        // index as a format error instead.
        if (i < 0 || i >= args.length) return "";
        return args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent m && Objects.equals(m.literal, literal) && Objects.equals(m.key, key)
                && Arrays.equals(m.args, args) && m.style.equals(style);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, key, Arrays.hashCode(args));
    }

    @Override
    public String toString() {
        return getString();
    }
}
