// Stand-in for Jade: a provider, identified by its id; lower priority lines come first.
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;

public interface IJadeProvider {
    ResourceLocation getUid();

    default int getDefaultPriority() {
        return 0;
    }
}
