/*
 * Decodes a record holding a map's name and its list of labelled markers, loads the tile map and
 * sprites it needs, then draws the map with marker icons and labels. load fills parallel marker
 * arrays from a byte buffer. advanceLoad then takes a caller-held stage forward over repeated
 * calls until the tile map is built, which sets state and enables paint. The viewport (origin,
 * size, drag offset, margin) is static and shared by every instance, while scrollX/scrollY belong
 * to each map. findAt, moveSelection and findIndex change selected, and updateScroll eases the
 * shared offset toward the selected marker while dirty is set.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class ItemMap {
	/**
	 * A value of 2 makes advanceLoad skip the related data record and jump to stage 14, and makes
	 * reset skip the menu-manager releases.
	 */
	byte kind;

	short tag;

	String name;

	// resource id; adding 0x10000000 addresses the related data record
	private int resourceOffset;

	// parallel arrays for markers: packed flags (bits 0-1 type, bits 5-7 label anchor)
	private byte[] flags;

	// parallel arrays for markers: marker id
	private short[] ids;

	// parallel arrays for markers: label string
	private String[] labels;

	// parallel arrays for markers: x position on the map
	private short[] xs;

	// parallel arrays for markers: y position on the map
	private short[] ys;

	// parallel arrays for markers: icon index
	private byte[] icons;
	/**
	 * Index into the marker arrays, or -1 when no marker is selected.
	 */
	public short selected = -1;
	/**
	 * Set to 1 by selection changes and cleared by a drag; updateScroll auto-scrolls only while it
	 * is positive.
	 */
	private byte dirty;

	private TileMap tileMap;

	private static SpriteSheet sprites = null;

	// related data buffer (from extractIds)
	private byte[] pendingData;

	/**
	 * 0 until advanceLoad builds the tile map, then 1; paint draws nothing while it is 0.
	 */
	private byte state;

	/**
	 * Per-map shift of the content inside the view, set by centerIn and cleared by reset.
	 */
	private short scrollX;

	private short scrollY;

	private static short originX;

	private static short originY;

	private static short viewWidth;

	private static short viewHeight;

	/**
	 * Shared scroll offset; a content point x appears on screen at x + originX + scrollX -
	 * offsetX, and the same transform is used for hit tests.
	 */
	private static short offsetX;

	private static short offsetY;
	/**
	 * True while the store stays over its budget after eviction; it ends advanceLoad's loop early.
	 */
	public static boolean loading;

	/**
	 * Pixels kept between the selected marker and the view edges; setView shrinks it for narrow
	 * views.
	 */
	private static int margin = 60;

	/**
	 * Reads kind, a 2-byte tag, a length-prefixed name, the 4-byte resource id and a 2-byte marker
	 * count, then each marker. It returns the position after the record so that records stored
	 * back to back can be read in turn.
	 */
	public final int load(byte[] data, int offset) {
		kind = data[offset++];
		tag = (short) TextUtil.readLittleEndianInt(data, offset, 2);
		offset += 2;
		int length = data[offset++] & 0xff;

		name = TextUtil.decodeUtf16(data, offset, length);
		int position = offset + length;
		resourceOffset = TextUtil.readLittleEndianInt(data, position, 4);
		position += 4;

		length = TextUtil.readLittleEndianInt(data, position, 2);
		position += 2;

		flags = new byte[length];
		ids = new short[length];
		labels = new String[length];
		xs = new short[length];
		ys = new short[length];
		icons = new byte[length];
		// Markers fill the arrays from the last index down, so the first marker in the stream ends
		// up at the highest index.
		while (--length >= 0) {
			flags[length] = data[position++];

			ids[length] = (short) TextUtil.readLittleEndianInt(data, position, 2);
			position += 2;

			int len = data[position++] & 0xff;

			labels[length] = TextUtil.decodeUtf16(data, position, len);
			position += len;

			xs[length] = (short) TextUtil.readLittleEndianInt(data, position, 2);
			position += 2;

			ys[length] = (short) TextUtil.readLittleEndianInt(data, position, 2);
			position += 2;

			icons[length] = data[position++];
		}

		return position;
	}

	public final int getCount() {
		return ids == null ? 0 : ids.length;
	}

	/**
	 * Matches on both id and the type in bits 0-1, scanning from the end, so the highest index
	 * wins among duplicates. A miss returns -1 and leaves selected as it was.
	 */
	public final int findIndex(byte type, int value) {
		if (ids == null) {
			selected = (short) -1;
			return -1;
		}
		
		short length = 0;
		length = (short) ids.length;
		
		short i = length;
		while (--i >= 0) {
			if (ids[i] == value && (flags[i] & 0x03) == type) {
				selected = i;
				return i;
			}
		}
		return -1;
	}

	public static void setView(short shortX, short y, short width, short height) {
		originX = shortX;
		originY = y;
		viewWidth = width;
		viewHeight = height;

		// Example: width 160 gives margin (160-10)/3 = 50; widths of 190 or more keep the previous
		// margin, 60 at first.
		if (viewWidth < 190) {
			margin = (viewWidth - 10) / 3;
		}
	}

	private int getContentWidth() {
		return tileMap == null ? 0 : tileMap.width;
	}

	private int getContentHeight() {
		return tileMap == null ? 0 : tileMap.height;
	}

	public final int getFlags(int index) {
		// Returns only the type bits; an index at or above the count gives -1.
		return (ids == null || index >= ids.length) ? (byte) -1 : (flags[index] & (byte) 0x03);
	}

	public final short getId(int index) {
		return (ids == null || index >= ids.length) ? (short) -1 : ids[index];
	}

	/**
	 * First tests the view rectangle, then converts to content coordinates and tests against the
	 * tile map size, so without a tile map it returns false.
	 */
	public final boolean containsPoint(int x, int y) {
		boolean inBounds = (x >= originX && y >= originY && x < originX + viewWidth && y < originY + viewHeight ? true : false);

		if (!inBounds) {
			return false;
		} else {
			x = x - (originX + scrollX - offsetX);
			y = y - (originY + scrollY - offsetY);
			return x >= 0 && y >= 0 && x < getContentWidth() && y < getContentHeight();
		}
		
	}

	/**
	 * Returns the nearest marker within 20 pixels of the point, or, when doSelect is set, the
	 * first marker whose label box holds the point. Example: a touch 5 px from a marker gives 25,
	 * which is under 400.
	 */
	public final int findAt(int x, int y, boolean doSelect) {
		if (ids == null) {
			return -1;
		}

		x = x - (originX + scrollX - offsetX);
		y = y - (originY + scrollY - offsetY);

		int bestIndex = -1;
		int bestDist = 20 * 20;
		int i = ids.length;
		int d;
		int dx;
		int dy;
		int itemW;
		int itemH;
		short tmp1;
		short tmp2;

		--i;
		while (i >= 0) {
			dx = x - xs[i];
			dx = Math.abs(dx);
			dy = y - ys[i];
			dy = Math.abs(dy);
			
			d = dy * dy + dx * dx;
			if (d < bestDist) {
				bestDist = d;
				bestIndex = i;
			}

			if (doSelect) {
				tmp1 = xs[i];
				tmp2 = ys[i];

				// The label box is 15 px plus the text width wide and as tall as cached image
				// 0xa0.
				itemW = 10 + 5 + TextUtil.textWidth(labels[i]);
				itemH = GameScreen.imageCache.images[0xa0].getHeight();

				int flag = flags[i] & 0xff;

				// The top three flag bits give the anchor direction 0-7, which indexes
				// anchorDx/anchorDy.
				flag = flag >>> 5;

				dx = tmp1;
				dx = dx + anchorDx[flag];
				dy = tmp2;
				dy = dy + anchorDy[flag];

				// Directions 1, 4 and 5 put the box left of the anchor, 3, 6 and 7 put it to the
				// right, and 0 and 2 centre it.
				if ((flag & 0x05) != 0) {
					if ((flag & 0x02) == 0) {
						dx = dx - itemW;
					}
				} else {
					dx = dx - (itemW >> 1);
				}

				// Directions 0, 4 and 7 put the box above the anchor, 1 and 3 centre it
				// vertically, and 2, 5 and 6 keep the anchor as its top.
				if (flag == 0x04) {
					dy = dy - itemH;
				} else if (flag == 0x00) {
					dy = dy - itemH;
				} else if (flag == 0x07) {
					dy = dy - itemH;
				} else if (flag == 0x01) {
					dy = dy - (itemH >> 1);
				} else if (flag == 0x03) {
					dy = dy - (itemH >> 1);
				}

				// the point lies on the marker's label
				if (x > dx && y > dy && x < dx + itemW && y < dy + itemH) {
					dirty = 1;
					selected = (short) i;
					return selected;
				}

			}
			
			i = --i;
			
		}

		// On a miss the previous selection stays, but dirty is still set.
		if (bestIndex >= 0) {
			selected = (short) bestIndex;
		}

		dirty = 1;
		return bestIndex;
	}

	/**
	 * Centres this content in the view at the current offset, then pulls it back so it does not
	 * pass other's content size, and finally clamps at 0. Example: view 200, content 120, offset 0
	 * gives 40; if other is 150 wide, 40+120 > 150 gives 30.
	 */
	public final void centerIn(ItemMap other) {
		scrollX = offsetX;
		scrollX = (short) (scrollX + ((viewWidth - getContentWidth()) >> 1));
		scrollY = offsetY;
		scrollY = (short) (scrollY + ((viewHeight - getContentHeight()) >> 1));

		if (scrollX + getContentWidth() > other.getContentWidth()) {
			scrollX = (short) (other.getContentWidth() - getContentWidth());
		}

		if (scrollY + getContentHeight() > other.getContentHeight()) {
			scrollY = (short) (other.getContentHeight() - getContentHeight());
		}

		if (scrollX < 0) {
			scrollX = (short) (0);
		}
		
		if (scrollY < 0) {
			scrollY = (short) (0);
		}
		
	}

	/**
	 * The order matters: the last two checks override the edge clamps, so a map smaller than the
	 * view is centred with a negative offset. Example: map 100 wide in a 160 view gives offsetX
	 * -30.
	 */
	public final void clampOffset() {
		if (tileMap == null) {
			return;
		}
		
		if (offsetX < 0) {
			offsetX = (short) (0);
		}
		
		if (offsetY < 0) {
			offsetY = (short) (0);
		}

		if (offsetX + viewWidth > tileMap.width) {
			offsetX = (short) (tileMap.width - viewWidth);
		}
		
		if (offsetY + viewHeight > tileMap.height) {
			offsetY = (short) (tileMap.height - viewHeight);
		}

		if (viewWidth > tileMap.width) {
			offsetX = (short) ((tileMap.width - viewWidth) >> 1);
		}
		
		if (viewHeight > tileMap.height) {
			offsetY = (short) ((tileMap.height - viewHeight) >> 1);
		}

	}

	/**
	 * Applies any drag, then, while a selection is dirty, moves offsetX/offsetY a speed-limited
	 * step toward keeping the selected marker inside the margin; deltaTime is returned unchanged.
	 */
	public final int updateScroll(int deltaTime) {
		int i;
		int selX;
		int selY;
		int dist;

		i = IxviLix.GameScreen.getDragOffset(originX, originY, originX + viewWidth, originY + viewHeight);
		if (i != 0) {
			// low 16 bits carry the vertical drag, the high bits the horizontal one
			offsetY = (short) (offsetY - (short) i);
			offsetX = (short) (offsetX - (i >> 16));
			// Clearing dirty stops auto-scroll from pulling against the drag.
			dirty = 0;
		}

		if (selected < 0 || ids == null) {
			return deltaTime;
		}
		
		if (dirty <= 0) {
			return deltaTime;
		}
		
		// The selected marker's position relative to the view origin.
		selX = xs[selected];
		selX = selX + (scrollX - offsetX);
		
		selY = ys[selected];
		selY = selY + (scrollY - offsetY);
		
		// scroll so that the selected marker stays inside the margin
		int ix1 = 0;
		int iy1 = 0;
		// Directions whose label sits to one side keep twice the margin on that side (bit 6 means
		// the label extends right); the plain margin checks below can override this value.
		if ((flags[selected] & 0x0a0) != 0) {
			if ((flags[selected] & 0x040) != 0) {
				if (viewWidth - selX < margin << 1) {
					ix1 = selX - viewWidth + (margin << 1);
				}
			} else if (selX < margin << 1) {
				ix1 = selX - (margin << 1);
			}
		}

		if (selX < margin) {
			ix1 = selX - margin;
			
		} else if (viewWidth - selX < margin) {
			ix1 = (int) selX - (int) viewWidth + (int) margin;
		}
		
		if (selY < margin) {
			iy1 = selY - margin;
			
		} else if (viewHeight - selY < margin) {
			iy1 = (int) selY - (int) viewHeight + (int) margin;
		}

		// Speed is 100, plus 40/64 per unit that log2 exceeds 60, scaled by deltaTime/1024 and
		// capped at the total distance. Example: ix1=30, iy1=10 and a step of 4 give ix1=30*4/40=3
		// and iy1=10*(4-3)/10=1.
		i = Math.abs(ix1) + Math.abs(iy1);
		if (i > 0) {
			dist = TextUtil.log2(ix1, iy1);
			dist -= 60;
			if (dist < 0) {
				dist = 100;
			} else {
				dist = 100 + (dist * 40 >> 6);
			}
			dist = dist * (int) deltaTime;
			dist = dist >> 10;
			if (dist > i) {
				dist = i;
			}
			if (Math.abs(ix1) < 5) {
				if (ix1 > dist) {
					ix1 = dist;
				} else if (ix1 < -dist) {
					ix1 = -dist;
				}
			} else {
				ix1 = ix1 * dist / i;
			}
			if (iy1 != 0) {
				iy1 = iy1 * (dist - Math.abs(ix1)) / Math.abs(iy1);
			}

			offsetX = (short) (offsetX + ix1);
			offsetY = (short) (offsetY + iy1);
		}

		return deltaTime;
	}

	/**
	 * With nothing selected it picks index 0. Otherwise only markers in the given direction and
	 * within a 45-degree cone count. Example, going up: (0,-40) scores 400 and (20,-30) scores
	 * 625, so the first wins.
	 */
	public final int moveSelection(int direction) {
		int nearestIndex;
		int nearestDist;
		int dist;
		int relX;
		int relY;
		int x;
		int y;
		boolean inDirection;

		if (selected < 0) {
			if (ids != null &&  ids.length > 0 ) {
				dirty = 1;
				selected = 0;
				return 0;
			} else {
				nearestIndex = -1;
				return nearestIndex;
			}
		}

		if (ids == null) {
			nearestIndex = -1;
			return nearestIndex;
		}

		nearestIndex = -1;
		nearestDist = 0x7fffffff;
		relX = xs[selected];
		relY = ys[selected];
		int j = ids.length;
		
		// 0 up, 1 left, 2 down, 3 right
		while (--j >= 0) {
			x = xs[j] - relX;
			y = ys[j] - relY;
			
			inDirection = (direction == 0x00) && (y < 0) || (direction == 0x01) && (x < 0) || (direction == 0x02) && (y > 0) || (direction == 0x03) && (x > 0);
			
			if (inDirection) {
				x = Math.abs(x);
				y = Math.abs(y);
				
				if ((direction & 1) == 0) {
					if (y < x) {
						continue;
					}
					
					// Halving the distance along the movement axis makes sideways offset weigh
					// more.
					y = y >> 1;
				} else {
					
					if (y > x) {
						continue;
					}
					x = x >> 1;
				}

				dist = y * y + x * x;
				
				if (dist < nearestDist) {
					nearestDist = dist;
					nearestIndex = j;
				}
			}
			
		}

		if (nearestIndex >= 0) {
			selected = (short) nearestIndex;
		}

		dirty = 1;
		return nearestIndex;
	}

	/**
	 * Draws the tile map, then every marker icon, then labels in a second pass so labels lie over
	 * all icons. Labels appear for the selected marker, or for all when verbose is set.
	 */
	public final void paint(Graphics g, boolean verbose) {
		if (state == 0) {
			return;
		}

		// This is the negated view transform, passed to the tile map as its drawing origin.
		short originCalcX = (short) (offsetX - (scrollX + originX));
		short originCalcY = (short) (offsetY - (scrollY + originY));

		tileMap.updateCursors(originCalcY);

		// The frame counter ticks every 100 ms and is masked to stay non-negative.
		int frame = (int) (GameScreen.currentTime / 100L) & 0xfffffff;

		tileMap.draw(g, originCalcX, originCalcY, SpriteBank.clipWidth, SpriteBank.clipHeight, frame, 0, false);
		tileMap.drawSprites(g, originCalcX, originCalcY, SpriteBank.clipWidth, SpriteBank.clipHeight, frame, 0x7fff);

		if (ids != null && sprites != null) {
			int i = ids.length;
			int j;
			int y;
			int x;
			int ix;
			int iy;
			int index;
			int tx;
			int ty;
			int len;
			int textX;
			
			--i;

			while (i >= 0) {
				x = xs[i];
				y = ys[i];

				ix = (short) (x - (offsetX - scrollX - originX));
				iy = (short) (y - (offsetY - scrollY - originY));

				if (selected == i) {
					// Each icon has two frames: 2*icon when normal and 2*icon+1 when selected.
					index = (int) (1 + (icons[i] << 1));
					sprites.paintFrame(g, index, frame, ix, iy);
				} else {
					index = (int) (icons[i] << 1);
					sprites.paintFrame(g, index, frame, ix, iy);
				}

				i = --i;
			}

			// These are static TextUtil settings shared with other drawing.
			TextUtil.textStyle = 2;
			TextUtil.outlineColor = 0;

			i = ids.length;

			--i;

			while (i >= 0) {
				j = xs[i];
				y = ys[i];

				x = (short) (j - (offsetX - scrollX - originX));
				ix = (short) (y - (offsetY - scrollY - originY));

				if (selected == i || verbose) {
					index = (int) ((flags[i] & 0xff) >>> 5);
					len = 10 + 5 + TextUtil.textWidth(labels[i]);
					tx = (short) (x + anchorDx[index]);
					ty = (short) (ix + anchorDy[index]);

					textX = (int) tx;

					// Side labels shift their text 8 px away from the anchor.
					if ((index & 0x05) != 0) {
						if ((index & 0x02) != 0) {
							textX = textX + 8;
						} else {
							textX = textX - 8;
						}
					}

					if (selected == i) {
						GameScreen.drawTiledRow(g, (int) tx, (int) ty, len, 0x000a0, colors[index]);

						TextUtil.textColor = 0x0ffffff;

						TextUtil.drawRichText(g, labels[i], (int) textX, (int) ty, 0x96, (int) 0, (int) 0, colors[index]);
					} else {
						GameScreen.drawTiledRow(g, (int) tx, (int) ty, len, 0x008f, colors[index]);

						TextUtil.textColor = 0x00dac757;

						TextUtil.drawRichText(g, labels[i], (int) textX, (int) ty, 0x96, (int) 0, (int) 0, colors[index]);
					}
				}

				i = --i;
			}

		}
	}

	public final boolean isReady() {
		return (state > 0);
	}

	/**
	 * Moves the caller-held stage forward and returns it, looping until stage 15 or above, until
	 * limit milliseconds pass, or until loading is set. Stage 16 means the tile map failed to
	 * parse, and a missing record drops back to stage 0.
	 */
	public final byte advanceLoad(byte load, int limit) {
		long startTime = TextUtil.currentTimeMillis();

		ItemMap other = this;
		
		do {
			byte previous = load;
			if (load == 14) {
				// every resource is cached: build the tile map from its record
				InputStream str;
				TileMap tm;
				str = RmsCache.openRecord(other.resourceOffset);
				if (str == null) {
					load = 0;
				} else {
					tm = new TileMap();
					if (tm.load(str, GameScreen.menuManager.entries, GameScreen.menuManager.composites, (byte) 0, false)) {
						other.tileMap = tm;
						load = 15;
						other.state = 1;
					} else {
						load = 16;
					}
				}
			} else if (other.kind == 2) {
				if (load < 14) {
					if (RmsCache.isInStore(other.resourceOffset)) {
						load = 14;
					} else {
						// Calls isAvailable for the record and stays at this stage until isInStore
						// reports it.
						RmsCache.isAvailable(other.resourceOffset);
					}
				}
			} else if (load == 0) {
				if (RmsCache.isInStore(other.resourceOffset) && RmsCache.isInStore(other.resourceOffset + (1 << 0x1c))) {
					load++;
				} else {
					RmsCache.isAvailable(other.resourceOffset);
					RmsCache.isAvailable(other.resourceOffset + (1 << 0x1c));
				}
			} else if (load == 1) {
				other.pendingData = RmsCache.extractIds(RmsCache.openRecord(other.resourceOffset + (1 << 0x1c)));
				if (other.pendingData != null) {
					load = (byte)(load + 1);
				} else {
					load = 0;
				}
			} else if (load == 2) {
				RmsCache.isAvailable(198904289);
				RmsCache.isAvailable(198902282);
				RmsCache.isAvailable(-1361157592);
				RmsCache.isAvailable(182010606);
				RmsCache.isAvailable(-1428598289);
				load++;
			} else if (load < 10) {
				int score = RmsCache.scoreBlob(other.pendingData);
				
				if (score >= 100) {
					load = 10;
				} else {
					// Example: a score of 45 gives stage 2 + 45/20 = 4.
					load = (byte)(2 + score / 20);
				}
			} else if (load < 14) {
				// The value GameScreen.maxWaitMillis minus 10000 is used here as the byte budget
				// for the store.
				int i = GameScreen.maxWaitMillis - 10000;
				boolean storeFull = false;
				loading = false;
				if (RmsCache.getUsedBytes() > i) {
					GameScreen.menuManager.evictForSpace(RmsCache.getUsedBytes() - i, 0);
					storeFull = RmsCache.getUsedBytes() > i;
					loading = storeFull;
				}

				if (storeFull) {
					// wait until enough store space is free
				} else if (load == 10) {
					if (GameScreen.menuManager.loadEntry(other.resourceOffset + (1 << 0x1c), (byte) 0, (byte) 0, null, (byte) 4) >= 0 ) {
						load = (byte)(load + 1);
					}
				} else if (load == 11) {
					if (GameScreen.menuManager.isLoaded(other.resourceOffset + (1 << 0x1c)) && GameScreen.menuManager.loadEntry(198904289, (byte) 0,
							(byte) 0, null, (byte) 5) >= 0) {
						load = (byte)(load + 1);
					}
				} else if (load == 12) {
					if (GameScreen.menuManager.loadEntry(198902282, (byte) 0, (byte) 0, null, (byte) 5) >= 0 && GameScreen.menuManager.loadEntry(-1361157592, (byte) 0, (byte) 0,
							null, (byte) 5) >= 0) {
						load = (byte)(load + 1);
					}
				} else if (load == 13) {
					// sprites is static and shared by every instance, so it is cleared first and
					// paint skips markers until it is set again.
					sprites = null;

					if (GameScreen.menuManager.loadEntry(182010606, (byte) 0, (byte) 0, null, (byte) 5) >= 0) {
						
						i = GameScreen.menuManager.loadEntry(-1428598289, (byte) 0, (byte) 0, null, (byte) 5);
						
						if (i >= 0) {
							sprites = GameScreen.menuManager.composites[i];
							load = (byte)(load + 1);
						}
					}
				} 
			} 
			
			// Yielding when the stage does not change gives other threads time to fill the cache.
			if (previous == load) {
				Thread.yield();
			}
		} while (load < 15 && TextUtil.currentTimeMillis() - startTime < limit && !loading);

		return load;
	}

	/**
	 * Clears the view and tile map state but keeps the marker arrays from load. Kind 2 returns
	 * before the releases, and dataOnly also releases level 5.
	 */
	public final void reset(boolean dataOnly) {
		state = 0;
		loading = false;
		if (tileMap != null) {
			tileMap.reset();
		}

		selected = -1;
		tileMap = null;
		scrollX = 0;
		scrollY = 0;

		if (kind == 2) {
			return;
		}

		if (GameScreen.menuManager == null) {
			return;
		} else {
			GameScreen.menuManager.releaseLevel((byte) 4, -1, false);
			
			if (dataOnly) {
				GameScreen.menuManager.releaseLevel((byte) 5, -1, false);
			}
		}
	}

	/**
	 * Scans from the end and skips null slots, so the last matching entry is returned.
	 */
	public static ItemMap findItem(ItemMap[] list, byte kind, int tag) {
		int i = list.length;
		i--;
		while (i >= 0) {
			if (list[i] != null && list[i].tag == tag && list[i].kind == kind) {
				return list[i];
			}
			i--;
		}
		return null;
	}

	/**
	 * Offsets of 15 px for directions 0 up, 1 left, 2 down, 3 right, 4 up-left, 5 down-left, 6
	 * down-right and 7 up-right.
	 */
	private static final byte[] anchorDx = new byte[] { 0, -15, 0, 15, -15, -15, 15, 15 };

	private static final byte[] anchorDy = new byte[] { -15, 0, 15, 0, -15, 15, 15, -15 };

	// Graphics anchor of the label for each anchor direction
	private static final int[] colors = new int[] { 0x21, 0x0a, 0x11, 0x06, 0x28, 0x18, 0x14, 0x24,  };
}
