// Stand-in for NeoForge (FML): a config's schema, loaded from its file by the loader.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    /** Reads the file (writing it with defaults when missing) and makes the values readable. */
    void load(Path file);
}
