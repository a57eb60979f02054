// Stand-in for NeoForge (FML): names MixinLauncherService as the Mixin service to boot.
package net.neoforged.fml.loading;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public class MixinLauncherBootstrap implements IMixinServiceBootstrap {
    @Override public String getName() { return "MixinLauncher"; }
    @Override public String getServiceClassName() { return MixinLauncherService.class.getName(); }
    @Override public void bootstrap() {}
}
