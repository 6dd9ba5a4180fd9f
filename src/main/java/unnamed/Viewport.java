/*
 * Loads a shared table of timed visual effects from a stream, then plays one effect per instance,
 * attached to an Actor and drawn in screen layers. load fills the static frame headers, part
 * records, per-part ARGB palettes and a table that maps sprite references to entries of the given
 * SpriteSheet array. An instance is started by play, which picks a frame and calls update once;
 * update moves the effect with its target or homes it in, and expires it once its sequence time
 * has passed. Each paint pass must call computeOffsets before paintLayer, because paintPart reads
 * the frameStep and offsetX/offsetY values that computeOffsets sets.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class Viewport {
    private static short frameCount;
    /**
     * Per-frame header bytes: byte 0 holds flag bits, byte 2 the cycle length in steps, bytes 3 to
     * 6 offsets and motion parameters, byte 7 the part count, and bytes 8 and 9 (present only when
     * bit 0 is set) the draw-order heights.
     */
    private static byte[][] frames;
    private static byte[][][] frameParts;
    /**
     * Null for a frame in which no part carries colours; otherwise one array per part, which
     * itself is null for parts without a palette.
     */
    private static int[][][] palettes;
    private static SpriteSheet[] spriteSheets;
    /**
     * Maps a sprite slot used by sprite parts to an index into spriteSheets; paintPart skips slots
     * holding zero or a negative value.
     */
    private static short[] childIndices;
    public static short width;
    public static short height;
    /**
     * -1 marks an idle instance; update and computeOffsets treat any negative value as finished.
     */
    public short frameIndex;
    private byte[] frame;
    private byte[][] currentParts;
    public short posX;
    private short posY;
    public short drawY;
    /**
     * The low two bits are the orientation that paintLayer and paintPart use to choose panes and
     * mirroring.
     */
    private byte flags;
    private short offsetX;
    private short offsetY;
    private short frameStep;
    /**
     * A clock value masked to 28 bits, compared against the masked clock in update and
     * computeOffsets.
     */
    private int startTime;
    /**
     * Measured in 100 ms steps; shouldAdvance multiplies it by 100 to get milliseconds.
     */
    public int sequenceLength;
    private Actor target;
    private long lastTime;
    /**
     * Used by homing frames: either the raw offset from the target or, in mode 0xC0, a smoothed
     * version of it.
     */
    private short velX;
    private short velY;
    
    public Viewport() {
        this.frameIndex = -1;
    }
    
    /**
     * On any exception, such as a truncated stream, frameCount is set to 0 and false is returned.
     */
    public static boolean load(final InputStream in, final SpriteSheet[] sprites) {
        Viewport.width = MenuScreen.screenWidth;
        Viewport.height = MenuScreen.screenHeight;
        try {
            // The first four bytes and the next two are discarded; the rest is decoded through
            // ImageSet.decodeStream before any table is read.
            in.read();
            in.read();
            in.read();
            in.read();
            in.skip(2L);
            final InputStream in2 = ImageSet.decodeStream(in);
            Viewport.spriteSheets = sprites;
            in2.skip(1L);
            // Frame count, big-endian 16 bits, read after one skipped byte.
            final short count = (short)(in2.read() << 8 | in2.read());
            Viewport.frameCount = count;
            Viewport.frames = new byte[Viewport.frameCount][];
            Viewport.frameParts = new byte[Viewport.frameCount][][];
            Viewport.palettes = new int[Viewport.frameCount][][];
            for (int i = 0; i < Viewport.frameCount; ++i) {
                boolean good = false;
                final int info = in2.read();
                // The header is 8 bytes, or 10 when bit 0 of its first byte is set; the first byte
                // has already been read, so only the remainder is read in.
                Viewport.frames[i] = new byte[8 + ((info & 0x1) << 1)];
                Viewport.frames[i][0] = (byte)info;
                TextUtil.readFully(in2, Viewport.frames[i], 1, Viewport.frames[i].length - 1);
                Viewport.frameParts[i] = new byte[Viewport.frames[i][7]][];
                Viewport.palettes[i] = new int[Viewport.frames[i][7]][];
                // Parts are filled from the last index down, so stream order is the reverse of
                // array order. Each part is a one-byte length followed by that many bytes.
                int j = Viewport.frames[i][7];
                while (--j >= 0) {
                    Viewport.frameParts[i][j] = new byte[in2.read()];
                    in2.read(Viewport.frameParts[i][j]);
                    Viewport.palettes[i][j] = null;
                    // Parts of types 1, 2 and 6 carry no palette. Every other part is followed by
                    // a count byte and four bytes per colour.
                    if (Viewport.frameParts[i][j][0] != 1 && Viewport.frameParts[i][j][0] != 2 && Viewport.frameParts[i][j][0] != 6) {
                        final int colourcount = in2.read();
                        if (colourcount > 0) {
                            good = true;
                            Viewport.palettes[i][j] = new int[colourcount];
                            for (int k = 0; k < colourcount; ++k) {
                                // stored as alpha, blue, green, red
                                Viewport.palettes[i][j][k] = (in2.read() << 24 | in2.read() | in2.read() << 8 | in2.read() << 16);
                            }
                        }
                    }
                }
                // Dropping the whole row lets paintLayer hand paintPart a null lookup for every
                // part of this frame.
                if (!good) {
                    Viewport.palettes[i] = null;
                }
            }
            // A one-byte count of sprite references follows. Each is a big-endian 4-byte content
            // id, a type byte and one skipped byte, resolved through RmsCache.findIndex; whatever
            // it returns, including -1, is stored.
            final int totalSpriteCount = in2.read();
            Viewport.childIndices = new short[totalSpriteCount];
            for (int j = 0; j < totalSpriteCount; ++j) {
                short index;
                int contentID = in2.read();
                contentID = ((contentID << 8 | in2.read()) << 8 | in2.read());
                contentID = (contentID << 8 | in2.read());
                final byte type = (byte)in2.read();
                in2.read();
                if ((index = (short)RmsCache.findIndex(contentID, type)) != -1) {
                    index = (short)index;
                }
                Viewport.childIndices[j] = index;
            }
            in2.close();
            return true;
        }
        catch (Exception e) {
            Viewport.frameCount = 0;
            return false;
        }
    }
    
    /**
     * Returns false only when the frame is a homing frame (header bit 0x20) that currently targets
     * this same actor.
     */
    public final boolean isBlockedBy(final Actor actor) {
        return (this.frame[0] & 0x20) == 0x0 || this.target != actor;
    }
    
    /**
     * An out-of-range frame index throws inside the try, which leaves the instance idle and
     * returns false.
     */
    public final boolean play(final short frame, final Actor owner, final boolean isMirror, short posX, short posY, final int starttime, final int duration) {
        try {
            this.frameIndex = frame;
            this.frame = Viewport.frames[this.frameIndex];
            this.currentParts = Viewport.frameParts[this.frameIndex];
            this.target = owner;
            this.posX = posX;
            this.posY = posY;
            // A homing frame started with isMirror begins at the given position shifted by header
            // bytes 3 and 4 times 4, with its velocity cleared.
            if ((this.frame[0] & 0x20) != 0x0 && isMirror) {
                this.posX += this.frame[3] << 2;
                this.posY += this.frame[4] << 2;
                this.velX = (this.velY = 0);
            }
            this.drawY = this.posY;
            this.lastTime = MenuScreen.clockMillis;
            this.startTime = starttime;
            // A positive duration overrides the cycle length in header byte 2 (read unsigned), and
            // both count 100 ms steps.
            if (duration > 0) {
                this.sequenceLength = duration;
            }
            else {
                this.sequenceLength = (this.frame[2] & 0xFF);
            }
            // update runs while the owner is still set, so the effect takes its first position
            // from it. Without isMirror the target is then cleared, and the effect stays where it
            // was placed.
            this.update();
            if (!isMirror) {
                this.target = null;
            }
            // The result mirrors isPlaying: true only for frames whose header has bit 0 set.
            if ((this.frame[0] & 0x1) != 0x0) {
                return true;
            }
        }
        catch (Exception e) {
            this.frameIndex = -1;
            return false;
        }
        return false;
    }
    
    public final boolean isPlaying() {
        if (this.frameIndex == -1) {
            return false;
        }
        if ((this.frame[0] & 0x1) != 0x0) {
            return true;
        }
        return false;
    }
    
    public final void update() {
        if (this.frameIndex >= 0) {
            // Masking to 28 bits matches the range used for startTime and the wrap handling in
            // computeOffsets.
            final int update_ms = (int)(MenuScreen.clockMillis & 0xFFFFFFFL);
            if (this.shouldAdvance(update_ms)) {
                this.frameIndex = -1;
                this.target = null;
                return;
            }
            if (this.target != null) {
                // Non-homing frames copy the target's position. Bit 0x2 takes the orientation from
                // the target's facing, and bits 0x18 raise the effect by the target height, halved
                // when bit 0x08 is set.
                if ((this.frame[0] & 0x20) == 0x0) {
                    this.posX = this.target.posX;
                    this.posY = this.target.posY;
                    if ((this.frame[0] & 0x2) != 0x0) {
                        this.flags = (byte)(this.target.facing >> 3);
                    }
                    if ((this.frame[0] & 0x18) != 0x0) {
                        this.posY -= this.target.getHeight2(true) >> ((this.frame[0] & 0x8) >> 3);
                    }
                }
                else {
                    // Homing frames: r approximates the distance to the target, and the
                    // orientation is taken from the direction between effect and target whenever
                    // they are apart.
                    int x = this.posX - this.target.posX;
                    int y = this.posY - this.target.posY;
                    int r = TextUtil.approxMagnitude(x, y);
                    this.flags = (byte)(this.target.facing >> 3);
                    if (r > 0) {
                        this.flags = this.target.directionBetween(this.posX, this.posY, this.target.posX, this.target.posY);
                    }
                    // The top two bits of header byte 5 choose the homing mode, and the low six
                    // bits give a distance.
                    switch (this.frame[5] & 0xC0) {
                        default: {
                            // Mode 0x40 steps a fixed distance toward the target while farther
                            // away than that. For example, with r = 50 and a low value of 10, each
                            // coordinate moves a fifth of its gap.
                            if ((this.frame[5] & 0xC0) == 0x40 && r > (this.frame[5] & 0x3F)) {
                                this.posX -= (this.posX - this.target.posX) * (this.frame[5] & 0x3F) / r;
                                this.posY -= (this.posY - this.target.posY) * (this.frame[5] & 0x3F) / r;
                                break;
                            }
                            break;
                        }
                        case 0:
                        case 128:
                        case 192: {
                            // move towards the target, speeding up with distance
                            if ((r -= (this.frame[5] & 0x3F) << 2) > 0) {
                                if (r < 350) {
                                    long elapms = MenuScreen.clockMillis - this.lastTime;
                                    // The speed is the low nibble of byte 6 times 8, plus r/16
                                    // times twice the high nibble, scaled by elapsed ms / 1024.
                                    // For example, byte 6 = 0x21, r = 160 and 64 ms give accel 8 +
                                    // 40 = 48 and v = 3; v is capped at r.
                                    int accel = (this.frame[6] & 0xF) << 3;
                                    accel += (r >> 4) * ((this.frame[6] & 0xF0) >> 3);
                                    int v = (int)(accel * elapms >> 10);
                                    if (v >= r) {
                                        v = r;
                                    }
                                    int dist;
                                    // In mode 0xC0 the velocity loses 1/64 of itself and gains
                                    // 1/64 of the offset on each update, giving a curved approach;
                                    // the +1 keeps dist above zero. The other modes use the raw
                                    // offset and the full distance.
                                    if ((this.frame[5] & 0xC0) == 0xC0) {
                                        this.velX -= this.velX >> 6;
                                        this.velX += this.posX - this.target.posX >> 6;
                                        this.velY -= this.velY >> 6;
                                        this.velY += this.posY - this.target.posY >> 6;
                                        dist = TextUtil.approxMagnitude(this.velX, this.velY) + 1;
                                    }
                                    else {
                                        dist = r + ((this.frame[5] & 0x3F) << 2);
                                        this.velX = (short)(this.posX - this.target.posX);
                                        this.velY = (short)(this.posY - this.target.posY);
                                    }
                                    this.flags = this.target.directionBetween(this.velX, this.velY, (short)0, (short)0);
                                    x = (int)(this.velX * v / dist);
                                    y = (int)(this.velY * v / dist);
                                    // Integer division can round the step below v, so one unit is
                                    // added along the dominant axis to keep the effect moving.
                                    if (Math.abs(x) + Math.abs(y) < v) {
                                        if (Math.abs(y) > Math.abs(x)) {
                                            if (this.velY > 0) {
                                                ++y;
                                            }
                                            else {
                                                --y;
                                            }
                                        }
                                        else if (this.velX > 0) {
                                            ++x;
                                        }
                                        else {
                                            --x;
                                        }
                                    }
                                    // The velocity points from target to effect, so subtracting it
                                    // moves the effect toward the target.
                                    this.posX -= x;
                                    this.posY -= y;
                                }
                                else {
                                    this.posX = (short)(this.target.posX + (this.frame[3] << 2));
                                    this.posY = (short)(this.target.posY + (this.frame[4] << 2));
                                }
                            }
                            else {
                                this.velX = (this.velY = 0);
                            }
                            // Elapsed time for the next step is measured from this update.
                            this.lastTime = MenuScreen.clockMillis;
                            break;
                        }
                    }
                }
            }
            // The draw-order y is header byte 8 or 9, chosen by orientation bit 0 and negated when
            // orientation bit 1 is set, times 4, plus posY. For example, byte 8 = 5 with
            // orientation 0 gives posY + 20.
            if ((this.frame[0] & 0x1) != 0x0) {
                if ((flags & 0x2) == 0x0) {
                    this.drawY = (short)this.frame[9 - (this.flags & 0x1)];
                }
                else {
                    this.drawY = (short)(-this.frame[9 - (this.flags & 0x1)]);
                }
                this.drawY <<= 2;
                this.drawY += this.posY;
            }
        }
    }
    
    public final boolean shouldAdvance(final int ms) {
        // For example, a sequenceLength of 12 ends the effect 1200 ms after startTime.
        return this.frameIndex < 0 || ms - this.startTime >= this.sequenceLength * 100;
    }
    
    public final boolean computeOffsets(final int ms, final int cy, final int cx, final byte flags) {
        if (this.frameIndex < 0) {
            return false;
        }
        // Adding 2^28 and masking keeps the elapsed time positive across a clock wrap. Shifting by
        // 3 and dividing by 800 equals dividing by 100, so 1250 ms gives step 12.
        int rate = (ms + 268435456 - this.startTime & 0xFFFFFFF) << 3;
        rate /= 800;
        if (rate >= this.sequenceLength) {
            this.target = null;
            this.frameIndex = -1;
            return false;
        }
        this.frameStep = (short)(rate & 0x7FFF);
        // The step wraps within the cycle length in header byte 2, so longer sequences repeat the
        // cycle.
        this.frameStep %= (this.frame[2] & 0xFF);
        this.offsetX = this.posX;
        this.offsetY = this.posY;
        short offset = 0;
        if ((this.frame[0] & 0x20) == 0x0) {
            // signed 12-bit offsets packed into frame bytes 3 to 5
            offset = (short)(((this.frame[3] & 0xF0) << 8) + ((this.frame[4] & 0xFF) << 4));
            offset >>= 4;
        }
        // cx and cy are subtracted to make the offsets screen-relative; note that cy comes before
        // cx in the parameter list.
        this.offsetX += offset - cx;
        offset = 0;
        if ((this.frame[0] & 0x20) == 0x0) {
            offset = (short)(((this.frame[3] & 0xF) << 12) + ((this.frame[5] & 0xFF) << 4));
            offset >>= 4;
        }
        this.offsetY += offset - cy;
        return true;
    }
    
    public final void paintLayer(final Graphics g, final byte layer) {
        // The pane id is the low three bits of part byte 3. Layers 1 and 2 also draw panes 3 and
        // 4: layer 1 takes pane 4 at orientation 0 and pane 3 otherwise, and layer 2 takes the
        // opposite pane.
        int i = this.frame[7];
        while (--i >= 0) {
            int[] lookup = null;
            if (Viewport.palettes[this.frameIndex] != null) {
                lookup = Viewport.palettes[this.frameIndex][i];
            }
            final int paneid = this.currentParts[i][3] & 0x7;
            if (paneid == layer || ((layer == 1 || layer == 2) && (((layer == 1) ^ (this.flags & 0x3) == 0x0) ? (paneid == 3) : (paneid == 4)))) {
                this.paintPart(g, this.flags, this.currentParts[i], lookup);
            }
        }
    }
    
    private void paintPart(final Graphics g, final int flags, final byte[] part, final int[] colors) {
        // Part byte 4 is a mask of the orientations in which the part is shown. For example, 0x5
        // shows it only for orientations 0 and 2.
        if ((1 << (flags & 0x3) & part[4]) == 0x0) {
            return;
        }
        // Part byte 1 is the start step and byte 2 the number of steps, so ts is the part's own
        // step and the part is hidden outside 0 to byte 2 minus 1.
        final int ts = this.frameStep - (part[1] & 0xFF);
        try {
            if (ts < 0 || ts >= (part[2] & 0xFF)) {
                return;
            }
            int ip = 5;
            int ox = 0;
            int oy = 0;
            int dx = 0;
            int dy = 0;
            int ofx = this.offsetX;
            int ofy = this.offsetY;
            // Optional fields follow index 5 in order: bit 0x20 adds a fixed offset and bit 0x40 a
            // per-step drift. Whichever are present decide where the type-specific data at ip
            // starts.
            if ((part[3] & 0x20) != 0x0) {
                ox = part[ip++];
                oy = part[ip++];
                ofx += ox;
                ofy += oy;
            }
            if ((part[3] & 0x40) != 0x0) {
                dx = part[ip++];
                dy = part[ip++];
                ofx += dx * ts;
                ofy += dy * ts;
            }
            // A negative byte 3 (bit 0x80) mirrors the offsets by orientation: 1 flips y, 2 flips
            // both axes, 3 flips x, and 0 keeps them as summed above.
            if (part[3] < 0) {
                switch (flags & 0x3) {
                    case 1: {
                        ofx = this.offsetX + ox + dx * ts;
                        ofy = this.offsetY - oy - dy * ts;
                        break;
                    }
                    case 2: {
                        ofx = this.offsetX - ox - dx * ts;
                        ofy = this.offsetY - oy - dy * ts;
                        break;
                    }
                    case 3: {
                        ofx = this.offsetX - ox - dx * ts;
                        ofy = this.offsetY + oy + dy * ts;
                        break;
                    }
                }
            }
            int w = 0;
            // part[0] selects the primitive; types 2 and 6 draw a sprite frame
            switch (part[0]) {
                case 2:
                case 6: {
                    // The sprite slot is at ip and the sprite frame at ip + 1; the frame is drawn
                    // with the part's own step.
                    if (Viewport.childIndices[part[ip]] <= 0) {
                        return;
                    }
                    Viewport.spriteSheets[Viewport.childIndices[part[ip]]].paintFrame(g, part[ip + 1], ts, ofx, ofy);
                    return;
                }
                case 0: {
                    // Type 0 fills the whole viewport, cycling through the palette once per step.
                    final int cycleIndex = ts % colors.length;
                    DirectUtils.getDirectGraphics(g).setARGBColor(colors[cycleIndex]);
                    g.fillRect(0, 0, Viewport.width, Viewport.height);
                    return;
                }
                // Type 3 draws a fan of equal arcs: the radius is the byte times 4, and the angles
                // are stored halved and grow per step by bytes 4 and 5. For example, 4 segments
                // start 90 degrees apart; with bit 0x8 clear each segment takes its own palette
                // colour.
                case 3: {
                    final byte segments = part[ip];
                    final int r = (part[ip + 1] & 0xFF) << 2;
                    final int segmentAngle = 360 / segments;
                    int startAngle = (part[ip + 3] & 0xFF) << 1;
                    int arcAngle = (part[ip + 2] & 0xFF) << 1;
                    startAngle += ts * part[ip + 4];
                    arcAngle += ts * part[ip + 5];
                    final int cycleIndex2 = ts % colors.length;
                    final DirectGraphics dg = DirectUtils.getDirectGraphics(g);
                    dg.setARGBColor(colors[cycleIndex2]);
                    final int sx = ofx - r;
                    final int sy = ofy - r;
                    w = (r << 1);
                    for (int i = 0; i < segments; ++i) {
                        if ((part[3] & 0x8) == 0x0) {
                            dg.setARGBColor(colors[i % colors.length]);
                        }
                        g.fillArc(sx, sy, w, w, startAngle, arcAngle);
                        startAngle += segmentAngle;
                    }
                    return;
                }
                case 4: {
                    // The width is a big-endian 16-bit value plus a per-step growth. With bit 0x8
                    // clear, nested ellipses and columns from the top of the screen down to ofy
                    // are drawn from the last colour inward, shrinking 2 px per colour.
                    int tw = ((part[ip] & 0xFF) << 8) + (part[ip + 1] & 0xFF) + part[ip + 2] * ts;
                    if ((part[3] & 0x8) == 0x0) {
                        int i = colors.length;
                        while (--i >= 0 & tw > 0) {
                            DirectUtils.getDirectGraphics(g).setARGBColor(colors[i]);
                            g.fillArc(ofx - (tw >> 1), ofy - (tw >> 2), tw, tw >> 1, 180, 360);
                            g.fillRect(ofx - (tw >> 1), -1, tw, ofy + 1);
                            tw -= 2;
                        }
                        return;
                    }
                    final int cycleIndex = ts % colors.length;
                    g.setColor(colors[cycleIndex]);
                    DirectUtils.getDirectGraphics(g).setARGBColor(colors[cycleIndex]);
                    g.fillArc(ofx - (tw >> 1), ofy - (tw >> 2), tw, tw >> 1, 180, 360);
                    g.fillRect(ofx - (tw >> 1), -1, tw, ofy + 1);
                    return;
                }
                case 5: {
                    // Type 5 draws w rings whose radii start at bytes 1 and 2, grow per step by
                    // bytes 3 and 4, and shrink per ring by bytes 5 and 6. Byte 7 bit 0x1 draws
                    // rectangles instead of ellipses, bit 0x2 fills the innermost ring and bit 0x4
                    // fills the others.
                    w = (part[ip] & 0xFF);
                    int rx = (part[ip + 1] & 0xFF) + part[ip + 3] * ts;
                    int ry = (part[ip + 2] & 0xFF) + part[ip + 4] * ts;
                    final int cycleIndex3 = ts % colors.length;
                    final DirectGraphics dg = DirectUtils.getDirectGraphics(g);
                    dg.setARGBColor(colors[cycleIndex3]);
                    final byte doColor = part[ip + 7];
                    int k = w;
                    while (--k >= 0) {
                        if ((doColor & 0x8) != 0x0) {
                            // wrap the radii into range
                            rx = (rx + ((part[ip + 1] & 0xFF) + 1 << 4)) % ((part[ip + 1] & 0xFF) + 1);
                            ry = (ry + ((part[ip + 2] & 0xFF) + 1 << 4)) % ((part[ip + 2] & 0xFF) + 1);
                        }
                        int dotShape = (k == 0) ? 2 : 4;
                        if (rx > 0 & ry > 0) {
                            if ((part[3] & 0x8) == 0x0) {
                                dg.setARGBColor(colors[k % colors.length]);
                            }
                            if ((doColor & 0x1) == 0x0) {
                                if ((doColor & dotShape) == 0x0) {
                                    g.drawArc(ofx - rx, ofy - ry, rx << 1, ry << 1, 0, 360);
                                }
                                else {
                                    g.fillArc(ofx - rx, ofy - ry, rx << 1, ry << 1, 0, 360);
                                }
                            }
                            else if ((doColor & dotShape) == 0x0) {
                                g.drawRect(ofx - rx, ofy - ry, rx << 1, ry << 1);
                            }
                            else {
                                g.fillRect(ofx - rx, ofy - ry, rx << 1, ry << 1);
                            }
                        }
                        rx -= (part[ip + 5] & 0xFF);
                        ry -= (part[ip + 6] & 0xFF);
                    }
                    return;
                }
            }
        }
        catch (Exception e) {
            // Any exception while drawing a part is reported with event code 51 and only that part
            // is skipped.
            TextUtil.reportEvent(51, e.toString());
        }
    }
}
