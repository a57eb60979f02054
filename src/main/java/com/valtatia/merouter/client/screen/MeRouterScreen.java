/*
 * Draws a container screen listing entries from a status packet, each with icon, name,
 * coordinates, colored link status and an optional link or unlink button, and turns clicks into
 * packets for the server. All shown data comes from the last packet given to applyStatus, which
 * rebuilds the filtered list that drawing, scrolling and row clicks index into. init and a 20-tick
 * timer send REFRESH requests. A top bar holds range minus, value and plus controls and two toggle
 * icons, placed right to left from the panel edge. Only filter and scroll change locally; other
 * clicks just send packets, and what they show comes from later status packets.
 */
package com.valtatia.merouter.client.screen;

import appeng.core.definitions.AEItems;

import com.mojang.blaze3d.systems.RenderSystem;
import com.valtatia.merouter.menu.MeRouterMenu;
import com.valtatia.merouter.network.ModNetwork;
import com.valtatia.merouter.network.RouterActionPacket;
import com.valtatia.merouter.network.RouterSetRangePacket;
import com.valtatia.merouter.network.RouterStatusPacket;
import com.valtatia.merouter.router.LinkStatus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Every widget is drawn with fills and text rather than vanilla buttons, so each control has a
 * position method and a matching hit-test that must stay in step with its drawing code.
 */
public class MeRouterScreen extends AbstractContainerScreen<MeRouterMenu> {

    /**
     * Panel size in GUI pixels; assigned to imageWidth and imageHeight in the constructor, so the
     * base class centers this box through leftPos and topPos.
     */
    private static final int WIDTH = 276;
    private static final int HEIGHT = 226;

    /**
     * Vertical offsets from topPos: info line at 24, filter buttons at 38, first list row at 60,
     * and ten 16-pixel rows, so the list ends at 220 of the 226-pixel panel.
     */
    private static final int INFO_Y = 24;
    private static final int FILTER_Y = 38;
    private static final int LIST_TOP = 60;
    private static final int ROW_HEIGHT = 16;
    private static final int VISIBLE_ROWS = 10;

    /**
     * The list spans x 8 to 268 relative to leftPos; the scrollbar sits just right of LIST_RIGHT,
     * at 269 to 272.
     */
    private static final int LIST_LEFT = 8;
    private static final int LIST_RIGHT = WIDTH - 8;

    private static final int BUTTON_WIDTH = 52;
    private static final int ICON_SIZE = 16;
    /**
     * Row columns: icon at 8, name at 27 cut to 73 pixels, coordinates at 106, status at 176
     * squeezed into 36 pixels, and the 52-wide button flush right at 214.
     */
    private static final int NAME_X = LIST_LEFT + ICON_SIZE + 3;
    private static final int NAME_WIDTH = 73;
    private static final int POS_X = 106;
    private static final int STATUS_X = 176;

    /**
     * Colors are ARGB for fill calls; the row tints use low alpha so they lighten the dark
     * background instead of covering it.
     */
    private static final int COLOR_BG = 0xF0202028;
    private static final int COLOR_BORDER = 0xFF6A7BA8;
    private static final int COLOR_ROW_ALT = 0x30FFFFFF;
    private static final int COLOR_ROW_HOVER = 0x50FFFFFF;
    private static final int COLOR_BTN = 0xFF3C4B78;
    private static final int COLOR_BTN_HOVER = 0xFF5468A8;
    private static final int COLOR_BTN_ACTIVE = 0xFF7C8EDC;
    private static final int COLOR_BTN_DISABLED = 0xFF303038;

    private static final int RANGE_BTN_Y = 4;
    private static final int RANGE_STEP_BTN_SIZE = 14;
    private static final int RANGE_STEP_BTN_GAP = 2;
    /**
     * Each minus or plus click asks for the current range changed by 2.
     */
    private static final int RANGE_STEP = 2;

    /**
     * Filter choices shown as buttons in declaration order, left to right; key is the translation
     * key for each label.
     */
    public enum Filter {

        ALL("gui.merouter.filter.all"),
        CONNECTED("gui.merouter.filter.connected"),
        DISCONNECTED("gui.merouter.filter.disconnected");

        final String key;

        Filter(String key) { this.key = key; }

        /**
         * LINKED and MANUAL count as connected and every other status as disconnected, so ALL
         * shows exactly the union of the other two filters.
         */
        boolean accepts(LinkStatus s) {
            return switch (this) {
                case ALL -> true;
                case CONNECTED -> isConnected(s);
                case DISCONNECTED -> !isConnected(s);
            };
        }
    }

