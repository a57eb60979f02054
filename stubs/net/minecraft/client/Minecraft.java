// Stand-in for Minecraft: the game client, with its open screen, player, level and font.
package net.minecraft.client;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.resources.model.ModelManager;

public class Minecraft {
    /** The stand-in's window, in GUI pixels. */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;

    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ModelManager modelManager = new ModelManager();
    @Nullable public Screen screen;
    /** Set by the host when a client joins. */
    @Nullable public LocalPlayer player;
    /** Set by the host when a client joins. */
    @Nullable public ClientLevel level;

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    /** One client tick: the level, then the open screen. */
    public void tick() {
        if (level != null) level.tick();
        if (screen != null) screen.tick();
    }

    /** Closes the open screen (removed), then opens this one (init) at the window's size; null closes. */
    public void setScreen(@Nullable Screen screen) {
        Screen old = this.screen;
        if (old != null) old.removed();
        this.screen = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }
}
