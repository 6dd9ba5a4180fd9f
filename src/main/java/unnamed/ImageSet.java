/*
 * Rebuilds a set of sprite frames from a packed stream into Images and draws them with per-frame
 * offsets and optional transforms. load reads a header and picks one palette block and one alpha
 * block. For each frame it patches a reusable PNG buffer built from pngTemplate and decodes it,
 * going through a palette remap when partial alpha is needed. decodeStream first unpacks streams
 * whose mode byte has its high bit set. The draw methods read the frames and offsets that load
 * fills and copy the shared currentStamp into lastStamp, while packedState holds the load flags
 * and the pixel count used by getMemoryUsage and unloadFrame.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSet
{
    /**
     * One Image per frame; a null slot is not loaded, and every draw method skips it.
     */
    public Image[] frames;
    /**
     * Four signed bytes per frame that shift the draw position; which two of the four are used
     * depends on the transform index. Null when the stream carries no offsets and no frame was
     * cropped.
     */
    private byte[] offsets;
    /**
     * frameCol and frameRow pick which palette block and which alpha block load uses, and load
     * resets either to 0 when it is out of range. totalSize is the first four stream bytes read
     * big-endian.
     */
    public byte frameCol; public byte frameRow; public int totalSize;
    /**
     * Copied from currentStamp by load and by each draw that reaches the drawImage call.
     */
    public int lastStamp;
    // bit 31: all frames loaded, bit 30: loading in progress, low 20 bits: loaded pixel count
    private int packedState;
    
    /**
     * Indexed by the transform value lrs, 0 to 7, and passed to DirectGraphics.drawImage;
     * drawFrameAnchored indexes it with lrs xor 4 or lrs xor 2 instead.
     */
    private static final int[] transformCodes = new int[]
    {0, 90, 16384, 8282, 8192, 8462, 180, 270};
    /**
     * Two entries per lrs value: entry 2*lrs picks which of the frame's four offset bytes goes to
     * x, and entry 2*lrs+1 picks the one for y. For lrs 1 these are bytes 1 and 2.
     */
    private static final byte[] cornerIndex = new byte[]
    {0, 1, 1, 2, 0, 3, 3, 2, 2, 1, 1, 0, 2, 3, 3, 0};
    /**
     * When positive, load trims frames built on the palette-remap path to a width that is a
     * multiple of four.
     */
    public static byte pad = 0;
    
    /**
     * Right and bottom culling limits: the clipped draw methods skip a frame whose shifted
     * position lies beyond either one.
     */
    public static short clipWidth; public static short clipHeight;
    public static int currentStamp;
    /**
     * Multiplier in sixteenths used by getMemoryUsage; 17 gives the pixel count plus one
     * sixteenth.
     */
    public static byte sizeFactor = 17;
    public static byte loadMode = 1;
    /**
     * spinWait keeps yielding while this value is at or above its threshold.
     */
    public static byte busyLimit;
    /**
     * Incremented before each drawImage call made by any set.
     */
    private static long drawCount;
    
    
    /**
     * Yields at most busyLimit times, a count fixed at entry, and stops early once busyLimit drops
     * below threshold. Example: busyLimit 3 and threshold 2 give up to three yields, and busyLimit
     * 0 returns at once.
     */
    public static void spinWait(int threshold)
    {
        for (byte limit = busyLimit; busyLimit >= threshold && limit > 0; --limit)
            Thread.yield(); }
    
    public final void drawFrame(Graphics g, int index, 
                                int x, int y, int lrs)
    {       
        if (index >= frames.length || frames[index] == null)
            return;
        // lrs 0 is drawn through plain Graphics; any other value goes through DirectGraphics with
        // a transform.
        if (lrs == 0)
        {
            if (offsets != null)
            {
                // Untransformed drawing uses offset bytes 0 and 1 as the x and y shift.
                int i = index << 2;
                x += offsets[i ++];
                y += offsets[i];
            }
            // Culling uses the untransformed width and height and a top-left position. A frame
            // that starts past the clip edge or ends at or before 0 is skipped without updating
            // lastStamp.
            if (x > clipWidth || y > clipHeight)
                return;
            int width = frames[index].getWidth();
            int height = frames[index].getHeight();
            if (x + width <= 0 || y + height <= 0)
                return;
            ++ drawCount;
            g.drawImage(frames[index], x, y, Graphics.TOP | 
                        Graphics.LEFT);
        }
        else
        {
            if (offsets != null)
            {
                int i = index << 2;
                // Example: lrs 1 adds offset byte 1 to x and byte 2 to y; lrs 0 would pick bytes 0
                // and 1, the same as the plain branch.
                x += offsets[i + cornerIndex[lrs << 1]];
                y += offsets[i + cornerIndex[(lrs << 1) + 1]];
            }
            if (x > clipWidth || y > clipHeight)
                return;
            int width = frames[index].getWidth();
            int height = frames[index].getHeight();
            if (x + width <= 0 || y + height <= 0)
                return;
            ++ drawCount;
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            dg.drawImage(frames[index], x, y, Graphics.TOP | 
                         Graphics.LEFT, transformCodes[lrs]); }
        lastStamp = currentStamp; }
    
    /**
     * Draws with the image's right edge at x, so the x offset is subtracted instead of added, and
     * the transform index is changed. No clip test is made.
     */
    public final void drawFrameAnchored(Graphics g, int index, 
                                        int x, int y, int lrs)
    {       
        if (index >= frames.length || frames[index] == null)
            return;
        if (offsets != null)
        {
            int i = index << 2;
            if (lrs == 0)
            {
                x -= offsets[i ++];
                y += offsets[i]; }
            else
            {
                x -= offsets[i + cornerIndex[lrs << 1]];
                y += offsets[i + cornerIndex[(lrs << 1) + 1]]; } }
        ++ drawCount;
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        // a is 4 for even lrs and 2 for odd lrs, so lrs 0 uses transformCodes[4], lrs 1 uses
        // transformCodes[3] and lrs 6 uses transformCodes[2].
        int a = 4 >> (lrs & 1);
        dg.drawImage(frames[index], x, y, Graphics.TOP | Graphics.RIGHT, 
                     transformCodes[lrs ^ a]);
        lastStamp = currentStamp; }
    
    /**
     * Same offset handling as drawFrame but without clip tests, so any loaded frame is drawn.
     */
    public final void drawFrameUnclipped(Graphics g, int index, int x, 
                                         int y, int lrs)
    {       
        if (index >= frames.length || frames[index] == null)
            return;
        if (lrs == 0)
        {
            if (offsets != null)
            {
                int i = index << 2;
                x += offsets[i ++];
                y += offsets[i];
            }
            ++ drawCount;
            g.drawImage(frames[index], x, y, Graphics.TOP | 
                        Graphics.LEFT);
        }
        else
        {
            if (offsets != null)
            {
                int i = index << 2;
                x += offsets[i + cornerIndex[lrs << 1]];
                y += offsets[i + cornerIndex[(lrs << 1) + 1]];
            }
            ++ drawCount;
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            dg.drawImage(frames[index], x, y, Graphics.TOP | 
                         Graphics.LEFT, transformCodes[lrs]); }
        lastStamp = currentStamp; }
    
    /**
     * Uses the caller's anchor for drawing, but the cull tests still treat x and y as the top-left
     * corner.
     */
    public final void drawFrameAt(Graphics g, int index, 
                                  int x, int y, int anchor, int lrs)
    {       
        if (index >= frames.length || frames[index] == null)
            return;
        if (lrs == 0)
        {
            if (offsets != null)
            {
                int i = index << 2;
                x += offsets[i ++];
                y += offsets[i];
            }
            if (x > clipWidth || y > clipHeight)
                return;
            int width = frames[index].getWidth();
            int height = frames[index].getHeight();
            if (x + width <= 0 || y + height <= 0)
                return;
            ++ drawCount;
            g.drawImage(frames[index], x, y, anchor);
        }
        else
        {
            if (offsets != null)
            {
                int i = index << 2;
                x += offsets[i + cornerIndex[lrs << 1]];
                y += offsets[i + cornerIndex[(lrs << 1) + 1]];
            }
            if (x > clipWidth || y > clipHeight)
                return;
            int width = frames[index].getWidth();
            int height = frames[index].getHeight();
            if (x + width <= 0 || y + height <= 0)
                return;
            ++ drawCount;
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            dg.drawImage(frames[index], x, y, anchor, 
                         transformCodes[lrs]); }
        lastStamp = currentStamp; }
    
    // PNG signature, IHDR header and chunk tags used to rebuild images
    private static final byte[] pngTemplate =
    {
        -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 
        0, 0, 0, 0, 0, 0, 0, 0, 8, 3, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 
        96, -126, 80, 76, 84, 69, 116, 82, 78, 83 };
    
    /**
     * Returns a stream positioned after the mode byte and the two bytes that follow it, or an
     * in-memory stream of unpacked samples followed by the rest of the input.
     */
    public static InputStream decodeStream(InputStream in)
            throws Exception
    {
        // High bit set: the samples are packed inside an embedded image and must be expanded.
        // Otherwise two bytes are skipped and the same stream is returned.
        int mode = in.read();
        if ((mode & 128) != 0)
        {
            // Big-endian 16-bit counts: length is the number of output samples, and trgLen is the
            // size of the embedded data block.
            int length = (in.read() << 8) | in.read();
            int trgLen = (in.read() << 8) | in.read();
            byte[] sampleData = new byte[length];
            // Layout: template bytes up to 29, four stream bytes at 29, palette from 41 to 808,
            // stream data from 813, then a 12-byte trailer. Because 813 + (trgLen - 8) + 12 equals
            // trgLen + 817, the trailer ends on the last byte.
            byte[] target = new byte[trgLen + 818];
            System.arraycopy(pngTemplate, 0, target, 0, 29);
            System.arraycopy(pngTemplate, 26, target, 33, 4);
            target[35] = 3;
            System.arraycopy(pngTemplate, 38, target, 37, 4);
            // factor goes into bytes 22–23, and length divided by factor, rounded up, goes into
            // bytes 18–19. For example, length 1000 and factor 64 give 16.
            int factor = (in.read() << 8) | in.read();
            target[22] = (byte) (factor >> 8);
            target[23] = (byte) factor;
            factor = (length + factor - 1) / factor;
            target[18] = (byte) (factor >> 8);
            target[19] = (byte) factor;
            TextUtil.readFully(in, target, 29, 4);
            int a = 808;
            target[812] = 100; target[811] = 89;
            target[810] = -128; target[809] = 58;
            
            // palette entries carry two 4-bit values in their red and green parts
            for (int r = 255; r >= 0; r -= 16 + 1)
                for (int g = 255; g >= 0; g -= 16 + 1)
                {
                    // Fills 256 three-byte entries backwards from byte 808 down to 41. r and g
                    // each step through 255, 238, …, 0 (16 values), and the lowest byte of each
                    // entry stays zero.
                    target[a --] = (byte) r; 
                    target[a --] = (byte) g;
                    a --; }
            
            ImageSet.spinWait(2);
            TextUtil.readFully(in, target, 813, trgLen - 8);
            System.arraycopy(pngTemplate, 26, target, trgLen + 805, 12);
            
            ImageSet.spinWait(1);
            Image src = Image.createImage(target, 0, target.length);
            ImageSet.spinWait(2);
            
            // factor is reused to hold the image width.
            factor = src.getWidth();
            int rowCnt;
            // Limits each getRGB call to about 10000 pixels; a width of 64 gives 156 rows per
            // chunk, capped at the image height.
            if ((rowCnt = 10000 / factor) > src.getHeight())
                rowCnt = src.getHeight();
            int[] rowData = new int[factor * rowCnt];
            
            for (int i = 0, p, p2; i < src.getHeight(); i += rowCnt)
            {
                // The last chunk copies only up to sample length-1, dropping extra pixels in the
                // final row. With length 1000 in a 64×16 image of 1024 pixels, p starts at 999, so
                // 1000 samples are copied.
                if (i + rowCnt >= src.getHeight())
                {
                    rowCnt = src.getHeight() - i;
                    p2 = length - 1;
                    p = length - (i * factor) - 1; }
                else p2 = (p = factor * rowCnt - 1) + i * factor;
                src.getRGB(rowData, 0, factor, 0, i, factor, rowCnt);
                // Copying runs backwards; each sample is bits 4–7 of the pixel kept in place plus
                // the pixel shifted right by 12, truncated to a byte.
                while (p >= 0)
                    sampleData[p2 --] = (byte)((rowData[p] & 0xF0) +
                                               (rowData[p --] >> 12)); }
            
            // Appends the rest of the input after the samples, so readers see the samples first.
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(sampleData);
            int read;
            while ((read = in.read()) >= 0)
            {
                data.write(read);
                if ((read = in.available()) > 0)
                {
                    byte[] ca = new byte[read];
                    in.read(ca);
                    data.write(ca); } }
            data.flush();
            sampleData = data.toByteArray();
            data.close();
            // The input is closed here and replaced by the in-memory stream.
            in.close();
            in = new ByteArrayInputStream(sampleData); }
        else in.skip(2);
        return in;
    }
    
    /**
     * With assets null, every frame must be present, and a true answer is cached in bit 31. With a
     * mask, only indices whose assets byte is nonzero are checked, up to the shorter length, and
     * nothing is cached.
     */
    public final boolean hasFrames(byte[] assets)
    {
        if ((packedState & 0x80000000) != 0)
            return true;
        if (frames == null)
            return false;
        if (assets == null)
        {
            for (int a = frames.length; -- a >= 0; )
                if (frames[a] == null)
                    return false;
            packedState |= 0x80000000; }
        else
        {
            a: for (int a = assets.length <= frames.length ?
                        assets.length : frames.length; -- a >= 0; )
            {
                if (assets[a] == 0) continue a;
                if (frames[a] == null)
                    return false; } }
        return true;
    }
    
    /**
     * Reads one encoded set and builds the requested frames, returning false after any exception.
     * Frames already present are skipped, so repeated calls with different masks fill the set step
     * by step. The stream is closed on each path that builds frames or fails.
     */
    public final boolean load(InputStream in, int column, boolean rowShift, 
                              int exceptRow, boolean truecol, byte[] assets)
    {
        int[] pal = null;
        // Bit 30 marks a load in progress and is cleared on every return path.
        packedState |= 0x40000000;
        lastStamp = currentStamp;
        try
        {
            totalSize = (in.read() << 8) | in.read();
            totalSize = (totalSize << 8) | in.read();
            totalSize = (totalSize << 8) | in.read();
            frameCol = (byte) column;
            frameRow = (byte) exceptRow;
            // Two header bytes are skipped before decodeStream, which reads its own mode byte.
            in.skip(2);
            in = decodeStream(in);
            
            ImageSet.spinWait(2);
            // count holds flags (bits 0–1 nonzero means offsets are present, bits 2–3 give the lrs
            // width), followed by frame count, palette size, number of palette blocks and number
            // of alpha blocks.
            int count = in.read();
            int frameCount = in.read();
            int paletteSize = in.read();
            int lrsSize = in.read();
            int isheetRow = in.read();
            if (frameCol >= lrsSize) frameCol = 0;
            if (frameRow >= isheetRow) frameRow = 0;
            
            // frames and offsets are allocated only on the first load, so later calls fill the
            // same arrays.
            if (frames == null)
            {
                frames = new Image[frameCount];
                if ((count & 0x3) != 0)
                    offsets = new byte[frameCount << 2]; }
            byte[] objPal = new byte[paletteSize * 3 + 4];
            byte[] alpha = new byte[paletteSize + 4];
            // Each frame has 1 << l lrs bytes: for l 0 one byte holds two nibbles, for l 1 two
            // bytes, and for l 2 four bytes.
            int l = (count & 0xC) >> 2; byte[] lrs = new byte[frameCount << l];
            byte[] index = new byte[frameCount << 2];
            
            if ((count & 0x3) != 0 && offsets != null) in.read(offsets);
            in.read(lrs); in.read(index);
            
            // Skipping frameCol blocks before and lrsSize-frameCol-1 blocks after reads exactly
            // one palette block and leaves the stream at the alpha blocks; frameRow picks an alpha
            // block the same way.
            in.skip(frameCol * objPal.length);
            in.read(objPal); in.skip((lrsSize - frameCol - 1) *
                                     objPal.length);
            
            in.skip(frameRow * alpha.length);
            in.read(alpha); in.skip((isheetRow - frameRow - 1) * 
                                    alpha.length);
            
            // If every alpha entry is zero, no frame is built: the load flag is cleared and true
            // is returned with frames untouched.
            boolean pack = true;
            for (int m = paletteSize; -- m >= 0; )
                if (alpha[m] != 0)
                {
                    pack = false;
                    break; }
            if (pack)
            {
                packedState &= 0xBFFFFFFF;
                in.close();
                return true; }
            
            boolean trans = false;
            // Without rowShift, a palette with no fully transparent entry switches to truecol,
            // which leaves out the transparency chunk. When rowShift is requested, it stays on
            // only if some alpha value is partial, neither 0 nor 255.
            if (!rowShift)
            {
                for (int m = paletteSize; -- m >= 0; )
                    if (alpha[m] == 0)
                    {
                        trans = true;
                        break; }
                if (!trans) truecol = true; }
            else
            {
                rowShift = false;
                for (int m = paletteSize; -- m >= 0; )
                    if (alpha[m] != -1 && alpha[m] != 0)
                    {
                        rowShift = true;
                        break; } }                  
            if (rowShift)
            {
                // Builds ARGB colours in pal and rewrites each palette colour so it encodes its
                // own index. For k 0x35 the bytes become 0, 85 and 51; the decoded pixel's bits
                // 4–7 give 0x30 and bits 12–15 give 5, which add back to 0x35.
                int j = 0;
                pal = new int[paletteSize];
                for (int k = 0; k < paletteSize; ++ k)
                {
                    pal[k] = (alpha[k] & 0xFF) << 24;
                    pal[k] |= (objPal[j] & 0xFF) << 16;
                    objPal[j ++] = 0;
                    pal[k] |= (objPal[j] & 0xFF) << 8;
                    objPal[j ++] = (byte)((k & 0xF) * 17);
                    pal[k] |= (objPal[j] & 0xFF);
                    objPal[j ++] = (byte)(((k & 0xF0) >> 4) * 17);
                    
                }
                // In this mode the next four bytes are read over the end of objPal; otherwise they
                // are skipped.
                TextUtil.readFully(in, objPal, paletteSize * 3, 4); }
            else in.skip(4);
            
            byte[] sampleData = new byte[0];
            
            int limit;
            // With no mask, every frame is loaded and bit 31 is set right away; an exception later
            // clears it again.
            if (assets == null)
            {
                limit = frames.length;
                packedState |= 0x80000000; }
            else
                limit = assets.length < frames.length ? 
                        assets.length : frames.length;
            
            // The pixel count carries on from frames loaded by earlier calls.
            int pixels = packedState & 0x000FFFFF;
            for (int a = 0, trgLen; a < limit; ++ a)
            {
                ImageSet.spinWait(2);
                trgLen = (in.read() << 8) | in.read();
                trgLen = (trgLen << 8) | in.read();
                // With the transparency chunk, data starts at 57 + 4*paletteSize and a 12-byte
                // trailer follows, giving 69 + 4*paletteSize + trgLen. Without it, data starts at
                // 45 + 3*paletteSize, giving 57 + 3*paletteSize + trgLen.
                int pngLen = 69 + (paletteSize << 2) + trgLen;
                if (truecol || rowShift)
                    pngLen = 57 + paletteSize * 3 + trgLen;
                // Masked-out or already loaded frames are skipped over so that the next length is
                // read from the right place.
                if ((assets != null && assets[a] == 0) ||
                    frames[a] != null)
                { in.skip(trgLen); continue; }
                // Header, palette and transparency bytes are the same for every frame, so they are
                // written only when the buffer grows; later frames overwrite just the size bytes,
                // bytes 29–32, the data and the trailer.
                if (sampleData.length < pngLen)
                {
                    sampleData = new byte[pngLen];
                    System.arraycopy(pngTemplate, 0, sampleData, 0, 29);
                    System.arraycopy(pngTemplate, 26, sampleData, 33, 4);
                    sampleData[35] = (byte)((paletteSize * 3) >> 8);
                    sampleData[36] = (byte)(paletteSize * 3);
                    System.arraycopy(pngTemplate, 38, sampleData, 37, 4);
                    System.arraycopy(objPal, 0, sampleData, 41, objPal.length);
                    if (!truecol && !rowShift)
                    {
                        System.arraycopy(pngTemplate, 26, sampleData,
                                         41 + objPal.length, 4);
                        sampleData[44 + objPal.length] = (byte)paletteSize;
                        System.arraycopy(pngTemplate, 42, sampleData,
                                         45 + objPal.length, 4);
                        System.arraycopy(alpha, 0, sampleData, 
                                         49 + objPal.length, alpha.length); }
                // Palettes of up to 16 entries set byte 24 to 1 for at most two entries and to 4
                // otherwise.
                if (paletteSize <= 16)
                    if (paletteSize > 4) sampleData[24] = 4;
                    else if (paletteSize > 2) sampleData[24] = 4;
                    else sampleData[24] = 1; }
                // lrs bytes fill bytes 18–19 and 22–23, the same bytes decodeStream fills, and a
                // frame whose lrs values are zero is left null. For l 0, lrs byte 0x2A puts 10 in
                // byte 19 and 2 in byte 23.
                if (l == 1)
                {
                    sampleData[19] = lrs[a << 1];
                    sampleData[23] = lrs[(a << 1) + 1];
                    if ((sampleData[19] | sampleData[23]) == 0)
                        continue; }
                else if (l == 0)
                {
                    sampleData[19] = (byte)(lrs[a] & 0xF);
                    sampleData[23] = (byte)((lrs[a] >> 4) & 0xF);
                    if (lrs[a] == 0) continue; }
                else
                {
                    sampleData[18] = lrs[a << 2];
                    sampleData[19] = lrs[(a << 2) + 1];
                    sampleData[22] = lrs[(a << 2) + 2];
                    sampleData[23] = lrs[(a << 2) + 3];
                   if ((sampleData[18] == 0 && sampleData[19] == 0) ||
                       (sampleData[22] == 0 && sampleData[23] == 0))
                       continue; }
                System.arraycopy(index, a << 2, sampleData, 29, 4);
                if (truecol || rowShift)
                    TextUtil.readFully(in, sampleData, 45 + paletteSize * 3,
                                       trgLen);
                else TextUtil.readFully(in, sampleData, 57 + (paletteSize << 2),
                                        trgLen);
                // Twelve template bytes close the buffer at pngLen.
                System.arraycopy(pngTemplate, 26, sampleData,
                                 pngLen - 12, 12);
                ImageSet.spinWait(1);
                // The PNG is decoded, and each pixel is mapped back to its palette index as above
                // and replaced by pal's ARGB colour, which gives per-pixel partial alpha.
                if (rowShift)
                {
                    Image src = Image.createImage(sampleData, 0, pngLen);
                    int lineWidth = src.getWidth(), lineCount = src.getHeight();
                    int[] refData = new int[lineWidth * lineCount];
                    src.getRGB(refData, 0, lineWidth, 0, 0, lineWidth, lineCount);
                    ImageSet.spinWait(2);
                    int m = lineWidth * lineCount;
                    while (-- m >= 0)
                        refData[m] = pal[(refData[m] & 0xF0) +
                                         ((refData[m] & 0xF000) >> 12)];
                    ImageSet.spinWait(1);
                    frames[a] = Image.createRGBImage(refData, lineWidth,
                                                     lineCount, true);
                    // With pad on and a width of 4 or more that is not a multiple of 4, the frame
                    // is cropped to the lower multiple of four and the dropped column count is
                    // added to offset byte 2. For example, width 37 becomes 36 and adds 1.
                    if (pad > 0 && (lineWidth & 0x3) != 0)
                        if ((lineWidth & 0xFFFC) != 0)
                        {
                            frames[a] = Image.createImage(
                                    frames[a], 0, 0, (lineWidth & 0xFFFC), 
                                    lineCount, 0);
                            if (offsets == null)
                                offsets = new byte[frames.length << 2];
                            offsets[(a << 2) + 2] += (lineWidth & 0x3); } }
                else frames[a] = Image.createImage(sampleData, 0, pngLen);
                // Area is taken after any cropping.
                pixels += frames[a].getHeight() *
                          frames[a].getWidth(); }
            // Stores the new count in the low 20 bits and keeps the upper 12 bits.
            packedState = (packedState & 0xFFF00000) | pixels;
            in.close(); }
        catch (Exception e)
        { packedState &= 0x3FFFFFFF;
          try { in.close(); } catch (Exception ce) { }
          return false; }
        packedState &= 0xBFFFFFFF;
        return true; }
    
    /**
     * Subtracts the frame's area from the pixel count. Bit 31 is cleared even if the slot was
     * already empty, so hasFrames rescans on its next call.
     */
    public final void unloadFrame(int index)
    {
        if (index < frames.length)
        {
            int a = packedState & 0x000FFFFF;
            if (frames[index] != null)
            {
                a -= frames[index].getHeight() * frames[index].getWidth();
                frames[index] = null; }
            packedState = (packedState & 0x7FF00000) | a; }
    }
    
    /**
     * Scales the pixel count by sizeFactor/16; 1000 pixels with the default 17 give 17000 >> 4 =
     * 1062.
     */
    public final int getMemoryUsage()
    {  return ((packedState & 0x000FFFFF) * sizeFactor) >> 4; }
}
