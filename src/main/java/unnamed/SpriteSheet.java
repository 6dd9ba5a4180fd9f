package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class SpriteSheet {
    /** Sheet identifier read from the stream header. */
    public int magic;

    /** Frame count of this sheet. 0 ⇒ unused. */
    public int frameCount;

    /** Per-source index into {@link #banks}. Negative ⇒ missing. */
    public short[] imageIndex;

    /** Decoded stream size plus 50. */
    private short size;

    /** {@link SpriteBank#currentStamp} at load time or at the last paint. */
    public int timestamp;

    // ---- compressed parsed sheet layout ------------------------------
    /** Header bit 0: 1 ⇒ 16-bit coordinates, else 8-bit. */
    private byte wideCoords;

    /** Box layout: 0 = one per animation frame, 1 = none, 2 = one per frame. */
    private byte animMode;

    /** 0 = no offsets, 1 = single offset per frame, 2 = one offset per animation frame. */
    private byte transMode;

    /** Header bits 6..7; selects the flip bits of a packed cell byte. */
    private short flipMask;

    /** Complement of {@link #flipMask} within a byte; selects the cell index of a packed cell byte. */
    private short indexMask;

    /** Per-cell source frame index into the bank. */
    private byte[] cellFrames;

    /** Per-cell source index (low 5 bits) + flip bits (0x60). */
    private byte[] cellIds;

    /** Per-frame index of the last animation frame. */
    private byte[] frameCounts;

    /** Per-frame bounds: min x, min y, max x, max y (each 16-bit if wideCoords, else 8-bit). */
    private byte[] bounds;

    /** Optional frame index remapping; a negative entry marks a mirrored frame. */
    private byte[] indexMap;

    /** Per-frame total duration in ticks. */
    private short[] totalDurations;

    /** Per-frame per-animation-frame durations (null if frame is not animated). */
    private byte[][] frameDurations;

    /** Per-frame box data. */
    private byte[][] frameBoxes;

    /** Per-frame draw offsets (null if frame has no offset). */
    private byte[][] frameOffsets;

    /** Per-frame, per-animation-frame layout: entries of packed cell byte, x, y (read backwards). */
    private byte[][][] frameData;

    /** Sprite banks shared by all sheets. */
    private static ImageSet[] banks;

    /**
     * Parse a compressed sheet from {@code stream}.
     *
     * @param banks       sprite banks to draw from
     * @param paletteSlot if positive, replaces the bank id of every source entry
     * @return true on success
     */
    public final boolean load(InputStream stream, ImageSet[] banks, int paletteSlot) {
        try {
            // magic id (4 bytes big-endian)
            magic = ((stream.read() << 8 | stream.read()) << 8 | stream.read()) << 8 | stream.read();

            timestamp = ImageSet.currentStamp;

            // skip two header bytes
            stream.skip(2L);

            stream = ImageSet.decodeStream(stream);

            size = (short) stream.available();
            size += 50;

            ImageSet.spinWait(2);
            SpriteSheet.banks = banks;

            int hdr = stream.read();
            int dyn = (hdr & 8) != 0 ? 1 : 0; // bit3 set ⇒ trailing index map present
            wideCoords = (byte) (hdr & 1);
            animMode = (byte) ((hdr >> 1) & 3);
            transMode = (byte) ((hdr >> 4) & 3);
            flipMask = (short) ((hdr & 192)); // bits 6..7
            indexMask = (short) (flipMask ^ 255 & 255);

            frameCount = stream.read();
            int nCells = stream.read();
            byte[] tmpCellIds = new byte[256];
            byte[] tmpCellFrames = new byte[256];
            int cellCount = 0;

            // read source descriptors
            imageIndex = new short[nCells];
            for (int s = 0; s < nCells; s++) {
                int slotId = stream.read(); // 4 bytes big-endian
                slotId = slotId << 8 | stream.read();
                slotId = slotId << 8 | stream.read();
                slotId = slotId << 8 | stream.read();

                byte bankId = (byte) stream.read();
                if (paletteSlot > 0) bankId = (byte) paletteSlot;
                int descFlags = stream.read();
                int flipBits = descFlags & 192;
                int frameMask = ~flipBits;
                int runLen = stream.read();
                int idx;
                if ((idx = RmsCache.findIndex(slotId, bankId)) != -1) {
                    idx &= 0xffff;
                }
                imageIndex[s] = (short) idx;

                for (int i = 0; i < runLen; i++) {
                    int spriteVal = stream.read();
                    tmpCellIds[cellCount] = (byte) (s | (spriteVal & flipBits) >> 1);
                    tmpCellFrames[cellCount++] = (byte) (spriteVal & frameMask);
                }
            }

            cellIds = new byte[cellCount];
            cellFrames = new byte[cellCount];
            System.arraycopy(tmpCellIds, 0, cellIds, 0, cellCount);
            System.arraycopy(tmpCellFrames, 0, cellFrames, 0, cellCount);

            frameCounts = new byte[frameCount];
            totalDurations = new short[frameCount];
            frameDurations = new byte[frameCount][];
            if (animMode != 1) frameBoxes = new byte[frameCount][];
            if (transMode != 0) frameOffsets = new byte[frameCount][];
            frameData = new byte[frameCount][][];
            if (wideCoords == 0) {
                bounds = new byte[frameCount << 2];
            } else {
                bounds = new byte[frameCount << 3];
            }

            ImageSet.spinWait(2);

            for (int f = 0; f < frameCount; f++) {
                int animCount = stream.read();

                // bounds: per-frame min x, min y, max x, max y
                if (wideCoords == 0) {
                    TextUtil.readFully(stream, bounds, f << 2, 4);
                } else {
                    TextUtil.readFully(stream, bounds, f << 3, 8);
                }

                // box data
                if (animMode == 0) {
                    frameBoxes[f] = new byte[(animCount * 12) << wideCoords];
                } else if (animMode == 2) {
                    frameBoxes[f] = new byte[12 << wideCoords];
                }

                // per-frame draw offsets
                if (transMode == 2) {
                    frameOffsets[f] = new byte[animCount << wideCoords + 1];
                } else if (transMode == 1) {
                    frameOffsets[f] = new byte[(wideCoords + 1) << 1];
                }

                frameData[f] = new byte[animCount][];
                frameCounts[f] = (byte) (--animCount);

                if (animCount > 0) {
                    frameDurations[f] = new byte[animCount + 1];
                }

                for (int af = 0; af <= animCount; af++) {
                    int itemCount = stream.read();

                    if (animCount > 0) {
                        frameDurations[f][af] = (byte) stream.read();
                        totalDurations[f] += frameDurations[f][af];
                    } else {
                        totalDurations[f] += stream.read();
                    }

                    if (animMode == 0 || animMode == 2 && af == 0) {
                        TextUtil.readFully(stream, frameBoxes[f], af * 12 << wideCoords, 12 << wideCoords);
                    }

                    if (transMode == 2 || transMode == 1 && af == 0) {
                        TextUtil.readFully(stream, frameOffsets[f], af * 2 << wideCoords, 2 << wideCoords);
                    }

                    frameData[f][af] = new byte[(1 + (2 << wideCoords)) * itemCount];
                    stream.read(frameData[f][af]);
                }

                if (transMode != 0) {
                    int hasData = 0;
                    for (int j = frameOffsets[f].length; --j >= 0; ) {
                        if (frameOffsets[f][j] != 0) {
                            hasData = 1;
                            break;
                        }
                    }
                    if (hasData == 0) {
                        frameOffsets[f] = null;
                    }
                }
            }

            // optional indexMap (variable length byte array)
            if (dyn != 0) {
                indexMap = new byte[stream.read()];
                stream.read(indexMap);
            }

            int anyAnim = 0;
            for (int f = frameCount; --f >= 0; ) {
                if (frameDurations[f] != null) {
                    anyAnim = 1;
                    break;
                }
            }

            if (anyAnim == 0) {
                frameCounts = null;
                totalDurations = null;
                frameDurations = null;
            }

            stream.close();
            return true;
        } catch (Exception e) {
            frameCount = 0;
            TextUtil.reportEvent(14, new StringBuffer().append(Integer.toHexString(magic)).append(",").append(stream).append(",").append(e.toString()).toString());
            try {
                stream.close();
            } catch (Exception ignored) {
            }
            return false;
        }
    }

    /** Decoded stream size plus 50. */
    public final int getSize() {
        return size;
    }

    /**
     * Resolve an externally-supplied index to a parsed frame index.
     * Flagged (0x80) indices fold back into the visible range; 256 if out of range.
     */
    public final int resolveFrame(int idx) {
        int max = frameCount;
        if (indexMap != null) {
            max = indexMap.length;
        }

        if (idx >= max) {
            if ((idx & 128) == 0) return 256;
            idx &= 127;
        }

        if (indexMap != null && idx < indexMap.length) {
            idx = indexMap[idx] & 127;
        }

        return idx;
    }

    /**
     * Read a single bound of a frame; the index is swapped pairwise (0↔1, 2↔3).
     * Returns 10 if no bounds are loaded.
     */
    public final int getBound(int frame, int axis) {
        if (bounds == null) return 10;
        int k = axis ^ 1;
        if (wideCoords == 0) {
            return bounds[(frame << 2) + k];
        }

        int base = (frame << 3) + (k << 1);
        return (short) ((bounds[base++] & 255) << 8) + (bounds[base] & 255);
    }

    /** Last animation-frame index of frame 0, or 1 if no frame is animated. */
    public final int getFrameCount(int frame) {
        if (frameCounts == null) return 1;
        return frameCounts[0];
    }

    /**
     * Frame draw offset packed as {@code (y << 16) | (x & 0xFFFF)}; x is negated for mirrored frames.
     * Returns 0 if the frame has no offsets.
     */
    public final int getOffset(int frame, int animFrame) {
        if (transMode == 0) return 0;

        int negate = 0;
        if (indexMap != null) {
            if (frame >= indexMap.length) return 0;
            if (indexMap[frame] < 0) negate = 1;
            frame = indexMap[frame] & 127;
        }

        if (frameOffsets[frame] == null) return 0;
        if (transMode == 1) animFrame = 0; // only one offset stored per frame

        int x, y;
        if (wideCoords == 0) {
            int pos = animFrame << 1;
            x = frameOffsets[frame][pos++];
            y = frameOffsets[frame][pos];
        } else {
            int pos = animFrame << 2;
            x = frameOffsets[frame][pos++] << 8 | frameOffsets[frame][pos++] & 255;
            y = frameOffsets[frame][pos++] << 8 | frameOffsets[frame][pos] & 255;
        }
        if (negate != 0) x = -x;

        return ((y &= 0xffff) << 16) | (x & 0xffff);
    }

    /**
     * Paint a frame, resolving it through the index map. A set 0x80 bit or a negative
     * map entry selects the mirrored painter.
     *
     * @return the animation-frame index painted, -1 if the frame is out of range, or -2 on exception.
     */
    public final int draw(Graphics gfx, int frame, int ticks, int anchorX, int anchorY, short[] palette) {
        int mirrored = 0;
        int max = frameCount;
        if (indexMap != null) {
            max = indexMap.length;
        }

        if (frame >= max) {
            if ((frame & 128) == 0) return -1;
            mirrored = 1;
            if ((frame &= 127) >= max) return -1;
        }

        if (indexMap != null && (frame = indexMap[frame]) < 0) {
            mirrored = mirrored == 0 ? 1 : 0;
            frame &= 127;
        }

        if (frame >= frameCount) return -1;
        if (mirrored != 0) {
            return paintMirrored(gfx, frame, ticks, anchorX, anchorY, palette);
        }
        if (palette == null) {
            return paintFrame(gfx, frame, ticks, anchorX, anchorY);
        }
        return paint(gfx, frame, ticks, anchorX, anchorY, palette);
    }

    /**
     * Paint a single (frame, animFrame); with 8-bit coordinates the frame is culled
     * when it lies outside the clip area.
     *
     * @return the animation-frame index actually painted (>= 0), or -1 if culled,
     *         or -2 on exception.
     */
    public final int paintFrame(Graphics gfx, int frame, int ticks, int anchorX, int anchorY) {
        int animFrame = 0;
        try {
            if (frameCounts != null && frameCounts[frame] != 0) {
                int t = ticks % totalDurations[frame];
                animFrame = frameCounts[frame] & 255;
                int rem = totalDurations[frame] - t - frameDurations[frame][animFrame];
                while (animFrame > 0 && rem > 0) {
                    --animFrame;
                    rem -= frameDurations[frame][animFrame];
                }
            }

            int x, y, packed, cell, flip, bank;
            byte[] data = frameData[frame][animFrame];
            int j;

            if (wideCoords == 0) {
                j = frame << 2;
                if (anchorX + bounds[j++] > ImageSet.clipWidth || anchorY + bounds[j++] > ImageSet.clipHeight || anchorX + bounds[j++] < 0 || anchorY + bounds[j] < 0) {
                    return -1;
                }

                timestamp = ImageSet.currentStamp;
                for (j = data.length - 1; j > 0; ) {
                    y = data[j--] + anchorY;
                    x = data[j--] + anchorX;
                    packed = data[j--];
                    flip = packed & flipMask | cellIds[cell = packed & indexMask] & 96;
                    if ((bank = imageIndex[cellIds[cell] & 31]) >= 0) {
                        banks[bank].drawFrame(gfx, cellFrames[cell], x, y, flip >> 5);
                    }
                }
            } else {
                timestamp = ImageSet.currentStamp;
                for (j = data.length - 1; j > 0; ) {
                    y = ((data[j--] & 255) | (data[j--] << 8)) + anchorY;
                    x = ((data[j--] & 255) | (data[j--] << 8)) + anchorX;
                    packed = data[j--];
                    flip = packed & flipMask | cellIds[cell = packed & indexMask] & 96;
                    if ((bank = imageIndex[cellIds[cell] & 31]) >= 0) {
                        banks[bank].drawFrame(gfx, cellFrames[cell], x, y, flip >> 5);
                    }
                }
            }
        } catch (Exception e) {
            TextUtil.reportEvent(11, new StringBuffer().append(Integer.toHexString(magic)).append(",").append(frame).append(",").append(animFrame).append(",").append(e.toString()).toString());
            return -2;
        }

        return animFrame;
    }

    /**
     * Paint a single (frame, animFrame) unclipped.
     *
     * @param  palette optional bank index override (null = use imageIndex)
     * @return the animation-frame index actually painted, or -2 on exception.
     */
    public final int paint(Graphics gfx, int frame, int ticks, int anchorX, int anchorY, short palette[]) {
        int animFrame = 0;
        try {
            if (frameCounts != null && frameCounts[frame] != 0) {
                int t = ticks % totalDurations[frame];
                animFrame = frameCounts[frame] & 255;
                int rem = totalDurations[frame] - t - frameDurations[frame][animFrame];

                while (animFrame > 0 && rem > 0) {
                    --animFrame;
                    rem -= frameDurations[frame][animFrame];
                }
            }

            if (palette == null) {
                palette = imageIndex;
            }
            byte[] data = frameData[frame][animFrame];
            int j;

            int x, y, packed, cell, flip, bank;

            timestamp = ImageSet.currentStamp;
            if (wideCoords == 0) {
                for (j = data.length - 1; j > 0; ) {
                    y = data[j--] + anchorY;
                    x = data[j--] + anchorX;
                    packed = data[j--];
                    flip = packed & flipMask | cellIds[cell = packed & indexMask] & 96;
                    if ((bank = palette[cellIds[cell] & 31]) >= 0) {
                        banks[bank].drawFrameUnclipped(gfx, cellFrames[cell], x, y, flip >> 5);
                    }
                }
            } else {
                for (j = data.length - 1; j > 0; ) {
                    y = ((data[j--] & 255) | (data[j--] << 8)) + anchorY;
                    x = ((data[j--] & 255) | (data[j--] << 8)) + anchorX;
                    packed = data[j--];
                    flip = packed & flipMask | cellIds[cell = packed & indexMask] & 96;
                    if ((bank = palette[cellIds[cell] & 31]) >= 0) {
                        banks[bank].drawFrameUnclipped(gfx, cellFrames[cell], x, y, flip >> 5);
                    }
                }
            }
        } catch (Exception e) {
            TextUtil.reportEvent(12, new StringBuffer().append(Integer.toHexString(magic)).append(",").append(frame).append(",").append(animFrame).append(",").append(palette).append(",").append(e.toString()).toString());
            return -2;
        }

        return animFrame;
    }

    /**
     * Paint with X-axis mirrored around {@code anchorX}.
     */
    private int paintMirrored(Graphics gfx, int frame, int ticks, int anchorX, int anchorY, short[] palette) {
        int animFrame = 0;
        try {
            if (frameCounts != null && frameCounts[frame] != 0) {
                int t = ticks % totalDurations[frame];
                animFrame = frameCounts[frame] & 255;
                int rem = totalDurations[frame] - t - frameDurations[frame][animFrame];

                while (animFrame > 0 && rem > 0) {
                    --animFrame;
                    rem -= frameDurations[frame][animFrame];
                }
            }

            if (palette == null) {
                palette = imageIndex;
            }
            byte[] data = frameData[frame][animFrame];
            int j;

            int x, y, packed, cell, flip, bank;

            timestamp = ImageSet.currentStamp;
            if (wideCoords == 0) {
                for (j = data.length - 1; j > 0; ) {
                    y = data[j--] + anchorY;
                    x = anchorX - data[j--];
                    packed = data[j--];
                    flip = packed & flipMask | cellIds[cell = packed & indexMask] & 96;
                    if ((bank = palette[cellIds[cell] & 31]) >= 0) {
                        banks[bank].drawFrameAnchored(gfx, cellFrames[cell], x, y, flip >> 5);
                    }
                }
            } else {
                for (j = data.length - 1; j > 0; ) {
                    y = ((data[j--] & 255) | (data[j--] << 8)) + anchorY;
                    x = anchorX - ((data[j--] & 255) | (data[j--] << 8));
                    packed = data[j--];
                    flip = packed & flipMask | cellIds[cell = packed & indexMask] & 96;
                    if ((bank = palette[cellIds[cell] & 31]) >= 0) {
                        banks[bank].drawFrameAnchored(gfx, cellFrames[cell], x, y, flip >> 5);
                    }
                }
            }
        } catch (Exception e) {
            TextUtil.reportEvent(13, new StringBuffer().append(Integer.toHexString(magic)).append(",").append(frame).append(",").append(animFrame).append(",").append(palette).append(",").append(e.toString()).toString());
            return -2;
        }

        return animFrame;
    }

    /** Total animation duration in ticks. */
    public final int getDuration(int frame) {
        if (indexMap != null) {
            if (frame >= indexMap.length) return 0;
            frame = indexMap[frame] & 127;
        }

        if (frame < frameCount) {
            if (totalDurations == null) return 1;
            return totalDurations[frame];
        }

        return 0;
    }
}