    /**
     * Static, so the chosen filter is shared by every instance of this screen and is kept when the
     * screen is closed and reopened.
     */
    private static Filter currentFilter = Filter.ALL;

    /**
     * Last status received; null until the first packet arrives, and the helpers treat null as
     * loading with placeholder values.
     */
    private RouterStatusPacket status;

    // Drawn translucent in the quantum slot while no singularity is installed
    private static final ItemStack GHOST_SINGULARITY =
            AEItems.QUANTUM_ENTANGLED_SINGULARITY.stack();

    /**
     * Filter buttons are at least 56 wide and widen to fit longer translated labels.
     */
    private static final int FILTER_BTN_WIDTH = 56;
    private static final int FILTER_BTN_HEIGHT = 14;
    private static final int FILTER_BTN_GAP = 2;

    /**
     * The quantum slot is an 18-pixel square, matching a standard inventory slot with its frame.
     */
    private static final int QUANTUM_ICON_SIZE = 18;

    @Override
    protected void init() {
        super.init();

        // Asks for a status right away instead of waiting for the first timer tick, so the list
        // fills without a one-second delay.
        ModNetwork.sendToServer(new RouterActionPacket(menu.getRouterPos(), RouterActionPacket.Action.REFRESH, null));
    }

    /**
     * Entries of status that pass currentFilter, in packet order; only rebuildFiltered writes it,
     * and every row, scroll and click index refers to it.
     */
    private final List<RouterStatusPacket.Entry> filtered = new ArrayList<>();

    private int refreshTimer = 0;

    /**
     * Index in filtered of the top visible row, kept between 0 and the list size minus 10.
     */
    private int scroll = 0;

    /**
     * Sets the panel size before init runs, so the base class centers the 276 by 226 box.
     */
    public MeRouterScreen(MeRouterMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = WIDTH;
        this.imageHeight = HEIGHT;
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Counts client ticks and sends REFRESH on every 20th, about once a second at the normal
        // tick rate, keeping statuses current while the screen is open.
        if (++refreshTimer >= 20) {
            refreshTimer = 0;
            ModNetwork.sendToServer(new RouterActionPacket(
                    menu.getRouterPos(), RouterActionPacket.Action.REFRESH, null));
        }
    }

    private static boolean isConnected(LinkStatus s) {
        return s == LinkStatus.LINKED || s == LinkStatus.MANUAL;
    }

    /**
     * Example: a label 60 pixels wide gives max(56, 70) = 70; short labels keep 56.
     */
    private int filterButtonWidth(Filter f) {
        return Math.max(FILTER_BTN_WIDTH, font.width(Component.translatable(f.key)) + 10);
    }

    private static final int ICON_BTN_SIZE = 14;

    private static final int ICON_COLOR_ON = 0xFF33E8FF;

    private static final int ICON_COLOR_OFF = 0xFF8A8A8A;

    private static final int MIN_RANGE_CLIENT_HINT = 3;

    /**
     * The top bar is laid out from the right edge leftwards: range-display toggle at x 254,
     * auto-connect toggle at 238, plus at 222, then the value box, then minus, with 2-pixel gaps.
     */
    private int rangeButtonX() {
        return leftPos + WIDTH - 8 - ICON_BTN_SIZE;
    }
    private int rangeButtonY() { return topPos + RANGE_BTN_Y; }

    private int autoButtonX() {
        return rangeButtonX() - RANGE_STEP_BTN_GAP - ICON_BTN_SIZE;
    }

    private boolean isOverRangeButton(double mouseX, double mouseY) {
        return isOverIconButton(rangeButtonX(), mouseX, mouseY);
    }

    private boolean isOverAutoButton(double mouseX, double mouseY) {
        return isOverIconButton(autoButtonX(), mouseX, mouseY);
    }

    /**
     * Both toggles are 14-pixel squares at the top bar y, so one hit-test serves both, chosen by
     * x.
     */
    private boolean isOverIconButton(int bx, double mouseX, double mouseY) {
        int by = rangeButtonY();
        return mouseX >= bx && mouseX < bx + ICON_BTN_SIZE
                && mouseY >= by && mouseY < by + ICON_BTN_SIZE;
    }

