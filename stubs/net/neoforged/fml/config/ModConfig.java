// Stand-in for NeoForge (FML): a registered config and where its file lives.
package net.neoforged.fml.config;

import java.nio.file.Path;

public record ModConfig(Type type, IConfigSpec spec, String modId) {
    public String getFileName() {
        return modId + "-" + type.name().toLowerCase(java.util.Locale.ROOT) + ".toml";
    }

    public void load(Path configDir) {
        spec.load(configDir.resolve(getFileName()));
    }

    public enum Type { COMMON, CLIENT, SERVER, STARTUP }
}
