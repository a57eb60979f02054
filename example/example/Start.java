package example;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

/** Starts the stand-in host as a game client with its own server, loads the mod, then runs the example. */
public final class Start {
    private Start() {}

    public static void main(String[] args) {
        // The loader applies the mixins, so nothing of AE2 may load before this line.
        ModLoader.load(Dist.CLIENT);
        RouterExample.run();
    }
}
