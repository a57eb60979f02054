package example;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;

/** The host's part: a server and its client with the mod loaded. */
public final class RouterExample {
    private RouterExample() {}

    public static void run() {
        IntegratedServer server = new IntegratedServer(Minecraft.getInstance());
        for (int i = 0; i < 20; i++) server.tick();
        for (ModContainer mod : ModLoader.getMods()) System.out.println("loaded mod: " + mod.getModId());
        System.out.println("server and client ran 20 ticks");
    }
}
