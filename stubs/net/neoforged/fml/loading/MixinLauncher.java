// Stand-in for NeoForge (FML): applies the mod's mixin configs with the real Mixin library in a plain JVM.
package net.neoforged.fml.loading;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.List;
import net.bytebuddy.agent.ByteBuddyAgent;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/** Call {@link #apply} before any {@code appeng.*} class is loaded. */
public final class MixinLauncher {
    private static boolean applied;
    private static volatile Throwable failure;

    private MixinLauncher() {}

    public static synchronized void apply(List<String> mixinConfigs) {
        if (applied) return;
        applied = true;
        Instrumentation instrumentation = ByteBuddyAgent.install();
        MixinBootstrap.init();
        for (String config : mixinConfigs) Mixins.addConfiguration(config);
        MixinLauncherService.phaseConsumer.accept(Phase.INIT);
        MixinLauncherService.phaseConsumer.accept(Phase.DEFAULT);
        IMixinTransformer transformer = MixinLauncherService.transformerFactory.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String internalName, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                if (internalName == null || !internalName.startsWith("appeng/")) return null;
                try {
                    String name = internalName.replace('/', '.');
                    return transformer.transformClassBytes(name, name, bytes);
                } catch (Throwable t) {
                    t.printStackTrace();
                    synchronized (MixinLauncher.class) {
                        if (failure == null) failure = t;
                    }
                    return null;
                }
            }
        });
    }

    /** The first exception thrown while transforming a class, or null. */
    public static Throwable failure() {
        return failure;
    }
}
