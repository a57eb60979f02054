// Stand-in for Minecraft: draws GUI elements; the stand-in keeps each one, placed by the pose, so a run can print the screen.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.joml.Vector3f;

public class GuiGraphics {
    /** Something drawn, in screen pixels (after the pose). */
    public sealed interface Drawn permits Text, Fill, ItemIcon, Tooltip {
    }

    /** Text as the player reads it; scale is the pose's horizontal scale. */
    public record Text(String text, float x, float y, float scale, int color, boolean shadow) implements Drawn {
    }

    /** A filled rectangle from (x0, y0) to (x1, y1), exclusive. */
    public record Fill(int x0, int y0, int x1, int y1, int color) implements Drawn {
    }

    /** An item's icon with its top-left corner at (x, y); alpha is the shader colour's alpha at the time. */
    public record ItemIcon(ItemStack stack, int x, int y, float alpha) implements Drawn {
    }

    /** A tooltip at the mouse, its lines as the player reads them. */
    public record Tooltip(List<String> lines, int x, int y) implements Drawn {
    }

    private final PoseStack pose = new PoseStack();
    private final List<Drawn> drawn = new ArrayList<>();

    public PoseStack pose() {
        return pose;
    }

    /** Everything drawn so far, in drawing order. */
    public List<Drawn> drawn() {
        return Collections.unmodifiableList(drawn);
    }

    private Vector3f at(float x, float y) {
        return pose.transform(x, y, 0);
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        Vector3f a = at(x0, y0);
        Vector3f b = at(x1, y1);
        int ax = Math.round(a.x()), ay = Math.round(a.y()), bx = Math.round(b.x()), by = Math.round(b.y());
        drawn.add(new Fill(Math.min(ax, bx), Math.min(ay, by), Math.max(ax, bx), Math.max(ay, by), color));
    }

    /** A one-pixel frame inside the rectangle, as four fills. */
    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /** Returns the x just past the text. */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        Vector3f p = at(x, y);
        drawn.add(new Text(text, p.x(), p.y(), pose.last().pose().m00(), color, dropShadow));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        Vector3f p = at(x, y);
        drawn.add(new ItemIcon(stack, Math.round(p.x()), Math.round(p.y()), RenderSystem.getShaderColor()[3]));
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        renderComponentTooltip(font, List.of(text), mouseX, mouseY);
    }

    /** The stack's tooltip lines, as the inventory shows them to the client's player. */
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        renderComponentTooltip(font, stack.getTooltipLines(Item.TooltipContext.EMPTY,
                Minecraft.getInstance().player, TooltipFlag.NORMAL), mouseX, mouseY);
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        List<String> text = new ArrayList<>(lines.size());
        for (Component line : lines) text.add(line.getString());
        Vector3f p = at(mouseX, mouseY);
        drawn.add(new Tooltip(List.copyOf(text), Math.round(p.x()), Math.round(p.y())));
    }
}
