/*
 * Client screen that shows router entries received from the server as a centred panel with up to
 * eight rows. It is scrolled with the mouse wheel. A left click on a row sends a RouterBindPacket
 * with that row's position and closes the screen. drawList and mouseClicked compute row rectangles
 * with the same formula, so the clickable areas match the drawn rows. The scroll field is shared
 * between drawing, clicking and scrolling, and is clamped to the entry count in both drawList and
 * mouseScrolled.
 */
package com.valtatia.merouter.client.screen;

import com.valtatia.merouter.network.ModNetwork;
import com.valtatia.merouter.network.RouterBindPacket;
import com.valtatia.merouter.network.RouterListPacket;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * ルーター一覧から1つを選ぶピッカー。
 * 行で名前・座標・状態を表示し、クリックで選んだルーターの座標をサーバーへ送って閉じる。
 */
public class RouterSelectScreen extends Screen {

	private static final int WIDTH = 260;
	private static final int ROW_HEIGHT = 18;
	private static final int VISIBLE_ROWS = 8;
	/**
	 * The list starts 22 pixels below the panel top; eight rows of 18 pixels end at 166.
	 */
	private static final int LIST_TOP = 22;
	private static final int PAD = 8;
	private static final int HEIGHT = 178;

	/**
	 * Colours are ARGB, so the high byte is the alpha.
	 */
	private static final int COLOR_BG = 0xF0202028;
	private static final int COLOR_BORDER = 0xFF6A7BA8;
	private static final int COLOR_ROW_ALT = 0x30FFFFFF;
	private static final int COLOR_ROW_HOVER = 0x50FFFFFF;

	/**
	 * Rows appear in the order of this list.
	 */
	private final List<RouterListPacket.Entry> entries;
	/**
	 * Index of the first visible entry, kept between 0 and max(0, size - 8).
	 */
	private int scroll = 0;

	public RouterSelectScreen(List<RouterListPacket.Entry> entries) {
		super(Component.translatable("gui.merouter.select_router.title"));
		this.entries = entries;
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	/**
	 * Centres the panel horizontally; a window narrower than WIDTH gives a negative value.
	 */
	private int left() {
		return (this.width - WIDTH) / 2;
	}

	private int top() {
		return (this.height - HEIGHT) / 2;
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		// The panel is drawn after super.render so it sits on top of what the base screen draws.
		super.render(g, mouseX, mouseY, partialTick);
		drawList(g, mouseX, mouseY);
	}

	private void drawList(GuiGraphics g, int mouseX, int mouseY) {
		int x = left();
		int y = top();

		g.fill(x, y, x + WIDTH, y + HEIGHT, COLOR_BG);
		g.renderOutline(x, y, WIDTH, HEIGHT, COLOR_BORDER);
		g.drawString(this.font, this.title, x + PAD, y + (LIST_TOP / 2) - 4, 0xFFFFFF, false);
		g.fill(x + PAD, y + LIST_TOP - 3, x + WIDTH - PAD, y + LIST_TOP - 2, COLOR_BORDER);

		if (entries.isEmpty()) {
			g.drawString(this.font, Component.translatable("gui.merouter.select_router.empty"),
				x + PAD, y + LIST_TOP + 4, 0xAAAAAA, false);
		}

		// Example: 11 entries give maxScroll 3; 5 entries give 0, and the list cannot scroll.
		int maxScroll = Math.max(0, entries.size() - VISIBLE_ROWS);
		scroll = Mth.clamp(scroll, 0, maxScroll);

		for (int i = 0; i < VISIBLE_ROWS; i++) {
			int idx = scroll + i;
			// Stops early when fewer entries remain than there are visible rows.
			if (idx >= entries.size()) break;
			RouterListPacket.Entry e = entries.get(idx);
			int rowY = y + LIST_TOP + i * ROW_HEIGHT;

			// The hover area excludes both side paddings, so the scrollbar drawn in the right
			// padding never highlights a row.
			boolean hover = mouseX >= x + PAD && mouseX < x + WIDTH - PAD
				&& mouseY >= rowY && mouseY < rowY + ROW_HEIGHT;
			if (hover) {
				g.fill(x + PAD, rowY, x + WIDTH - PAD, rowY + ROW_HEIGHT, COLOR_ROW_HOVER);
			} else if ((idx & 1) == 1) {
				g.fill(x + PAD, rowY, x + WIDTH - PAD, rowY + ROW_HEIGHT, COLOR_ROW_ALT);
			}

			g.renderItem(e.icon(), x + PAD + 1, rowY + 1);

			// Centres 8-pixel text in an 18-pixel row: (18 - 8) / 2 = 5.
			int textY = rowY + (ROW_HEIGHT - 8) / 2;
			g.drawString(this.font, e.name(), x + PAD + 20, textY, 0xFFFFFF, false);
			String pos = e.pos().getX() + ", " + e.pos().getY() + ", " + e.pos().getZ();
			g.drawString(this.font, pos, x + PAD + 118, textY, 0xC0C0C0, false);
			Component state = Component.translatable(e.online()
				? "jade.merouter.device_online" : "jade.merouter.device_offline");
			// Right-aligned against the padding with a 2-pixel gap, using the measured width of
			// the translated text.
			g.drawString(this.font, state, x + WIDTH - PAD - this.font.width(state) - 2,
				textY, e.online() ? 0x80FF80 : 0xFF8080, false);
		}

		if (maxScroll > 0) {
			int barX = x + WIDTH - PAD + 2;
			int barTop = y + LIST_TOP;
			int barH = VISIBLE_ROWS * ROW_HEIGHT;
			// Example: 16 entries give barH 144, thumbH 144 * 8 / 16 = 72 and maxScroll 8; at
			// scroll 4 the thumb sits at barTop + 72 * 4 / 8 = barTop + 36. The division is only
			// reached when maxScroll > 0, so the entry count is above 8.
			int thumbH = Math.max(8, barH * VISIBLE_ROWS / entries.size());
			int thumbY = barTop + (barH - thumbH) * scroll / maxScroll;
			g.fill(barX, barTop, barX + 3, barTop + barH, 0x40FFFFFF);
			g.fill(barX, thumbY, barX + 3, thumbY + thumbH, 0xC0FFFFFF);
		}
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Only the left button selects a row; other buttons go straight to the base class.
		if (button == 0) {
			int x = left();
			int y = top();
			for (int i = 0; i < VISIBLE_ROWS; i++) {
				int idx = scroll + i;
				if (idx >= entries.size()) break;
				int rowY = y + LIST_TOP + i * ROW_HEIGHT;
				if (mouseX >= x + PAD && mouseX < x + WIDTH - PAD
					&& mouseY >= rowY && mouseY < rowY + ROW_HEIGHT) {
					// Only the position is sent; name, icon and state are display data only.
					ModNetwork.sendToServer(new RouterBindPacket(entries.get(idx).pos()));
					onClose();
					// Returning true stops the click from reaching the base screen after it has
					// closed.
					return true;
				}
			}
		}
		return super.mouseClicked(mouseX, mouseY, button);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double delta) {
		// Moves exactly one row per event whatever the delta size; a positive delta (wheel up)
		// moves toward the first entry. It always reports the event as handled, even when nothing
		// can scroll.
		scroll = Mth.clamp(scroll - (int) Math.signum(delta), 0, Math.max(0, entries.size() - VISIBLE_ROWS));
		return true;
	}
}
