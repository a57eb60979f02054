// Stand-in for Jade: the player's plug-in settings; the stand-in keeps every provider on.
package snownee.jade.api.config;

import net.minecraft.resources.ResourceLocation;

public interface IPluginConfig {
    boolean get(ResourceLocation key);
}