    /**
     * A null status reads as off here, while autoButtonLabel reads null as on; renderBg draws the
     * toggle icons with the same defaults.
     */
    private Component rangeButtonLabel() {
        boolean on = status != null && status.showRange();
        return Component.translatable(on ? "gui.merouter.range_display.on"
                : "gui.merouter.range_display.off");
    }

    private Component autoButtonLabel() {
        boolean on = status == null || status.autoConnect();
        return Component.translatable(on ? "gui.merouter.auto_connect.on"
                : "gui.merouter.auto_connect.off");
    }

    /**
     * Steps one pixel per iteration along the sign of each axis, so endpoints must be horizontal,
     * vertical or exactly 45 degrees apart, as every call here is. Both ends are included, so
     * steps + 1 pixels are drawn.
     */
    private static void drawPixelLine(GuiGraphics g, int x0, int y0,
            int x1, int y1, int color) {

        int dx = Integer.signum(x1 - x0);
        int dy = Integer.signum(y1 - y0);
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        for (int i = 0; i <= steps; i++) {
            int px = x0 + dx * i;
            int py = y0 + dy * i;
            g.fill(px, py, px + 1, py + 1, color);
        }
    }

    /**
     * Wireframe cube in a 10 by 10 box: a front square at lower left, a back square shifted 3
     * right and 3 up, and four diagonals joining matching corners.
     */
    private static void drawCubeIcon(GuiGraphics g, int x, int y, int color) {

        drawPixelLine(g, x, y + 3, x + 6, y + 3, color);
        drawPixelLine(g, x, y + 9, x + 6, y + 9, color);
        drawPixelLine(g, x, y + 3, x, y + 9, color);
        drawPixelLine(g, x + 6, y + 3, x + 6, y + 9, color);

        drawPixelLine(g, x + 3, y, x + 9, y, color);
        drawPixelLine(g, x + 3, y + 6, x + 9, y + 6, color);
        drawPixelLine(g, x + 3, y, x + 3, y + 6, color);
        drawPixelLine(g, x + 9, y, x + 9, y + 6, color);

        drawPixelLine(g, x, y + 3, x + 3, y, color);
        drawPixelLine(g, x + 6, y + 3, x + 9, y, color);
        drawPixelLine(g, x + 6, y + 9, x + 9, y + 6, color);
        drawPixelLine(g, x, y + 9, x + 3, y + 6, color);
    }

    /**
     * Solid 4 by 4 block at lower left, hollow square at upper right and a short diagonal between
     * them; when off, a red diagonal across the whole icon marks it disabled.
     */
    private static void drawAutoLinkIcon(GuiGraphics g, int x, int y, int color, boolean on) {

        g.fill(x, y + 6, x + 4, y + 10, color);
        drawPixelLine(g, x + 6, y, x + 9, y, color);
        drawPixelLine(g, x + 6, y + 3, x + 9, y + 3, color);
        drawPixelLine(g, x + 6, y, x + 6, y + 3, color);
        drawPixelLine(g, x + 9, y, x + 9, y + 3, color);

        drawPixelLine(g, x + 4, y + 5, x + 5, y + 4, color);
        if (!on) {

            drawPixelLine(g, x, y, x + 9, y + 9, 0xFFFF5555);
        }
    }

    /**
     * Background priority is hover, then on, then off. The glyph is white when on and not hovered,
     * ICON_COLOR_ON when on and hovered, ICON_COLOR_OFF when off; cube picks the range glyph,
     * otherwise the auto-link glyph.
     */
    private void renderIconButton(GuiGraphics g, int bx,
            boolean on, boolean hover, boolean cube) {
        int by = rangeButtonY();
        int bg = hover ? COLOR_BTN_HOVER : (on ? COLOR_BTN_ACTIVE : COLOR_BTN);
        g.fill(bx, by, bx + ICON_BTN_SIZE, by + ICON_BTN_SIZE, bg);
        int color = on ? ICON_COLOR_ON : ICON_COLOR_OFF;
        if (on && !hover) color = 0xFFFFFFFF;
        if (cube) {
            drawCubeIcon(g, bx + 2, by + 2, color);
        } else {
            drawAutoLinkIcon(g, bx + 2, by + 2, color, on);
        }
    }

    /**
     * Shows range over maximum, for example 5/16, or a question mark before any status.
     */
    private String rangeValueText() {
        if (status == null) return "?";
        return status.range() + "/" + status.maxRange();
    }

