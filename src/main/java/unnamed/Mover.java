/*
 * Holds one map with a list of labelled points: load parses it, tick loads it in steps, and paint,
 * pick, selectNeighbor and update then draw, select and scroll it. Callers call tick again with
 * the phase it last returned until it gives 15 (map ready, state set to 1) or 16 (TileMap.load
 * failed); paint draws nothing before that. All instances share one static view rectangle, one
 * scroll cursor and one marker sheet, so every instance moves the same cursor. A pick or
 * selectNeighbor call sets pendingUpdate, and update then scrolls toward the selected point until
 * a drag clears it.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

import IxviLix.GameCanvas;

public final class Mover {
	byte kind;
	short typeId;
	String label;

	/**
	 * Key of the map record; tick also uses resourceId + 268435456 as the key of a companion
	 * record that holds path data.
	 */
	private int resourceId;

	/**
	 * Parallel per-point arrays of equal length. In flags, the low two bits are what findIndex and
	 * flagsAt compare, and the top three bits give a label corner from 0 to 7 that indexes
	 * SLOT_DX, SLOT_DY and colors.
	 */
	private byte[] flags;
	private short[] ids;
	private String[] names;
	private short[] xs;
	private short[] ys;
	private byte[] frames;
	public short selected = -1;
	/**
	 * Nonzero while update should scroll toward the selected point; pick and selectNeighbor set it
	 * and a drag clears it.
	 */
	private byte pendingUpdate = 0;

	private TileMap loader;
	/**
	 * Shared by every instance and replaced in phase 13 of tick, so all maps draw markers from the
	 * last sheet loaded.
	 */
	private static SpriteSheet panel = null;
	private byte[] pathData;

	/**
	 * Set to 1 only where tick installs a loaded TileMap, so paint can rely on loader being set;
	 * reset returns it to 0.
	 */
	private byte state = 0;

	private short offsetX = 0;
	private short scrollY = 0;

	private static short viewX;
	private static short viewY;
	private static short viewW;
	private static short viewH;
	/**
	 * Scroll position shared by all instances: a map point x appears on screen at x + viewX +
	 * offsetX - cursorX, and y likewise.
	 */
	private static short cursorX = 0;
	private static short cursorY = 0;

	public static boolean timeout = false;
	private static int margin = 60;

	/**
	 * Offset from a point to its label anchor for each corner value, 15 px along each axis used.
	 */
	private static final byte[] SLOT_DX = { 0, -15, 0, 15, -15, -15, 15, 15 };
	private static final byte[] SLOT_DY = { -15, 0, 15, 0, -15, 15, 15, -15 };

	private static final int[] colors = { 33, 10, 17, 6, 40, 24, 20, 36 };

	/**
	 * Reads a kind byte, a 2-byte typeId, a length byte and that many bytes of UTF-16 label, a
	 * 4-byte resourceId and a 2-byte count. Each point then gives flags, a 2-byte id, a name, a
	 * 2-byte x, a 2-byte y and a frame byte. Returns the position just past the record.
	 */
	public final int load(byte[] data, int pos) {
		this.kind = data[pos++];
		this.typeId = (short) TextUtil.readInt(data, pos, 2);
		pos += 2;
		int len = data[pos++] & 0xff;
		this.label = TextUtil.decodeUtf16(data, pos, len);
		pos += len;

		this.resourceId = TextUtil.readInt(data, pos, 4);
		pos += 4;
		int count = TextUtil.readInt(data, pos, 2);
		pos += 2;
		this.flags = new byte[count];
		this.ids = new short[count];
		this.names = new String[count];
		this.xs = new short[count];
		this.ys = new short[count];
		this.frames = new byte[count];
		// Filled from the last index down, so the first point in the data ends up at index count -
		// 1.
		while (--count >= 0) {
			this.flags[count] = data[pos++];
			this.ids[count] = (short) TextUtil.readInt(data, pos, 2);
			pos += 2;
			len = data[pos++] & 0xff;
			this.names[count] = TextUtil.decodeUtf16(data, pos, len);
			pos += len;
			this.xs[count] = (short) TextUtil.readInt(data, pos, 2);
			pos += 2;
			this.ys[count] = (short) TextUtil.readInt(data, pos, 2);
			pos += 2;
			this.frames[count] = data[pos++];
		}
		return pos;
	}

	public final int count() {
		if (this.ids == null)
			return 0;
		return this.ids.length;
	}

	/**
	 * Matches id and the low two flag bits; scanning from the end lets the highest matching index
	 * win. On a miss the selection is kept, except that it becomes -1 when no points are loaded.
	 */
	public final int findIndex(byte flagFilter, int id) {
		if (this.ids == null) {
			this.selected = -1;
			return -1;
		}
		short count = (short) this.ids.length;
		while (--count >= 0)
			if (this.ids[count] == id && (this.flags[count] & 0x3) == flagFilter) {
				this.selected = count;
				return count;
			}
		return -1;
	}

	public static void setView(short x, short y, short w, short h) {
		viewX = x;
		viewY = y;
		viewW = w;
		viewH = h;
		// Only views narrower than 190 px change margin, e.g. width 160 gives (160 - 10) / 3 = 50;
		// wider views keep the value it already had.
		if (viewW < 190) {
			margin = (viewW - 10) / 3;
		}
	}

	private int mapWidth() {
		if (this.loader == null)
			return 0;
		return this.loader.mapPixelWidth;
	}

	private int mapHeight() {
		if (this.loader == null)
			return 0;
		return this.loader.mapPixelHeight;
	}

	public final int flagsAt(int index) {
		if (this.ids == null || index >= this.ids.length)
			return -1;
		return this.flags[index] & 0x3;
	}

	public final short groupAt(int index) {
		if (this.ids == null || index >= this.ids.length)
			return -1;
		return this.ids[index];
	}

	public final boolean contains(int x, int y) {
		boolean inRange = (x >= viewX && y >= viewY && x < viewX + viewW && y < viewY + viewH);
		if (!inRange)
			return false;
		// Inverts the screen formula, so the point counts only if it also lands on this map.
		int mapX = x - (viewX + this.offsetX - cursorX);
		int mapY = y - (viewY + this.scrollY - cursorY);
		inRange = (mapX >= 0 && mapY >= 0 && mapX < mapWidth() && mapY < mapHeight());
		return inRange;
	}

	public final int pick(int x, int y, boolean checkIcons) {
		if (this.ids == null)
			return -1;
		int mapX = x - (viewX + this.offsetX - cursorX);
		int mapY = y - (viewY + this.scrollY - cursorY);
		// Only points strictly within 20 px qualify: offsets of 12 and 15 give 369, below 400,
		// while 15 and 15 give 450 and do not.
		int bestDist = 400;
		int bestIndex = -1;
		int i = this.ids.length;
		while (--i >= 0) {
			int dx = Math.abs(this.xs[i] - mapX);
			int dy = Math.abs(this.ys[i] - mapY);
			int dist = dy * dy + dx * dx;
			if (dist < bestDist) {
				bestDist = dist;
				bestIndex = i;
			}
			// A hit on any label box returns that point at once, ahead of the nearest-point
			// result.
			if (checkIcons) {
				int sx = this.xs[i];
				int sy = this.ys[i];
				int textWidth = TextUtil.textWidth(this.names[i]) + 15;
				int fontHeight = (MenuScreen.fonts.frames[160]).getHeight();
				int corner = (this.flags[i] & 0xFF) >>> 5;
				int hitX = sx + SLOT_DX[corner];
				int hitY = sy + SLOT_DY[corner];
				// Corners 0 and 2 centre the box on the anchor; 1, 4 and 5 put it left and 3, 6
				// and 7 right. Vertically 0, 4 and 7 put it above, 1 and 3 centre it, and 2, 5 and
				// 6 put it below.
				if ((corner & 0x5) != 0) {
					if ((corner & 0x2) == 0)
						hitX -= textWidth;
				} else {
					hitX -= textWidth >> 1;
				}
				if (corner == 4 || corner == 0 || corner == 7) {
					hitY -= fontHeight;
				} else if (corner == 1 || corner == 3) {
					hitY -= fontHeight >> 1;
				}
				if (mapX > hitX && mapY > hitY && mapX < hitX + textWidth && mapY < hitY + fontHeight) {
					this.pendingUpdate = 1;
					this.selected = (short) i;
					return this.selected;
				}
			}
		}
		// With no hit the selection stays as it was, yet auto-scroll is still requested.
		if (0 <= bestIndex)
			this.selected = (short) bestIndex;
		this.pendingUpdate = 1;
		return bestIndex;
	}

	/**
	 * Centres this map in the view at the current cursor, then keeps it inside other's extent and
	 * non-negative. With view 240, map 200 and cursor 0, offsetX is 20; if other is also 200 wide,
	 * 20 + 200 > 200 pulls it back to 0.
	 */
	public final void centerOn(Mover other) {
		this.offsetX = (short) (cursorX + (viewW - this.mapWidth() >> 1));
		this.scrollY = (short) (cursorY + (viewH - this.mapHeight() >> 1));
		if (this.offsetX + this.mapWidth() > other.mapWidth()) {
			this.offsetX = (short) (other.mapWidth() - this.mapWidth());
		}
		if (this.scrollY + this.mapHeight() > other.mapHeight()) {
			this.scrollY = (short) (other.mapHeight() - this.mapHeight());
		}
		if (this.offsetX < 0)
			this.offsetX = 0;
		if (this.scrollY < 0)
			this.scrollY = 0;
	}

	public final void clampView() {
		if (this.loader != null) {
			if (cursorX < 0)
				cursorX = 0;
			if (cursorY < 0)
				cursorY = 0;
			if (cursorX + viewW > this.loader.mapPixelWidth)
				cursorX = (short) (this.loader.mapPixelWidth - viewW);
			if (cursorY + viewH > this.loader.mapPixelHeight)
				cursorY = (short) (this.loader.mapPixelHeight - viewH);

			// These run after the clamps and override them when the view is larger than the map,
			// centring it with a negative cursor: map 200, view 240 gives cursorX -20.
			if (viewW > this.loader.mapPixelWidth)
				cursorX = (short) (this.loader.mapPixelWidth - viewW >> 1);
			if (viewH > this.loader.mapPixelHeight)
				cursorY = (short) (this.loader.mapPixelHeight - viewH >> 1);
		}
	}

	public final int update(int dt) {
		// drag delta: x in the high 16 bits, y in the low 16 bits
		int drag = GameCanvas.getDragDelta(viewX, viewY, viewX + viewW, viewY + viewH);
		if (drag != 0) {
			// The cast takes the sign-extended low half as y and the arithmetic shift takes the
			// high half as x; any drag stops auto-scroll.
			cursorY -= (short) drag;
			cursorX -= drag >> 16;
			this.pendingUpdate = 0;
		}

		if (this.selected >= 0 && this.ids != null && this.pendingUpdate > 0) {
			int screenX = this.xs[this.selected] + (this.offsetX - cursorX);
			int screenY = this.ys[this.selected] + (this.scrollY - cursorY);
			int dx = 0;
			int dy = 0;

			// Masks 0xa0 and 0x40 test the corner bits: labels on the left (corners 1, 4, 5) need
			// twice the margin on the left, and labels on the right (3, 6, 7) need it on the
			// right. The plain margin checks below overwrite dx when the point is nearer than one
			// margin to an edge.
			if ((this.flags[this.selected] & 0xa0) != 0) {
				if ((this.flags[this.selected] & 0x40) != 0) {
					if (viewW - screenX < margin << 1)
						dx = screenX - viewW + (margin << 1);
				} else if (screenX < margin << 1) {
					dx = screenX - (margin << 1);
				}
			}
			if (screenX < margin) {
				dx = screenX - margin;
			} else if (viewW - screenX < margin) {
				dx = screenX - viewW + margin;
			}

			if (screenY < margin) {
				dy = screenY - margin;
			} else if (viewH - screenY < margin) {
				dy = screenY - viewH + margin;
			}

			int distY = Math.abs(dy);
			int dist = Math.abs(dx) + distY;
			if (dist > 0) {
				// Speed stays 100 until TextUtil.approxMagnitude exceeds 60, then grows by 40 per
				// 64 over; e.g. 124 gives 140.
				int angle = TextUtil.approxMagnitude(dx, dy) - 60;
				int speed;
				if (angle < 0) {
					speed = 100;
				} else {
					speed = 100 + (40 * angle >> 6);
				}
				// Speed 100 and dt 50 give step 4, so an offset of (-20, 0) moves the cursor -20 *
				// 4 / 20 = -4 this frame.
				int step = speed * dt >> 10;
				if (step > dist)
					step = dist;

				// Small x offsets are clamped to plus or minus step rather than scaled; dy then
				// gets whatever part of step dx left.
				if (Math.abs(dx) < 5) {
					if (dx > step)
						dx = step;
					else if (dx < -step)
						dx = -step;
				} else {
					dx = dx * step / dist;
				}

				if (distY != 0) {
					dy = dy * (step - Math.abs(dx)) / distY;
				}
				cursorX += dx;
				cursorY += dy;
			}
		}
		return dt;
	}

	/**
	 * Directions 0 to 3 look for smaller y, smaller x, larger y and larger x. With nothing
	 * selected it selects index 0.
	 */
	public final int selectNeighbor(int direction) {
		if (this.selected < 0) {
			if (this.ids != null && this.ids.length > 0) {
				this.pendingUpdate = 1;
				this.selected = 0;
				return 0;
			}
			return -1;
		}
		if (this.ids == null)
			return -1;
		int bestIndex = -1;
		int bestDist = Integer.MAX_VALUE;
		short selX = this.xs[this.selected];
		short selY = this.ys[this.selected];
		int i = this.ids.length;
		while (--i >= 0) {
			int dx = this.xs[i] - selX;
			int dy = this.ys[i] - selY;
			boolean candidate = (direction == 0 && dy < 0) || (direction == 1 && dx < 0)
					|| (direction == 2 && dy > 0) || (direction == 3 && dx > 0);
			if (candidate) {
				int ax = Math.abs(dx);
				int ay = Math.abs(dy);
				// Only points within 45 degrees of the direction count, and halving the distance
				// along it weights sideways offset more. Going right, (40, 10) scores 20² + 10² =
				// 500 and beats (30, 25) at 15² + 25² = 850.
				if ((direction & 0x1) == 0) {
					if (ay < ax)
						continue;
					ay >>= 1;
				} else {
					if (ay > ax)
						continue;
					ax >>= 1;
				}
				int dist = ay * ay + ax * ax;
				if (dist < bestDist) {
					bestDist = dist;
					bestIndex = i;
				}
			}
		}
		// With no candidate, including any direction outside 0 to 3, it returns -1 and keeps the
		// selection.
		if (0 <= bestIndex)
			this.selected = (short) bestIndex;
		this.pendingUpdate = 1;
		return bestIndex;
	}

	public final void paint(Graphics g, boolean showAll) {
		if (this.state == 0)
			return;
		short left = (short) (cursorX - (this.offsetX + viewX));
		short top = (short) (cursorY - (this.scrollY + viewY));
		this.loader.updateCursors(top);
		// Animation counts tenths of a second, masked to 28 bits so it stays non-negative.
		int frame = (int) (MenuScreen.clockMillis / 100L) & 0xfffffff;
		this.loader.draw(g, left, top, ImageSet.clipWidth, ImageSet.clipHeight, frame, 0, false);
		this.loader.drawSprites(g, left, top, ImageSet.clipWidth, ImageSet.clipHeight, frame, Short.MAX_VALUE);
		if (this.ids == null || panel == null)
			return;
		int i = this.ids.length;
		while (--i >= 0) {
			int ix = this.xs[i];
			int iy = this.ys[i];
			ix = (short) (ix - (cursorX - this.offsetX - viewX));
			iy = (short) (iy - (cursorY - this.scrollY - viewY));
			if (this.selected == i) {
				// Each marker owns two panel frames: frames[i] * 2 normally and the next one when
				// selected.
				panel.paintFrame(g, (this.frames[i] << 1) + 1, frame, ix, iy);
			} else {
				panel.paintFrame(g, this.frames[i] << 1, frame, ix, iy);
			}
		}
		// These TextUtil settings are static and stay in effect for later text drawing.
		TextUtil.textStyle = 2;
		TextUtil.shadowColor = 0;
		i = this.ids.length;
		while (--i >= 0) {
			int x = this.xs[i];
			int y = this.ys[i];
			x = (short) (x - (cursorX - this.offsetX - viewX));
			y = (short) (y - (cursorY - this.scrollY - viewY));
			if (this.selected != i && !showAll)
				continue;
			int textW = TextUtil.textWidth(this.names[i]) + 15;
			int corner = (this.flags[i] & 0xFF) >>> 5;
			int x2 = (short) (x + SLOT_DX[corner]);
			int y2 = (short) (y + SLOT_DY[corner]);
			int x3 = x2;
			// Side corners move the text 8 px further toward the label's side; corners 0 and 2
			// leave it at the anchor.
			if ((corner & 0x5) != 0) {
				if ((corner & 0x2) != 0) {
					x3 += 8;
				} else {
					x3 -= 8;
				}
			}
			if (this.selected == i) {
				MenuScreen.drawSpriteRow(g, x2, y2, textW, 160, colors[corner]);
				TextUtil.textColor = 16777215;
				TextUtil.drawRichText(g, this.names[i], x3, y2, 150, 0, 0, colors[corner]);
			} else {
				MenuScreen.drawSpriteRow(g, x2, y2, textW, 143, colors[corner]);
				TextUtil.textColor = 14337879;
				TextUtil.drawRichText(g, this.names[i], x3, y2, 150, 0, 0, colors[corner]);
			}
		}
	}

	public final boolean isActive() {
		return this.state > 0;
	}

	/**
	 * Runs loading phases for up to budgetMs. Phase 0 waits for both records, 1 reads path data, 2
	 * requests five fixed entries, 3 to 9 follow scoreBlob, 10 to 13 load entries into
	 * MenuScreen.avatars and 14 builds the TileMap. Kind 2 jumps from below 14 to 14 once its
	 * record is stored.
	 */
	public final byte tick(byte phase, int budgetMs) {
		long start = TextUtil.currentTimeMillis();
		do {
			byte prev = phase;
			if (this.kind == 2 && phase < 14) {
				if (RmsCache.isInStore(this.resourceId)) {
					phase = 14;
				} else {
					RmsCache.isAvailable(this.resourceId);
				}
			} else if (phase == 0) {
				if (RmsCache.isInStore(this.resourceId) && RmsCache.isInStore(this.resourceId + 268435456)) {
					phase++;
				} else {
					RmsCache.isAvailable(this.resourceId);
					RmsCache.isAvailable(this.resourceId + 268435456);
				}
			} else if (phase == 1) {
				this.pathData = RmsCache.extractIds(RmsCache.openRecord(this.resourceId + 268435456));
				if (this.pathData != null) {
					phase++;
				} else {
					phase = 0;
				}
			} else if (phase == 2) {
				RmsCache.isAvailable(198904289);
				RmsCache.isAvailable(198902282);
				RmsCache.isAvailable(-1361157592);
				RmsCache.isAvailable(182010606);
				RmsCache.isAvailable(-1428598289);
				phase++;
			} else if (phase < 10) {
				// Phase follows the score: 45 gives 2 + 45 / 20 = 4 and 100 or more moves on to
				// 10; below 20 it returns to phase 2, which repeats the requests.
				int size = RmsCache.scoreBlob(this.pathData);
				if (size >= 100) {
					phase = 10;
				} else {
					phase = (byte) (2 + size / 20);
				}
			} else if (phase < 14) {
				// Storage above maxAmount - 10000 triggers eviction first; if still above, timeout
				// is set and the loop stops without advancing.
				int threshold = MenuScreen.maxAmount - 10000;
				timeout = false;
				if (RmsCache.getUsedBytes() > threshold) {
					MenuScreen.avatars.evictForSpace(RmsCache.getUsedBytes() - threshold, 0);
					if (RmsCache.getUsedBytes() > threshold) {
						timeout = true;
						Thread.yield();
						break;
					}
					timeout = false;
				}
				if (phase == 10) {
					if (MenuScreen.avatars.loadEntry(this.resourceId + 268435456, (byte) 0, (byte) 0, null,
							(byte) 4) >= 0)
						phase++;
				} else if (phase == 11) {
					if (MenuScreen.avatars.isLoaded(this.resourceId + 268435456)
							&& MenuScreen.avatars.loadEntry(198904289, (byte) 0, (byte) 0, null,
									(byte) 5) >= 0)
						phase++;
				} else if (phase == 12) {
					if (MenuScreen.avatars.loadEntry(198902282, (byte) 0, (byte) 0, null,
							(byte) 5) >= 0 && MenuScreen.avatars.loadEntry(-1361157592, (byte) 0, (byte) 0, null,
											(byte) 5) >= 0)
						phase++;
				} else if (phase == 13) {
					int idx;
					// panel stays null while this phase is retried and is set only once both
					// entries load.
					panel = null;
					if (MenuScreen.avatars.loadEntry(182010606, (byte) 0, (byte) 0, null,
							(byte) 5) >= 0) {
						idx = MenuScreen.avatars.loadEntry(-1428598289, (byte) 0, (byte) 0, null,
								(byte) 5);
						if (idx >= 0) {
							panel = MenuScreen.avatars.composites[idx];
							phase++;
						}
					}
				}
			} else if (phase == 14) {
				InputStream is = RmsCache.openRecord(this.resourceId);
				// A missing record restarts loading at phase 0.
				if (is == null) {
					phase = 0;
				} else {
					TileMap ldr = new TileMap();
					if (ldr.load(is, MenuScreen.avatars.entries,
							MenuScreen.avatars.composites, (byte) 0, false)) {
						this.loader = ldr;
						phase = 15;
						this.state = 1;
					} else {
						phase = 16;
					}
				}
			}
			// Yields when a pass made no progress, so waiting does not spin.
			if (prev == phase) {
				Thread.yield();
			}
		} while (phase < 15 && TextUtil.currentTimeMillis() - start < budgetMs && !timeout);
		return phase;
	}

	/**
	 * Kind 2 instances return before releasing any entries, as tick never loads level 4 or 5
	 * entries for them. The others release level 4, and level 5 only when keepItem is true.
	 */
	public final void reset(boolean keepItem) {
		this.state = 0;
		timeout = false;
		if (this.loader != null)
			this.loader.reset();
		this.selected = -1;
		this.loader = null;
		this.offsetX = 0;
		this.scrollY = 0;
		if (this.kind == 2)
			return;
		if (MenuScreen.avatars == null)
			return;
		MenuScreen.avatars.releaseLevel((byte) 4, -1, false);
		if (keepItem)
			MenuScreen.avatars.releaseLevel((byte) 5, -1, false);
	}

	/**
	 * Scans from the end, so the highest index with matching kind and typeId wins; null slots are
	 * skipped.
	 */
	public static Mover find(Mover[] movers, byte kind, int id) {
		int i = movers.length;
		while (--i >= 0) {
			if (movers[i] != null && movers[i].typeId == id && movers[i].kind == kind)
				return movers[i];
		}
		return null;
	}
}
