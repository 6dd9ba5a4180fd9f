package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Drawing code for numeric values and digit pickers, tiled bars, scroll tracks and sliders.
public final class MenuScreen extends BaseCanvas implements Runnable {

	public static int pageIndex = 0;
	public static String statusText = "";
	public static String statusText2 = "";
	public static boolean dirty = false;
	public static boolean running = true;
	public static int startTime = 0;
	public static String caption;
	public static int tick = 0;
	public int animTimer = 0;
	public static Thread worker;
	public static short maxX;

	public static int rowHeight = 25;
	public static String labels[] = null;
	public static SpriteSheet fonts;
	public static SpriteSheet badgeIcons;
	private static SpriteSheet buttonSheet;
	public static SpriteSheet textSheet;
	public static SpriteSheet numberSheet;
	public static Display1 imageCache;

	public QuestInfo questInfo = null;
	public Panel panel = null;
	public int cursor3 = 0;
	private byte pageStep = 0;
	public int scrollOffset = 0;
	private int scrollPos;
	private boolean busy = false;
	private boolean touchEnabled;

	// Width that drawValue needs for the value: value / 10000, (value / 100) % 100 and value % 100.
	public static int measureValue(long value, byte kind) {
		int total = 0;
		int digits = 0;
		int digitWidth = textSheet.frames[76].getWidth();
		int iconId = getIconId(kind);
		long high;
		
		// The three groups are value / 10000, (value / 100) % 100 and value % 100. For 1234567
		// they are 123 (3 digits), 45 and 67.
		if ((high = value / 10000) > 0) {
			if (high >= 1000000000)
				digits = 10;
			else if (high >= 100000000)
				digits = 9;
			else if (high >= 10000000)
				digits = 8;
			else if (high >= 1000000)
				digits = 7;
			else if (high >= 100000)
				digits = 6;
			else if (high >= 10000)
				digits = 5;
			else if (high >= 1000)
				digits = 4;
			else if (high >= 100)
				digits = 3;
			else if (high >= 10)
				digits = 2;
			else if (high > 0)
				digits = 1;
			if (kind == 0)
				total += fonts.frames[68].getWidth() + 2;
			total += digits * digitWidth;
		}
		long mid;
		
		if ((mid = (value / 100) % 100) > 0) {
			if (mid >= 10)
				digits = 2;
			else
				digits = 1;
			if (kind == 0)
				total += fonts.frames[69].getWidth() + 2;
			total += digits * digitWidth;
		} else if (mid == 0 && kind != 0 && digits > 0) {
			digits = 2;
			total += digitWidth << 1;
		}
		long low;
		
		// A zero value still counts the units group, so 0 takes up width.
		if ((low = value % 100) > 0 || value == 0) {
			if (kind == 0)
				total += fonts.frames[70].getWidth() + 2;
			int digitCount;
			if (low >= 10)
				digitCount = 2;
			else
				digitCount = 1;
			total += digitCount * digitWidth;
		} else if (low == 0 && kind != 0 && digits > 0)
			total += digitWidth << 1;
		if (kind != 0)
			total += fonts.frames[iconId].getWidth();
		return total;
	}

	/**
	 * Draws each nonzero group after its separator frame and returns the width used. Groups are
	 * not zero padded, so 10005 draws "1" and "5". Negative values draw nothing and return 0.
	 */
	private static int drawGroupedValue(Graphics graphics, int x, int y, long value) {
		int startX = x;
		int centerY = y + (rowHeight / 2);
		long high;
		
		if ((high = value / 10000) > 0) {
			int offsetY = fonts.frames[68].getHeight() / 2;

			fonts.drawFrame(graphics, 68, x, centerY - offsetY, 0);
			int afterX;

			x = (afterX = x + (fonts.frames[68].getWidth() + 2))
					+ ByteUtil.drawText(graphics, new StringBuffer().append("").append(high)
							.toString(), (short) 76, afterX, centerY, 6);
		}
		long mid;
		
		if ((mid = (value / 100) % 100) > 0) {
			int offsetY = fonts.frames[69].getHeight() / 2;

			fonts.drawFrame(graphics, 69, x, centerY - offsetY, 0);
			int afterX;

			x = (afterX = x + (fonts.frames[69].getWidth() + 2))
					+ ByteUtil.drawText(graphics, new StringBuffer().append("").append(mid)
							.toString(), (short) 76, afterX, centerY, 6);
		}
		long low;
		if ((low = value % 100) > 0 || value == 0) {
			int offsetY = fonts.frames[70].getHeight() / 2;

			fonts.drawFrame(graphics, 70, x, centerY - offsetY, 0);
			int afterX;

			x = (afterX = x + (fonts.frames[70].getWidth() + 2))
					+ ByteUtil.drawText(graphics, new StringBuffer().append("").append(low)
							.toString(), (short) 76, afterX, centerY, 6);
		}
		x -= startX;
		return x;
	}

