// Stand-in for Minecraft: the loaded translations (the host loads each mod's assets/<modid>/lang/en_us.json).
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Language INSTANCE = new Language();

    private final Map<String, String> entries = new HashMap<>();

    private Language() {}

    public static Language getInstance() { return INSTANCE; }

    /**
     * Minecraft replaces its whole Language through inject; this stub merges entries into one
     * shared map.
     */
    public synchronized void putAll(Map<String, String> translations) { entries.putAll(translations); }

    public synchronized boolean has(String key) { return entries.containsKey(key); }

    public synchronized String getOrDefault(String key, String fallback) {
        return entries.getOrDefault(key, fallback);
    }
}
