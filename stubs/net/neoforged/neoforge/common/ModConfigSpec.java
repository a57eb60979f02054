// Stand-in for NeoForge: a TOML config schema; values are readable once the loader has loaded the file.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

/**
 * A builder collects double values under pushed section paths, and each value takes the comment
 * set just before it. build hands the values to the spec, which links each one back to itself.
 * load parses the TOML file or starts empty if there is no file. It clamps each value into range
 * or replaces a non-number with the default, caches the result, and rewrites the file when it was
 * missing or any value changed. get throws until a load has finished.
 */
public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private volatile boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
        for (ConfigValue<?> v : values) v.spec = this;
    }

    public boolean isLoaded() { return loaded; }

    /** Reads the file, puts missing or out-of-range values right, and writes it back when anything changed. */
    @Override
    public synchronized void load(Path file) {
        try {
            boolean exists = Files.exists(file);
            CommentedConfig config = exists
                    ? new TomlParser().parse(file, FileNotFoundAction.THROW_ERROR)
                    : CommentedConfig.inMemory();
            boolean changed = !exists;
            for (ConfigValue<?> v : values) {
                Object raw = config.get(v.path);
                Object corrected = v.correct(raw);
                if (!corrected.equals(raw)) {
                    config.set(v.path, corrected);
                    changed = true;
                }
                v.cached = corrected;
                if (v.comment != null) config.setComment(v.path, v.comment);
            }
            sectionComments.forEach(config::setComment);
            if (changed) {
                Files.createDirectories(file.toAbsolutePath().getParent());
                new TomlWriter().write(config, file, WritingMode.REPLACE);
            }
            loaded = true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public abstract static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final T defaultValue;
        final String comment;
        ModConfigSpec spec;
        volatile Object cached;

        ConfigValue(List<String> path, T defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        /** The value to keep for what the file holds (default when missing or of the wrong type). */
        abstract Object correct(Object raw);

        @Override
        @SuppressWarnings("unchecked")
        public T get() {
            if (spec == null || !spec.loaded) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            }
            return (T) cached;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, double defaultValue, double min, double max, String comment) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        Object correct(Object raw) {
            if (!(raw instanceof Number n)) return defaultValue;
            return Math.max(min, Math.min(max, n.doubleValue()));
        }

        public double getAsDouble() { return get(); }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private String pendingComment;

        public Builder comment(String... lines) {
            this.pendingComment = String.join("\n", lines);
            return this;
        }

        public Builder push(String section) {
            currentPath.add(section);
            if (pendingComment != null) sectionComments.put(List.copyOf(currentPath), takeComment());
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) throw new IllegalArgumentException("Attempted to pop a section that was not pushed");
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            DoubleValue v = new DoubleValue(List.copyOf(path), defaultValue, min, max, takeComment());
            values.add(v);
            return v;
        }

        private String takeComment() {
            String c = pendingComment;
            pendingComment = null;
            return c;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values), sectionComments);
        }
    }
}