	public static int drawValue(Graphics graphics, int x, int y, long value, byte kind, int flags,
			boolean fromCount) {
		// The count replaces value before measuring, so the width matches what is drawn.
		if (fromCount)
			value = getCount(kind);
		int textWidth = 0;
		// Flag 1 centres on x and flag 8 right-aligns. With both set, x moves back one and a half
		// spans.
		if ((flags & 1) != 0 || (flags & 8) != 0) {
			int span = measureValue(value, kind);
			if ((flags & 1) != 0)
				x -= span >> 1;
			if ((flags & 8) != 0)
				x -= span;
		}
		if (kind == 0)
			return drawGroupedValue(graphics, x, y, value);
		int centerY = y + (rowHeight >> 1);
		int iconId;
		if ((iconId = getIconId(kind)) != 0) {
			int iconHeight = fonts.frames[iconId].getHeight();
			fonts.drawFrame(graphics, iconId, x, centerY - (iconHeight >> 1), 0);
			// The 2 px gap after the icon is part of the returned width.
			textWidth = fonts.frames[iconId].getWidth() + 2;
		}
		int endX;
		return endX = textWidth
				+ ByteUtil.drawText(graphics, new StringBuffer().append("").append(value)
						.toString(), (short) 76, x + textWidth, centerY, 6);
	}