    /**
     * Width depends only on maxRange, measured as the text max/max plus 6 pixels and never below
     * 28, so the value box and the minus button left of it don't shift as the range changes.
     */
    private int rangeValueWidth() {
        if (status == null) return 28;
        String maxText = status.maxRange() + "/" + status.maxRange();
        return Math.max(28, font.width(maxText) + 6);
    }

    private int rangePlusButtonX() {
        return autoButtonX() - RANGE_STEP_BTN_GAP - RANGE_STEP_BTN_SIZE;
    }

    private int rangeValueX() {
        return rangePlusButtonX() - RANGE_STEP_BTN_GAP - rangeValueWidth();
    }

    /**
     * With the 28-pixel minimum the chain gives plus at 222, value at 192 and minus at 176
     * relative to leftPos.
     */
    private int rangeMinusButtonX() {
        return rangeValueX() - RANGE_STEP_BTN_GAP - RANGE_STEP_BTN_SIZE;
    }

    private boolean isOverRangeMinusButton(double mouseX, double mouseY) {
        int bx = rangeMinusButtonX();
        int by = rangeButtonY();
        return mouseX >= bx && mouseX < bx + RANGE_STEP_BTN_SIZE
                && mouseY >= by && mouseY < by + RANGE_STEP_BTN_SIZE;
    }

    private boolean isOverRangePlusButton(double mouseX, double mouseY) {
        int bx = rangePlusButtonX();
        int by = rangeButtonY();
        return mouseX >= bx && mouseX < bx + RANGE_STEP_BTN_SIZE
                && mouseY >= by && mouseY < by + RANGE_STEP_BTN_SIZE;
    }

    /**
     * Minus is enabled only above 3, so range 5 can step to 3 but range 3 cannot go lower; this is
     * a client-side gate only.
     */
    private boolean canDecreaseRange() {
        return status != null && status.range() > MIN_RANGE_CLIENT_HINT;
    }

    /**
     * Plus is enabled while range is below maxRange.
     */
    private boolean canIncreaseRange() {
        return status != null && status.range() < status.maxRange();
    }

    /**
     * Sends the absolute target range, not the delta; range 7 with delta -2 requests 5. Does
     * nothing before the first status, since there is no base value.
     */
    private void sendRangeChange(int delta) {
        if (status == null) return;
        int requested = status.range() + delta;
        ModNetwork.sendToServer(new RouterSetRangePacket(menu.getRouterPos(), requested));
    }

    /**
     * Sums the widths of earlier filters plus 2-pixel gaps; with three 56-wide buttons the x
     * offsets are 8, 66 and 124.
     */
    private int filterButtonX(Filter f) {
        int x = leftPos + 8;
        for (Filter other : Filter.values()) {
            if (other == f) break;
            x += filterButtonWidth(other) + FILTER_BTN_GAP;
        }
        return x;
    }

    private int filterButtonY() { return topPos + FILTER_Y; }

    /**
     * The slot sits at the right end of the filter row and shares its y.
     */
    private int quantumIconX() {
        return leftPos + WIDTH - 8 - QUANTUM_ICON_SIZE;
    }

    private int quantumIconY() {
        return filterButtonY();
    }

    /**
     * The hit box is shifted 1 pixel up and left to match the 18-pixel frame drawn at sx - 1 in
     * renderBg.
     */
    private boolean isOverQuantumIcon(double mouseX, double mouseY) {
        int sx = quantumIconX();
        int sy = quantumIconY();
        return mouseX >= sx - 1 && mouseX < sx + QUANTUM_ICON_SIZE - 1
                && mouseY >= sy - 1 && mouseY < sy + QUANTUM_ICON_SIZE - 1;
    }

