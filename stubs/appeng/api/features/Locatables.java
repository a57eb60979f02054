// Stand-in for AE2: registries that find things (such as quantum bridges) by a numeric key.
package appeng.api.features;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import appeng.api.networking.security.IActionHost;

import net.minecraft.world.level.Level;

public final class Locatables {
    private static final Registry<IActionHost> QUANTUM_NETWORK_BRIDGES = new Registry<>();

    private Locatables() {}

    public static Registry<IActionHost> quantumNetworkBridges() {
        return QUANTUM_NETWORK_BRIDGES;
    }

    /** One server's entries; the stand-in runs one server, so the level only names the caller's side. */
    public static final class Registry<T> {
        private final Map<Long, T> entries = new ConcurrentHashMap<>();

        public void register(Level level, long key, T value) {
            if (level.isClientSide()) throw new IllegalStateException("Cannot register locatables on the client");
            entries.put(key, value);
        }

        public void unregister(Level level, long key) {
            entries.remove(key);
        }

        @Nullable
        public T get(Level level, long key) {
            return entries.get(key);
        }
    }
}