	/**
	 * pageStep picks the digit being edited. 0-1 are in the units group, 2-3 in the hundreds group
	 * and 4-8 in the high group. Cells count leftward from the group's right edge.
	 */
	private void drawDigitPicker(Graphics graphics, int x, int y, int value,
			boolean enabled) {
		int fontId = 50;
		// Font 98 replaces 50 for non-zero languages or when frame 50 is absent.
		if (ByteUtil.language != 0 || textSheet.frames[50] == null)
			fontId = 98;
		graphics.setColor(0xe8cf00);
		fonts.drawFrame(graphics, 68, x, y + 5, 0);
		int width = fonts.frames[68].getWidth();
		int startX = x;
		int pos = x + (width + 2);

		drawValueBox(graphics, pos, y, 73);
		pos += 73;

		ByteUtil.drawText(graphics, new StringBuffer().append("").append(
				value / 10000).toString(), (short) fontId,
				pos - 5, y + 2, 24);
		int width1 = textSheet.frames[fontId].getWidth();
		// The step is shown scaled to its group. pageStep 3 gives 1000, shown as 10 in the
		// hundreds group.
		int stepValue = powerOfTen(pageStep);
		for (int slot = 0; slot < 5; slot++)
			if (pageStep - 4 == slot) {
				int cellX;
				// A tap above the digit sends 16384 and a tap below sends 131072. The tapped arrow
				// is not drawn that frame.
				if (IxviLix.GameCanvas.isTapIn((cellX = pos - 5 - (width1 * (slot + 1))) - 15, y - 30,
						cellX + width1 + 21, y))
					IxviLix.GameCanvas.setKeys(16384);
				else {
					fonts.drawFrameFlags(graphics, 52, cellX - 5, y - 18, 0, 0);
					ByteUtil.drawText(graphics, new StringBuffer().append("").append(stepValue / 10000)
							.toString(), (short) 120, cellX + 12, y - 15, 20);
				}
				if (IxviLix.GameCanvas.isTapIn(cellX - 15, y + 22, cellX + width1 + 21,
						y + 22 + 30))
					IxviLix.GameCanvas.setKeys(131072);
				else {
					fonts.drawFrameFlags(graphics, 51, cellX - 5, y + 22, 0, 0);
					ByteUtil.drawText(graphics, new StringBuffer().append("").append(stepValue / 10000)
							.toString(), (short) 120, cellX + 12, y + 25, 20);
				}
			}
		pos += 3;

		fonts.drawFrame(graphics, 69, pos, y + 5, 0);
		int pos2 = pos + (fonts.frames[69].getWidth() + 2);

		drawValueBox(graphics, pos2, y, 33);
		pos2 += 33;

		ByteUtil.drawText(graphics, new StringBuffer().append("").append(
				(value / 100) % 100).toString(), (short) fontId, pos2 - 5, y + 2,
				24);
		for (int slot2 = 0; slot2 < 2; slot2++)
			if (pageStep - 2 == slot2) {
				int cellX;
				if (IxviLix.GameCanvas.isTapIn((cellX = pos2 - 5 - (width1 * (slot2 + 1))) - 15, y - 30,
						cellX + width1 + 21, y))
					IxviLix.GameCanvas.setKeys(16384);
				else {
					fonts.drawFrameFlags(graphics, 52, cellX - 5, y - 18, 0, 0);
					ByteUtil.drawText(graphics, new StringBuffer().append("").append(stepValue / 100)
							.toString(), (short) 120, cellX + 12, y - 15, 20);
				}
				if (IxviLix.GameCanvas.isTapIn(cellX - 15, y + 22, cellX + width1 + 21,
						y + 22 + 30))
					IxviLix.GameCanvas.setKeys(131072);
				else {
					fonts.drawFrameFlags(graphics, 51, cellX - 5, y + 22, 0, 0);
					ByteUtil.drawText(graphics, new StringBuffer().append("").append(stepValue / 100)
							.toString(), (short) 120, cellX + 12, y + 25, 20);
				}
			}
		pos2 += 3;

		fonts.drawFrame(graphics, 70, pos2, y + 5, 0);
		int pos3;
		int last = pos3 = pos2 + (fonts.frames[69].getWidth() + 2);

		drawValueBox(graphics, pos3, y, 33);
		pos3 += 33;

		ByteUtil.drawText(graphics, new StringBuffer().append("").append(
				value % 100).toString(), (short) fontId, pos3 - 5, y + 2, 24);
		for (int slot3 = 0; slot3 < 2; slot3++)
			if (pageStep == slot3) {
				int cellX;
				if (IxviLix.GameCanvas.isTapIn((cellX = pos3 - 5 - (width1 * (slot3 + 1))) - 15, y - 30,
						cellX + width1 + 21, y))
					IxviLix.GameCanvas.setKeys(16384);
				else {
					fonts.drawFrameFlags(graphics, 52, cellX - 5, y - 18, 0, 0);
					ByteUtil.drawText(graphics, new StringBuffer().append("").append(stepValue).toString(),
							(short) 120, cellX + 12, y - 15, 20);
				}
				if (IxviLix.GameCanvas.isTapIn(cellX - 15, y + 22, cellX + width1 + 21,
						y + 22 + 30))
					IxviLix.GameCanvas.setKeys(131072);
				else {
					fonts.drawFrameFlags(graphics, 51, cellX - 5, y + 22, 0, 0);
					ByteUtil.drawText(graphics, new StringBuffer().append("").append(stepValue).toString(),
							(short) 120, cellX + 12, y + 25, 20);
				}
			}
		int width2 = fonts.frames[60].getWidth();
		int height = fonts.frames[60].getHeight();
		int leftX;
		// The left arrow is kept on screen. The right arrow moves 2 px left if it would pass maxX.
		if ((leftX = startX - width2 - 2) < 0)
			leftX = 0;
		int rightX;
		if ((rightX = last + 33 + 1) + width2 > maxX)
			rightX -= 2;
		int y2 = y + (buttonSheet.frames[30].getHeight() / 2) - (height / 2) - 1;
		fonts.drawFrameFlags(graphics, 60, leftX, y2, 0, 4);
		if (IxviLix.GameCanvas.isTapIn(leftX - 20, y2 - 10, leftX + width2 + 5, y2
				+ height + 10))
			IxviLix.GameCanvas.setKeys(32768);
		fonts.drawFrameFlags(graphics, 60, rightX, y2, 0, 0);
		if (IxviLix.GameCanvas.isTapIn(rightX - 5, y2 - 10, rightX + 20, y2 + height
				+ 10))
			IxviLix.GameCanvas.setKeys(8192);
	}

	/**
	 * Exponents of 0 or below give 1. Results past 10^9 overflow int, but the picker uses at most
	 * 8.
	 */
	private static int powerOfTen(int exponent) {
		int result = 1;
		int remaining = exponent;
		while (--remaining >= 0)
			result *= 10;
		return result;
	}

	private void updateScrollPosition(Graphics graphics, int count, int itemSize, int x, int y,
			int height, int width) {
		scrollPos = drawScrollTrack(graphics, scrollPos, cursor3, count, itemSize, x, y, height, width);
		if (scrollPos < 0) {
			// The arithmetic shift restores -clamped from the high bits, so negating gives the new
			// cursor.
			cursor3 = -(scrollPos >> 16);
			scrollPos = (short) (scrollPos & 0xffff);
		}
		// Rounds up to whole items: scrollPos 40 with itemSize 25 gives 2.
		scrollOffset = (scrollPos + itemSize - 1) / itemSize;
	}

