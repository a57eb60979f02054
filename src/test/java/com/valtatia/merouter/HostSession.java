package com.valtatia.merouter;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/** Loads the mod through the stand-in loader, as a client, before any test class is loaded. */
public class HostSession implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        ModLoader.load(Dist.CLIENT);
    }
}
