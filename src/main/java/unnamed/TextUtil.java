/*
 * Lays out, measures and draws text with inline markup, and also holds byte, text-encoding, gzip,
 * record-store and device-probing helpers, all as static members that share static state.
 * drawRichText is the core: with a null Graphics it only measures, returning the height in the low
 * and the widest line in the high 16 bits, which the measuring helpers and the anchor handling
 * reuse; layoutLines splits the same markup into stored lines. The drawing wrappers set textColor,
 * textStyle and shadowColor before calling drawRichText, and drawCachedText reads them, so those
 * fields carry state from call to call. inflate, readBits and decodeSymbol share inputPos,
 * bitBuffer and bitCount, so only one decompression can run at a time. loadSettings probes the
 * device, applyPerformanceTier turns the results into limits, and saveSettings and loadSettings2
 * store and restore them in one fixed field order.
 */
package unnamed;

import IxviLix.SwordMIDlet;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

public final class TextUtil {
	static int lastId;
	/**
	 * Clock time at which drawScrollingText next moves its auto-scroll; 0 means the timer has not
	 * been armed yet.
	 */
	public static long nextTick;
	/**
	 * Milliseconds between auto-scroll steps in drawScrollingText; it is also the extra pause at
	 * the last page before the view jumps back to the top.
	 */
	private static int tickInterval;
	public static int[] scratchInts;
	/**
	 * Current text colour, read by drawCachedText. Each drawing entry point sets it together with
	 * textStyle and shadowColor before calling drawRichText, and a <w> tag changes these until its
	 * closing tag.
	 */
	public static int textColor;
	/**
	 * 0 plain, 1 drop shadow, 2 outline, 3 outline with shaded bands, as drawTextBasic2 interprets
	 * it; drawCachedText also adds it to the cached bitmap size.
	 */
	public static byte textStyle;
	public static int shadowColor;
	/**
	 * Extra-bit counts for deflate length symbols 257 and up, paired by index with lengthBase.
	 */
	private static final int[] lengthExtraBits;
	private static final int[] lengthBase;
	/**
	 * Extra-bit counts for the 30 deflate distance codes, paired by index with distBase.
	 */
	private static final int[] distExtraBits;
	private static final int[] distBase;
	/**
	 * Order in which a dynamic deflate block lists the code lengths of the code-length alphabet.
	 */
	private static final int[] codeLengthOrder;
	/**
	 * Bit reader state shared by inflate, readBits and decodeSymbol: the index of the next byte to
	 * load, the byte being consumed, and how many of its bits are already used, where 0 means a
	 * fresh byte must be loaded.
	 */
	private static int inputPos;
	private static int bitBuffer;
	private static int bitCount;
	private static Random random;
	/**
	 * Allocated probe memory shifted right by 10, so it counts KiB. For example, 30 blocks of
	 * 262144 bytes give 7680. The tier limits in applyPerformanceTier are keyed on it.
	 */
	static short memoryMb;
	/**
	 * Milliseconds taken by the busy loop in loadSettings, a rough CPU speed measure.
	 */
	static short calibrateTime;
	/**
	 * Milliseconds taken to draw the probe string 51 times in loadSettings.
	 */
	static short textTime;
	/**
	 * Milliseconds taken to draw the alpha probe image 101 times in loadSettings; high values
	 * lower the sprite limits.
	 */
	static short imageScore;
	/**
	 * Image memory cost per pixel in sixteenths of a byte, clamped to 17..32 when measured and 16
	 * when it cannot be; applyPerformanceTier copies it into ImageSet.sizeFactor.
	 */
	private static byte chunkSize;
	/**
	 * -1 when ARGB images keep their transparency. Otherwise it is a threshold between 0 and 100,
	 * rounded to a multiple of 4 and derived from font anti-aliasing, that drawCachedText uses to
	 * decide which pixels become transparent. It is 50 until the device is probed.
	 */
	private static byte shadowStrength;
	/**
	 * Bit 0x1 enables the 'ie' tag substitution, bit 0x2 is set when the FullCanvas class exists,
	 * and bit 0x4 is set when the emulator class exists, which makes nowMillis use Date.
	 */
	public static byte capabilityFlags;
	static long timeStampA;
	static long timeStampB;
	static byte formatVersion;
	static byte settingsFlags;
	static byte musicVolume;
	static byte soundVolume;
	static byte vibrationLevel;
	static byte playerLevel;
	static byte lives;
	static byte fontIndex;
	static byte cacheLimit;
	static byte smallCacheLimit;
	static byte lowMemFlag;
	static byte drawFlag;
	static byte useTextCache;
	static byte smoothFlag;
	static byte largeScreenFlag;
	static byte vsyncFlag;
	static byte lowResFlag;
	/**
	 * Stored with the settings; loadSettings2 returns true only when it reads this back as 0, the
	 * value loadSettings sets.
	 */
	static byte probed;
	static short fetchTimeout;
	static String cachedName;
	static String cachedSecret;
	static String cachedAddress;
	static String cachedLocale;
	static String cachedToken;
	static String cachedExtra;
	/**
	 * Counter for the timed busy loop in loadSettings.
	 */
	private static int spinCounter;