	private int drawScrollTrack(Graphics graphics, int offset, int index, int count, int itemSize,
			int x, int y, int height, int hitWidth) {
		int clamped = index;
		if (index < 0)
			clamped = 0;
		else if (index >= count)
			clamped = count - 1;
		int totalSize = count * itemSize;
		int indexPos = clamped * itemSize;
		int step;
		// The visible span is rounded down to whole items, at least 1. Height 110 with itemSize 25
		// gives 100.
		if ((step = (height / itemSize) * itemSize) <= 0)
			step = 1;
		// If the page after the rounded-up offset would pass the end, the offset snaps to the last
		// full page.
		int limit = ((offset + itemSize - 1) / itemSize) * itemSize + step;
		if (offset < 0)
			offset = 0;
		else if (limit > totalSize)
			offset = totalSize - step;
		int viewEnd = ((offset + itemSize - 1) / itemSize) * itemSize + step;
		// Keeps the selected item in view. Scrolling down only happens when an item fits within
		// the height.
		if (indexPos < offset)
			offset = indexPos;
		else if (indexPos + itemSize > viewEnd && itemSize <= height)
			offset = indexPos - step + 1;
		int dragDelta = 0;
		if (!busy && touchEnabled)
			dragDelta = (short) IxviLix.GameCanvas.getDragDelta(x - hitWidth, y, x, y + height);
		if (!busy && touchEnabled
				&& (IxviLix.GameCanvas.pointerDown || IxviLix.GameCanvas.pointerHeld)) {
			int thumbY = y + (offset * height / totalSize);
			// A press above the thumb scrolls up two rows and a press below it scrolls down two
			// rows. Either adds to any drag delta.
			if (IxviLix.GameCanvas.isDragIn(x - 10, y - 10, x + 15, thumbY))
				dragDelta += rowHeight << 1;
			if (IxviLix.GameCanvas.isDragIn(x - 10, thumbY
					+ ((step * (height - 10)) / totalSize) - 10, x + 15, y
					+ height + 5))
				dragDelta -= rowHeight << 1;
		}
		if (dragDelta != 0) {
			if ((offset -= dragDelta) < 0)
				offset = 0;
			else if (offset > totalSize - step)
				offset = totalSize - step;
			// After a drag the offset wins, and the index is moved to the first or last whole item
			// inside the new view.
			viewEnd = ((offset + itemSize - 1) / itemSize) * itemSize + step;
			if (indexPos < offset)
				clamped = (offset + itemSize - 1) / itemSize;
			else if (indexPos + itemSize > viewEnd)
				clamped = (viewEnd - itemSize) / itemSize;
		}
		// The track keeps 5 px at each end for the arrow frames drawn at both ends.
		y += 5;
		fonts.drawFrameFlags(graphics, 57, x, y, 33, 0);
		x -= 2;
		drawTiledBar(graphics, x, y, 4, height - 10, 0x0e3331);
		// The thumb uses the rounded-up view start. Its length is trimmed so it never passes the
		// track's height - 10.
		int thumbPos = ((viewEnd - step) * (height - 10)) / totalSize;
		int thumbLen;
		if ((thumbLen = (step * (height - 10)) / totalSize) + thumbPos > height - 10)
			thumbLen = height - 10 - thumbPos;
		drawTiledBar(graphics, x, y + thumbPos, 4, thumbLen, 0xffffff);
		fonts.drawFrame(graphics, 57, x - 3, y + height - 10, 2);
		// A changed index is returned negated in the high 16 bits, the offset in the low ones.
		if (clamped != index)
			return offset | -(clamped) << 16;
		return offset;
	}

	private void drawSlider(Graphics graphics, int index, int count, int x, int y, int length,
			int extra) {
		if (touchEnabled
				&& IxviLix.GameCanvas.isTapIn(x - 10, y - 10, x + 15, y + 10))
			IxviLix.GameCanvas.setKeys(16384);
		else
			fonts.drawFrameFlags(graphics, 57, x, y, 33, 0);
		if (touchEnabled
				&& IxviLix.GameCanvas.isTapIn(x - 10, y + length - 10, x + 15, y + length + 10))
			IxviLix.GameCanvas.setKeys(131072);
		else
			fonts.drawFrame(graphics, 57, x - 5, y + length, 2);
		x -= 2;
		drawTiledBar(graphics, x, y, 4, length, 0x0e3331);
		int knobHeight;
		// The knob is at least 2 px high when count exceeds length.
		if ((knobHeight = length / count) == 0)
			knobHeight = 2;
		int knobY;
		if (!busy
				&& touchEnabled
				&& IxviLix.GameCanvas.isDragIn(x - 5, y + 10, x + 4 + 10, y + length
						- 10)) {
			knobY = y + ((length * index) / count);
			// Dragging above or below the knob, with 3 px slack, sends one up or down key per
			// frame. The knob then steps toward the pointer.
			if (IxviLix.GameCanvas.pointerY < knobY - 3)
				IxviLix.GameCanvas.setKeys(16384);
			else if (IxviLix.GameCanvas.pointerY > knobY + knobHeight + 3)
				IxviLix.GameCanvas.setKeys(131072);
		} else
			knobY = y + ((length * index) / count);
		drawTiledBar(graphics, x, knobY, 4, knobHeight, 0xffffff);
	}