    /**
     * Draws at 35 percent alpha; the shader color is reset to opaque afterwards, since it is
     * global render state and would tint later draws in the frame.
     */
    private void renderGhostItem(GuiGraphics g, ItemStack stack, int x, int y) {
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 0.35f);
        g.renderItem(stack, x, y);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.disableBlend();
    }

    /**
     * Returns null outside the 14-pixel button row or in the gaps between buttons.
     */
    private Filter filterAt(double mouseX, double mouseY) {
        int by = filterButtonY();
        if (mouseY < by || mouseY >= by + FILTER_BTN_HEIGHT) return null;
        for (Filter f : Filter.values()) {
            int bx = filterButtonX(f);
            if (mouseX >= bx && mouseX < bx + filterButtonWidth(f)) return f;
        }
        return null;
    }

    /**
     * Replaces the whole status and rebuilds the filtered list, so later row indexes refer to the
     * new data.
     */
    public void applyStatus(RouterStatusPacket pkt) {
        this.status = pkt;
        rebuildFiltered();
    }

    /**
     * Clamps scroll after filtering so a shorter list doesn't leave empty rows; 14 entries give
     * maxScroll 4, and a scroll of 9 becomes 4. With a null status the list is empty and scroll
     * becomes 0.
     */
    private void rebuildFiltered() {
        filtered.clear();
        if (status != null) {
            for (RouterStatusPacket.Entry e : status.entries()) {
                if (currentFilter.accepts(e.status())) filtered.add(e);
            }
        }
        int maxScroll = Math.max(0, filtered.size() - VISIBLE_ROWS);
        scroll = Mth.clamp(scroll, 0, maxScroll);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Tooltips are drawn after super.render so they sit above the panel and slots.
        super.render(g, mouseX, mouseY, partialTick);
        if (isOverRangeButton(mouseX, mouseY)) {

            g.renderTooltip(font, rangeButtonLabel(), mouseX, mouseY);
        } else if (isOverAutoButton(mouseX, mouseY)) {

            g.renderComponentTooltip(font, List.of(
                    autoButtonLabel(),
                    Component.translatable("gui.merouter.auto_connect.desc")
                            .withStyle(ChatFormatting.GRAY)),
                    mouseX, mouseY);
        }

        // The quantum slot shows only when the menu reports support and a status has arrived; the
        // tooltip shows the installed item, or the status message when the slot is empty.
        if (menu.isQuantumBridgeCapable() && status != null
                && isOverQuantumIcon(mouseX, mouseY)) {
            if (!status.quantumItem().isEmpty()) {

                g.renderTooltip(font, status.quantumItem(), mouseX, mouseY);
            } else {
                g.renderTooltip(font,
                        Component.translatable(status.quantumStatus().translationKey()),
                        mouseX, mouseY);
            }
        }
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // Everything here uses absolute screen coordinates from leftPos and topPos, unlike
        // renderLabels.
        int x = leftPos, y = topPos;
        g.fill(x, y, x + WIDTH, y + HEIGHT, COLOR_BG);
        g.renderOutline(x, y, WIDTH, HEIGHT, COLOR_BORDER);

        // One-pixel separator 3 pixels above the first list row.
        g.fill(x + LIST_LEFT, y + LIST_TOP - 3, x + LIST_RIGHT, y + LIST_TOP - 2, COLOR_BORDER);

        int by = rangeButtonY();
        boolean canMinus = canDecreaseRange();
        boolean canPlus = canIncreaseRange();

        int mbx = rangeMinusButtonX();
        // Hover color applies only to enabled buttons; disabled ones keep the disabled color and
        // dim text.
        boolean minusHover = canMinus && isOverRangeMinusButton(mouseX, mouseY);
        int minusColor = !canMinus ? COLOR_BTN_DISABLED
                : minusHover ? COLOR_BTN_HOVER : COLOR_BTN;
        g.fill(mbx, by, mbx + RANGE_STEP_BTN_SIZE, by + RANGE_STEP_BTN_SIZE, minusColor);
        // The glyph is centered horizontally in the 14-pixel square and placed 3 pixels down.
        g.drawString(font, "-", mbx + (RANGE_STEP_BTN_SIZE - font.width("-")) / 2,
                by + 3, canMinus ? 0xFFFFFF : 0x808080, false);

        int vx = rangeValueX();
        int vw = rangeValueWidth();
        String valueText = rangeValueText();
        g.drawString(font, valueText, vx + (vw - font.width(valueText)) / 2,
                by + 3, 0xC0C0C0, false);

        int pbx = rangePlusButtonX();
        boolean plusHover = canPlus && isOverRangePlusButton(mouseX, mouseY);
        int plusColor = !canPlus ? COLOR_BTN_DISABLED
                : plusHover ? COLOR_BTN_HOVER : COLOR_BTN;
        g.fill(pbx, by, pbx + RANGE_STEP_BTN_SIZE, by + RANGE_STEP_BTN_SIZE, plusColor);
        g.drawString(font, "+", pbx + (RANGE_STEP_BTN_SIZE - font.width("+")) / 2,
                by + 3, canPlus ? 0xFFFFFF : 0x808080, false);

        // Auto-connect is drawn on while status is null and range display off, the same defaults
        // the tooltip labels use.
        renderIconButton(g, autoButtonX(),
                status == null || status.autoConnect(),
                isOverAutoButton(mouseX, mouseY), false);

        renderIconButton(g, rangeButtonX(),
                status != null && status.showRange(),
                isOverRangeButton(mouseX, mouseY), true);

        int filterY = filterButtonY();
        Filter hovered = filterAt(mouseX, mouseY);
        for (Filter f : Filter.values()) {
            int bx = filterButtonX(f);
            // The selected filter keeps its active color even when hovered; hover color shows only
            // on the others.
            int color = f == currentFilter ? COLOR_BTN_ACTIVE
                    : (f == hovered ? COLOR_BTN_HOVER : COLOR_BTN);
            int bw = filterButtonWidth(f);
            g.fill(bx, filterY, bx + bw, filterY + FILTER_BTN_HEIGHT, color);
            Component label = Component.translatable(f.key);
            int tw = font.width(label);
            g.drawString(font, label, bx + (bw - tw) / 2, filterY + 3, 0xFFFFFF, false);
        }

        if (menu.isQuantumBridgeCapable() && status != null) {
            int sx = quantumIconX();
            int sy = quantumIconY();

            // Outer 18-pixel frame from sx - 1, then a 16-pixel inner square at sx, matching the
            // item drawn at sx, sy.
            g.fill(sx - 1, sy - 1, sx + QUANTUM_ICON_SIZE - 1, sy + QUANTUM_ICON_SIZE - 1, 0xFF8B8B8B);
            g.fill(sx, sy, sx + QUANTUM_ICON_SIZE - 2, sy + QUANTUM_ICON_SIZE - 2, 0xFF373737);

            // An empty quantum item falls back to the translucent placeholder.
            if (!status.quantumItem().isEmpty()) {

                g.renderItem(status.quantumItem(), sx, sy);
            } else {

                renderGhostItem(g, GHOST_SINGULARITY, sx, sy);
            }
        }

        List<RouterStatusPacket.Entry> entries = entries();
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            // Draws at most 10 rows starting at scroll and stops early at the end of the filtered
            // list.
            int idx = scroll + i;
            if (idx >= entries.size()) break;
            RouterStatusPacket.Entry e = entries.get(idx);

            int rowY = y + LIST_TOP + i * ROW_HEIGHT;
            boolean hover = mouseX >= x + LIST_LEFT && mouseX < x + LIST_RIGHT
                    && mouseY >= rowY && mouseY < rowY + ROW_HEIGHT;
            // Stripe parity uses the list index rather than the screen row, so stripes stay with
            // their entries while scrolling.
            if (hover) {
                g.fill(x + LIST_LEFT, rowY, x + LIST_RIGHT, rowY + ROW_HEIGHT, COLOR_ROW_HOVER);
            } else if ((idx & 1) == 1) {
                g.fill(x + LIST_LEFT, rowY, x + LIST_RIGHT, rowY + ROW_HEIGHT, COLOR_ROW_ALT);
            }

            if (!e.icon().isEmpty()) {
                g.renderItem(e.icon(), x + LIST_LEFT, rowY);
            }

            int textY = rowY + 4;
            // Names wider than 73 pixels are cut without an ellipsis so they don't run into the
            // coordinate column at 106.
            String name = font.plainSubstrByWidth(e.name().getString(), NAME_WIDTH);
            g.drawString(font, name, x + NAME_X, textY, 0xFFFFFF, false);

            BlockPos p = e.pos();
            String posText = p.getX() + ", " + p.getY() + ", " + p.getZ();
            g.drawString(font, posText, x + POS_X, textY, 0xC0C0C0, false);

            drawFitted(g, statusLabel(e.status()), x + STATUS_X, textY, 36, statusColor(e.status()));

            // Statuses with a null label get no button, and actionFor returns null for the same
            // ones, so such rows have nothing to click.
            Component btnLabel = buttonLabel(e.status());
            if (btnLabel != null) {
                int bx = x + LIST_RIGHT - BUTTON_WIDTH - 2;
                // The button is inset 1 pixel from the row top and bottom so adjacent row buttons
                // don't touch.
                boolean btnHover = mouseX >= bx && mouseX < bx + BUTTON_WIDTH
                        && mouseY >= rowY + 1 && mouseY < rowY + ROW_HEIGHT - 1;
                int color = btnHover ? COLOR_BTN_HOVER : COLOR_BTN;
                g.fill(bx, rowY + 1, bx + BUTTON_WIDTH, rowY + ROW_HEIGHT - 1, color);
                drawCenteredFitted(g, btnLabel, bx, textY, BUTTON_WIDTH, 0xFFFFFF);
            }
        }

        // Scrollbar only when entries exceed 10. With 25 entries the track is 160 pixels, the
        // thumb is 160*10/25 = 64, and at the last scroll of 15 its top is 96 pixels down, ending
        // at the track bottom.
        if (entries.size() > VISIBLE_ROWS) {
            int barX = x + LIST_RIGHT + 1;
            int barTop = y + LIST_TOP;
            int barH = VISIBLE_ROWS * ROW_HEIGHT;
            g.fill(barX, barTop, barX + 3, barTop + barH, 0x40FFFFFF);
            int thumbH = Math.max(8, barH * VISIBLE_ROWS / entries.size());
            int thumbY = barTop + (barH - thumbH) * scroll
                    / Math.max(1, entries.size() - VISIBLE_ROWS);
            g.fill(barX, thumbY, barX + 3, thumbY + thumbH, 0xC0FFFFFF);
        }
    }

    /**
     * Coordinates here are relative to the panel origin, since the base class translates by
     * leftPos and topPos before this call.
     */
    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {

        g.drawString(font, this.title, 8, 6, 0xFFFFFF, false);
        if (status != null) {

            // Very large channel capacities are shown as unlimited
            String max = status.maxChannels() >= 100000 ? "\u221E"
                    : Integer.toString(status.maxChannels());
            // The info line fills the translation with range, used over maximum channels and the
            // energy rate rounded to one decimal.
            Component info = Component.translatable("gui.merouter.info",
                    status.range(),
                    status.usedChannels() + "/" + max,
                    String.format("%.1f", status.energyRate()));
            g.drawString(font, info, 8, INFO_Y, 0xC0C0C0, false);
            // Shown only when a status exists but the current filter leaves no entries.
            if (entries().isEmpty()) {
                g.drawString(font, Component.translatable("gui.merouter.empty"),
                        10, LIST_TOP + 4, 0x808080, false);
            }
        } else {
            g.drawString(font, Component.translatable("gui.merouter.loading"),
                    8, INFO_Y, 0x808080, false);
        }
    }

    /**
     * Checks run in a fixed order and the first match consumes the click; only the left button is
     * handled here, and everything else goes to super.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Minus and plus ignore clicks while disabled, matching how they are drawn.
        if (button == 0 && canDecreaseRange() && isOverRangeMinusButton(mouseX, mouseY)) {
            sendRangeChange(-RANGE_STEP);
            return true;
        }
        if (button == 0 && canIncreaseRange() && isOverRangePlusButton(mouseX, mouseY)) {
            sendRangeChange(RANGE_STEP);
            return true;
        }
        if (button == 0 && isOverAutoButton(mouseX, mouseY)) {

            ModNetwork.sendToServer(new RouterActionPacket(menu.getRouterPos(),
                    RouterActionPacket.Action.TOGGLE_AUTO_CONNECT, null));
            return true;
        }
        if (button == 0 && isOverRangeButton(mouseX, mouseY)) {
            ModNetwork.sendToServer(new RouterActionPacket(menu.getRouterPos(),
                    RouterActionPacket.Action.TOGGLE_RANGE, null));
            return true;
        }
        // Changing the filter resets scroll to the top before rebuilding the list.
        if (button == 0) {
            Filter f = filterAt(mouseX, mouseY);
            if (f != null) {
                currentFilter = f;
                scroll = 0;
                rebuildFiltered();
                return true;
            }
        }
        if (button == 0 && status != null) {
            int x = leftPos, y = topPos;
            int bx = x + LIST_RIGHT - BUTTON_WIDTH - 2;
            // Only the button column is tested: x within the 52-pixel button and y at or below the
            // list top. The row comes from dividing by 16, so 37 pixels below the top is row 2,
            // entry scroll + 2.
            if (mouseX >= bx && mouseX < bx + BUTTON_WIDTH && mouseY >= y + LIST_TOP) {
                int row = (int) ((mouseY - (y + LIST_TOP)) / ROW_HEIGHT);
                int idx = scroll + row;
                List<RouterStatusPacket.Entry> entries = entries();
                // Rejects clicks below the tenth row or past the end of the filtered list.
                if (row >= 0 && row < VISIBLE_ROWS && idx < entries.size()) {
                    RouterStatusPacket.Entry e = entries.get(idx);
                    RouterActionPacket.Action action = actionFor(e.status());
                    if (action != null) {
                        ModNetwork.sendToServer(new RouterActionPacket(
                                menu.getRouterPos(), action, e.pos()));
                        return true;
                    }
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Moves one row per wheel event whatever the delta size, and scrolling up lowers scroll.
     * Returns true wherever the mouse is, so the event is always consumed.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double delta) {
        int maxScroll = Math.max(0, entries().size() - VISIBLE_ROWS);
        scroll = Mth.clamp(scroll - (int) Math.signum(delta), 0, maxScroll);
        return true;
    }

    /**
     * Single accessor for the visible list, so drawing, labels, scrolling and clicks all read the
     * filtered entries.
     */
    private List<RouterStatusPacket.Entry> entries() {
        return filtered;
    }

    /**
     * Text wider than maxWidth is scaled down uniformly and shifted down by half the lost line
     * height to stay vertically centered; 54 pixels into 36 gives a scale of 0.667.
     */
    private void drawFitted(GuiGraphics g, Component text, int x, int y, int maxWidth, int color) {
        int tw = font.width(text);
        if (tw <= maxWidth) {
            g.drawString(font, text, x, y, color, false);
            return;
        }
        float scale = (float) maxWidth / tw;
        g.pose().pushPose();
        g.pose().translate(x, y + (font.lineHeight * (1f - scale)) / 2f, 0);
        g.pose().scale(scale, scale, 1f);
        g.drawString(font, text, 0, 0, color, false);
        g.pose().popPose();
    }

    /**
     * Keeps 2 pixels of padding on each side; text that fits the inner width is centered, longer
     * text starts at x + 2 and is scaled to fit.
     */
    private void drawCenteredFitted(GuiGraphics g, Component text, int x, int y, int width, int color) {
        int tw = font.width(text);
        int inner = width - 4;
        if (tw <= inner) {
            g.drawString(font, text, x + (width - tw) / 2, y, color, false);
        } else {
            drawFitted(g, text, x + 2, y, inner, color);
        }
    }

    /**
     * WIRED, EXCLUDED and ROUTER_OFFLINE share one generic disconnected label; the rest use their
     * own translation key.
     */
    private static Component statusLabel(LinkStatus s) {
        return Component.translatable(switch (s) {

            case WIRED, EXCLUDED, ROUTER_OFFLINE ->
                    "gui.merouter.status.disconnected";
            default -> s.translationKey();
        });
    }

    /**
     * No default branch, so the switch must name every LinkStatus constant; a new constant fails
     * to compile until a color is added here, and likewise in buttonLabel and actionFor.
     */
    private static int statusColor(LinkStatus s) {
        return switch (s) {
            case LINKED -> 0x55FF55;
            case MANUAL -> 0x55FFFF;

            case WIRED, EXCLUDED, ROUTER_OFFLINE -> 0xAAAAAA;
            case NO_CAPACITY, OTHER_ROUTER -> 0xFFAA00;
            case NO_CHANNEL -> 0xFFAA55;
            case NEEDS_RECEIVER -> 0xFFFF55;
            case FAILED -> 0xFF55FF;
            case FOREIGN_NETWORK -> 0xFF5555;
            case MULTIBLOCK_MEMBER -> 0xAAAAAA;
        };
    }

    /**
     * Must match actionFor case by case: a status with a label but no action would draw a button
     * that ignores clicks.
     */
    private static Component buttonLabel(LinkStatus s) {
        return switch (s) {

            case WIRED, EXCLUDED, NO_CAPACITY,
                 OTHER_ROUTER, NEEDS_RECEIVER, FAILED ->
                    Component.translatable("gui.merouter.button.link");
            case LINKED, MANUAL ->
                    Component.translatable("gui.merouter.button.unlink");

            case ROUTER_OFFLINE, NO_CHANNEL, MULTIBLOCK_MEMBER, FOREIGN_NETWORK -> null;
        };
    }

    /**
     * Maps a row status to the packet action sent with that entry's position; null means the row
     * has no action.
     */
    private static RouterActionPacket.Action actionFor(LinkStatus s) {
        return switch (s) {
            case WIRED, EXCLUDED, NO_CAPACITY,
                 OTHER_ROUTER, NEEDS_RECEIVER, FAILED ->
                    RouterActionPacket.Action.LINK;
            case LINKED, MANUAL -> RouterActionPacket.Action.UNLINK;

            case ROUTER_OFFLINE, NO_CHANNEL, MULTIBLOCK_MEMBER, FOREIGN_NETWORK -> null;
        };
    }
}
