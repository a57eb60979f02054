// Stand-in for Minecraft: a GUI screen, sized to the window when opened.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Called by Minecraft#setScreen: takes the window's size, then runs init(). */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {
    }

    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    /** Whether the click was used. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    /** Whether the scroll was used. */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    /** One client tick while open. */
    public void tick() {
    }

    /** The player closes the screen. */
    public void onClose() {
        minecraft.setScreen(null);
    }

    /** Called once the screen is replaced or closed. */
    public void removed() {
    }

    public boolean isPauseScreen() {
        return true;
    }
}