	public static void drawTiledBar(Graphics graphics, int x, int y, int width, int height, int kind) {
		// Kinds 0-9 pick a tile frame. Larger values are RGB colours filled directly. Kinds 5 and
		// 8 use fonts frame 0.
		if (kind <= 9) {
			SpriteSheet sheet = fonts;
			int frame = 0;
			if (kind == 0)
				frame = 2;
			else if (kind == 1)
				frame = 8;
			else if (kind == 2) {
				sheet = badgeIcons;
				frame = 0;
			} else if (kind == 3) {
				sheet = badgeIcons;
				frame = 1;
			} else if (kind == 4) {
				sheet = badgeIcons;
				frame = 2;
			} else if (kind == 6) {
				sheet = badgeIcons;
				frame = 2;
			} else if (kind == 7)
				frame = 8;
			else if (kind == 9) {
				sheet = badgeIcons;
				frame = 6;
			}
			int frameWidth = sheet.frames[frame].getWidth();
			int frameHeight = sheet.frames[frame].getHeight();
			int cols = ((width + frameWidth) - 1) / frameWidth;
			int rows = ((height + frameHeight) - 1) / frameHeight;
			// Single-row bars are tiled directly under a clip so partial tiles are cut at the
			// bar's edges. The previous clip is restored afterwards.
			if (ByteUtil.cacheEnabled != 0 && sheet != fonts || rows <= 1) {
				int clipX = graphics.getClipX();
				int clipY = graphics.getClipY();
				int clipWidth = graphics.getClipWidth();
				int clipHeight = graphics.getClipHeight();
				graphics.setClip(x, y, width, height);
				while (--rows >= 0) {
					int tileX = x;
					int left = cols;
					while (--left >= 0) {
						sheet.drawFrame(graphics, frame, tileX, y, 0);
						tileX += frameWidth;
					}
					y += frameHeight;
				}
				graphics.setClip(clipX, clipY, clipWidth, clipHeight);
				return;
			}
			Image image = null;
			if (imageCache != null) {
				// The strip is keyed only by frame and width, one row high and width pixels wide.
				image = (Image) imageCache.get(new StringBuffer().append("|baCk")
						.append(frame).append(",").append(width)
						.toString());
			}
				if (image == null) {
					Graphics graphics1 = (image = Image.createImage(width, frameHeight))
							.getGraphics();
					// Sheets with clearBackground set get a black fill under the tiles.
					if (sheet.clearBackground != 0) {
						graphics1.setColor(0);
						graphics1.fillRect(0, 0, width, frameHeight);
					}
					int tileX = 0;
					while (--cols >= 0) {
						sheet.drawFrame(graphics1, frame, tileX, 0, 0);
						tileX += frameWidth;
					}
					Image.createImage(image);
					if (imageCache != null
							&& imageCache
									.hasRoom((width * frameHeight * SpriteSheet.pixelScale) >> 4))
						imageCache.put(new StringBuffer().append("|baCk")
								.append(frame).append(",").append(width)
								.toString(), image, (byte) 0);
				}

			int drawY = y;
			// The last row is aligned by its bottom edge so the bar ends at y + height - 1 even
			// when height is not a multiple of frameHeight. The remaining rows - 1 strips are
			// drawn from the top.
			graphics.drawImage(image, x, y + height - 1, 36);
			while (--rows > 0) {
				graphics.drawImage(image, x, drawY, 0);
				drawY += frameHeight;
			}
		} else {
			int color = graphics.getColor();
			graphics.setColor(kind);
			graphics.fillRect(x, y, width, height);
			graphics.setColor(color);
		}
	}

	public static void drawTiledBarWithFlags(Graphics graphics, int x, int y, int width, int height,
			int fill, int border) {
		drawBorderedBox(graphics, x, y, width, height, fill, border, 0);
	}

}