	static {
		TextUtil.lastId = 0;
		TextUtil.nextTick = 0L;
		TextUtil.tickInterval = 2000;
		TextUtil.scratchInts = null;
		TextUtil.random = new Random();
		TextUtil.memoryMb = 0;
		TextUtil.shadowStrength = 50;
		TextUtil.capabilityFlags = 0;
		TextUtil.formatVersion = 1;
		TextUtil.settingsFlags = 1;
		TextUtil.fetchTimeout = 2000;
		TextUtil.cachedName = "";
		TextUtil.cachedSecret = "";
		TextUtil.cachedAddress = "";
		TextUtil.cachedLocale = "";
		TextUtil.cachedToken = "";
		TextUtil.cachedExtra = "";
		// Index 28 (symbol 285) has base 258 and no extra bits; the last two entries, with 99
		// extra bits, belong to symbols 286 and 287, which valid deflate data does not use.
		lengthExtraBits = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0, 99, 99};
		lengthBase = new int[] {3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258, 0, 0};
		distExtraBits = new int[] {0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13};
		distBase = new int[] {1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577};
		codeLengthOrder = new int[] {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};
	}

	public static int measureWrappedWidth(final String s, final int maxWidth) {
		// A null Graphics with viewHeight 65535 makes drawRichText lay out the whole text without
		// drawing, and the high 16 bits of its result are the widest line. maxWidth 0 means no
		// wrapping, because drawRichText then uses 65535.
		return TextUtil.drawRichText((Graphics) null, s, 0, 0, maxWidth, 65535, 0, 0) >> 16;
	}

	public static int textWidth(final String s) {
		if (s == null) {
			return 0;
		}
		// 10 is '\n' and 37 is '%'. Text with a newline, a <w tag or a % token goes through full
		// layout so that markup adds no width. Plain text is measured directly with one extra
		// pixel per character; for example "ab" with 6-pixel glyphs gives 12 + 2 = 14.
		if (s.indexOf(10) >= 0 || s.indexOf("<w") >= 0 || s.indexOf(37) >= 0) {
			return measureWrappedWidth(s, 0);
		}
		return MenuScreen.defaultFont.stringWidth(s) + s.length();
	}

	public static int measureWrappedHeight(final String s, final int maxWidth) {
		if (s == null) {
			return 0;
		}
		// A single plain line with no wrap width is exactly one lineHeight; anything else takes
		// the low 16 bits of a measuring pass.
		if (maxWidth <= 0 && s.indexOf(10) < 0 && s.indexOf("<w") < 0 && s.indexOf(37) < 0) {
			return MenuScreen.lineHeight;
		}
		return TextUtil.drawRichText((Graphics) null, s, 0, 0, maxWidth, 65535, 0, 0) & 0xFFFF;
	}

	/**
	 * Splits marked-up text into lines no wider than maxWidth and adds them to the list.
	 * Returns the total height of the laid out lines.
	 */
	public static int layoutLines(String s, final int maxWidth, ObjectList list) {
		if (s == null) {
			if (list != null) {
				list.clear();
			}
			return 0;
		}
		if (list == null) {
			list = new ObjectList();
		}
		final int lineHeight = MenuScreen.lineHeight;
		// Starts at one line; every break adds lineHeight.
		int totalHeight = lineHeight;
		int charWidth = 0;
		char[] chars = s.toCharArray();
		int pos = 0;
		int lineWidth = 0;
		int lineStart = 0;
		Font font = MenuScreen.defaultFont;
		boolean inTag = false;
		// While a <w> tag is open, each broken line is closed with </w>, and the next line is
		// prefixed with the saved opening tag, so every stored line carries complete markup on its
		// own.
		boolean needsPrefix = false;
		String tagPrefix = null;
		while (pos != chars.length) {
			char c;
			switch (c = chars[pos++]) {
				case '\n':
					// A newline at the very end adds no empty line.
					if (pos != chars.length) {
						totalHeight += lineHeight;
						lineWidth = 0;
						// pos already points past the newline, so the -1 leaves it out of the
						// stored line.
						String line = new String(chars, lineStart, pos - lineStart - 1).trim();
						if (needsPrefix) {
							line = tagPrefix + line;
							needsPrefix = false;
						}
						if (inTag) {
							line = line + "</w>";
							needsPrefix = true;
						}
						list.add(line);
						lineStart = pos;
					}
					break;
				case '%': {
					int extraWidth = 0;
					int tokenStart = pos - 1;
					// A token has the form %X( with the letter at pos and '(' right after it;
					// otherwise the '%' is measured as a normal character.
					if (pos + 1 < chars.length && chars[pos + 1] == '(') {
						int closeIndex;
						// 41 is ')'. Without a closing parenthesis the '%' counts as one character
						// and scanning goes on normally.
						if ((closeIndex = s.indexOf(41, tokenStart)) == -1) {
							charWidth = MenuScreen.defaultFont.charWidth(c);
							lineWidth += charWidth;
							break;
						}
						try {
							final int[] args = new int[6];
							int argCount = 0;
							// The appended comma lets every argument, including the last, end at a
							// comma. At most six are parsed, and a non-number throws into the
							// catch below.
							final String argText = s.substring(pos + 2, closeIndex) + ',';
							int comma;
							for (int start = 0; start < argText.length() && argCount < 6; start = comma + 1) {
								comma = argText.indexOf(44, start);
								args[argCount++] = Integer.parseInt(argText.substring(start, comma));
							}
							switch (chars[pos]) {
								case 'A': {
									int found;
									// Composite sprite. The arguments are sprite id, animation and
									// placement mode. Mode 2 puts the picture on a line of its own
									// that takes two line heights, mode 1 adds the frame width
									// inline, and other modes take no width.
									if ((found = RmsCache.findIndex(args[0], (byte) 0)) != -1) {
										final int sheetIndex = found & 0xFFFF;
										final SpriteSheet sheet = MenuScreen.avatars.composites[sheetIndex];
										int frame;
										if ((frame = sheet.resolveFrame(args[1])) < sheet.frameCount) {
											if (args[2] == 2) {
												lineWidth = 0;
												totalHeight += lineHeight << 1;
												String line;
												if (!(line = new String(chars, lineStart, tokenStart - lineStart)).equals("")) {
													if (needsPrefix) {
														line = tagPrefix + line;
														needsPrefix = false;
													}
													if (inTag) {
														line += "</w>";
														needsPrefix = true;
													}
													list.add(line);
												}
												lineStart = tokenStart;
												tokenStart = closeIndex + 1;
												// The token text becomes a list entry of its own, so
												// drawing that entry later renders the picture as a
												// block.
												list.add(new String(chars, lineStart, tokenStart - lineStart));
												break;
											}
											if (args[2] == 1) {
												extraWidth = sheet.getBound(frame, 3) - sheet.getBound(frame, 1);
											}
										}
									}
									break;
								}
								case 'G':
									// An amount token takes the width MenuScreen.measureValue
									// reports, with args[0] as the type byte and args[1] as the
									// value.
									extraWidth = MenuScreen.measureValue((long) args[1], (byte) args[0]);
									break;
								case 'I':
									extraWidth = MenuScreen.slotWidth();
									break;
								case 'M': {
									int found;
									// Image bank frame. The arguments are bank id, frame, bank
									// type and placement mode (args[3]), with the same placement
									// modes as 'A'.
									if ((found = RmsCache.findIndex(args[0], (byte) args[2])) != -1) {
										final int bankIndex = found & 0xFFFF;
										if (args[1] < MenuScreen.avatars.entries[bankIndex].frames.length && MenuScreen.avatars.entries[bankIndex].frames[args[1]] != null) {
											if (args[3] == 2) {
												lineWidth = 0;
												totalHeight += lineHeight << 1;
												String line;
												if (!(line = new String(chars, lineStart, tokenStart - lineStart)).equals("")) {
													if (needsPrefix) {
														line = tagPrefix + line;
														needsPrefix = false;
													}
													if (inTag) {
														line += "</w>";
														needsPrefix = true;
													}
													list.add(line);
												}
												lineStart = tokenStart;
												tokenStart = closeIndex + 1;
												list.add(new String(chars, lineStart, tokenStart - lineStart));
												break;
											}
											if (args[3] == 1) {
												extraWidth = MenuScreen.avatars.entries[bankIndex].frames[args[1]].getWidth();
											}
										}
									}
									break;
								}
								case 'N': {
									// The digit set is chosen by args[0]; values other than 0, 1
									// and 2 leave the frame base at 0.
									int frameBase = 0;
									if (args[0] == 0) {
										frameBase = 98;
									}
									else if (args[0] == 1) {
										frameBase = 76;
									}
									else if (args[0] == 2) {
										frameBase = 120;
									}
									extraWidth = drawNumberText(null, "" + args[1], (short) frameBase, 0, 0, 0);
									break;
								}
								default:
									break;
							}
						}
						catch (final Exception ex) {
							// Bad token arguments are reported with code 104, and the token is
							// skipped.
							TextUtil.reportEvent(104, s + ":" + pos + ":" + ex.toString());
						}
						// Scanning resumes after ')'; the whole token counts as one unit for
						// wrapping.
						pos = closeIndex + 1;
					}
					else {
						charWidth = MenuScreen.defaultFont.charWidth(c);
						lineWidth += charWidth;
					}
					// If the token overflows, the line breaks before the token, which starts the
					// new line with its own width.
					if ((lineWidth += extraWidth) > maxWidth) {
						lineWidth = extraWidth;
						totalHeight += lineHeight;
						String line = new String(chars, lineStart, tokenStart - lineStart);
						if (needsPrefix) {
							line = tagPrefix + line;
							needsPrefix = false;
						}
						if (inTag) {
							line += "</w>";
							needsPrefix = true;
						}
						list.add(line);
						lineStart = tokenStart;
					}
					break;
				}
				case '<': {
					final int tagStart = pos - 1;
					// Only <w ...> and </w...> are markup; any other '<' is measured as a
					// character.
					if (pos < chars.length - 2 && (chars[pos] == 'w' || chars[pos] == '/' && chars[pos + 1] == 'w')) {
						pos++;
						int tagEnd;
						if ((tagEnd = s.indexOf(">", pos)) != -1) {
							inTag = true;
							// A tag that ends the text leaves nothing to lay out after it.
							if (tagEnd == chars.length - 1) {
								pos = tagEnd + 1;
								break;
							}
							// Layout keeps measuring with the font in effect; only the attributes
							// handled below change the text, and the rest are skipped.
							final int face = font.getFace();
							final int style = font.getStyle();
							final int size = font.getSize();
							while (pos < tagEnd) {
								switch (chars[pos]) {
									case ' ':
										pos++;
										continue;
									case 'i':
										pos++;
										// An 'ie' attribute has its 'e' replaced by 'z' in s. When
										// capability bit 0x1 is set, the tag's content up to </w>
										// is replaced by the attribute value, so layout measures
										// that value instead.
										if (chars[pos] == 'e') {
											s = s.substring(0, pos) + 'z' + s.substring(pos + 1);
											pos += 3;
											final int quote = s.indexOf("\"", pos);
											final String value = s.substring(pos, quote);
											pos = quote + 1;
											if ((TextUtil.capabilityFlags & 0x1) != 0) {
												final int close = s.indexOf(">", pos);
												final int endTag = s.indexOf("</w>", close);
												chars = (s = s.substring(0, close + 1) + value + s.substring(endTag)).toCharArray();
											}
										}
										continue;
									case 'r':
										pos++;
										// A 'ro' attribute inserts the player's name right after
										// the tag, so the name is measured as ordinary text.
										if (chars[pos] == 'o') {
											pos += 3;
											pos = s.indexOf("\"", pos) + 1;
											final String name = MenuScreen.player.name;
											final int close = s.indexOf(">", pos);
											chars = (s = s.substring(0, close + 1) + name + s.substring(close + 1)).toCharArray();
										}
										continue;
									// Reached only inside a closing </w>, because the 'w' of an
									// opening tag was already passed by pos++ above.
									case 'w':
										inTag = false;
										pos++;
										continue;
									default: {
										int quote;
										// Any other attribute is skipped to its closing quote,
										// searched from four characters on so that the name and
										// the '="' are passed over.
										if ((quote = s.indexOf("\"", pos + 4)) >= 0) {
											pos = quote;
										}
										pos++;
										continue;
									}
								}
							}
							pos++;
							// Remembers the opening tag text to prefix continuation lines; while a
							// prefix is still pending, the earlier tag is kept.
							if (!needsPrefix) {
								tagPrefix = s.substring(tagStart, pos);
							}
							font = Font.getFont(face, style, size);
							break;
						}
						// No '>' was found, so the scan steps back and the character after '<' is
						// read normally.
						pos--;
						charWidth = font.charWidth(c);
						lineWidth += charWidth;
						break;
					}
					charWidth = font.charWidth(c);
					lineWidth += charWidth;
					break;
				}
				default:
					charWidth = MenuScreen.defaultFont.charWidth(c);
					lineWidth += charWidth;
					break;
			}
			// Generic wrap: the line ends before the character that overflowed, which then starts
			// the next line with its own width. For example, with maxWidth 50 and 10-pixel
			// characters, the sixth character makes 60, so five stay on the line and lineWidth
			// restarts at 10.
			if (lineWidth > maxWidth) {
				lineWidth = charWidth;
				totalHeight += lineHeight;
				String line = new String(chars, lineStart, pos - lineStart - 1);
				if (needsPrefix) {
					line = tagPrefix + line;
					needsPrefix = false;
				}
				if (inTag) {
					line += "</w>";
					needsPrefix = true;
				}
				list.add(line);
				lineStart = pos - 1;
			}
		}
		// Whatever remains becomes the last line, even when it is empty.
		String line = new String(chars, lineStart, pos - lineStart);
		if (needsPrefix) {
			line = tagPrefix + line;
		}
		if (inTag) {
			line += "</w>";
		}
		if (list != null) {
			list.add(line);
		}
		return totalHeight;
	}

	public static int drawEllipsizedText(final Graphics graphics, final String s, final int x, final int y, final int scrollState, final int maxWidth, final boolean scroll) {
		// Short form that uses the TOP|LEFT anchor (20), the current Graphics colour and plain
		// style.
		return drawEllipsizedText(graphics, s, x, y, scrollState, maxWidth, scroll, 20, graphics.getColor(), (byte) 0, 0);
	}

	/**
	 * Draws a single line clipped to maxWidth, either scrolling it back and forth or cutting it with "...".
	 * The scroll offset and direction are packed into the returned state.
	 */
	public static int drawEllipsizedText(final Graphics graphics, final String s, int x, int y, int scrollState, final int maxWidth, final boolean scroll, final int anchor, final int color, final byte style, final int unused) {
		final int fullWidth = textWidth(s);
		TextUtil.textColor = color;
		TextUtil.textStyle = style;
		TextUtil.shadowColor = 0;
		// Text that fits is drawn normally and scrollState comes back unchanged.
		if (fullWidth > maxWidth) {
			boolean reverse = false;
			// scrollState keeps the direction in the sign bit and the offset in the other 31 bits;
			// a set bit 30 marks a negative offset, which is sign-extended back. For example,
			// offset -9 moving forward is stored as 0x7FFFFFF7, and bit 30 restores -9.
			if (scrollState < 0) {
				reverse = true;
			}
			int offset;
			if ((scrollState & 0x40000000) != 0x0) {
				offset = (scrollState | Integer.MIN_VALUE);
			}
			else {
				offset = (scrollState & Integer.MAX_VALUE);
			}
			// The clip is narrowed to the text box and restored after drawing, so nothing outside
			// the box changes.
			final int clipX = graphics.getClipX();
			final int clipY = graphics.getClipY();
			final int clipWidth = graphics.getClipWidth();
			final int clipHeight = graphics.getClipHeight();
			final int clipRight = clipX + clipWidth;
			final int clipBottom = clipY + clipHeight;
			// Graphics anchors: 0x8 is RIGHT, 0x1 is HCENTER, 0x20 is BOTTOM and 0x2 is VCENTER;
			// the box is moved to its top-left corner.
			if ((anchor & 0x8) != 0x0) {
				x -= maxWidth;
			}
			else if ((anchor & 0x1) != 0x0) {
				x -= maxWidth >> 1;
			}
			if ((anchor & 0x20) != 0x0) {
				y -= MenuScreen.lineHeight;
			}
			else if ((anchor & 0x2) != 0x0) {
				y -= MenuScreen.lineHeight >> 1;
			}
			int left = x;
			int top = y;
			int right = x + maxWidth;
			int bottom = y + MenuScreen.lineHeight;
			if (clipX > left) {
				left = clipX;
			}
			if (clipY > top) {
				top = clipY;
			}
			if (clipRight < right) {
				right = clipRight;
			}
			if (clipBottom < bottom) {
				bottom = clipBottom;
			}
			graphics.setClip(left, top, right - left, bottom - top);
			if (scroll) {
				// Scroll mode draws the whole line, shifted left by offset.
				drawRichText(graphics, s, x - offset, y, fullWidth, 0, 0, 20);
				graphics.setClip(clipX, clipY, clipWidth, clipHeight);
				// The offset moves 3 pixels every fourth frame, and the direction flips 10 pixels
				// past either end. For example, with full width 200 and maxWidth 100, it reverses
				// once the offset reaches 110 and turns forward again at -10.
				if ((MenuScreen.frameCount & 0x3) == 0x0) {
					if (reverse) {
						offset -= 3;
					}
					else {
						offset += 3;
					}
				}
				if (offset >= fullWidth - maxWidth + 10) {
					reverse = true;
				}
				else if (offset <= -10) {
					reverse = false;
				}
			}
			else {
				// Ellipsis mode clips the text short by the dots' width plus 3 and draws "..." in
				// that gap after restoring the clip.
				final int ellipsisWidth = textWidth("...") + 3;
				drawRichText(graphics, s, x, y, maxWidth - ellipsisWidth, 0, 0, 20);
				graphics.setClip(clipX, clipY, clipWidth, clipHeight);
				drawRichText(graphics, "...", x + maxWidth - ellipsisWidth, y, 0, 0, 0, 20);
			}
			if (reverse) {
				scrollState = (offset | Integer.MIN_VALUE);
			}
			else {
				scrollState = (offset & Integer.MAX_VALUE);
			}
		}
		else {
			drawRichText(graphics, s, x, y, maxWidth, 0, 0, anchor);
		}
		return scrollState;
	}

	public static int drawScrollingText(final Graphics graphics, final String s, int scrollLine, int x, int y, final int width, final int height, final boolean autoScroll, final int anchor, final int unusedColor, final byte unusedStyle, final int unused) {
		// Draws wrapped text in a box and, when the text is taller than the box, shows the window
		// that starts at line scrollLine. The updated scrollLine is returned so the caller can
		// pass it back on the next frame.
		final int totalHeight = measureWrappedHeight(s, width);
		final int visibleLines = height / MenuScreen.lineHeight;
		// The colour and style parameters are not read; a fixed colour, plain style and no outline
		// are set instead.
		TextUtil.textColor = 16773793;
		TextUtil.textStyle = 0;
		TextUtil.shadowColor = 0;
		if (totalHeight <= height) {
			drawRichText(graphics, s, x, y, width, 0, 0, anchor);
		}
		else {
			// drawRichText draws only the rows whose layout offset falls in [scrollLine *
			// lineHeight, that plus visibleLines * lineHeight).
			drawRichText(graphics, s, x, y, width, scrollLine * MenuScreen.lineHeight, visibleLines * MenuScreen.lineHeight, anchor);
			if ((anchor & 0x8) != 0x0) {
				x -= width;
			}
			else if ((anchor & 0x1) != 0x0) {
				x -= width >> 1;
			}
			if ((anchor & 0x20) != 0x0) {
				y -= height;
			}
			else if ((anchor & 0x2) != 0x0) {
				y -= height >> 1;
			}
			final int totalLines = totalHeight / MenuScreen.lineHeight;
			if (autoScroll) {
				// The first call at the top only arms the timer.
				if (scrollLine == 0 && TextUtil.nextTick == 0L) {
					TextUtil.nextTick = MenuScreen.clockMillis + TextUtil.tickInterval;
				}
				else if (MenuScreen.clockMillis >= TextUtil.nextTick) {
					if (scrollLine != totalLines - visibleLines) {
						scrollLine++;
						TextUtil.nextTick = MenuScreen.clockMillis + TextUtil.tickInterval;
					}
					else if (MenuScreen.clockMillis - TextUtil.nextTick >= TextUtil.tickInterval) {
						scrollLine = 0;
						TextUtil.nextTick = MenuScreen.clockMillis + TextUtil.tickInterval;
					}
				}
				// Frame 57 is drawn at the top right when the view is scrolled down, and with
				// transform 2 at the bottom right while more lines follow; in auto mode the bottom
				// one is left out at the last page.
				if (scrollLine > 0) {
					MenuScreen.fonts.drawFrameAt(graphics, 57, x + width, y, 24, 0);
				}
				if (scrollLine >= totalLines - visibleLines) {
					return scrollLine;
				}
			}
			MenuScreen.fonts.drawFrameAt(graphics, 57, x + width, y + height - 5, 40, 2);
		}
		return scrollLine;
	}

	/**
	 * Draws a plain text run, going through a cache of pre-rendered images when text caching is enabled.
	 */
	private static void drawCachedText(final Graphics graphics, final String s, final int x, final int y) {
		// An empty string draws nothing and adds no cache entry.
		if ("".equals(s)) {
			return;
		}
		if (TextUtil.useTextCache != 0 && MenuScreen.imageCache != null) {
			int color = TextUtil.textColor & 0xFFFFFF;
			int outline = TextUtil.shadowColor;
			Image image;
			// The cache key is text + style + ',' + colour, so the same string in another colour
			// or style is a separate entry.
			if ((image = (Image) MenuScreen.imageCache.fetch(s + TextUtil.textStyle + "," + color)) == null) {
				// The bitmap grows by the style value in each direction to leave room for the
				// one-pixel outline and shadow offsets.
				final int width = MenuScreen.defaultFont.stringWidth(s) + TextUtil.textStyle;
				final int height = MenuScreen.defaultFont.getHeight() + TextUtil.textStyle;
				// A bitmap is rendered only when its estimated cost (pixels * sizeFactor / 16)
				// fits in the cache; otherwise the text is drawn directly.
				if (width > 0 && MenuScreen.imageCache.canFit(width * height * ImageSet.sizeFactor >> 4)) {
					// shadowStrength -1 means ARGB images keep alpha, so the text is drawn on a
					// transparent image and copied into an immutable one.
					if (TextUtil.shadowStrength < 0) {
						final Image argbImage = DirectUtils.createImage(width, height, 0);
						final Graphics argbGraphics = argbImage.getGraphics();
						argbGraphics.setFont(MenuScreen.defaultFont);
						final DirectGraphics directGraphics = DirectUtils.getDirectGraphics(argbGraphics);
						color |= 0xFF000000;
						outline |= 0xFF000000;
						directGraphics.setARGBColor(color);
						drawTextBasic2(argbGraphics, s, 0, 0, color, TextUtil.textStyle, outline);
						drawTextBasic2(argbGraphics, s, 0, 0, color, TextUtil.textStyle, outline);
						image = Image.createImage(argbImage);
					}
					int background = 0;
					int mid = 0;
					int low = 0;
					int high = 0;
					// Without anti-aliasing (strength 0), the background is chosen so that its low
					// byte differs from the text and outline colours, which lets its pixels be
					// keyed out exactly.
					if (TextUtil.shadowStrength == 0) {
						if (TextUtil.textStyle != 0 && color != outline) {
							if (0 != (0xF8 & color) && 0 != (0xF8 & outline)) {
								background = 0;
							}
							else if (255 != (0xFF & color) && 255 != (0xFF & outline)) {
								background = 16777215;
							}
							else {
								background = 16777088;
							}
						}
						else if ((color & 0xFF) < 128) {
							background = 16777215;
						}
						else {
							background = 0;
						}
					}
					else if (TextUtil.shadowStrength > 0) {
						if (TextUtil.textStyle != 0 && (color & 0xFF) != (outline & 0xFF)) {
							background = (mid = (color & 0xFF) + (outline & 0xFF) >> 1) | outline & 0xFFFF00;
							if ((color & 0xFF) > (outline & 0xFF)) {
								high = mid + (((color & 0xFF) - mid) * TextUtil.shadowStrength >> 7);
								low = mid - ((mid - (outline & 0xFF)) * TextUtil.shadowStrength >> 7);
							}
							else {
								high = mid + (((outline & 0xFF) - mid) * TextUtil.shadowStrength >> 7);
								low = mid - ((mid - (color & 0xFF)) * TextUtil.shadowStrength >> 7);
							}
						}
						else if ((mid = color & 0xFF) > 50) {
							background = mid - 50 | color & 0xFFFF00;
							high = mid + (50 * TextUtil.shadowStrength >> 7) - 50;
							low = 0;
						}
						else {
							background = mid + 50 | color & 0xFFFF00;
							low = mid + 50 - (50 * TextUtil.shadowStrength >> 7);
							high = 255;
						}
					}
					if (TextUtil.shadowStrength >= 0) {
						final Image bitmap = Image.createImage(width, height);
						final Graphics bitmapGraphics = bitmap.getGraphics();
						bitmapGraphics.setFont(MenuScreen.defaultFont);
						bitmapGraphics.setColor(background);
						bitmapGraphics.fillRect(0, 0, width, height);
						if (TextUtil.textStyle == 0) {
							drawTextBasic2(bitmapGraphics, s, 0, 0, color, TextUtil.textStyle, outline);
						}
						drawTextBasic2(bitmapGraphics, s, 0, 0, color, TextUtil.textStyle, outline);
						final int[] pixels = new int[bitmap.getHeight() * bitmap.getWidth()];
						bitmap.getRGB(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
						// make the background pixels transparent
						if (TextUtil.shadowStrength == 0) {
							// Pixels whose low byte matches the background's top five bits become
							// fully transparent (alpha 0).
							final int key = background & 0xF8;
							for (int p = pixels.length - 1; p >= 0; --p) {
								if ((pixels[p] & 0xF8) == key) {
									pixels[p] = 16777215;
								}
							}
						}
						else if (TextUtil.textStyle == 0) {
							// For plain text, every pixel on the background side of the threshold
							// becomes transparent: at or below high for light text, at or above
							// low for dark text.
							if (mid > 50) {
								for (int p = pixels.length - 1; p >= 0; --p) {
									if ((pixels[p] & 0xFF) <= high) {
										pixels[p] = 16777215;
									}
								}
							}
							else {
								for (int p = pixels.length - 1; p >= 0; --p) {
									if ((pixels[p] & 0xFF) >= low) {
										pixels[p] = 16777215;
									}
								}
							}
						}
						else {
							// For outlined text, only the shades between low and high become
							// transparent, which keeps both the text and the outline colours.
							for (int p = pixels.length - 1; p >= 0; --p) {
								final int blue;
								if ((blue = pixels[p] & 0xFF) >= low && blue <= high) {
									pixels[p] = 16777215;
								}
							}
						}
						// processAlpha true, so the transparent pixels written above take effect.
						image = Image.createRGBImage(pixels, bitmap.getWidth(), bitmap.getHeight(), true);
					}
					final int cacheColor = color & 0xFFFFFF;
					if (image == null) {
						drawTextBasic2(graphics, s, x, y, cacheColor, TextUtil.textStyle, outline);
						return;
					}
					MenuScreen.imageCache.put(s + TextUtil.textStyle + "," + cacheColor, image, (byte) ((TextUtil.textStyle << 1) - 10));
					graphics.drawImage(image, x, y, 0);
				}
				else {
					drawTextBasic2(graphics, s, x, y, color, TextUtil.textStyle, outline);
				}
				return;
			}
			// Cache hit: the stored image is drawn as it is.
			graphics.drawImage(image, x, y, 0);
			return;
		}
		// Without a text cache, every run is drawn directly with the current attributes.
		drawTextBasic2(graphics, s, x, y, TextUtil.textColor, TextUtil.textStyle, TextUtil.shadowColor);
	}

	/**
	 * Draws s at the top-left. Style 1 adds a one-pixel drop shadow in outlineColor, 2 adds a
	 * four-way one-pixel outline, and 3 adds the outline plus a darker top third and a lighter
	 * bottom third; other values draw plain text. The Graphics colour is restored at the end.
	 */
	public static void drawTextBasic2(final Graphics graphics, final String s, int x, int y, final int color, final int style, final int outlineColor) {
		final int savedColor = graphics.getColor();
		if (style == 2) {
			graphics.setColor(outlineColor);
			// The outline shifts the text one pixel right and down so that the outline stays
			// inside the box starting at x, y.
			++x;
			++y;
			graphics.drawString(s, x - 1, y, 20);
			graphics.drawString(s, x + 1, y, 20);
			graphics.drawString(s, x, y - 1, 20);
			graphics.drawString(s, x, y + 1, 20);
			graphics.setColor(color);
			graphics.drawString(s, x, y, 20);
		}
		else if (style == 3) {
			graphics.setColor(outlineColor);
			++x;
			++y;
			graphics.drawString(s, x - 1, y, 20);
			graphics.drawString(s, x + 1, y, 20);
			graphics.drawString(s, x, y - 1, 20);
			graphics.drawString(s, x, y + 1, 20);
			graphics.setColor(color);
			graphics.drawString(s, x, y, 20);
			final int band = MenuScreen.defaultFont.getHeight() / 3;
			final int clipX = graphics.getClipX();
			final int clipY = graphics.getClipY();
			final int clipWidth = graphics.getClipWidth();
			final int clipHeight = graphics.getClipHeight();
			// (color & 0xFEFEFE) >> 1 halves each channel without bits crossing between channels;
			// for example, 0xFF8040 gives 0x7F4020.
			final int dark = (color & 0xFEFEFE) >> 1;
			graphics.clipRect(x, y, MenuScreen.screenWidth, band);
			graphics.setColor(dark);
			graphics.drawString(s, x, y, 20);
			graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			graphics.clipRect(x, y + (band << 1), MenuScreen.screenWidth, MenuScreen.screenHeight);
			graphics.setColor(dark | 0x808080);
			graphics.drawString(s, x, y, 20);
			graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		}
		else {
			if (style == 1) {
				graphics.setColor(outlineColor);
				graphics.drawString(s, x + 1, y + 1, 20);
			}
			graphics.setColor(color);
			graphics.drawString(s, x, y, 20);
		}
		graphics.setColor(savedColor);
	}

	/**
	 * Draws count entries starting at first (a negative count means all), stacking them by the
	 * height each one reports, and returns the total height.
	 */
	public static int drawLines(final Graphics graphics, final ObjectList list, final int x, int y, final int first, int count, final int anchor) {
		final int startY = y;
		if (list == null) {
			return 0;
		}
		if (count < 0) {
			count = list.size;
		}
		int end;
		if ((end = count + first) > list.size) {
			end = list.size;
		}
		for (int k = first; k < end; ++k) {
			y += drawTextWithColor(graphics, (String) list.items[k], x, y, 0, anchor);
		}
		return y - startY;
	}

	/**
	 * Draws in the current Graphics colour with plain style at the top-left, wrapped at maxWidth,
	 * and returns the height.
	 */
	public static int drawTextBasic(final Graphics graphics, final String s, final int x, final int y, final int maxWidth) {
		TextUtil.textColor = graphics.getColor();
		TextUtil.textStyle = 0;
		TextUtil.shadowColor = 0;
		return drawRichText(graphics, s, x, y, maxWidth, 0, 65535, 0) & 0xFFFF;
	}

	/**
	 * Like drawTextBasic but with an anchor; drawLines and drawNumberText use it with maxWidth 0,
	 * so no wrapping takes place.
	 */
	public static int drawTextWithColor(final Graphics graphics, final String s, final int x, final int y, final int maxWidth, final int anchor) {
		TextUtil.textColor = graphics.getColor();
		TextUtil.textStyle = 0;
		TextUtil.shadowColor = 0;
		return drawRichText(graphics, s, x, y, maxWidth, 0, 65535, anchor) & 0xFFFF;
	}

	/**
	 * Same as drawTextWithColor with a chosen style and no wrap width.
	 */
	public static int drawTextStyled(final Graphics graphics, final String s, final int x, final int y, final int anchor, final byte style) {
		TextUtil.textColor = graphics.getColor();
		TextUtil.textStyle = style;
		TextUtil.shadowColor = 0;
		return drawRichText(graphics, s, x, y, 0, 0, 65535, anchor) & 0xFFFF;
	}

	/**
	 * Draws (or, with a null graphics, measures) text with inline markup: "%X(...)" tokens for
	 * images, icons and numbers and "<w ...>" tags for colour, outline and font changes.
	 * Only lines whose layout offset lies in [scrollTop, scrollTop + viewHeight) are drawn.
	 * Returns the layout height in the low 16 bits and the widest line in the high 16 bits.
	 */
	public static int drawRichText(final Graphics graphics, String s, int x, int y, int maxWidth, final int scrollTop, int viewHeight, final int anchor) {
		if (s == null) {
			return 0;
		}
		int lineHeight = MenuScreen.lineHeight;
		// For BOTTOM or VCENTER anchors (0x22), the block height must be known first. Multi-line
		// or wrapped text is measured with a separate null-Graphics pass, and a null graphics
		// returns that measurement at once.
		if ((anchor & 0x22) != 0x0) {
			int blockHeight;
			if (maxWidth > 0 || s.indexOf(10) >= 0) {
				if (maxWidth <= 0) {
					maxWidth = 65535;
				}
				final int measured = drawRichText((Graphics) null, s, 0, 0, maxWidth, 65535, 0, 0);
				if (graphics == null) {
					return measured;
				}
				blockHeight = measured & 0xFFFF;
				// The measured widest line replaces maxWidth, so horizontal anchoring uses the
				// real block width.
				maxWidth = measured >> 16;
			}
			else {
				blockHeight = lineHeight;
			}
			// A view window shorter than the block limits the height used for anchoring.
			if (viewHeight != 0 && viewHeight < blockHeight) {
				blockHeight = viewHeight;
			}
			if ((anchor & 0x20) != 0x0) {
				y -= blockHeight;
			}
			else if ((anchor & 0x2) != 0x0) {
				y -= blockHeight >> 1;
			}
		}
		// For RIGHT or HCENTER anchors, x moves by the block width, capped at the text width. For
		// example, HCENTER with maxWidth 0 and a text width of 80 moves x left by 40.
		if ((anchor & 0x9) != 0x0) {
			final int width = textWidth(s);
			if (maxWidth <= 0 || maxWidth > width) {
				maxWidth = width;
			}
			if ((anchor & 0x8) != 0x0) {
				x -= maxWidth;
			}
			else if ((anchor & 0x1) != 0x0) {
				x -= maxWidth >> 1;
			}
		}
		else if (maxWidth <= 0) {
			maxWidth = 65535;
		}
		int lineWidth = 0;
		int maxLineWidth = 0;
		// A viewHeight of 0 or less means one screen height.
		if (viewHeight <= 0) {
			viewHeight = MenuScreen.screenHeight;
		}
		final int scrollBottom = scrollTop + viewHeight;
		final int lineStartX = x;
		int layoutY = 0;
		int charWidth = 0;
		char[] chars = s.toCharArray();
		int pos = 0;
		// Width of the characters scanned since segStart but not yet drawn; it is added to x when
		// the segment is flushed before a token or a tag.
		int pendingWidth = 0;
		int segStart = 0;
		final int savedColor = TextUtil.textColor;
		// Attributes restored by the next </w>. Only one level is kept, so nested tags do not
		// stack.
		int previousColor = TextUtil.textColor;
		byte previousStyle = TextUtil.textStyle;
		int previousOutline = TextUtil.shadowColor;
		boolean colorChanged = false;
		while (pos != chars.length) {
			char c;
			switch (c = chars[pos++]) {
				case '\n':
					// A row is drawn only when its layout offset lies in the visible window;
					// layoutY advances either way, so measuring and scrolling see the same
					// positions.
					if (scrollTop <= layoutY && layoutY < scrollBottom) {
						String line;
						// A '\r' before the newline is left out of the drawn line.
						if (pos - 2 > 0 && pos - 2 < chars.length && chars[pos - 2] == '\r') {
							line = s.substring(segStart, pos - 2);
						}
						else {
							line = s.substring(segStart, pos - 1);
						}
						drawCachedText(graphics, line, x, y);
						y += lineHeight;
					}
					x = lineStartX;
					segStart = pos;
					layoutY += lineHeight;
					// The widest line so far feeds the high 16 bits of the result.
					if (lineWidth > maxLineWidth) {
						maxLineWidth = lineWidth;
					}
					pendingWidth = 0;
					lineHeight = MenuScreen.lineHeight;
					lineWidth = 0;
					break;
				case '%':
					if (pos + 1 < chars.length && chars[pos + 1] == '(') {
						// Text before the token is flushed first.
						if (scrollTop <= layoutY && layoutY < scrollBottom) {
							drawCachedText(graphics, new String(chars, segStart, pos - segStart - 1), x, y);
						}
						x += pendingWidth;
						pendingWidth = 0;
						int closeIndex;
						// A token is recognised only for the letters I, A, M, G or N with a ')'
						// somewhere after; otherwise the '%' counts as one character and starts
						// the next segment.
						if ((closeIndex = s.indexOf(41, pos + 1)) != -1 && (chars[pos] == 'I' || chars[pos] == 'A'
								|| chars[pos] == 'M' || chars[pos] == 'G' || chars[pos] == 'N')) {
							try {
								final int[] args = new int[6];
								int argCount = 0;
								final String argText = s.substring(pos + 2, closeIndex) + ',';
								int comma;
								for (int start = 0; start < argText.length() && argCount < 6; start = comma + 1) {
									comma = argText.indexOf(44, start);
									args[argCount++] = Integer.parseInt(argText.substring(start, comma));
								}
								switch (chars[pos]) {
									case 'A': {
										int found;
										SpriteSheet sheet;
										int frame;
										if ((found = RmsCache.findIndex(args[0], (byte) 0)) != -1
												&& (frame = (sheet = MenuScreen.avatars.composites[found & 0xFFFF]).resolveFrame(args[1])) < sheet.frameCount) {
											// Mode 2 moves to a fresh row if the current one has
											// content; that row then takes lineHeight plus the
											// frame height.
											if (args[2] == 2) {
												// picture on its own line, centred
												final int frameHeight = sheet.getBound(frame, 2) - sheet.getBound(frame, 0);
												if (scrollTop <= layoutY && layoutY < scrollBottom) {
													if (x != lineStartX) {
														y += lineHeight;
													}
													// The animation time is the clock masked to 28 bits
													// and divided by 100, so the frame advances every
													// 100 ms.
													sheet.paint(graphics, args[1], (int) (MenuScreen.clockMillis & 0xFFFFFFFL) / 100,
															lineStartX + (maxWidth >> 1), y + frameHeight, null);
													y += frameHeight;
												}
												x = lineStartX;
												pendingWidth = 0;
												lineWidth = 0;
												layoutY += lineHeight + frameHeight;
												break;
											}
											// Modes 3 and 4 paint at args[3], args[4] without
											// affecting layout; other unknown modes draw nothing.
											if (args[2] != 3 && args[2] != 4) {
												if (args[2] == 1) {
													// picture inline with the text
													final int frameWidth = sheet.getBound(frame, 3) - sheet.getBound(frame, 1);
													final int frameHeight = sheet.getBound(frame, 2) - sheet.getBound(frame, 0);
													// An inline item that overflows wraps to a new row
													// and starts it with its own width, and a taller
													// item raises the row height.
													if ((lineWidth += frameWidth) > maxWidth) {
														if (maxWidth > maxLineWidth) {
															maxLineWidth = maxWidth;
														}
														lineWidth = frameWidth;
														x = lineStartX;
														if (scrollTop <= layoutY && layoutY < scrollBottom) {
															y += lineHeight;
														}
														layoutY += lineHeight;
														lineHeight = MenuScreen.lineHeight;
													}
													if (lineHeight < frameHeight) {
														lineHeight = frameHeight;
													}
													// The picture is shifted by the frame's left bound
													// so its visible part starts at x, and x then
													// advances to the right bound.
													x -= sheet.getBound(frame, 1);
													if (scrollTop <= layoutY && layoutY < scrollBottom) {
														sheet.paint(graphics, args[1], (int) (MenuScreen.clockMillis & 0xFFFFFFFL) / 100, x,
																y + lineHeight, null);
													}
													x += sheet.getBound(frame, 3);
												}
												break;
											}
											// picture at an absolute position
											sheet.paint(graphics, args[1], (int) (MenuScreen.clockMillis & 0xFFFFFFFL) / 100, args[3], args[4],
													null);
										}
										break;
									}
									case 'G': {
										final int amountWidth = MenuScreen.measureValue((long) args[1], (byte) args[0]);
										// Wraps in the same way as inline pictures; pendingWidth
										// is cleared because the token's width goes straight into
										// x.
										if ((lineWidth += amountWidth) > maxWidth) {
											if (maxWidth > maxLineWidth) {
												maxLineWidth = maxWidth;
											}
											lineWidth = amountWidth;
											x = lineStartX;
											if (scrollTop <= layoutY && layoutY < scrollBottom) {
												y += lineHeight;
											}
											layoutY += lineHeight;
											lineHeight = MenuScreen.lineHeight;
										}
										if (scrollTop <= layoutY && layoutY < scrollBottom) {
											MenuScreen.drawValue(graphics, x, y, args[1], (byte) args[0], 4, false);
										}
										pendingWidth = 0;
										x += amountWidth;
										break;
									}
									case 'I': {
										final int iconSize = MenuScreen.slotWidth();
										if ((lineWidth += iconSize) > maxWidth) {
											if (maxWidth > maxLineWidth) {
												maxLineWidth = maxWidth;
											}
											lineWidth = iconSize;
											x = lineStartX;
											if (scrollTop <= layoutY && layoutY < scrollBottom) {
												y += lineHeight;
											}
											layoutY += lineHeight;
											lineHeight = MenuScreen.lineHeight;
										}
										if (lineHeight < iconSize) {
											lineHeight = iconSize;
										}
										if (scrollTop <= layoutY && layoutY < scrollBottom) {
											MenuScreen.drawLabeledIcon(graphics, args[0], x, y + 2, 0);
										}
										pendingWidth = 0;
										x += iconSize;
										break;
									}
									case 'M': {
										int found;
										if ((found = RmsCache.findIndex(args[0], (byte) args[2])) != -1) {
											final ImageSet bank = MenuScreen.avatars.entries[found & 0xFFFF];
											if (args[1] < bank.frames.length && bank.frames[args[1]] != null) {
												if (args[3] == 2) {
													final int frameHeight = bank.frames[args[1]].getHeight();
													if (scrollTop <= layoutY && layoutY < scrollBottom) {
														if (x != lineStartX) {
															y += lineHeight;
														}
														// Anchor 17 is TOP|HCENTER, which centres the frame
														// within maxWidth.
														bank.drawFrameAt(graphics, args[1], lineStartX + (maxWidth >> 1), y, 17, 0);
														y += frameHeight;
													}
													pendingWidth = 0;
													lineWidth = 0;
													x = lineStartX;
													layoutY += frameHeight + lineHeight;
													break;
												}
												if (args[3] != 3 && args[3] != 4) {
													if (args[3] == 1) {
														final int frameWidth = bank.frames[args[1]].getWidth();
														final int frameHeight = bank.frames[args[1]].getHeight();
														if ((lineWidth += frameWidth) > maxWidth) {
															if (maxWidth > maxLineWidth) {
																maxLineWidth = maxWidth;
															}
															lineWidth = frameWidth;
															x = lineStartX;
															if (scrollTop <= layoutY && layoutY < scrollBottom) {
																y += lineHeight;
															}
															layoutY += lineHeight;
															lineHeight = MenuScreen.lineHeight;
														}
														if (lineHeight < frameHeight) {
															lineHeight = frameHeight;
														}
														if (scrollTop <= layoutY && layoutY < scrollBottom) {
															bank.drawFrameUnclipped(graphics, args[1], x, y, 0);
														}
														x += frameWidth;
													}
													break;
												}
												// Modes 3 and 4 draw the frame at args[4], args[5]
												// without affecting layout.
												bank.drawFrameUnclipped(graphics, args[1], args[4], args[5], 0);
											}
										}
										break;
									}
									case 'N': {
										int frameBase = 0;
										if (args[0] == 0) {
											frameBase = 98;
										}
										else if (args[0] == 1) {
											frameBase = 76;
										}
										else if (args[0] == 2) {
											frameBase = 120;
										}
										final int numberWidth = drawNumberText(null, "" + args[1], (short) frameBase, 0, 0, 0);
										if ((lineWidth += numberWidth) > maxWidth) {
											if (maxWidth > maxLineWidth) {
												maxLineWidth = maxWidth;
											}
											lineWidth = numberWidth;
											x = lineStartX;
											if (scrollTop <= layoutY && layoutY < scrollBottom) {
												y += lineHeight;
											}
											layoutY += lineHeight;
											lineHeight = MenuScreen.lineHeight;
										}
										if (scrollTop <= layoutY && layoutY < scrollBottom) {
											// Anchor 6 is VCENTER|LEFT, used at the vertical
											// middle of the row.
											drawNumberText(graphics, "" + args[1], (short) frameBase, x, y + (lineHeight >> 1), 6);
										}
										x += numberWidth;
										pendingWidth = 0;
										break;
									}
									default:
										break;
								}
							}
							catch (final Exception ex) {
								// Bad token arguments are reported with code 105; either way,
								// segStart and pos move past ')' so the token is not drawn as
								// text.
								TextUtil.reportEvent(105, s + ":" + pos + ":" + ex.toString());
							}
							segStart = pos = closeIndex + 1;
							break;
						}
						segStart = pos - 1;
						charWidth = MenuScreen.defaultFont.charWidth(c);
						lineWidth += charWidth;
						pendingWidth = charWidth;
						break;
					}
					// a '%' that does not start a token is measured like any other character
				default:
					charWidth = MenuScreen.defaultFont.charWidth(c);
					lineWidth += charWidth;
					pendingWidth += charWidth;
					break;
				case '<': {
					if (scrollTop <= layoutY && layoutY < scrollBottom) {
						// Text before a possible tag is flushed. If it turns out not to be a tag,
						// segStart stays at the '<', so the '<' starts the next segment.
						drawCachedText(graphics, new String(chars, segStart, pos - segStart - 1), x, y);
					}
					x += pendingWidth;
					pendingWidth = 0;
					segStart = pos - 1;
					int tagEnd;
					if (pos < chars.length - 2 && (chars[pos] == 'w' || chars[pos] == '/' && chars[pos + 1] == 'w')
							&& (tagEnd = s.indexOf(">", pos)) != -1) {
						pos++;
						while (pos < tagEnd) {
							switch (chars[pos]) {
								case ' ':
									pos++;
									continue;
								// Attributes starting with a, n or t set textColor to 255 and then
								// fall through to the quote skip below.
								case 'a':
								case 'n':
								case 't':
									previousColor = TextUtil.textColor;
									TextUtil.textColor = 255;
									break;
								case 'b':
									pos++;
									// A 'bd' attribute holds one style digit, one separator
									// character, and then the outline colour in hex up to the
									// quote. For example, bd="2,FF0000" gives style 2 with outline
									// FF0000.
									if (chars[pos] == 'd') {
										// outline style digit followed by the outline colour in hex
										pos += 3;
										final String styleText = s.substring(pos, pos + 1);
										previousStyle = TextUtil.textStyle;
										TextUtil.textStyle = (byte) Integer.parseInt(styleText);
										pos += 2;
										final int quote = s.indexOf("\"", pos);
										final String outlineText = s.substring(pos, quote);
										previousOutline = TextUtil.shadowColor;
										TextUtil.shadowColor = Integer.parseInt(outlineText, 16);
										pos = quote + 1;
									}
									continue;
								case 'c': {
									// The colour text is read from six characters past the 'c' up
									// to the next quote and parsed as hex.
									pos += 6;
									final int quote = s.indexOf("\"", pos);
									final String colorText = s.substring(pos, quote);
									previousColor = TextUtil.textColor;
									TextUtil.textColor = Integer.parseInt(colorText, 16);
									pos = quote + 1;
									colorChanged = true;
									continue;
								}
								case 'i':
									pos++;
									if (chars[pos] == 'e') {
										pos += 3;
										final int quote = s.indexOf("\"", pos);
										final String value = s.substring(pos, quote);
										pos = quote + 1;
										if ((TextUtil.capabilityFlags & 0x1) != 0) {
											final int close = s.indexOf(">", pos);
											final int endTag = s.indexOf("</w>", close);
											chars = (s = s.substring(0, close + 1) + value + s.substring(endTag)).toCharArray();
										}
										continue;
									}
									// An 'it' attribute is skipped to its closing quote.
									if (chars[pos] == 't') {
										int quote;
										if ((quote = s.indexOf("\"", pos + 3)) >= 0) {
											pos = quote;
										}
										pos++;
									}
									continue;
								case 'r':
									pos++;
									if (chars[pos] == 'o') {
										pos += 3;
										pos = s.indexOf("\"", pos) + 1;
										final String name = MenuScreen.player.name;
										final int close = s.indexOf(">", pos);
										chars = (s = s.substring(0, close + 1) + name + s.substring(close + 1)).toCharArray();
									}
									continue;
								case 's': {
									pos++;
									final int face = MenuScreen.defaultFont.getFace();
									int style = MenuScreen.defaultFont.getStyle();
									int size = MenuScreen.defaultFont.getSize();
									// 'sz' sets the font size and 'st' sets the style (Font
									// constants), keeping the default face; MenuScreen.applyFont
									// applies the new font.
									if (chars[pos] == 'z') {
										pos += 3;
										final int quote = s.indexOf("\"", pos);
										size = Integer.parseInt(s.substring(pos, quote));
										pos = quote + 1;
									}
									else if (chars[pos] == 't') {
										pos += 3;
										final int quote = s.indexOf("\"", pos);
										style = Integer.parseInt(s.substring(pos, quote));
										pos = quote + 1;
									}
									colorChanged = true;
									MenuScreen.applyFont(graphics, Font.getFont(face, style, size));
									continue;
								}
								case 'w':
									// closing tag restores the previous text attributes
									pos++;
									TextUtil.textColor = previousColor;
									TextUtil.textStyle = previousStyle;
									TextUtil.shadowColor = previousOutline;
									if (colorChanged && graphics != null) {
										graphics.setColor(TextUtil.textColor);
									}
									// The font goes back to the menu font, not to the font that
									// was in use before the tag.
									MenuScreen.applyFont(graphics, MenuScreen.menuFont);
									continue;
								default:
									break;
							}
							int quote;
							// Attributes not handled above are skipped to the quote found at least
							// four characters on.
							if ((quote = s.indexOf("\"", pos + 4)) >= 0) {
								pos = quote;
							}
							pos++;
						}
						pos++;
						segStart = pos;
						// A row that holds a tag is at least one normal line high.
						if (lineHeight < MenuScreen.lineHeight) {
							lineHeight = MenuScreen.lineHeight;
						}
						break;
					}
					charWidth = MenuScreen.defaultFont.charWidth(c);
					lineWidth += charWidth;
					pendingWidth = charWidth;
					break;
				}
			}
			// Character wrap, as in layoutLines: the segment before the overflowing character is
			// drawn on the current row, and that character starts the next row.
			if (lineWidth > maxWidth) {
				if (maxWidth > maxLineWidth) {
					maxLineWidth = maxWidth;
				}
				lineWidth = charWidth;
				pendingWidth = charWidth;
				if (pos > segStart) {
					if (scrollTop <= layoutY && layoutY < scrollBottom) {
						drawCachedText(graphics, s.substring(segStart, pos - 1), x, y);
					}
					segStart = pos - 1;
				}
				x = lineStartX;
				if (scrollTop <= layoutY && layoutY < scrollBottom) {
					y += lineHeight;
				}
				layoutY += lineHeight;
				lineHeight = MenuScreen.lineHeight;
			}
		}
		// The unflushed tail is drawn and counts as one more row.
		if (pos != segStart) {
			if (pos - segStart > 0 && scrollTop <= layoutY && layoutY < scrollBottom) {
				drawCachedText(graphics, new String(chars, segStart, pos - segStart), x, y);
			}
			layoutY += lineHeight;
		}
		else if (segStart != 0 || s != null) {
			layoutY += lineHeight;
		}
		if (lineWidth > maxLineWidth) {
			maxLineWidth = lineWidth;
		}
		if (graphics != null) {
			graphics.setColor(savedColor);
		}
		// A height above 65535 wraps within the low half, and the width fills the high half. For
		// example, height 48 and width 120 give 0x00780030.
		return layoutY & 0xFFFF | maxLineWidth << 16;
	}

	/**
	 * Big-endian read of length bytes. For example, {0x01, 0x02} with length 2 gives 258.
	 */
	public static int readInt(final byte[] data, int offset, int length) {
		int value = 0;
		length--;
		for (int shift = length << 3; shift >= 0; shift -= 8) {
			value |= (data[offset++] & 0xFF) << shift;
		}
		return value;
	}

	/**
	 * Big-endian read of up to 8 bytes into a long.
	 */
	public static long readLong(final byte[] data, int offset, int length) {
		long value = 0L;
		length--;
		for (int shift = length << 3; shift >= 0; shift -= 8) {
			value |= (data[offset++] & 0xFFL) << shift;
		}
		return value;
	}

	/**
	 * Each byte is written as a signed decimal preceded by a comma, up to limit bytes, with "..."
	 * when the array is cut. For example, {1, -2, 3} with limit 2 gives ",1,-2...".
	 */
	public static String bytesToDebugString(final byte[] array, final int limit) {
		int count = -1;
		if (array != null && (count = array.length) > limit) {
			count = limit;
		}
		final StringBuffer sb = new StringBuffer();
		for (int k = 0; k < count; ++k) {
			sb.append("," + array[k]);
		}
		if (count == limit && array.length > limit) {
			sb.append("...");
		}
		return sb.toString();
	}

	public static byte[] longToBytes(final long value, final int length) {
		final byte[] array = new byte[length];
		writeInt(value, length, array, 0);
		return array;
	}

	/**
	 * Writes the low length bytes of value big-endian, filling from the last byte backwards;
	 * higher bytes are dropped. For example, 0x1234 with length 2 gives 0x12, 0x34.
	 */
	public static void writeInt(long value, int length, final byte[] data, final int offset) {
		int end = offset + length;
		while (--length >= 0) {
			end--;
			data[end] = (byte) value;
			value >>>= 8;
		}
	}

	/**
	 * Floor of log base 2, and 0 for n up to 1. For example, 10 gives 3.
	 */
	public static int log2(int n) {
		int n2 = 0;
		while (n > 1) {
			n >>= 1;
			++n2;
		}
		return n2;
	}

	public static int colorForLevel(final int level) {
		// Levels 0 to 5 index the palette, and anything above 5 gets one fixed colour.
		if (level <= 5) {
			return GameStrings.colorPalette[level];
		}
		return 16777215;
	}

	/**
	 * Evaluates one encoded condition starting at offset. Returns the number of bytes consumed,
	 * the failure flags shifted left by 12 and the sign bit set when the condition is not met.
	 */
	public static int checkCondition(final byte[] data, int offset) {
		// Null or empty data returns 0, meaning nothing was consumed and the condition is met.
		if (data != null && data.length != 0) {
			final int start = offset;
			boolean result = true;
			// The first byte selects the condition type; unknown types consume only that byte and
			// pass.
			final byte type = data[offset++];
			int failFlags = 0;
			switch (type) {
				// Group: a mode byte and a child count, then the children, evaluated recursively.
				// Mode 1 needs every child to pass and any other mode needs at least one, while a
				// group with no children passes. The children's failure flags are ORed in even
				// when the group passes, and each child's low 12 bits give its length, so two
				// 7-byte children make the group 17 bytes.
				case 1: {
					final byte mode = data[offset++];
					int count;
					if ((count = data[offset++] & 0xFF) > 0) {
						result = mode == 1;
						for (; count > 0; count--) {
							final int sub = checkCondition(data, offset);
							failFlags |= (sub & 0x7FFFFFFF) >> 12;
							offset += sub & 0x7FFFFFFF & 0xFFF;
							if (mode == 1) {
								result = result && sub >= 0;
							}
							else {
								result = result || sub >= 0;
							}
						}
					}
					break;
				}
				case 2: {
					// Item count: a 4-byte item id and a 2-byte required amount. The counts of
					// every slot in that item's grid row with the same uid are summed, so two
					// stacks of 3 meet a requirement of 5.
					final int itemId = readInt(data, offset, 4);
					offset += 4;
					final Item2 item = MenuScreen.player.findSlotByType(itemId, -1);
					final int required = readInt(data, offset, 2);
					offset += 2;
					if (item != null) {
						int total = 0;
						for (int i = 0; i < MenuScreen.player.itemGrid[item.type - 1].length; ++i) {
							final Item2 slot;
							if ((slot = MenuScreen.player.itemGrid[item.type - 1][i]) != null && slot.uid == item.uid) {
								total += slot.count;
							}
						}
						if (total >= required) {
							result = true;
						}
						else {
							result = false;
						}
					}
					else {
						result = false;
					}
					if (!result) {
						failFlags = 4;
					}
					break;
				}
				// Types 3, 7 and 13 skip a counted list of 2-byte entries and always pass.
				case 3:
					for (int count = data[offset++] & 0xFF; count > 0; count--) {
						offset += 2;
					}
					break;
				case 4:
					// Every listed 2-byte id must be found by findModifierIndex; the count byte is
					// read signed here.
					for (int count = data[offset++]; count > 0; count--) {
						final int flagId = readInt(data, offset, 2);
						offset += 2;
						if (MenuScreen.player.findModifierIndex(flagId) == -1) {
							result = false;
						}
					}
					if (!result) {
						failFlags = 16;
					}
					break;
				case 5:
				case 6: {
					// Attribute comparison: op 1 needs the attribute to be at least expected, op 2
					// at most, op 3 equal; other ops pass.
					final byte op = data[offset++];
					final int counter = data[offset++] & 0xFF;
					final long expected = readInt(data, offset, 4);
					offset += 4;
					if (op == 1) {
						result = expected <= MenuScreen.player.getAttribute(counter);
					}
					if (op == 2) {
						result = expected >= MenuScreen.player.getAttribute(counter);
					}
					if (op == 3) {
						result = expected == MenuScreen.player.getAttribute(counter);
					}
					if (!result) {
						failFlags = 32;
					}
					break;
				}
				case 7:
					for (int count = data[offset++] & 0xFF; count > 0; count--) {
						offset += 2;
					}
					break;
				case 8: {
					final byte op = data[offset++];
					final int counter = data[offset++] & 0xFF;
					final int percent = data[offset++] & 0xFF;
					// The threshold is percent of the same attribute it is compared with; for
					// example, attribute 80 and percent 50 give 40, so op 1 passes.
					final long threshold = MenuScreen.player.getAttribute(counter) * percent / 100L;
					if (op == 1) {
						result = threshold <= MenuScreen.player.getAttribute(counter);
					}
					if (op == 2) {
						result = threshold >= MenuScreen.player.getAttribute(counter);
					}
					if (op == 3) {
						result = threshold == MenuScreen.player.getAttribute(counter);
					}
					if (!result) {
						failFlags = 256;
					}
					break;
				}
				case 9:
					// Passes when the stored byte equals the player's rank.
					if (!(result = data[offset++] == MenuScreen.player.rank)) {
						failFlags = 512;
					}
					break;
				case 10:
					// Type 10 skips 4 bytes and passes.
					offset += 4;
					break;
				case 11: {
					final int count = data[offset++] & 0xFF;
					// Each listed id sets the result in turn, so the last id decides; an empty
					// list passes.
					for (int k = 0; k < count; k++) {
						final int itemId = readInt(data, offset, 2);
						offset += 2;
						if (MenuScreen.player.findMarker(itemId) != null) {
							result = true;
						}
						else {
							result = false;
						}
					}
					if (!result) {
						failFlags = 2048;
					}
					break;
				}
				case 12:
					// Byte 1 needs autoMode on, and any other value needs it off.
					if (!(result = data[offset++] == 1 ? MenuScreen.player.autoMode : !MenuScreen.player.autoMode)) {
						failFlags = 4096;
					}
					break;
				case 13:
					for (int count = data[offset++] & 0xFF; count > 0; count--) {
						offset += 2;
					}
					break;
				case 14: {
					final byte stage;
					// Stage 0 needs no playerState, and a positive stage needs playerState.kind of
					// at least that stage; negative stages pass.
					if ((stage = data[offset++]) == 0) {
						if (MenuScreen.player.playerState == null) {
							result = true;
						}
						else {
							result = false;
						}
					}
					else if (stage > 0) {
						if (MenuScreen.player.playerState != null && MenuScreen.player.playerState.kind >= stage) {
							result = true;
						}
						else {
							result = false;
						}
					}
					if (!result) {
						failFlags = 16384;
					}
					break;
				}
				default:
					break;
			}
			// The bytes consumed go in the low 12 bits, the failure flags from bit 12 up, and the
			// sign bit marks failure. For example, a failed type 9 check returns 2 | 512 << 12 |
			// MIN_VALUE.
			int packed = (offset - start) | failFlags << 12;
			if (!result) {
				packed |= Integer.MIN_VALUE;
			}
			return packed;
		}
		return 0;
	}

	private static boolean classExists(final String name) {
		try {
			Class.forName(name);
			return true;
		}
		catch (ClassNotFoundException ex) {
			return false;
		}
	}

	public static byte[] buildRecordHeader() {
		final byte[] array = new byte[8];
		// Header layout: bytes 0 to 3 hold the clock in ms, masked to 31 bits and big-endian; byte
		// 4 the CPU timing capped at 255 (stored as -1); byte 5 shadowStrength; byte 6 the
		// constant 14; byte 7 a flag byte from GameStrings.
		writeInt(System.currentTimeMillis() & 0x7FFFFFFFL, 4, array, 0);
		if (TextUtil.calibrateTime > 255) {
			array[4] = -1;
		}
		else {
			array[4] = (byte) TextUtil.calibrateTime;
		}
		array[5] = TextUtil.shadowStrength;
		array[6] = 14;
		array[7] = GameStrings.flagBytes[1];
		return array;
	}

	public static void setMidlet(final MIDlet midlet) {
		MenuScreen.midlet = midlet;
	}

	public static boolean rectsIntersect(final int left1, final int top1, final int right1, final int bottom1, final int left2, final int top2, final int right2, final int bottom2) {
		// Half-open overlap test: rectangles that only touch at an edge do not intersect.
		return left1 < right2 && right1 > left2 && top1 < bottom2 && bottom1 > top2;
	}

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	public static long nowMillis() {
		// With capability bit 0x4 set, which loadSettings does when the emulator class exists, the
		// time comes from Date.
		if ((TextUtil.capabilityFlags & 0x4) != 0x0) {
			return new Date().getTime();
		}
		return System.currentTimeMillis();
	}

	public static String decodeUtf8(final byte[] bytes, final int offset, final int length) throws UnsupportedEncodingException {
		// An offset of -1 decodes the whole array and ignores length.
		if (offset == -1) {
			return new String(bytes, "UTF-8");
		}
		return new String(bytes, offset, length, "UTF-8");
	}

	static byte[] encodeUtf8(final String s) {
		if (s == null) {
			return null;
		}
		byte[] bytes;
		try {
			bytes = s.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException ex) {
			// Falls back to the platform default encoding if UTF-8 is not supported.
			bytes = s.getBytes();
		}
		return bytes;
	}

	/**
	 * Converts UTF-16 data with a byte order mark (big-endian when it is FE FF) into a string.
	 */
	public static String decodeUtf16(final byte[] data, int offset, int length) {
		if (data == null) {
			return null;
		}
		String result = null;
		// A length of -1 means up to the end of data.
		if (length == -1) {
			length = data.length - offset;
		}
		if (length == 0) {
			return null;
		}
		// Each 2-byte unit becomes at most 3 UTF-8 bytes, so twice the input length is always
		// enough.
		final byte[] utf8 = new byte[length << 1];
		int out = 0;
		final int charCount = length >> 1;
		// FE FF selects big-endian. Anything else is read as little-endian, after the offset++
		// below completes skipping a 2-byte mark. The loops run charCount - 1 times, one unit for
		// each character after the mark.
		if (data[offset++] == -2 && data[offset++] == -1) {
			for (int k = charCount - 1; k > 0; k--) {
				// Values below 0x80 become one byte, below 0x800 two bytes, and the rest three,
				// following the UTF-8 layout. For example, 00 E9 gives C3 A9.
				if (data[offset] == 0 && (data[offset + 1] & 0x80) == 0) {
					utf8[out++] = data[offset + 1];
				}
				else if ((data[offset] & 0xF8) == 0) {
					utf8[out++] = (byte) (0xC0 | data[offset] << 2 & 0x1C | data[offset + 1] >> 6 & 0x3);
					utf8[out++] = (byte) (0x80 | data[offset + 1] & 0x3F);
				}
				else {
					utf8[out++] = (byte) (0xE0 | data[offset] >> 4 & 0xF);
					utf8[out++] = (byte) (0x80 | data[offset] << 2 & 0x3C | data[offset + 1] >> 6 & 0x3);
					utf8[out++] = (byte) (0x80 | data[offset + 1] & 0x3F);
				}
				offset += 2;
			}
			// The trailing zero is not part of the decoded length out.
			utf8[out] = 0;
		}
		else {
			offset++;
			for (int k = charCount - 1; k > 0; k--) {
				if (data[offset + 1] == 0) {
					utf8[out++] = data[offset];
				}
				else if ((data[offset + 1] & 0xF8) == 0) {
					utf8[out++] = (byte) (0xC0 | data[offset + 1] << 2 & 0x1C | data[offset] >> 6 & 0x3);
					utf8[out++] = (byte) (0x80 | data[offset] & 0x3F);
				}
				else {
					utf8[out++] = (byte) (0xE0 | data[offset + 1] >> 4 & 0xF);
					utf8[out++] = (byte) (0x80 | data[offset + 1] << 2 & 0x3C | data[offset] >> 6 & 0x3);
					utf8[out++] = (byte) (0x80 | data[offset] & 0x3F);
				}
				offset += 2;
			}
			utf8[out] = 0;
		}
		try {
			result = decodeUtf8(utf8, 0, out);
		}
		catch (Exception ex) {}
		return result;
	}

	/**
	 * Converts UTF-8 bytes into big-endian UTF-16 with a leading byte order mark.
	 */
	public static byte[] encodeUtf16(final byte[] array, int offset, final int unused) {
		if (array == null) {
			return null;
		}
		final int length;
		if ((length = array.length) == 0) {
			return null;
		}
		// Sized for the worst case, where every input byte is ASCII and becomes two output bytes,
		// plus the mark.
		final byte[] buffer = new byte[(length << 1) + 2];
		int out = 0;
		int size = 0;
		buffer[out++] = -2;
		buffer[out++] = -1;
		size += 2;
		while (offset < length) {
			// Handles three-, two- and one-byte UTF-8 sequences, writing each as one big-endian
			// unit. For example, C3 A9 gives 00 E9, so the result is FE FF 00 E9.
			if ((array[offset] & 0xE0) == 0xE0) {
				buffer[out++] = (byte) ((array[offset] & 0xF) << 4 | (array[offset + 1] & 0x3C) >> 2);
				buffer[out++] = (byte) ((array[offset + 1] & 0x3) << 6 | array[offset + 2] & 0x3F);
				offset += 3;
			}
			else if ((array[offset] & 0xC0) == 0xC0) {
				buffer[out++] = (byte) ((array[offset] & 0x1C) >> 2);
				buffer[out++] = (byte) ((array[offset] & 0x3) << 6 | array[offset + 1] & 0x3F);
				offset += 2;
			}
			else {
				buffer[out++] = 0;
				buffer[out++] = array[offset++];
			}
			size += 2;
		}
		final byte[] dst = new byte[size];
		System.arraycopy(buffer, 0, dst, 0, size);
		return dst;
	}

	public static String readProperty(final String key) {
		final String property;
		// A system property wins; otherwise the MIDlet's application property is used.
		if ((property = System.getProperty(key)) == null) {
			return MenuScreen.midlet.getAppProperty(key);
		}
		return property;
	}

	public static boolean openPlatformUrl(final String platformUrl) {
		try {
			// Returns true also for a null URL; false only when platformRequest throws.
			if (platformUrl != null) {
				MenuScreen.midlet.platformRequest(platformUrl);
			}
			return true;
		}
		catch (Exception ex) {
			return false;
		}
	}

	public static InputStream readResourceStream(final String name) {
		// Resolved through a class of the game, so a name without a leading '/' is looked up in
		// this package. (Through String, a system class, a Java 9+ host that does not rewrite the
		// call finds nothing of the MIDlet's JAR.)
		return TextUtil.class.getResourceAsStream(name);
	}

	public static long adjustTime(final long time) {
		// With a network object present, times are converted to server time, and the current time
		// is taken from it.
		if (MenuScreen.network != null) {
			return MenuScreen.network.toServerTime(time);
		}
		return time;
	}

	public static long currentAdjustedTime() {
		if (MenuScreen.network != null) {
			return MenuScreen.network.getServerTime();
		}
		return nowMillis();
	}

	/**
	 * Octagonal estimate of sqrt(dx*dx + dy*dy): the sum of the absolute values minus about 5/8 of
	 * the smaller one. For example, (30, 40) gives 70 - 15 - 7 + 3 = 51, against the exact 50.
	 */
	public static int approxMagnitude(final int dx, final int dy) {
		final int absX = (dx >= 0) ? dx : (-dx);
		final int absY = (dy >= 0) ? dy : (-dy);
		final int smaller = (absX > absY) ? absY : absX;
		return absX + absY - (smaller >> 1) - (smaller >> 2) + (smaller >> 3);
	}

	static byte[] deriveKey(final String s, final long seed) {
		// s becomes UTF-8 and then big-endian UTF-16 with its 2-byte mark, and that array is mixed
		// in five rounds: a running sum, products of neighbours, and an XOR of byte l with the
		// seed byte at bit (l mod 8) * 8.
		final byte[] key = encodeUtf16(encodeUtf8(s), 0, -1);
		for (int i = 0; i < 5; ++i) {
			key[0] = (byte) ((key[0] & 0xFF) + (key[key.length - 1] & 0xFF));
			for (int j = 1; j < key.length; ++j) {
				key[j] = (byte) ((key[j - 1] & 0xFF) + (key[j] & 0xFF));
			}
			for (int k = 0; k < key.length - 1; ++k) {
				key[k] = (byte) ((key[k] & 0xFF) * (key[k + 1] & 0xFF));
			}
			key[key.length - 1] = (byte) ((key[key.length - 1] & 0xFF) * (key[0] & 0xFF));
			for (int l = 0; l < key.length; ++l) {
				key[l] = (byte) ((key[l] & 0xFF) ^ seed >>> (l % 8 << 3));
			}
		}
		return key;
	}

	/**
	 * Decompresses a gzip stream held in data[offset .. offset + length).
	 * Returns null when the gzip header is not recognised.
	 */
	public static byte[] inflate(final byte[] data, final int offset, final int length) {
		TextUtil.inputPos = offset;
		TextUtil.bitCount = 0;
		TextUtil.bitBuffer = 0;
		// The two bytes read little-endian must be 0x8B1F (the gzip ID bytes 1F 8B), followed by
		// compression method 8.
		if (readBits(data, 16) == 35615 && readBits(data, 8) == 8) {
			final int flags = readBits(data, 8);
			// Skips the 4-byte modification time and the extra-flags and OS bytes.
			TextUtil.inputPos += 6;
			// The optional header parts follow the flag bits: an extra field with a 2-byte length
			// (0x4), a zero-terminated name (0x8) and comment (0x10), and a 2-byte header CRC
			// (0x2).
			if ((flags & 0x4) != 0x0) {
				TextUtil.inputPos += readBits(data, 16);
			}
			if ((flags & 0x8) != 0x0) {
				while (data[TextUtil.inputPos++] != 0) {}
			}
			if ((flags & 0x10) != 0x0) {
				while (data[TextUtil.inputPos++] != 0) {}
			}
			if ((flags & 0x2) != 0x0) {
				TextUtil.inputPos += 2;
			}
			final int dataStart = TextUtil.inputPos;
			// the uncompressed size is stored in the last four bytes
			TextUtil.inputPos = offset + length - 4;
			// The size is read as two little-endian 16-bit halves, and the output array is
			// allocated at exactly that size, so it never grows.
			final byte[] out = new byte[readBits(data, 16) | readBits(data, 16) << 16];
			int outPos = 0;
			TextUtil.inputPos = dataStart;
			int lastBlock;
			do {
				lastBlock = readBits(data, 1);
				final int blockType;
				if ((blockType = readBits(data, 2)) == 0) {
					// Stored block: the reader drops to a byte boundary, reads LEN, skips NLEN and
					// copies the raw bytes.
					TextUtil.bitCount = 0;
					final int storedLength = readBits(data, 16);
					readBits(data, 16);
					System.arraycopy(data, TextUtil.inputPos, out, outPos, storedLength);
					TextUtil.inputPos += storedLength;
					outPos += storedLength;
				}
				else {
					int[] literalTable;
					int[] distanceTable;
					if (blockType == 2) {
						final int literalCount = readBits(data, 5) + 257;
						final int distanceCount = readBits(data, 5) + 1;
						final int codeLengthCount = readBits(data, 4) + 4;
						// The code-length code lengths arrive in the permuted order of
						// codeLengthOrder; lengths not sent stay 0.
						final byte[] codeLengths = new byte[19];
						for (int i = 0; i < codeLengthCount; ++i) {
							codeLengths[TextUtil.codeLengthOrder[i]] = (byte) readBits(data, 3);
						}
						final int[] codeLengthTable = buildHuffmanTable(codeLengths, 18);
						// The literal/length and distance lengths are each decoded with the
						// code-length tree.
						literalTable = buildHuffmanTable(readCodeLengths(data, codeLengthTable, literalCount), literalCount - 1);
						distanceTable = buildHuffmanTable(readCodeLengths(data, codeLengthTable, distanceCount), distanceCount - 1);
					}
					else {
						// Fixed Huffman block: the standard fixed lengths for 288 literal/length
						// symbols and 32 distance codes of 5 bits.
						final byte[] fixedLengths = new byte[288];
						for (int i = 0; i < 144; ++i) {
							fixedLengths[i] = 8;
						}
						for (int i = 144; i < 256; ++i) {
							fixedLengths[i] = 9;
						}
						for (int i = 256; i < 280; ++i) {
							fixedLengths[i] = 7;
						}
						for (int i = 280; i < 288; ++i) {
							fixedLengths[i] = 8;
						}
						literalTable = buildHuffmanTable(fixedLengths, 287);
						final byte[] distanceLengths = new byte[32];
						for (int k = 0; k < distanceLengths.length; ++k) {
							distanceLengths[k] = 5;
						}
						distanceTable = buildHuffmanTable(distanceLengths, 31);
					}
					int symbol;
					while ((symbol = decodeSymbol(data, literalTable)) != 256) {
						// Symbols above 256 are lengths; each is followed by a distance code, and
						// both take extra bits.
						if (symbol > 256) {
							symbol -= 257;
							int copyLength = TextUtil.lengthBase[symbol];
							int extraBits;
							if ((extraBits = TextUtil.lengthExtraBits[symbol]) > 0) {
								copyLength += readBits(data, extraBits);
							}
							final int distanceCode = decodeSymbol(data, distanceTable);
							int distance = TextUtil.distBase[distanceCode];
							if ((extraBits = TextUtil.distExtraBits[distanceCode]) > 0) {
								distance += readBits(data, extraBits);
							}
							final int from = outPos - distance;
							// Overlapping copy: while the distance is shorter than the length, the
							// pattern is copied in chunks that double each time, because the
							// output just written repeats it. For example, distance 1 and length 5
							// copy 1, then 2, then the remaining 2 bytes.
							for (; distance < copyLength; copyLength -= distance, distance <<= 1) {
								System.arraycopy(out, from, out, outPos, distance);
								outPos += distance;
							}
							System.arraycopy(out, from, out, outPos, copyLength);
							outPos += copyLength;
							continue;
						}
						out[outPos++] = (byte) symbol;
					}
				}
			} while (lastBlock == 0);
			return out;
		}
		return null;
	}

	/**
	 * Reads count bits LSB first across byte boundaries. For example, with 3 bits already used,
	 * readBits(8) takes the top 5 bits of the current byte and the low 3 of the next, leaving
	 * bitCount at 3.
	 */
	private static int readBits(final byte[] array, final int count) {
		int value = TextUtil.bitCount == 0 ? (TextUtil.bitBuffer = array[TextUtil.inputPos++] & 0xFF) : TextUtil.bitBuffer >> TextUtil.bitCount;
		for (int shift = 8 - TextUtil.bitCount; shift < count; shift += 8) {
			TextUtil.bitBuffer = array[TextUtil.inputPos++] & 0xFF;
			value |= TextUtil.bitBuffer << shift;
		}
		TextUtil.bitCount = (TextUtil.bitCount + count & 0x7);
		return value & (1 << count) - 1;
	}

	/**
	 * Walks the tree from node 0 one bit at a time until it reaches a negative leaf; a 0 bit
	 * follows the high half and a 1 bit the low half.
	 */
	private static int decodeSymbol(final byte[] array, final int[] array2) {
		int n = array2[0];
		while (n >= 0) {
			if (TextUtil.bitCount == 0) {
				TextUtil.bitBuffer = (array[TextUtil.inputPos++] & 0xFF);
			}
			if ((TextUtil.bitBuffer & 1 << TextUtil.bitCount) == 0x0) {
				n = array2[n >> 16];
			}
			else {
				n = array2[n & 0xFFFF];
			}
			TextUtil.bitCount = TextUtil.bitCount + 1 & 0x7;
		}
		return n & 0xFFFF;
	}

	/**
	 * Symbols 0 to 15 are literal lengths. Symbol 16 repeats the previous length 3 to 6 times, 17
	 * writes 3 to 10 zeros and 18 writes 11 to 138 zeros.
	 */
	private static byte[] readCodeLengths(final byte[] array, final int[] table, final int count) {
		final byte[] lengths = new byte[count];
		int i = 0;
		int previous = 0;
		while (i < count) {
			int symbol;
			if ((symbol = decodeSymbol(array, table)) >= 16) {
				int repeat;
				if (symbol == 16) {
					repeat = 3 + readBits(array, 2);
					symbol = previous;
				}
				else {
					if (symbol == 17) {
						repeat = 3 + readBits(array, 3);
					}
					else {
						repeat = 11 + readBits(array, 7);
					}
					symbol = 0;
				}
				while (repeat-- > 0) {
					lengths[i++] = (byte) symbol;
				}
			}
			else {
				lengths[i++] = (byte) symbol;
			}
			previous = symbol;
		}
		return lengths;
	}

	/**
	 * Builds a binary decoding tree: inner nodes hold the 0-child in the high and the 1-child in
	 * the low 16 bits, leaves hold the symbol with the sign bit set.
	 */
	private static int[] buildHuffmanTable(final byte[] lengths, final int maxSymbol) {
		final int[] lengthCounts = new int[17];
		for (int i = 0; i < lengths.length; ++i) {
			lengthCounts[lengths[i]]++;
		}
		int code = 0;
		// Length 0 marks unused symbols and must not shift the codes of the others.
		lengthCounts[0] = 0;
		final int[] nextCode = new int[17];
		for (int bits = 1; bits <= 16; ++bits) {
			// Canonical codes: the codes of each length are consecutive and start after all
			// shorter ones. For example, lengths {2, 1, 3, 3} give 10, 0, 110 and 111.
			nextCode[bits] = code = code + lengthCounts[bits - 1] << 1;
		}
		final int[] tree = new int[(maxSymbol << 1) + 16];
		int nextNode = 1;
		for (int symbol = 0; symbol <= maxSymbol; ++symbol) {
			final byte length;
			if ((length = lengths[symbol]) != 0) {
				final int symbolCode = nextCode[length]++;
				int node = 0;
				for (int bit = length - 1; bit >= 0; bit--) {
					if ((symbolCode & 1 << bit) == 0) {
						final int child;
						// A child index of 0 means "not yet created"; node 0 is the root and never
						// anyone's child, so 0 is free to use as that marker.
						if ((child = tree[node] >> 16) == 0) {
							tree[node] |= nextNode << 16;
							node = nextNode++;
						}
						else {
							node = child;
						}
					}
					else {
						final int child;
						if ((child = tree[node] & 0xFFFF) == 0) {
							tree[node] |= nextNode;
							node = nextNode++;
						}
						else {
							node = child;
						}
					}
				}
				tree[node] = Integer.MIN_VALUE | symbol;
			}
		}
		return tree;
	}

	public static int randomInt(final int low, final int high) {
		// nextInt() % (high + 1) lies in -high..high, and negative remainders are shifted up by
		// high, so results stay in 0..high; for example, with high 9, -3 becomes 6.
		final int i = TextUtil.random.nextInt() % (high + 1);
		return (i < 0) ? (i + high) : i;
	}

	public static synchronized void reportEvent(final int code, String message) {
		// Code 108, and an exact repeat of the last code with the same message, are not written;
		// other events are stored in record store 3 as "code|message".
		if (code != 108 && (code != MenuScreen.globalState || !message.equals(MenuScreen.statusText2))) {
			MenuScreen.statusText2 = message;
			writeRecord(encodeUtf8(new StringBuffer().append(code).append("|").append(message).toString()), 0, (byte) 3);
		}
		// In every case the code becomes globalState, and hintText is rebuilt from the tree key,
		// the time since the game began and the message cut to 450 characters, prefixed with the
		// tick count when a map is loaded.
		MenuScreen.globalState = code;
		if (message.length() > 450) {
			message = message.substring(0, 450);
		}
		MenuScreen.hintText = "," + MenuScreen.treeRoot.nodeKey + ":" + (System.currentTimeMillis() - SwordMIDlet.GameBeginTime) + ':' + message;
		if (MenuScreen.mapData != null) {
			MenuScreen.hintText = ";" + TileMap.tickCount + MenuScreen.hintText;
		}
	}

	/**
	 * Draws a number with the bitmap digit frames; characters without a frame use the normal font.
	 * Returns the width, and only measures when graphics is null.
	 */
	public static int drawNumberText(final Graphics graphics, final String s, short fontId, int x, int y, final int anchor) {
		ImageSet spriteBank;
		short frameBase;
		// Font id 21 uses the fonts bank at frame 102. Any other id is a frame base in
		// weaponSheet, and ids below 70 fall back to 120 or 98 on low-res devices or when
		// weaponSheet has no frame 0.
		if (fontId != 21) {
			spriteBank = MenuScreen.weaponSheet;
			if ((TextUtil.lowResFlag != 0 || spriteBank.frames[0] == null) && fontId < 70) {
				if (fontId < 50) {
					fontId = 120;
				}
				else {
					fontId = 98;
				}
			}
			frameBase = fontId;
		}
		else {
			spriteBank = MenuScreen.fonts;
			frameBase = 102;
		}
		if (spriteBank.frames[frameBase] == null) {
			return 0;
		}
		final int width = spriteBank.frames[frameBase].getWidth();
		final int height = spriteBank.frames[frameBase].getHeight();
		int totalWidth = 0;
		int i = s.length();
		// Width: digits use the base frame's width, other symbols their own frame's width, and
		// characters without a frame MenuScreen.keyRepeatDelay pixels.
		while (--i >= 0) {
			final int index = digitIndex(s.charAt(i));
			if (index < 0) {
				totalWidth += MenuScreen.keyRepeatDelay;
			}
			else if (index < 10) {
				totalWidth += width;
			}
			else {
				totalWidth += spriteBank.frames[frameBase + index].getWidth();
			}
		}
		if (graphics == null) {
			return totalWidth;
		}
		// Characters without a frame are drawn at the y before anchoring, through
		// drawTextWithColor with the same anchor.
		final int textY = y;
		if ((anchor & 0x8) != 0x0) {
			x -= totalWidth;
		}
		else if ((anchor & 0x1) != 0x0) {
			x -= totalWidth >> 1;
		}
		if ((anchor & 0x2) != 0x0) {
			y -= height >> 1;
		}
		else if ((anchor & 0x20) != 0x0) {
			y -= height;
		}
		for (int j = 0; j < s.length(); ++j) {
			final int index = digitIndex(s.charAt(j));
			if (index >= 0) {
				// Symbol indices 17 and 20 are drawn 3 pixels lower and 16 one pixel lower than
				// the rest.
				if (index != 17 && index != 20) {
					if (index == 16) {
						spriteBank.drawFrameUnclipped(graphics, frameBase + index, x, y + 1, 0);
					}
					else {
						spriteBank.drawFrameUnclipped(graphics, frameBase + index, x, y, 0);
					}
				}
				else {
					spriteBank.drawFrameUnclipped(graphics, frameBase + index, x, y + 3, 0);
				}
				if (index < 10) {
					x += width;
				}
				else {
					x += spriteBank.frames[frameBase + index].getWidth();
				}
			}
			else {
				drawTextWithColor(graphics, "" + s.charAt(j), x, textY, 0, anchor);
				x += MenuScreen.defaultFont.charWidth(s.charAt(j));
			}
		}
		return totalWidth;
	}

	private static int digitIndex(final char c) {
		// The position in the symbol string is the frame offset. '%' maps to 10, the same index as
		// '#', one further character maps to 11, and anything else gives -1.
		final int index = "0123456789#*/\u5206\u65f6\u5929+-(),.".indexOf(c);
		if (index >= 0) {
			return index;
		}
		if (c == '%') {
			return 10;
		}
		if (c == '\u4e07') {
			return 11;
		}
		return -1;
	}

	public static String formatDate(final short n, final byte b) {
		// n packs (year * 12 + month - 1) * 31 + day. A remainder of 0 is read as day 31 of the
		// month before, wrapping month 1 to 12 and taking a year off. For example, 400 gives
		// 1/1/28, and 403 gives 1/1/31.
		int n2 = n / 31 / 12;
		int n3 = n / 31 % 12 + 1;
		int n4 = n % 31;
		if (n4 == 0) {
			n4 = 31;
			n3 = (n3 + 10) % 12 + 1;
			if (n3 == 12) {
				--n2;
			}
		}
		// Mode 0 is year/month/day, mode 1 places words between the parts, and other modes give
		// month.day.
		if (b == 0) {
			return "" + n2 + "/" + n3 + "/" + n4;
		}
		if (b == 1) {
			return "" + n2 + "N\u0103m" + n3 + "Th\u00e1ng" + n4 + "Nh\u1eadt B\u1ea3n";
		}
		return "" + n3 + "." + n4;
	}

	public static String formatDuration(final int seconds, final byte mode, int parts) {
		String format = "";
		if (mode != 0 && mode != 2) {
			if (mode == 1 || mode == 3) {
				// Modes 1 and 3 give hours and minutes only, without padding; for example, 3900 s
				// in mode 1 is "1:5". Modes other than 0 to 3 return "".
				final int totalMinutes = seconds / 60;
				final int hours = totalMinutes / 60;
				final int minutes = totalMinutes % 60;
				if (mode == 1) {
					return hours + ":" + minutes;
				}
				return hours + "Th\u1eddi gian" + minutes + "\u0110i\u1ec3m";
			}
		}
		else {
			final int secs = seconds % 60;
			final int totalMinutes = seconds / 60;
			final int minutes = totalMinutes % 60;
			final int totalHours = totalMinutes / 60;
			final int hours = totalHours % 24;
			final int days;
			// Modes 0 and 2 list days, hours, minutes and seconds, showing a unit only once a
			// larger one is nonzero (days whenever nonzero) and while parts remain. For example,
			// 3725 s with parts 2 shows hours and minutes but no seconds.
			if ((days = totalHours / 24) != 0 && parts > 0) {
				format = format + days + "Ng\u00e0y";
				parts--;
			}
			if (mode == 0) {
				if ((days != 0 || hours != 0) && parts > 0) {
					format = format + hours + "Th\u1eddi gian";
					parts--;
				}
				if ((days != 0 || hours != 0 || minutes != 0) && parts > 0) {
					format = format + minutes + "\u0110i\u1ec3m";
					parts--;
				}
				if (parts > 0) {
					format = format + secs;
				}
			}
			else {
				if ((days != 0 || hours != 0) && parts > 0) {
					format = format + hours + "Gi\u1edd";
					parts--;
				}
				if ((days != 0 || hours != 0 || minutes != 0) && parts > 0) {
					format = format + minutes + "Ph\u00fat";
					parts--;
				}
				if (parts > 0) {
					format = format + secs + "Th\u1ee9 hai";
				}
			}
		}
		return format;
	}

	public static void setScreenSize(int screenWidth, final int screenHeight) {
		MenuScreen.screenWidth = (short) screenWidth;
		MenuScreen.screenHeight = (short) screenHeight;
		MenuScreen.centerX = (short) (screenWidth >> 1);
		MenuScreen.centerY = (short) (screenHeight >> 1);
		// The limits below use the larger of the two dimensions.
		if (screenHeight > screenWidth) {
			screenWidth = screenHeight;
		}
		// limitC is half of the larger dimension and limitA is 40 more.
		SpriteManager.limitA = (SpriteManager.limitC = screenWidth >> 1) + 40;
		Viewport.width = MenuScreen.screenWidth;
		Viewport.height = MenuScreen.screenHeight;
		if (MenuScreen.player != null) {
			MenuScreen.player.activeLevel = (MenuScreen.screenWidth - 40) / 25;
		}
		// screenHeight2 = screenHeight - 10 + max(-36, (60 - width) / 9); for example, 240 by 320
		// gives -20 + 310 = 290.
		if ((MenuScreen.screenHeight2 = (60 - MenuScreen.screenWidth) / 9) < -36) {
			MenuScreen.screenHeight2 = -36;
		}
		MenuScreen.screenHeight2 += MenuScreen.screenHeight - 10;
		ImageSet.clipHeight = (short) (MenuScreen.screenHeight - 24);
		ImageSet.clipWidth = MenuScreen.screenWidth;
	}

	/**
	 * Probes the device: available memory, CPU and drawing speed, bytes per image pixel,
	 * alpha blending support and font anti-aliasing, and derives the rendering flags.
	 */
	public static void loadSettings() {
		TextUtil.probed = 0;
		int allocated = 0;
		try {
			// Memory probe: up to 30 blocks of 256 KiB are allocated until allocation fails, the
			// successes are counted, and the blocks are released.
			int blocks = (SwordMIDlet.testMem = new byte[30][]).length;
			while (--blocks >= 0) {
				SwordMIDlet.testMem[blocks] = new byte[262144];
				allocated += 262144;
			}
		}
		catch (Throwable t) {}
		TextUtil.memoryMb = (short) (allocated >> 10);
		SwordMIDlet.testMem = null;
		final long currentTimeMillis = System.currentTimeMillis();
		// A busy loop of 50000 steps, timed for a rough CPU measure.
		TextUtil.spinCounter = 50000;
		while (TextUtil.spinCounter > 0) {
			--TextUtil.spinCounter;
		}
		TextUtil.calibrateTime = (short) (System.currentTimeMillis() - currentTimeMillis);
		final Runtime runtime = Runtime.getRuntime();
		System.gc();
		// Memory used by decoding a known image, in sixteenths of a byte per pixel and clamped to
		// 17..32; it stays 16 if the image cannot be loaded. For example, 40000 bytes for a 100 by
		// 100 image gives 64, clamped to 32.
		final long usedBefore = runtime.totalMemory() - runtime.freeMemory();
		TextUtil.chunkSize = 16;
		try {
			final Image image = Image.createImage("/logo.png");
			System.gc();
			int bytesPerPixel;
			if ((bytesPerPixel = (int) (((runtime.totalMemory() - runtime.freeMemory() - usedBefore) << 4)
					/ (image.getHeight() * image.getWidth()))) > 32) {
				bytesPerPixel = 32;
			}
			else if (bytesPerPixel < 17) {
				bytesPerPixel = 17;
			}
			TextUtil.chunkSize = (byte) bytesPerPixel;
		}
		catch (Exception ex) {}
		final Image image2 = Image.createImage(240, 100);
		final Graphics graphics = image2.getGraphics();
		final long currentTimeMillis2 = System.currentTimeMillis();
		graphics.setColor(255);
		for (int j = 50; j >= 0; --j) {
			graphics.drawString("Sky Le Tour", j, j, 0);
		}
		TextUtil.textTime = (short) (System.currentTimeMillis() - currentTimeMillis2);
		// A 100 by 45 copy of the canvas, with three pixels given only the top alpha bit, is drawn
		// 101 times with alpha to time image drawing.
		final int[] array = new int[4500];
		image2.getRGB(array, 0, 100, 0, 0, 100, 45);
		array[0] = Integer.MIN_VALUE;
		array[100] = Integer.MIN_VALUE;
		array[150] = Integer.MIN_VALUE;
		final Image rgbImage = Image.createRGBImage(array, 100, 45, true);
		final long currentTimeMillis3 = System.currentTimeMillis();
		for (int k = 100; k >= 0; --k) {
			graphics.drawImage(rgbImage, k, k >> 1, 0);
		}
		TextUtil.imageScore = (short) (System.currentTimeMillis() - currentTimeMillis3);
		TextUtil.shadowStrength = 0;
		// Blend test: a 7 by 7 image whose columns 4 to 6 are semi-transparent is drawn over
		// black. ImageSet.pad becomes 1 if any of columns 0 to 3 is not black or a blended pixel
		// comes out darker than 0x400000.
		int n2 = 4;
		final int[] array2 = new int[49];
		for (int l = 6; l >= 0; --l) {
			array2[n2] = -1426063361;
			array2[n2 + 1] = -1426063361;
			array2[n2 + 2] = -1426063361;
			n2 += 7;
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, 7, 7);
		final Image rgbImage2 = Image.createRGBImage(array2, 7, 7, true);
		final DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
		directGraphics.drawImage(rgbImage2, 0, 0, 20, 16384);
		image2.getRGB(array2, 0, 7, 0, 0, 7, 7);
		n2 = 0;
		// check whether the semi-transparent pixels were blended correctly
		for (int row = 6; row >= 0 && ImageSet.pad == 0; --row) {
			for (int col = 3; col >= 0; --col) {
				if ((array2[n2++] & 0xFFFFFF) != 0) {
					ImageSet.pad = 1;
					break;
				}
			}
			for (int col = 2; col >= 0; --col) {
				if ((array2[n2++] & 0xFFFFFF) < 4194304) {
					ImageSet.pad = 1;
					break;
				}
			}
		}
		// Transparency test: a transparent 45 by 45 DirectUtils image gets a strip filled from x
		// 25. If pixel 0 stays transparent and pixel 40 has its alpha set, ARGB images keep alpha
		// and shadowStrength becomes -1.
		final Image image3 = DirectUtils.createImage(45, 45, 0);
		final Graphics graphics2 = image3.getGraphics();
		graphics2.setColor(255);
		graphics2.fillRect(25, 0, 20, 45);
		final int[] array4 = new int[image3.getWidth()];
		image3.getRGB(array4, 0, image3.getWidth(), 0, 0, image3.getWidth(), 1);
		if (array4[0] == 0 && array4[40] < 0) {
			TextUtil.shadowStrength = -1;
		}
		// Anti-aliasing probe: "Ba" is drawn in white on black and column 10 is walked from top to
		// bottom, recording up to three brightness peaks and the value before each. The darkest
		// blended peak sets shadowStrength.
		if (TextUtil.shadowStrength >= 0) {
			final Image mutable = Image.createImage(45, 45);
			final Graphics graphics3 = mutable.getGraphics();
			graphics3.setFont(MenuScreen.menuFont);
			graphics3.setColor(0);
			graphics3.fillRect(0, 0, 45, 45);
			graphics3.setColor(16777215);
			graphics3.drawString("Ba", 0, 0, 0);
			final int[] array5 = new int[2025];
			mutable.getRGB(array5, 0, 45, 0, 0, 45, 45);
			final int[] peaks = { 0, 0, 0 };
			final int[] secondPeaks = { 0, 0, 0 };
			int peak = 2;
			n2 = 10;
			for (int n9 = 44; n9 >= 0 && peak >= 0; --n9) {
				if (peaks[peak] < (array5[n2] & 0xFFFFFF)) {
					secondPeaks[peak] = peaks[peak];
					peaks[peak] = (array5[n2] & 0xFFFFFF);
				}
				else if (peaks[peak] > 0 && (array5[n2] & 0xFFFFFF) < 10) {
					--peak;
				}
				n2 += 45;
			}
			int minimum = 16777215;
			for (int n14 = 2; n14 >= 0; --n14) {
				if (secondPeaks[n14] != 0) {
					peaks[n14] = peaks[n14] + secondPeaks[n14] * 3 >> 2;
				}
				if (peaks[n14] < minimum) {
					minimum = peaks[n14];
				}
			}
			// Half the peak's low byte minus 1, clamped to 1..100 and rounded down to a multiple
			// of 4. A value of 126 or more (a pure white peak, meaning no anti-aliasing) becomes
			// 0; for example, a peak of 201 gives 99 and then 96.
			if ((TextUtil.shadowStrength = (byte) (((minimum & 0xFF) >> 1) - 1)) <= 0) {
				TextUtil.shadowStrength = 1;
			}
			if (TextUtil.shadowStrength >= 126) {
				TextUtil.shadowStrength = 0;
			}
			if (TextUtil.shadowStrength > 100) {
				TextUtil.shadowStrength = 100;
			}
			TextUtil.shadowStrength &= 0xFC;
		}
		if (classExists("com.nokia.mid.ui.FullCanvas")) {
			TextUtil.capabilityFlags |= 0x2;
		}
		if (classExists("emulator.Emulator")) {
			TextUtil.capabilityFlags |= 0x4;
		}
		// (memoryMb * 16) / chunkSize estimates how many thousand pixels fit in memory; for
		// example, 7680 at 32 gives 3840, and below 2048 the low-res flag is set.
		if ((TextUtil.memoryMb << 4) / TextUtil.chunkSize < 2048) {
			TextUtil.lowResFlag = 1;
		}
		TextUtil.lowMemFlag = 1;
		TextUtil.drawFlag = 1;
		// The text cache is used only when drawing text is slow (10 ms or more), memory is at
		// least 1024, and the doubled text time reaches the image time.
		if (TextUtil.textTime >= 10 && TextUtil.memoryMb >= 1024 && TextUtil.textTime << 1 >= TextUtil.imageScore) {
			TextUtil.useTextCache = 1;
		}
		else {
			TextUtil.useTextCache = 0;
		}
		TextUtil.smoothFlag = 1;
		if (MenuScreen.screenWidth < 220) {
			TextUtil.largeScreenFlag = 0;
		}
		else {
			TextUtil.largeScreenFlag = 1;
		}
		TextUtil.vsyncFlag = 1;
	}

	public static void applyPerformanceTier() {
		ImageSet.sizeFactor = TextUtil.chunkSize;
		// Estimated image capacity in thousands of pixels, as in loadSettings.
		final int n = (TextUtil.memoryMb << 4) / TextUtil.chunkSize;
		// Four tiers of memoryMb set the cache, buffer, timeout and budget values, growing
		// linearly inside the two middle tiers. For example, 1536 gives n2 = 512 and a record
		// cache of (512 + 25000) << 3 = 204096.
		if (TextUtil.memoryMb < 1024) {
			RmsCache.setMaxMemory(25000);
			MenuScreen.recvBufferSize = 128;
			MenuScreen.sendBufferSize = 64;
			MenuScreen.maxAmount = 600000;
			MenuScreen.shortTimeout = 4000;
			MenuScreen.longTimeout = 21000;
			TileMap.memoryBudget = 5000;
			SpriteManager.maxSelected = 5;
		}
		else if (TextUtil.memoryMb < 2048) {
			final int n2 = TextUtil.memoryMb - 1024;
			RmsCache.setMaxMemory(n2 + 25000 << 3);
			MenuScreen.recvBufferSize = 150;
			MenuScreen.sendBufferSize = 70;
			MenuScreen.maxAmount = 600000 + n2 * 130;
			MenuScreen.shortTimeout = 4000;
			MenuScreen.longTimeout = 21000 + (n2 << 1);
			TileMap.memoryBudget = 5000 + (n2 << 2);
			SpriteManager.maxSelected = 10;
		}
		else if (TextUtil.memoryMb < 4096) {
			final int n3 = TextUtil.memoryMb - 2048;
			RmsCache.setMaxMemory(32000 + n3 * 100);
			MenuScreen.recvBufferSize = 256;
			MenuScreen.sendBufferSize = 128;
			MenuScreen.maxAmount = 760000 + n3 * 160;
			MenuScreen.shortTimeout = 6000;
			MenuScreen.longTimeout = 22000 + n3 * 10;
			TileMap.memoryBudget = 100000;
			SpriteManager.maxSelected = 10 + (n3 >> 7);
		}
		else {
			RmsCache.setMaxMemory(512000);
			MenuScreen.recvBufferSize = 384;
			MenuScreen.sendBufferSize = 256;
			MenuScreen.maxAmount = TextUtil.memoryMb * 300;
			MenuScreen.shortTimeout = 10000;
			MenuScreen.longTimeout = 50000;
			TileMap.memoryBudget = 500000;
			SpriteManager.maxSelected = 200;
		}
		// Slow image drawing caps the sprite selection whatever the memory tier.
		if (TextUtil.imageScore > 110 && SpriteManager.maxSelected > 5) {
			SpriteManager.maxSelected = 5;
		}
		else if (TextUtil.imageScore > 75 && SpriteManager.maxSelected > 10) {
			SpriteManager.maxSelected = 10;
		}
		Actor.slotCount = 1;
		if (TextUtil.useTextCache == 0) {
			MenuScreen.imageCache = null;
		}
		else {
			(MenuScreen.imageCache = new ResourceCache(40, (TextUtil.memoryMb + 1500) * 10, (byte) 2)).setEvictMode((byte) 1);
		}
		if (MenuScreen.screenWidth > 240) {
			(MenuScreen.display = new ResourceCache(10, 20000, (byte) 2)).setEvictMode((byte) 1);
		}
		// Smoothing is turned off for low capacity, slow image drawing or a slow CPU.
		if (n < 2048 || TextUtil.imageScore > 100 || TextUtil.calibrateTime > 60) {
			TextUtil.smoothFlag = 0;
		}
		ImageSet.loadMode = TextUtil.smoothFlag;
		// A fast device (small product and sum of the two timings) gets a sight range of 600.
		if (TextUtil.calibrateTime * TextUtil.imageScore + TextUtil.calibrateTime + TextUtil.imageScore < 90) {
			HeroUnit.sightRange = 600;
		}
		try {
			// The version "a.b.c" is split into stateOrder[0..2]. A missing property sets the
			// label to "1.1.X" and leaves stateOrder as it was, a version with one dot sets only
			// stateOrder[0], and non-numbers are ignored by the catch.
			MenuScreen.label = readProperty("MIDlet-Version");
			if (MenuScreen.label == null) {
				MenuScreen.label = "1.1.X";
				return;
			}
			final int index;
			if ((index = MenuScreen.label.indexOf(".", 0)) > 0) {
				MenuScreen.stateOrder[0] = (byte) Integer.parseInt(MenuScreen.label.substring(0, index));
				final int index2;
				if ((index2 = MenuScreen.label.indexOf(".", index + 1)) > 0) {
					MenuScreen.stateOrder[1] = (byte) Integer.parseInt(MenuScreen.label.substring(index + 1, index2));
					MenuScreen.stateOrder[2] = (byte) Integer.parseInt(MenuScreen.label.substring(index2 + 1));
				}
			}
		}
		catch (Exception ex) {}
	}

	public static boolean loadSettings2() {
		ByteArrayInputStream source = null;
		DataInputStream source2 = null;
		try {
			// Reads record store 4 in exactly the order saveSettings writes it; any read failure
			// returns false.
			source = new ByteArrayInputStream(readRecord((byte) 4));
			source2 = new DataInputStream(source);
			TextUtil.memoryMb = source2.readShort();
			TextUtil.calibrateTime = source2.readShort();
			TextUtil.textTime = source2.readShort();
			TextUtil.imageScore = source2.readShort();
			TextUtil.chunkSize = source2.readByte();
			TextUtil.shadowStrength = source2.readByte();
			TextUtil.capabilityFlags = source2.readByte();
			TextUtil.timeStampA = source2.readLong();
			TextUtil.timeStampB = source2.readLong();
			TextUtil.formatVersion = source2.readByte();
			// Bit 0 of settingsFlags turns the proxy on.
			PacketConnection.useProxy = ((TextUtil.settingsFlags = source2.readByte()) & 0x1) != 0x0;
			TextUtil.lowMemFlag = source2.readByte();
			TextUtil.drawFlag = source2.readByte();
			TextUtil.useTextCache = source2.readByte();
			TextUtil.smoothFlag = source2.readByte();
			TextUtil.largeScreenFlag = source2.readByte();
			TextUtil.vsyncFlag = source2.readByte();
			TextUtil.lowResFlag = source2.readByte();
			// Name and address share one stored string, and so do secret and token.
			TextUtil.cachedName = TextUtil.cachedAddress = source2.readUTF();
			TextUtil.cachedLocale = source2.readUTF();
			TextUtil.cachedSecret = TextUtil.cachedToken = source2.readUTF();
			TextUtil.cachedExtra = source2.readUTF();
			TextUtil.probed = source2.readByte();
			TextUtil.vibrationLevel = source2.readByte();
			TextUtil.playerLevel = source2.readByte();
			TextUtil.lives = source2.readByte();
			TextUtil.fontIndex = source2.readByte();
			TextUtil.smallCacheLimit = source2.readByte();
			TextUtil.cacheLimit = source2.readByte();
			TextUtil.musicVolume = source2.readByte();
			TextUtil.soundVolume = source2.readByte();
			// The host count may be missing at the end of the record, which means no proxy hosts;
			// the hosts are read from the last index down, matching saveSettings.
			byte hostCount = 0;
			if (source2.available() > 0) {
				hostCount = source2.readByte();
			}
			if (hostCount == 0) {
				PacketConnection.proxyHosts = null;
			}
			else {
				PacketConnection.proxyHosts = new String[hostCount];
				int i = hostCount;
				while (--i >= 0) {
					PacketConnection.proxyHosts[i] = source2.readUTF();
				}
			}
			source.close();
			source2.close();
		}
		catch (Exception ex) {
			try {
				if (source != null) {
					source.close();
				}
				if (source2 != null) {
					source2.close();
				}
			}
			catch (Exception ex2) {}
			return false;
		}
		// true only when probed reads back as 0.
		if (TextUtil.probed == 0) {
			return true;
		}
		return false;
	}

	public static void saveSettings() {
		try {
			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			final DataOutputStream out;
			(out = new DataOutputStream(byteArrayOutputStream)).writeShort(TextUtil.memoryMb);
			out.writeShort(TextUtil.calibrateTime);
			out.writeShort(TextUtil.textTime);
			out.writeShort(TextUtil.imageScore);
			out.writeByte(TextUtil.chunkSize);
			out.writeByte(TextUtil.shadowStrength);
			out.writeByte(TextUtil.capabilityFlags);
			out.writeLong(TextUtil.timeStampA);
			out.writeLong(TextUtil.timeStampB);
			out.writeByte(TextUtil.formatVersion);
			// Bit 0 mirrors useProxy; when the proxy is on, the whole byte is set to 1, clearing
			// any other bits.
			if (PacketConnection.useProxy) {
				TextUtil.settingsFlags = 1;
			}
			else {
				TextUtil.settingsFlags &= 0xFE;
			}
			out.writeByte(TextUtil.settingsFlags);
			out.writeByte(TextUtil.lowMemFlag);
			out.writeByte(TextUtil.drawFlag);
			out.writeByte(TextUtil.useTextCache);
			out.writeByte(TextUtil.smoothFlag);
			out.writeByte(TextUtil.largeScreenFlag);
			out.writeByte(TextUtil.vsyncFlag);
			out.writeByte(TextUtil.lowResFlag);
			out.writeUTF(TextUtil.cachedAddress);
			out.writeUTF(TextUtil.cachedLocale);
			out.writeUTF(TextUtil.cachedToken);
			out.writeUTF(TextUtil.cachedExtra);
			out.writeByte(TextUtil.probed);
			out.writeByte(TextUtil.vibrationLevel);
			out.writeByte(TextUtil.playerLevel);
			out.writeByte(TextUtil.lives);
			out.writeByte(TextUtil.fontIndex);
			out.writeByte(TextUtil.smallCacheLimit);
			out.writeByte(TextUtil.cacheLimit);
			out.writeByte(TextUtil.musicVolume);
			out.writeByte(TextUtil.soundVolume);
			byte hostCount = 0;
			if (PacketConnection.proxyHosts != null) {
				hostCount = (byte) PacketConnection.proxyHosts.length;
			}
			// Hosts are written from the last index down, the order loadSettings2 reads them back
			// in.
			out.writeByte(hostCount);
			int i = hostCount;
			while (--i >= 0) {
				out.writeUTF(PacketConnection.proxyHosts[i]);
			}
			byteArrayOutputStream.flush();
			final byte[] byteArray = byteArrayOutputStream.toByteArray();
			byteArrayOutputStream.close();
			out.close();
			// Any error while saving is swallowed, and the old record stays as it was.
			writeRecord(byteArray, 0, (byte) 4);
		}
		catch (Exception ex) {}
	}

	public static byte[] readRecord(final byte b) {
		RecordStore open = null;
		try {
			// Record 1 of the store named by menuKeys[b]; a missing or unreadable store gives
			// null.
			open = RecordStore.openRecordStore(GameStrings.menuKeys[b], false);
			final byte[] record = open.getRecord(1);
			open.closeRecordStore();
			open = null;
			return record;
		}
		catch (Exception ex) {
			try {
				if (open != null) {
					open.closeRecordStore();
				}
			}
			catch (Exception ex2) {}
			return null;
		}
	}

	/**
	 * Stores data[offset..] as record 1 of the given store. For store 1 the new entries are
	 * appended to the existing record and the entry count at bytes 8-9 is summed.
	 */
	public static void writeRecord(byte[] array, int offset, final byte b) {
		try {
			final RecordStore open = RecordStore.openRecordStore(GameStrings.menuKeys[b], true);
			int length = array.length - offset;
			try {
				if (open.getNumRecords() == 0) {
					open.addRecord(array, offset, length);
				}
				else if (b == 1) {
					final byte[] record;
					if ((record = open.getRecord(1)) != null && record.length > 10) {
						final int storedCount = readInt(record, 8, 2);
						final int newCount = readInt(array, offset + 8, 2);
						System.arraycopy(array, offset, record, 0, 8);
						writeInt(storedCount + newCount, 2, record, 8);
						final byte[] dst = new byte[length = record.length + length - 10];
						System.arraycopy(record, 0, dst, 0, record.length);
						System.arraycopy(array, offset + 10, dst, record.length, array.length - offset - 10);
						array = dst;
						length = dst.length;
						offset = 0;
						open.setRecord(1, dst, 0, length);
					}
					else {
						open.setRecord(1, array, offset, length);
					}
				}
				else {
					open.setRecord(1, array, offset, length);
				}
			}
			catch (RecordStoreFullException ex) {
				if (MenuScreen.avatars != null) {
					RmsCache.evict(length + 100, false);
				}
				if (open.getNumRecords() == 0) {
					open.addRecord(array, offset, length);
				}
				else {
					open.setRecord(1, array, offset, length);
				}
			}
			finally {
				// The store is closed whether the write succeeded or failed.
				open.closeRecordStore();
			}
		}
		catch (Exception ex2) {}
	}

	public static void readFully(final InputStream inputStream, final byte[] array, int offset, int remaining) {
		try {
			// Loops until every requested byte has arrived; the end of the stream or any error is
			// rethrown unchecked through sneakyThrow, so callers need no throws clause.
			while (remaining > 0) {
				final int read;
				if ((read = inputStream.read(array, offset, remaining)) < 0) {
					throw new Exception("end of Stream");
				}
				remaining -= read;
				offset += read;
			}
		}
		catch (Throwable thrown) {
			throw TextUtil.<RuntimeException>sneakyThrow(thrown);
		}
	}

	/**
	 * Scales an image to targetWidth x targetHeight by nearest-neighbour sampling and returns the pixels.
	 */
	public static int[] resampleImage(final Image image, final int targetWidth, final int targetHeight) {
		final int width = image.getWidth();
		final int height = image.getHeight();
		final int[] source = new int[width * height];
		image.getRGB(source, 0, width, 0, 0, width, height);
		final short[] rowMap = new short[targetHeight];
		final short[] columnMap = new short[targetWidth];
		// Each target row and column is mapped to a source index by walking backwards from the
		// last one with an error accumulator, stepping the source index down whenever the error
		// passes the target size.
		short sourceRow = (short) (height - 1);
		short rowError = 0;
		int k = targetHeight;
		while (--k >= 0) {
			rowMap[k] = sourceRow;
			rowError += height;
			while (rowError > targetHeight) {
				rowError -= targetHeight;
				sourceRow--;
			}
		}
		short sourceColumn = (short) (width - 1);
		short columnError = 0;
		k = targetWidth;
		while (--k >= 0) {
			columnMap[k] = sourceColumn;
			columnError += width;
			while (columnError > targetWidth) {
				columnError -= targetWidth;
				sourceColumn--;
			}
		}
		final int[] result = new int[targetWidth * targetHeight];
		int outIndex = 0;
		short lastRow = -1;
		k = targetHeight;
		while (--k >= 0) {
			// Output rows are filled in reverse index order and paired with height - 1 -
			// rowMap[k], so orientation is kept; a row that maps to the same source row as the row
			// before is copied instead of resampled. For example, 4 source rows shrunk to 2 take
			// source rows 0 and 1.
			if (lastRow == rowMap[k]) {
				System.arraycopy(result, outIndex - targetWidth, result, outIndex, targetWidth);
			}
			else {
				final int sourceOffset = (height - 1 - rowMap[k]) * width;
				int index = outIndex;
				for (int column = 0; column < targetWidth; column++) {
					result[index++] = source[sourceOffset + columnMap[column]];
				}
			}
			lastRow = rowMap[k];
			outIndex += targetWidth;
		}
		return result;
	}

	public static String formatPercent(final int n, final int n2) {
		// Integer part, a dot, then the remainder padded with one zero for each power of ten below
		// n2 that it does not reach, then '%'. For example, (1234, 100) gives "12.34%" and (1205,
		// 100) gives "12.05%".
		final int n3 = n / n2;
		final int n4 = n - n3 * n2;
		final StringBuffer sb = new StringBuffer();
		for (int i = n2 / 10; n4 < i && i > 1; i /= 10) {
			sb.append('0');
		}
		return "" + n3 + "." + sb.toString() + n4 + '%';
	}

	/**
	 * The unchecked cast to T lets a checked Throwable leave without being declared. The method
	 * never returns normally, so callers write "throw sneakyThrow(...)" only to satisfy flow
	 * analysis.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Local settings toggled on the settings screen (MenuScreen.updateOptions) and read back by the
	 * server settings list (ids 3 to 6 and the touch-only entry); 0 until changed.
	 */
	static byte vibrationSupported;
	static byte vibrationOff;
	static byte screenBrightness;
	static byte textSpeed;
	static byte autoSave;
	static byte touchScreen;
	/**
	 * Receive flag last confirmed by the server; the settings screen sends its inverse.
	 */
	static byte receiveOff;
	/**
	 * Index of the chosen network type (form 17); 1 turns the proxy on.
	 */
	static byte networkIndex;
	/**
	 * Server setting 10 of the 1856 list (PacketHandler.readSettings): the jade amount (value * 100).
	 * Setting 0 is receiveOff.
	 */
	static short jadeMoney;
}
