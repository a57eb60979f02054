// Stand-in for Minecraft: the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent ANVIL_USE = new SoundEvent(ResourceLocation.withDefaultNamespace("block.anvil.use"));

    private SoundEvents() {}
}
