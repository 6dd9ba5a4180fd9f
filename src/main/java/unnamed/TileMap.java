/*
 * Holds one loaded tile map and everything built on it. load turns a decoded map stream into tile
 * images, multi-tile groups, parallax layers, a collision grid and two position-sorted decoration
 * lists, which draw, drawSprites and updateCursors then render each frame. The last layer's flag
 * bytes double as the collision grid. walkPath slides a point along walls through probeStep and
 * its cellBits, edgeSlide and edgeClip helpers, while findPath runs a best-first search over the
 * same cells and uses hasLineOfSight as a shortcut. readZones and readEntities parse separate byte
 * buffers into ValueRange zones and Sorter records. load must run before readZones, the movement
 * methods or drawing, since they read the grid sizes and collision bytes it sets; reset clears
 * that state again.
 */
package unnamed;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap
{
  /**
   * Sorter records filled by readEntities and searched linearly from the end by the find and
   * remove methods.
   */
  public ObjectList entities;

  /** Neighbour headings per heading (row 0) and their cell offsets (row 1, built below). */
  private static byte[][][] shapeTable;

  /**
   * Builds row 1 of each defined heading from row 0; headings 5 and 7 stay null, and no row-0 list
   * names them, so findPath never looks them up.
   */
  static
  {
    shapeTable = new byte[11][2][];
    shapeTable[4][0] = new byte[] { 4, 0, 8 };
    shapeTable[6][0] = new byte[] { 6, 10, 2 };
    shapeTable[1][0] = new byte[] { 1, 0, 2 };
    shapeTable[9][0] = new byte[] { 9, 10, 8 };
    shapeTable[0][0] = new byte[] { 4, 0, 8, 1, 2 };
    shapeTable[2][0] = new byte[] { 6, 10, 2, 1, 0 };
    shapeTable[8][0] = new byte[] { 9, 8, 10, 4, 0 };
    shapeTable[10][0] = new byte[] { 9, 8, 10, 6, 2 };
    shapeTable[3][0] = new byte[] { 4, 6, 1, 9, 0, 2, 8, 10 };
    int heading = shapeTable.length;
    while (--heading >= 0)
    {
      if (shapeTable[heading][0] != null)
      {
        shapeTable[heading][1] = new byte[shapeTable[heading][0].length << 1];
        int k = shapeTable[heading][0].length;
        while (--k >= 0)
        {
          // a heading encodes (1 - dx) in bits 2..3 and (1 - dy) in bits 0..1
          int dx = 1 - (shapeTable[heading][0][k] >>> 2 & 3);
          int dy = 1 - (shapeTable[heading][0][k] & 3);
          // Each neighbour's pair goes at 2k and 2k+1; e.g. heading 9 (binary 1001) yields dx = 1
          // - 2 = -1 and dy = 1 - 1 = 0, and row 0 of heading 4, {4, 0, 8}, becomes {0,1, 1,1,
          // -1,1}.
          shapeTable[heading][1][k << 1] = (byte) dx;
          shapeTable[heading][1][(k << 1) + 1] = (byte) dy;
        }
      }
    }
  }
  
  /**
   * Parses a count byte and that many entity records starting at pos; a count of exactly 1 merges
   * into the existing list, any other count, including 0, clears it first. Each record is a 4-byte
   * id, a 4-byte zoneId, a length-prefixed UTF-16 owner, an entry count, then per entry a
   * length-prefixed byte string, a key byte and a key-dependent value. Ids not yet known get a
   * Sorter wrapping an Actor reused from, or added to, the camera view.
   */
  public final void readEntities(final byte[] d, int pos)
  {
    int count;
    if ((count = d[(pos++)] & 0xFF) != 1) entities.clear();
    for (; count > 0; count--)
    {
      // pos is not advanced here, so the lookup key is the same four bytes that are stored as
      // mapId below.
      final int key = TextUtil.readInt(d, pos, 4);
      
      Sorter target;
      if ((target = findEntityByKey(key)) == null)
      {
        Actor actor;
        if ((actor = MenuScreen.cameraView.findSpriteById(key)) == null)
        {
          actor = new Actor(null, key, 
            (short)0, (short)0, (byte)0, (byte)0, (byte)1, (byte)2);
          MenuScreen.cameraView.insertSprite(actor);
        }
        // Set on both a reused and a new actor, so every actor that gets a new Sorter here starts
        // hidden.
        actor.hidden = true;
        target = new Sorter(actor);
        entities.add(target);
      }

      target.mapId = TextUtil.readInt(d, pos, 4);
      pos += 4;
      target.zoneId = TextUtil.readInt(d, pos, 4);
      pos += 4;
      final int length = d[(pos++)] & 0xFF;
      target.owner = TextUtil.decodeUtf16(d, pos, length);
      
      pos += length;
      
      target.count = d[(pos++)];
      // count > 0 allocates fresh per-entry arrays and count 0 clears them, so entries from an
      // earlier update of the same Sorter are not carried over.
      if (target.count > 0)
      {
        target.entries = new byte[target.count][];
        target.keys = new byte[target.count];
        target.rows = new byte[target.count][];
      }
      if (target.count == 0)
      {
        target.topType = -1;
        target.entries = null;
        target.keys = null;
        target.rows = null;
      }
      target.topType = -1;
      target.topLevel = 10;
      for (int r = 0; r < target.count; r++)
      {
        int currentLength;
        // Each entry starts with an unsigned length byte followed by that many raw bytes, kept in
        // entries[r].
        target.entries[r] = new byte[currentLength = d[(pos++)] & 0xFF];
        System.arraycopy(d, pos, target.entries[r], 0, currentLength);
        pos += currentLength;

        target.keys[r] = d[(pos++)];
        // The key decides how many following bytes form the entry's value in rows[r]; keys not
        // listed consume nothing and leave rows[r] null.
        switch (target.keys[r]) {
        case 1: 
        {
          // Fixed 5-byte value whose byte 2 is a kind and byte 4 a flag; kind 2 with flag 3 adds
          // 10 bytes, with flag 4 adds 8. E.g. kind 2, flag 3, bytes 5 and 6 equal to 4 and 7: 15
          // bytes are copied and, since 7 >= 4, byte 2 of the copy becomes 6 while the input
          // buffer stays unchanged.
          byte kind = d[(pos + 2)];
          byte flag = d[(pos + 4)];
          int valueLength = 5;
          if (kind == 2)
          {
            if (flag == 3)
            {
              byte low = d[(pos + 5)];
              if (d[(pos + 6)] >= low) {
                kind = 6;
              }
              valueLength += 10;
            }
            else if (flag == 4) {
              valueLength += 8;
            }
          }
          target.rows[r] = new byte[valueLength];
          System.arraycopy(d, pos, target.rows[r], 0, target.rows[r].length);
          pos += target.rows[r].length;
          if (kind == 6) {
            target.rows[r][2] = 6;
          }
          break;
        }
        case 2: 
        case 3: 
        case 9: 
        case 10: 
        case 12: 
        case 13: 
        case 14: 
        case 15: 
        case 21: 
        case 32: 
        case 38: 
          // These keys carry exactly two value bytes.
          target.rows[r] = new byte[2];
          System.arraycopy(d, pos, target.rows[r], 0, 2);
          pos += 2;
          break;
        case 33: 
        {
          // Two fixed bytes, then a flag byte; when it is 1, a length byte, that many bytes, a
          // 2-byte length and that many more follow. E.g. flag 1, skip length 3, extra 5: 2 + 1 +
          // 1 + 3 + 2 + 5 = 14 bytes.
          int end = pos;
          end += 2;
          if (d[(end++)] == 1)
          {
            int skipLength = d[(end++)] & 0xFF;
            int at = end + skipLength;
            int extra = TextUtil.readInt(d, at, 2);
            at += 2;
            end = at + extra;
          }
          target.rows[r] = new byte[end - pos];
          System.arraycopy(d, pos, target.rows[r], 0, target.rows[r].length);
          pos = end;
          break;
        }
        case 37: 
        {
          // The value is 2 fixed bytes plus what extractPayload reports consuming; rows[r] is
          // stored only if it produced at least one part, but pos moves past the payload either
          // way.
          int n = pos;
          n += 2;
          ObjectList parts = new ObjectList();
          int m = n + MenuScreen.extractPayload(d, n, parts, true, 0);
          if (parts.size > 0) {
            int partLength = m - pos;
            target.rows[r] = new byte[partLength];
            System.arraycopy(d, pos, target.rows[r], 0, partLength);
          }
          pos = m;
          break;
        }
        default: 
          break;
        }
      }
      target.sortEntries();
    }
  }

  /**
   * Removes at most one Sorter, the last in list order whose mapId equals id; with no match the
   * list is unchanged.
   */
  public final void removeEntityByKey(final int id)
  {
    int n = entities.size;
    while (--n >= 0)
    {
      Sorter a;
      if (((a = (Sorter)entities.items[n]) != null) && (a.mapId == id))
      {
        entities.removeAt(n);
        return;
      }
    }
  }
  
  /**
   * Matches zoneId, unlike findEntityByKey which matches mapId; the backward scan returns the
   * latest-added match, or null.
   */
  public final Sorter findEntityById(int id)
  {
    int n = entities.size;
    Sorter a;
    while (--n >= 0) {
      if (((a = (Sorter)entities.items[n]) != null) && (a.zoneId == id)) {
        return a;
      }
    }
    return null;
  }

  /**
   * Used by readEntities to reuse an existing record; same backward scan as findEntityById but on
   * mapId.
   */
  public final Sorter findEntityByKey(int id)
  {
    int n = entities.size;
    Sorter a;
    while (--n >= 0) {
      if (((a = (Sorter)entities.items[n]) != null) && (a.mapId == id)) {
        return a;
      }
    }
    return null;
  }

  public static int packSize;
  /**
   * Replaced by the first byte of each readZones buffer.
   */
  public byte version = 4;
  public static String mapName;
  /**
   * First four stream bytes read big-endian; reset sets it to -1, and it is read only in the error
   * reports of load, draw and drawSprites.
   */
  private int headerValue;
  /**
   * Filled by readZones; findZone searches it by each ValueRange's count field.
   */
  public ValueRange[] zones;
  public int zoneCount;
  public static int scrollOffset;
  private byte tileWidth;
  private byte tileHeight;
  private byte halfTileWidth;
  private byte halfTileHeight;
  public int mapPixelWidth;
  public int mapPixelHeight;
  /**
   * Single tile images indexed by tile id; slots stay null for unresolved sources or dropped
   * unreferenced tiles, and every drawing path skips null.
   */
  private Image[] tileImages;
  /**
   * Per tile group, load keeps either a prerendered image here or the raw bytes in tileData (dims
   * byte, then tile ids), not both.
   */
  private Image[] prerenderedImages;
  private byte[][] tileData;
  /**
   * Set to 1 when a tile source could not be resolved; draw then clears the screen to black when
   * forceBlack is true.
   */
  private byte hasBorder;
  /**
   * Pixel budget, scaled by ImageSet.sizeFactor >> 4, for prerendering tile groups in load; once
   * it reaches 0 or below, later groups stay as tile lists.
   */
  public static int memoryBudget;
  /**
   * Ticks per animation frame; 0 or -1 keeps animated tiles at frame 0.
   */
  private byte animPeriod;
  private byte animFrame;
  private byte animFrames;
  /**
   * animFrames tile ids per animated tile, indexed as id * animFrames + frame; 255 means empty.
   */
  private byte[] animTiles;
  /**
   * 7 bytes per rectangle: tile x, y, width, height, then red, green, blue; painted under the last
   * layer's tiles.
   */
  private byte[] fillRects;
  private int[] layerCols;
  private int[] layerRows;
  private short gridWidth;
  private short gridHeight;
  /**
   * Per-layer parallax factor out of 128 applied to the camera offset, so 128 moves with the
   * camera and 64 at half speed.
   */
  private int[] layerScrollX;
  private int[] layerScrollY;
  /**
   * Per-layer cell flags; bits 6..7 select how cellTiles is read in draw, and on the last layer
   * bits 1..4 are the collision bits of a 2x2 block of collision cells.
   */
  private byte[][] cellFlags;
  /**
   * Same array as the last layer's cellFlags. Byte (y >> 1) * gridWidth + (x >> 1) covers four
   * cells, and cell (x, y) is blocked when bit 16 >> (((y & 1) << 1) + (x & 1)) is set; e.g. cell
   * (3, 2) uses byte gridWidth + 1 and mask 8.
   */
  private byte[] collisionBits;
  private byte[][] cellTiles;
  private byte lastLayer;
  /**
   * Banks for static decorations; animated ones come from sprites, and both are reached through
   * bankIndex.
   */
  private ImageSet[] spriteBanks;
  private SpriteSheet[] sprites;
  /**
   * Per declared bank, its resolved index into spriteBanks or sprites, or -1 when RmsCache gave
   * none; drawing skips -1.
   */
  private short[] bankIndex;
  public ValueRange[] activeZones;
  public static int tickCount;
  /**
   * Per decoration frame entry, its owning bank number; a negative value marks an animated bank
   * whose number is in the low six bits.
   */
  private byte[] entityKinds;
  private byte[] entityFrames;
  /**
   * Foreground decorations, 5 bytes each: entry index, 16-bit x, 16-bit y. draw stops at the first
   * record below the view, so records must be in ascending y order.
   */
  private byte[] entityRecords;
  private short foregroundCount;
  private short foregroundParallaxX;
  private short foregroundParallaxY;
  /**
   * Background decorations, 7 bytes each: 16-bit depth, entry index, 16-bit x, 16-bit y, in the
   * ascending depth order that drawSprites and updateCursors rely on.
   */
  private byte[] backgroundEntries;
  private short backgroundCount;
  /**
   * Next background record for drawSprites in this frame; updateCursors resets it to
   * backgroundCursor.
   */
  private short backgroundIndex;
  private short backgroundParallaxX;
  private short parallaxY;
  private short foregroundOffsetX;
  private short foregroundOffsetY;
  private short scrollPadX;
  private short scrollPadY;
  private short backgroundOffsetX;
  private short backgroundOffsetY;
  private short backgroundPadY;
  /**
   * First record that may still be on screen, kept across frames so drawing need not rescan from
   * the start.
   */
  private short backgroundCursor;
  private short foregroundCursor;
  /**
   * Foreground top at which updateCursors last scanned backwards, so that scan runs once per new
   * scroll position.
   */
  private short lastScroll;
  /**
   * Movement vectors per direction: 0..3 are up, left, down, right; 4..7 are diagonals moving two
   * x units per y unit.
   */
  private final byte[][] DIRECTIONS = { { 0, -1 }, { -1, 0 }, { 0, 1 }, { 1, 0 }, { -2, -1 }, { -2, 1 }, { 2, 1 }, { 2, -1 } };
  /**
   * For a blocked diagonal, indexed by direction & 3, the headings tried instead, last element
   * first; e.g. direction 4 tries 1, then 0, then 5.
   */
  private final byte[][] adjacentDirs = { { 5, 0, 1 }, { 4, 1, 2 }, { 7, 2, 3 }, { 6, 0, 3 } };
  /**
   * TURN_TABLE[direction][side] lists the two headings tried when a straight move is blocked,
   * second element first; side comes from walkPath's wall scan. E.g. moving up (0) with side 0
   * tries 4, then 1.
   */
  private final byte[][][] TURN_TABLE = { { { 1, 4 }, { 3, 7 } }, { { 0, 4 }, { 2, 5 } }, { { 1, 5 }, { 3, 6 } }, { { 0, 7 }, { 2, 6 } } };
  /**
   * Four values per direction: the offset from the position to the first probe point, then from
   * that point to the second. For direction 0 the probes are (x - 3, y - 3) and (x + 3, y - 3),
   * the two leading corners of a 6-unit box.
   */
  private final byte[] STEP_OFFSETS = { -3, -3, 6, 0, -3, -3, 0, 6, -3, 3, 6, 0, 3, -3, 0, 6, 3, -3, -6, 3, -3, 0, 6, 3, -3, 3, 6, -3, 3, 0, -6, -3 };
  /**
   * Collision grid size in cells, twice the layer grid; set at the start of each findPath.
   */
  private short limitX;
  private short limitY;
  /**
   * Move cost per heading, indexed like shapeTable and filled at the end of a successful load.
   */
  private final byte[] stepCosts = new byte[11];
  
  public TileMap() {
    entities = new ObjectList();
  }

  /**
   * Linear search by the id stored in ValueRange.count; returns null when absent and throws while
   * zones is null, before readZones or after reset.
   */
  public final ValueRange findZone(int id)
  {
    for (int z = 0; z < zones.length; z++)
    {
      ValueRange zone;
      if ((zone = zones[z]).count == id) {
        return zone;
      }
    }
    return null;
  }

  /**
   * Parses a version byte, a UTF-16 map name, then zoneCount zones: 4-byte id, UTF-16 label, tag,
   * flag, and a rectangle count with four 2-byte coordinates per rectangle. It calls isFree, so
   * load must already have set the collision grid.
   */
  public final void readZones(byte[] d, int pos)
  {
    version = d[(pos++)];
    int nameLength = d[(pos++)] & 0xFF;
    mapName = TextUtil.decodeUtf16(d, pos, nameLength);
    int at = pos + nameLength;
    zoneCount = d[(at++)];
    int activeCount = 0;
    zones = new ValueRange[zoneCount];
    for (int z = 0; z < zoneCount; z++)
    {
      zones[z] = new ValueRange();
      zones[z].count = TextUtil.readInt(d, at, 4);
      at += 4;
      int labelLength = d[(at++)] & 0xFF;
      zones[z].label = TextUtil.decodeUtf16(d, at, labelLength);
      at += labelLength;
      zones[z].tag = d[(at++)];
      zones[z].flag = d[(at++)] == 1;
      if (zones[z].tag == 1 && !zones[z].flag) {
        activeCount++;
      }
      zones[z].weight = (short)(d[(at++)] & 0xFF);
      if (zones[z].weight > 0)
      {
        zones[z].values1 = new short[zones[z].weight << 1];
        zones[z].values2 = new short[zones[z].weight << 1];
        // Rectangles fill the arrays from the highest pair index down, so the first rectangle read
        // lands at index 2 * weight - 2.
        for (int k = (zones[z].weight << 1) - 2; k >= 0; k -= 2)
        {
          // Coordinates arrive in 16-unit steps and ends get +16 so each rectangle covers whole
          // steps. E.g. left 2 and right 3 give 32 and 64, centre 48, which is collision cell 48
          // >> 3 = 6.
          zones[z].values1[k] = (short)(TextUtil.readInt(d, at, 2) << 4);
          at += 2;
          zones[z].extendX(zones[z].values1[k]);
          zones[z].values1[k + 1] = (short)(TextUtil.readInt(d, at, 2) << 4);
          at += 2;
          zones[z].extendY(zones[z].values1[k + 1]);
          zones[z].values2[k] = (short)((TextUtil.readInt(d, at, 2) << 4) + 16);
          at += 2;
          zones[z].extendX(zones[z].values2[k]);
          zones[z].values2[k + 1] = (short)((TextUtil.readInt(d, at, 2) << 4) + 16);
          at += 2;
          zones[z].extendY(zones[z].values2[k + 1]);
          short left = zones[z].values1[k];
          short top = zones[z].values1[k + 1];
          short right = zones[z].values2[k];
          short bottom = zones[z].values2[k + 1];
          int centerX = right + left >> 1;
          int centerY = bottom + top >> 1;
          // A rectangle's centre becomes the zone's priority/depth point only if that collision
          // cell is free; the last rectangle read with a free centre wins, and a zone without one
          // keeps the ValueRange's own values.
          if (!isFree(centerX >> 3, centerY >> 3))
          {
            centerX = 0;
            centerY = 0;
          }
          if (centerX != 0 || centerY != 0)
          {
            zones[z].priority = (short)centerX;
            zones[z].depth = (short)centerY;
          }
        }
      }
      ValueRange zone = zones[z];
      // auxMin and auxMax hold the midpoint of the bounding box grown by extendX and extendY over
      // all rectangles.
      zone.auxMin = (short)(zone.minX + zone.maxX >> 1);
      zone.auxMax = (short)(zone.minY + zone.maxY >> 1);
    }
    // Zones with tag 1 and flag false are stored back to front: with qualifying zones A then B,
    // activeZones is [B, A].
    activeZones = new ValueRange[activeCount];
    for (int z = 0; z < zoneCount; z++)
    {
      if (zones[z].tag == 1 && !zones[z].flag)
      {
        activeCount--;
        activeZones[activeCount] = zones[z];
      }
    }
  }

  /**
   * Checks layer-grid bounds, gridWidth by gridHeight, not the doubled collision grid used by
   * isFree.
   */
  public final boolean isInside(int x, int y)
  {
    if (x >= 0 && y >= 0 && x < gridWidth && y < gridHeight) {
      return true;
    }
    return false;
  }

  /**
   * Precondition: (x, y) lies inside the collision grid of 2 * gridWidth by 2 * gridHeight cells;
   * findPath checks this before calling.
   */
  public final boolean isFree(int x, int y)
  {
    int index = (y >> 1) * gridWidth + (x >> 1);
    if ((collisionBits[index] & 16 >> ((y & 1) << 1) + (x & 1)) == 0) {
      return true;
    }
    return false;
  }
  
  /**
   * Moves a point up to distance units in direction dirCode, sliding along walls, and returns the
   * end point. Each pass asks probeStep how far is clear; a blocked straight move picks a sliding
   * heading from a wall scan, and a blocked diagonal tries its neighbouring headings. At most 10
   * passes run, and the walk ends early when no heading clears or the scan reaches the grid edge.
   */
  public final int walkPath(int curX, int curY, byte dirCode, int distance)
  {
    int tileX = curX;
    int tileY = curY;
    byte direction = dirCode;
    int step = 0;
    byte safeCounter = 10;
    // Diagonal directions 4..7 get half the distance, since each diagonal unit also moves two x
    // units.
    int maximum = distance >> (direction >> 2);
    
    while (maximum > 0 && step >= 0) {
      if (safeCounter-- <= 0) break;
      if ((step = probeStep(tileX + DIRECTIONS[direction][0], tileY + DIRECTIONS[direction][1], direction)) >= 0)
      {
        // Headings 5 and 7 halve the clearance; the step is then one more than the clearance,
        // capped at the remaining budget.
        if ((direction & 0x5) == 5)
          step >>= 1;
        if (++step > maximum)
          step = maximum;
        tileX += DIRECTIONS[direction][0] * step;
        tileY += DIRECTIONS[direction][1] * step;
        maximum -= step;
        continue;
      }
      byte quadrantAdjust = 0;
      if ((direction & 0x4) != 0)
      {
        // diagonal move blocked: try the neighbouring headings
        int loopIndex = 2;
        // The update clause probes after each pick, so headings are tried from adjacentDirs index
        // 2 down to 0 and the first clear one is used.
        for (; loopIndex >= 0 && step < 0; step = probeStep(tileX + DIRECTIONS[quadrantAdjust][0], tileY + DIRECTIONS[quadrantAdjust][1], quadrantAdjust)) {
          quadrantAdjust = adjacentDirs[(direction & 0x3)][(loopIndex--)];
        }
        if (step >= 0)
        {
          if ((quadrantAdjust & 0x5) == 5)
            step >>= 1;
          if (++step > maximum)
            step = maximum;
          tileX += DIRECTIONS[quadrantAdjust][0] * step;
          tileY += DIRECTIONS[quadrantAdjust][1] * step;
          maximum -= step;
        }
        continue;
      }

      // straight move blocked: scan along the wall to decide which way to slide
      int probeX = tileX + (DIRECTIONS[direction][0] << 2);
      int probeY = tileY + (DIRECTIONS[direction][1] << 2);
      // The probe point is 4 units ahead; its collision cell and the opposite quadrant within the
      // 2x2 byte (sideHit) seed the scan along the blocking wall.
      int cellRow = probeY >> 3;
      int cellCol = probeX >> 3;
      int sideHit = ((cellRow & 1) << 1) + (cellCol & 1) ^ 3;
      int fallback = 2;
      int blockRow = cellRow >> 1;
      int blockCol = cellCol >> 1;
      int scanCell;
      int wallCell = scanCell = blockRow * gridWidth + blockCol;
      int traceIndex;
      scan: {
        // Vertical moves (0, 2) scan along a row; horizontal moves use the else branch with rows
        // and columns swapped. Stepping off the grid in the travel direction yields index 2, which
        // ends the walk.
        if ((direction & 1) == 0)
        {
          if (direction == 0) {
            if (blockRow < 0) {
              traceIndex = 2;
              break scan;
            }
            if ((sideHit & 2) == 0) {
              wallCell = scanCell + gridWidth;
            }
          } else {
            if (blockRow >= gridHeight) {
              traceIndex = 2;
              break scan;
            }
            if ((sideHit & 2) != 0) {
              wallCell = scanCell - gridWidth;
            }
          }
          int backCell = scanCell;
          int backWall = wallCell;
          int checkHit = sideHit;
          int scannedCells;
          // Backward scan of up to 8 cells for an opening beside the wall. Breaking at an opening
          // after i steps leaves scannedCells = 8 - i; reaching a wall end or the grid start sets
          // it to 0, and a wall end beside a free cell sets fallback to 0.
          for (scannedCells = 8; scannedCells > 0; scannedCells--) {
            if ((checkHit & 1) != 0) {
              backCell--;
              backWall--;
              if (backCell < 0) {
                scannedCells = 0;
                break;
              }
            }
            if ((collisionBits[backWall] & 16 >> checkHit) != 0) {
              if ((collisionBits[backCell] & 16 >> (checkHit ^ 2)) == 0) {
                fallback = 0;
              }
              scannedCells = 0;
              break;
            }
            if ((collisionBits[backCell] & 16 >> (checkHit ^ 2)) == 0) {
              break;
            }
            checkHit ^= 1;
          }
          int traceDepth;
          int traceCell;
          // Forward scan, limited to one more cell than the backward scan needed, or 9 when it
          // found none. E.g. a backward opening after 2 steps gives traceDepth 3; a forward
          // opening after 1 step leaves traceCell 2, so side 1 wins, while one after 2 steps
          // leaves 1 and the tie goes to side 0.
          for (traceCell = traceDepth = 9 - scannedCells; traceCell > 0; traceCell--) {
            if ((sideHit & 1) == 0) {
              scanCell++;
              wallCell++;
              if (scanCell >= collisionBits.length) {
                traceCell = 0;
                break;
              }
            }
            if ((collisionBits[wallCell] & 16 >> sideHit) != 0) {
              if ((collisionBits[scanCell] & 16 >> (sideHit ^ 2)) == 0) {
                fallback = 1;
              }
              traceCell = 0;
              break;
            }
            if ((collisionBits[scanCell] & 16 >> (sideHit ^ 2)) == 0) {
              break;
            }
            sideHit ^= 1;
          }
          // When neither scan found an opening, fallback decides: 0 or 1 from where a wall ended,
          // or 2 to stop when none did.
          traceIndex = traceCell == 0 && traceDepth == 9 ? fallback : traceCell > 1 ? 1 : 0;
        }
        else
        {
          // Same two scans as above, stepping by whole rows of gridWidth bytes and toggling bit 1
          // of the quadrant instead of bit 0.
          if (direction == 1) {
            if (blockCol < 0) {
              traceIndex = 2;
              break scan;
            }
            if ((sideHit & 1) == 0) {
              wallCell++;
            }
          } else {
            if (blockCol >= gridWidth) {
              traceIndex = 2;
              break scan;
            }
            if ((sideHit & 1) != 0) {
              wallCell--;
            }
          }
          int backCell = scanCell;
          int backWall = wallCell;
          int checkHit = sideHit;
          int scannedCells;
          for (scannedCells = 8; scannedCells > 0; scannedCells--) {
            if ((checkHit & 2) != 0) {
              backCell -= gridWidth;
              backWall -= gridWidth;
              if (backCell < 0) {
                scannedCells = 0;
                break;
              }
            }
            if ((collisionBits[backWall] & 16 >> checkHit) != 0) {
              if ((collisionBits[backCell] & 16 >> (checkHit ^ 1)) == 0) {
                fallback = 0;
              }
              scannedCells = 0;
              break;
            }
            if ((collisionBits[backCell] & 16 >> (checkHit ^ 1)) == 0) {
              break;
            }
            checkHit ^= 2;
          }
          int traceDepth;
          int traceCell;
          for (traceCell = traceDepth = 9 - scannedCells; traceCell > 0; traceCell--) {
            if ((sideHit & 2) == 0) {
              scanCell += gridWidth;
              wallCell += gridWidth;
              if (scanCell >= collisionBits.length) {
                traceCell = 0;
                break;
              }
            }
            if ((collisionBits[wallCell] & 16 >> sideHit) != 0) {
              if ((collisionBits[scanCell] & 16 >> (sideHit ^ 1)) == 0) {
                fallback = 1;
              }
              traceCell = 0;
              break;
            }
            if ((collisionBits[scanCell] & 16 >> (sideHit ^ 1)) == 0) {
              break;
            }
            sideHit ^= 2;
          }
          traceIndex = traceCell == 0 && traceDepth == 9 ? fallback : traceCell > 1 ? 1 : 0;
        }
      }
      
      if (traceIndex == 2) break;
      // Tries TURN_TABLE[direction][traceIndex] from element 1 down to 0 and keeps the first
      // heading with clearance.
      int stepChain = 1;
      for (; stepChain >= 0 && step < 0; step = probeStep(tileX + DIRECTIONS[quadrantAdjust][0], tileY + DIRECTIONS[quadrantAdjust][1], quadrantAdjust)) {
        quadrantAdjust = TURN_TABLE[direction][traceIndex][(stepChain--)];
      }
      if (step >= 0) {
        // A diagonal slide spends two budget units per diagonal unit. E.g. heading 4 with
        // clearance 3: half = 4, step = 8, the point moves 4 diagonal units (8 x, 4 y) and the
        // budget drops by 8; headings 5 and 7 halve the clearance first.
        if ((quadrantAdjust & 0x4) != 0) {
          int half = step >> (quadrantAdjust & 0x1);
          half++;
          if ((step = half << 1) > maximum)
            step = maximum;
          tileX += DIRECTIONS[quadrantAdjust][0] * (step >> 1);
          tileY += DIRECTIONS[quadrantAdjust][1] * (step >> 1);
          maximum -= step;
          continue;
        }
        if (++step > maximum)
          step = maximum;
        tileX += DIRECTIONS[quadrantAdjust][0] * step;
        tileY += DIRECTIONS[quadrantAdjust][1] * step;
        maximum -= step;
      }
    }
    
    // x occupies the high bits and y the low 16; e.g. (5, 3) returns 327683.
    return (tileX << 16) + tileY;
  }

  /**
   * Describes collision cell (tileX, tileY) for a move in direction 0..3 as a 5-bit value.
   * Neighbours are read as above = 1, left = 2, below = 4, right = 8, with cells outside the grid
   * counted as blocked; the four bits are then rotated so bit 0 is the cell ahead, bit 2 the cell
   * behind, bits 1 and 3 the sides, and bit 4 is the cell itself.
   */
  private byte cellBits(int tileX, int tileY, byte direction)
  {
    int scanIndex = (tileY >> 1) * gridWidth + (tileX >> 1);
    int scanData = ((tileY & 0x1) << 1) + (tileX & 0x1);
    // Flipping bit 1 of the quadrant picks the vertically adjacent quadrant, which lies in this
    // byte for one row and in the byte above or below for the other.
    int scanValue = 4 - (scanData ^ 0x2);
    int above;
    int below;
    if (scanData < 2) {
      above = tileY == 0 ? 1 : collisionBits[(scanIndex - gridWidth)] >> scanValue & 0x1;
      below = (collisionBits[scanIndex] >> scanValue & 0x1) << 2;
    } else {
      above = collisionBits[scanIndex] >> scanValue & 0x1;
      below = tileY == (gridHeight << 1) - 1 ? 4 : (collisionBits[(scanIndex + gridWidth)] >> scanValue & 0x1) << 2;
    }
    int seedBits = above | below;
    
    scanValue = 4 - (scanData ^ 0x1);
    int left;
    int right;
    if ((scanData & 0x1) == 0) {
      left = seedBits | (tileX == 0 ? 2 : (collisionBits[(scanIndex - 1)] >> scanValue & 0x1) << 1);
      right = (collisionBits[scanIndex] >> scanValue & 0x1) << 3;
    } else {
      left = seedBits | (collisionBits[scanIndex] >> scanValue & 0x1) << 1;
      right = tileX == (gridWidth << 1) - 1 ? 8 : (collisionBits[(scanIndex + 1)] >> scanValue & 0x1) << 3;
    }
    seedBits = left | right;
    
    // rotate the four neighbour bits into the requested direction
    seedBits |= seedBits << 4;
    // E.g. direction 2 (down) shifts right by 2: the below bit 4 becomes bit 0, and the above bit,
    // copied to bit 4, becomes bit 2.
    seedBits >>= direction;
    seedBits &= 0xF;
    
    return (byte)(seedBits | (collisionBits[scanIndex] >> 4 - scanData & 0x1) << 4);
  }

  /**
   * Returns how far a straight move in direction 0..3 may advance from this probe point, or -1 if
   * blocked, given the rotated cellBits value. The position is first turned into the direction's
   * frame, so remainderY is the distance to the cell's leading edge and remainderX the position
   * across it. Other bit patterns subtract an amount based on remainderX, doubled for odd
   * (horizontal) directions and halved for even ones.
   */
  private static int edgeSlide(int tileX, int tileY, byte direction, byte bits)
  {
    int remainderX;
    int remainderY;
    if (direction == 0) {
      remainderX = tileX & 0x7;
      remainderY = tileY & 0x7;
    } else if (direction == 2) {
      remainderX = 7 - (tileX & 0x7);
      remainderY = 7 - (tileY & 0x7);
    } else if (direction == 3) {
      remainderX = tileY & 0x7;
      remainderY = 7 - (tileX & 0x7);
    } else {
      remainderX = 7 - (tileY & 0x7);
      remainderY = tileX & 0x7;
    }
    
    if ((bits & 0x11) == 0)
    {
      // E.g. moving up from y & 7 = 5 with the cell and the one ahead free: 5 + 4 = 9 units.
      return remainderY + 4;
    }
    
    if (((bits & 0x1B) == 1) || ((bits & 0x1B) == 11))
    {
      return remainderY;
    }
    
    // The cell itself blocked together with both sides, or with both ahead and behind, or on its
    // own (16) gives -1.
    if (((bits & 0x1A) == 26) || ((bits & 0x15) == 21) || (bits == 16))
    {
      return -1;
    }
    
    if (bits == 19)
    {
      if ((direction & 0x1) == 0) {
        return remainderY - (8 - (remainderX >> 1));
      }
      return remainderY - (8 - remainderX << 1);
    }
    
    if (bits == 25)
    {
      if ((direction & 0x1) == 0) {
        return remainderY - (4 + (remainderX >> 1));
      }
      return remainderY - (remainderX << 1);
    }
    
    if ((bits & 0x1B) == 3)
    {
      if ((direction & 0x1) == 0) {
        return remainderY - (8 - remainderX >> 1);
      }
      if (remainderX >= 4) {
        return remainderY;
      }
      return remainderY - (4 - remainderX << 1);
    }

    if ((bits & 0x1B) == 9)
    {
      if ((direction & 0x1) == 0) {
        return remainderY - (remainderX >> 1);
      }
      if (remainderX > 4) {
        return remainderY - (remainderX - 4 << 1);
      }
      return remainderY;
    }
    
    if (bits == 17)
    {
      if ((direction & 0x1) != 0) {
        return -1;
      }
      return remainderY - 5;
    }
    
    if (bits == 18)
    {
      if (((direction & 0x1) == 0) || (remainderX < 4)) {
        return -1;
      }
      return remainderY;
    }
    
    if (bits == 24)
    {
      if ((direction & 0x1) == 0) {
        return -1;
      }
      if (remainderX >= 4) {
        return -1;
      }
      return remainderY;
    }
    
    if ((bits & 0x15) == 20)
    {
      if ((direction & 0x1) == 0) {
        if (remainderY > 4) {
          return -1;
        }
        return remainderY;
      }
      
      if (((bits & 0x2) == 0) && (remainderX < 4)) {
        return remainderY;
      }
      
      if (((bits & 0x8) == 0) && (remainderX >= 4)) {
        return remainderY;
      }
      
      return -1;
    }

    return -1;
  }

  /**
   * Diagonal counterpart of edgeSlide for directions 4..7: the clearance is bounded by the
   * distance to the leading edge and by the across offset scaled for the 2:1 diagonal, and -1
   * means blocked. E.g. direction 4, free cells, x & 7 = 6, y & 7 = 2: clipValue = 6 >> 1 = 3,
   * result min(2, 3) = 2.
   */
  private static int edgeClip(int tileX, int tileY, byte direction, byte bits)
  {
    int remainderX;
    int remainderY;
    if (direction == 4) {
      remainderX = tileX & 0x7;
      remainderY = tileY & 0x7;
    } else if (direction == 6) {
      remainderX = 7 - (tileX & 0x7);
      remainderY = 7 - (tileY & 0x7);
    } else if (direction == 7) {
      remainderX = tileY & 0x7;
      remainderY = 7 - (tileX & 0x7);
    } else {
      remainderX = 7 - (tileY & 0x7);
      remainderY = tileX & 0x7;
    }
    
    if (((bits & 0x11) == 0) || ((bits & 0x1B) == 1) || ((bits & 0x1B) == 11))
    {
      int clipValue = (direction & 0x1) == 0 ? remainderX >> 1 : remainderX << 1;
      return remainderY < clipValue ? remainderY : clipValue;
    }

    if (((bits & 0x1A) == 26) || ((bits & 0x15) == 21) || (bits == 16))
    {
      return -1;
    }
    
    if (bits == 19)
    {
      if ((direction & 0x1) == 0) {
        return remainderY + (remainderX >> 1) - 8 >> 1;
      }
      return remainderY - (8 - remainderX << 1) >> 1;
    }
    
    if (bits == 25)
    {
      if ((direction & 0x1) == 0) {
        if (remainderY < (remainderX >> 1) + 4) {
          return -1;
        }
        return remainderX >> 1;
      }

      if (remainderY <= remainderX << 1) {
        return -1;
      }
      return remainderX << 1;
    }
    
    if ((bits & 0x1B) == 3)
    {
      int clipSpan = remainderX;
      int clipScale;
      if ((direction & 0x1) == 0) {
        if ((clipScale = remainderY - (8 - clipSpan >> 1) >> 1) >= (clipSpan >> 1)) {
          return clipSpan >> 1;
        }
        return clipScale;
      }
      
      if (remainderY >= (clipScale = (remainderY - 8 >> 1) + clipSpan)) {
        return clipScale;
      }
      return remainderY;
    }

    if ((bits & 0x1B) == 9)
    {
      if ((direction & 0x1) == 0) {
        if (remainderY < (remainderX >> 1)) {
          return -1;
        }
        return remainderX >> 1;
      }
      
      int clipGuard = remainderX << 1;
      if (remainderY < (remainderX - 4 << 1)) {
        return -1;
      }
      if (remainderY < clipGuard) {
        return remainderY;
      }
      return clipGuard;
    }

    if (bits == 17)
    {
      remainderY -= 4;
      if ((direction & 0x1) != 0) {
        return -1;
      }
      if (remainderY >= (remainderX >> 1)) {
        return remainderX >> 1;
      }
      return remainderY;
    }
    
    if (bits == 18)
    {
      int clipFactor = remainderX - 4 << 1;
      if ((direction & 0x1) == 0) {
        return -1;
      }
      if (remainderY < clipFactor) {
        return remainderY;
      }
      return clipFactor;
    }
    
    if (bits == 24)
    {
      if ((direction & 0x1) == 0) {
        return -1;
      }
      if (remainderX >= 4) {
        return -1;
      }
      if (remainderY < remainderX << 2) {
        return remainderY;
      }
      return remainderX << 2;
    }
    
    if ((bits & 0x15) == 20)
    {
      if ((direction & 0x1) == 0)
      {
        if (remainderY > 4) {
          return -1;
        }
        if (remainderY + 4 < (remainderX >> 1)) {
          return remainderY + 4;
        }
        return remainderX >> 1;
      }
      
      if (((bits & 0x2) == 0) && (remainderX < 4)) {
        return remainderY;
      }
      
      if (((bits & 0x8) == 0) && (remainderX >= 4)) {
        return remainderY < (remainderX - 4 << 1) ? remainderY : remainderX - 4 << 1;
      }
      
      return -1;
    }
    
    return -1;
  }

  /**
   * Clearance for one move from (tileX, tileY): tests two probe points from STEP_OFFSETS, reusing
   * the first point's cellBits when both lie in one collision cell, and returns the smaller
   * result. Either point off the grid, or a blocked first point, gives -1. Diagonals read cell
   * bits with direction & 3, so directions 4..7 see neighbours as if moving 0..3.
   */
  private int probeStep(int tileX, int tileY, byte direction)
  {
    int offsetIndex = direction << 2;
    int nextTileX = tileX + STEP_OFFSETS[(offsetIndex++)];
    int nextTileY = tileY + STEP_OFFSETS[(offsetIndex++)];
    if (nextTileX >= 0 && nextTileY >= 0)
    {
      int blockX = nextTileX >> 3;
      int blockY = nextTileY >> 3;
      if (blockY < (gridHeight << 1) && blockX < (gridWidth << 1))
      {
        byte bits = cellBits(blockX, blockY, (byte)(direction & 0x3));
        int exitValue;
        if ((direction & 0x4) == 0) {
          exitValue = edgeSlide(nextTileX, nextTileY, direction, bits);
        } else {
          exitValue = edgeClip(nextTileX, nextTileY, direction, bits);
        }
        if (exitValue >= 0) {
          int farTileX = nextTileX + STEP_OFFSETS[(offsetIndex++)];
          int farTileY = nextTileY + STEP_OFFSETS[offsetIndex];

          if ((blockX != farTileX >> 3) || (blockY != farTileY >> 3)) {
            if ((farTileX < 0) || (farTileY < 0)) {
              return -1;
            }
            int farBlockX = farTileX >> 3;
            int farBlockY;
            if (((farBlockY = farTileY >> 3) >= (gridHeight << 1)) || (farBlockX >= (gridWidth << 1)))
            {
              return -1;
            }
            bits = cellBits(farBlockX, farBlockY, (byte)(direction & 0x3));
          }
          
          int stepValue;
          if ((direction & 0x4) == 0) {
            stepValue = edgeSlide(farTileX, farTileY, direction, bits);
          } else {
            stepValue = edgeClip(farTileX, farTileY, direction, bits);
          }
          if (stepValue < exitValue) {
            return stepValue;
          }
          return exitValue;
        }
        return -1;
      }
      return -1;
    }
    return -1;
  }

  /**
   * Best-first search over 8-unit collision cells from (startX, startY) to (endX, endY). It keeps
   * following the best new neighbour while its score does not exceed the cheapest seen, otherwise
   * takes the lowest-scored node from the open map; every 20 expansions it tries a straight line
   * to the goal and checks maxCost. Returns world points starting with the exact start, then cell
   * centres (cell * 8 + 4), or null when the open map empties or maxCost is exceeded.
   */
  public final ObjectList findPath(short startX, short startY, short endX, short endY, short clipDistance, int maxCost)
  {
    short goalY = (short)(endY >> 3);
    short goalX = (short)(endX >> 3);
    short cellY = (short)(startY >> 3);
    short cellX = (short)(startX >> 3);
    limitX = (short)(gridWidth << 1);
    limitY = (short)(gridHeight << 1);

    // node layout: x, y, parent index, heading, estimated total, cost so far
    short[] current = { cellX, cellY, -1, 3, 0, 0 };
    // Initial capacity is the cell Manhattan distance plus 10, e.g. 6 and 4 cells apart gives 20.
    int capacity = Math.abs(cellX - goalX) + Math.abs(cellY - goalY) + 10;
    ObjectList visited = new ObjectList();
    if (visited.items == null) {
      visited.items = new Object[capacity];
    }
    // One bit per cell, 8 cells per byte, high bit first: cell x uses byte x >> 3 and mask 128 >>
    // (x & 7).
    byte[][] closedList = new byte[limitY][limitX + 7 >> 3];
    // Open nodes keyed by x << 16 | (y & 0xFFFF); a cell's entry is removed once it is expanded.
    Hashtable scoreMap = new Hashtable();
    int cheapest = 32767;
    byte delay = 0;
    ObjectList list;
    search: while (true) {
      found: {
        // When start and goal share a cell the loop exits at once with the start node, giving a
        // path holding only the start point.
        if (cellX != goalX || cellY != goalY) {
          // visited stores {x, y, parent} per expanded cell; nodeIndex is its position, used as
          // parent by neighbours and as the expansion count for maxCost.
          short[] parent = { cellX, cellY, current[2] };
          closedList[cellY][(cellX >> 3)] |= 128 >> (cellX & 0x7);
          short nodeIndex = (short)visited.size;
          visited.add(parent);
          scoreMap.remove(new Integer(cellX << 16 | cellY & 0xFFFF));
          
          // delay starts at 0, so the first expansion already tests line of sight; a clear line
          // links the goal straight to this cell. maxCost of 0 or less disables the limit.
          if (delay == 0) {
            delay = 20;
            if (hasLineOfSight(cellX, cellY, goalX, goalY)) {
              current = new short[] { goalX, goalY, nodeIndex, 0, 0, 0 };
              break found;
            }
            if ((maxCost > 0) && (maxCost < nodeIndex)) {
              list = null;
              break search;
            }
          }
          delay--;

          short[] frontier = null;
          short heading = current[3];
          // Candidates are the neighbours listed for the heading the current node arrived with;
          // the start node uses heading 3, which lists all eight.
          int startPos = shapeTable[heading][1].length;
          while ((startPos -= 2) >= 0) {
            byte probeX = shapeTable[heading][1][startPos];
            byte probeY = shapeTable[heading][1][(startPos + 1)];
            short iconId = (short)shapeTable[heading][0][(startPos >> 1)];
            short candidateX = (short)(cellX + probeX);
            short candidateY = (short)(cellY + probeY);
            
            // A candidate must be inside the grid, not yet expanded and free; a diagonal also
            // needs one of the two orthogonal cells beside it free, so the path cannot pass
            // between two blocked corners.
            if ((candidateX >= 0) && (candidateX < limitX) && (candidateY >= 0) && (candidateY < limitY)
                && ((closedList[candidateY][(candidateX >> 3)] & 128 >> (candidateX & 0x7)) == 0) && (isFree(candidateX, candidateY))
                && ((probeX == 0) || (probeY == 0) || (isFree(cellX, candidateY)) || (isFree(candidateX, cellY))))
            {
              // Cost so far is the parent's cost plus stepCosts for the heading, plus 4 for a
              // turn; the score adds the approximate distance to the goal in world units (cells *
              // 8).
              int s = current[5] + stepCosts[iconId];
              if (iconId != heading) {
                s += 4;
              }
              int score = s + TextUtil.approxMagnitude(candidateX - goalX << 3, candidateY - goalY << 3);
              short[] rerouted;
              // An open node for the same cell with an equal or lower score makes this candidate
              // redundant.
              if (((rerouted = (short[])scoreMap.get(new Integer(candidateX << 16 | candidateY & 0xFFFF))) != null) && (score >= rerouted[4])) {
                continue;
              }
              short[] nextNode = { candidateX, candidateY, nodeIndex, iconId, (short)score, (short)s };
              // score <= cheapest lets the search keep diving along the newest good neighbour;
              // cheapest rises only when a node is taken from the open map.
              if (score <= cheapest) {
                frontier = nextNode;
                cheapest = score;
              }
              scoreMap.put(new Integer(candidateX << 16 | candidateY & 0xFFFF), nextNode);
            }
          }
          if (frontier != null) {
            current = frontier;
          } else {
            current = null;
            // Dead end: take the lowest score in the open map, the first met in Hashtable
            // enumeration order on ties.
            Enumeration open = scoreMap.elements();
            while (open.hasMoreElements()) {
              short[] node = (short[])open.nextElement();
              if (current == null) {
                current = node;
                continue;
              }
              if (node[4] < current[4]) {
                current = node;
              }
            }
            if (current == null) {
              list = null;
              break search;
            }
            cheapest = current[4];
          }
          cellX = current[0];
          cellY = current[1];
          continue;
        }
      }
      // walk back through the parents, merging collinear points
      ObjectList route = new ObjectList();
      short count = 0;
      // Walks parents from the goal back; the start node, with parent -1, is not added because the
      // exact start point is prepended later.
      for (; current[2] >= 0; current = (short[])visited.items[current[2]]) {
        if (count >= 2) {
          short[] prevP = (short[])route.items[(count - 2)];
          short[] midP = (short[])route.items[(count - 1)];
          short[] nextP = current;
          // Cross-product test: when the last two route points and this one are collinear, the
          // middle point is replaced instead of adding one. E.g. (0,0), (1,1), (2,2) collapse to
          // (0,0), (2,2).
          if ((midP[1] - prevP[1]) * (nextP[0] - midP[0]) == (nextP[1] - midP[1]) * (midP[0] - prevP[0])) {
            route.setAt(current, count - 1);
            count--;
          }
          else
            route.add(current);
        }
        else {
          route.add(current);
        }
        count++;
      }
      list = route;
      break;
    }
    
    if (list == null) {
      return null;
    }

    ObjectList worldPath = new ObjectList();
    short[] origin = new short[2];
    origin[0] = startX;
    origin[1] = startY;
    worldPath.add(origin);
    // route runs goal first, so it is read backwards to give start-to-goal order.
    int size = list.size;
    while (--size >= 0) {
      short[] cell = (short[])list.items[size];
      short[] point = new short[2];
      point[0] = ((short)((cell[0] << 3) + 4));
      point[1] = ((short)((cell[1] << 3) + 4));
      worldPath.add(point);
    }

    // clipDistance pulls the final point back along the last segment; e.g. from (0,0) to (40,0)
    // with a measured length of 40 and clipDistance 10 it becomes (30,0). A segment no longer than
    // clipDistance is left as it is.
    if (clipDistance > 0 && worldPath.size > 1) {
      short[] last = (short[])worldPath.items[(worldPath.size - 1)];
      short[] previous = (short[])worldPath.items[(worldPath.size - 2)];
      short fromX = previous[0];
      short fromY = previous[1];
      short toX = last[0];
      short toY = last[1];
      int length;
      short[] clipped;
      if ((length = TextUtil.approxMagnitude(toX - fromX, toY - fromY)) <= clipDistance) {
        clipped = null;
      } else {
        short clippedX = (short)(toX - (toX - fromX) * clipDistance / length);
        short clippedY = (short)(toY - (toY - fromY) * clipDistance / length);
        clipped = new short[] { clippedX, clippedY };
      }
      if (clipped != null) worldPath.setAt(clipped, worldPath.size - 1);
    }
    return worldPath;
  }

  /**
   * Bresenham walk across collision cells toward the target; the start cell itself is not tested.
   * On a step along both axes the cell after each single-axis move is tested, so a line between
   * two blocked corners is refused. Any exception, such as an index past the grid, is reported as
   * event 34 and counts as blocked.
   */
  public final boolean hasLineOfSight(short currentX, short currentY, short targetX, short targetY)
  {
    int deltaX = Math.abs(targetX - currentX);
    int deltaY = Math.abs(targetY - currentY);
    int stepX = targetX >= currentX ? 1 : -1;
    int stepY = targetY >= currentY ? 1 : -1;

    try
    {
      if (deltaX >= deltaY) {
        int err = deltaX >> 1;
        int index = (currentY >> 1) * gridWidth;
        int mask = ((currentY & 0x1) << 1) + (currentX & 0x1);

        for (int steps = deltaX; --steps >= 0;) {
          err -= deltaY;
          currentX += stepX;
          
          // Each x step flips bit 0 of the quadrant and each y step bit 1, so mask tracks the
          // cell's place within its 2x2 byte without recomputing it.
          mask ^= 1;
          if ((collisionBits[(index + (currentX >> 1))] & 16 >> mask) != 0) return false;
          if (err <= 0) {
            currentY += stepY;
            err += deltaX;
            
            mask ^= 2;
            index = (currentY >> 1) * gridWidth;
            if ((collisionBits[(index + (currentX >> 1))] & 16 >> mask) != 0) return false;
          }
        }
      } else {
        int err = deltaY >> 1;
        int index;
        int mask = ((currentY & 0x1) << 1) + (currentX & 0x1);

        for (int steps = deltaY; --steps >= 0;) {
          err -= deltaX;
          currentY += stepY;
          
          mask ^= 2;
          index = (currentY >> 1) * gridWidth;
          if ((collisionBits[(index + (currentX >> 1))] & 16 >> mask) != 0) return false;
          if (err <= 0) {
            currentX += stepX;
            err += deltaY;
            
            mask ^= 1;
            if ((collisionBits[(index + (currentX >> 1))] & 16 >> mask) != 0) return false;
          }
        }
      }
    }
    catch (Exception ex) {
      TextUtil.reportEvent(34, ex.toString());
      return false;
    }
    
    return true;
  }

  /**
   * Drops the loaded map data and entities so a later load starts from scratch, and clears the
   * static packSize. Tile size, gridWidth, gridHeight and stepCosts keep their old values until
   * the next load.
   */
  public final void reset()
  {
    packSize = 0;
    backgroundCursor = 0;
    foregroundCursor = 0;
    entityKinds = null;
    sprites = null;
    headerValue = -1;
    entityFrames = null;
    entityKinds = null;
    cellFlags = null;
    collisionBits = null;
    cellTiles = null;
    animTiles = null;
    layerCols = null;
    layerRows = null;
    tileImages = null;
    prerenderedImages = null;
    tileData = null;
    entities.clear();
    zones = null;
    zoneCount = 0;
  }
  
  /**
   * Reads a 4-byte big-endian header, skips 2 bytes, then parses the body through
   * ImageSet.decodeStream in fixed order: tile size, fill rectangles, tile images, tile groups,
   * animated tiles, layers, decoration banks, foreground and background decorations. colArray and
   * spBank are kept for drawing. Any exception is reported as event 32, closes the stream and
   * returns false; stepCosts are set only after a full read.
   */
  public final boolean load(InputStream stream, ImageSet[] colArray, SpriteSheet[] spBank, byte compMode, boolean imagePreload)
  {
    byte[] collAux = null;
    try
    {
      headerValue = ((stream.read() << 8 | stream.read()) << 8 | stream.read()) << 8 | stream.read();

      stream.skip(2L);

      InputStream in = ImageSet.decodeStream(stream);

      spriteBanks = colArray;
      sprites = spBank;

      tileWidth = (byte)in.read();
      tileHeight = (byte)in.read();
      halfTileWidth = ((byte)(tileWidth >> 1));
      halfTileHeight = ((byte)(tileHeight >> 1));

      in.skip(3L);

      hasBorder = 0;
      lastScroll = 1;

      // Count byte followed by 7 bytes per fill rectangle.
      fillRects = new byte[in.read() * 7];
      in.read(fillRects);

      // length is the number of image sources and num the total tile images across them; l is the
      // next tile id to fill.
      int length = in.read();
      int num = in.read();
      tileImages = new Image[num];
      collAux = new byte[num];
      int l = 0;
      
      for (int i = length; i > 0; i--)
      {
        int bankId = ((in.read() << 8 | in.read()) << 8 | in.read()) << 8 | in.read();
        int frame = in.read();
        byte variant = (byte)in.read();
        int numZones = in.read();

        if (variant < 0) variant = 0;

        int idSprite;
        // A -1 result is passed through and skips this source below; other results keep only their
        // low 16 bits.
        if ((idSprite = RmsCache.findIndex(bankId, variant)) != -1)
        {
          idSprite &= 0xFFFF;
        }
        
        // Two bytes per tile: cell index in the source frame's grid, then flags whose low 2 bits
        // choose a transform and whose upper bits go to collAux.
        byte[] cells = new byte[numZones << 1];
        in.read(cells);

        if ((idSprite >= 0) && (spriteBanks[idSprite].frames[frame] != null))
        {
          Image source = spriteBanks[idSprite].frames[frame];
          int columns = (source.getWidth() + tileWidth - 1) / tileWidth;
          int end = numZones << 1;
          
          for (int k = 0; k < end; k += 2) {
            int transform = 0;
            
            // Maps the flag to MIDP Sprite transform constants: 1 to TRANS_MIRROR (2), 2 to
            // TRANS_MIRROR_ROT180 (1), 3 to TRANS_ROT180 (3).
            switch (cells[(k + 1)] & 0x3) {
            case 1: 
              transform = 2;
              break;
            case 2: 
              transform = 1;
              break;
            case 3: 
              transform = 3;
              break;
            default: 
              break;
            }

            collAux[l] = ((byte)(cells[(k + 1)] >> 2));
            
            // The cell index picks a row-major tile in the source; e.g. index 7 in a frame 3 tiles
            // wide is column 1, row 2.
            tileImages[(l++)] = Image.createImage(source, 
              (cells[k] & 0xFF) % columns * tileWidth, 
              (cells[k] & 0xFF) / columns * tileHeight, tileWidth, 
              tileHeight, transform);
          }
          if (imagePreload)
            MenuScreen.avatars.releaseEntry(bankId, variant, frame);
        } else {
          // An unresolved source still reserves its tile ids, left null, so later ids stay
          // aligned.
          l += numZones;
          hasBorder = 1;
        }
      }

      length = in.read();
      tileData = new byte[length][];
      prerenderedImages = new Image[length];
      
      int r = memoryBudget;
      byte[] validTiles = new byte[256];
      
      for (int ii = 0; ii < length; ii++) {
        int dims = in.read();
        
        // dims: low nibble is columns - 1, high nibble rows - 1; e.g. 0x21 is 3 rows by 2 columns,
        // 6 tile ids plus the dims byte.
        tileData[ii] = new byte[((dims >> 4) + 1) * ((dims & 0xF) + 1) + 1];
        
        tileData[ii][0] = ((byte)dims);
        TextUtil.readFully(in, tileData[ii], 1, tileData[ii].length - 1);
        
        prerenderedImages[ii] = null;
        
        // Groups are prerendered while the budget is positive; a failed render returns null and
        // the group keeps its tile list.
        if (r > 0) {
          prerenderedImages[ii] = renderTile(ii);
        }
        
        if (prerenderedImages[ii] != null) {
          tileData[ii] = null;
          // Budget falls by area * sizeFactor >> 4; e.g. a 32 by 48 image with sizeFactor 16 costs
          // 1536.
          r -= prerenderedImages[ii].getHeight() * prerenderedImages[ii].getWidth() * 
            ImageSet.sizeFactor >> 4;
        }
        else {
          // Only groups kept as tile lists mark their ids, so tiles used solely inside prerendered
          // groups can be released.
          for (int k = 1; k < tileData[ii].length; k++) {
            validTiles[(tileData[ii][k] & 0xFF)] = 1;
          }
        }
      }
      // drop flagged tile images that no tile group references
      int ii = collAux.length;
      while (--ii >= 0) {
        // Tiles with collAux 0 are kept regardless, since plain cells may draw them directly.
        if ((validTiles[ii] == 0) && (collAux[ii] > 0)) { tileImages[ii] = null;
        }
      }

      length = in.read();
      animPeriod = (byte)in.read();
      animFrames = (byte)in.read();
      
      // A frame-count byte of 8 or more keeps only its low 3 bits and sets animPeriod to -1, which
      // draw treats as not animated.
      if (animFrames >= 8) {
        animFrames = ((byte)(animFrames & 0x7));
        animPeriod = -1;
      }
      animTiles = new byte[length * animFrames];
      in.read(animTiles);

      length = in.read();
      layerCols = new int[length];
      layerRows = new int[length];
      layerScrollX = new int[length];
      layerScrollY = new int[length];
      cellFlags = new byte[length][];
      cellTiles = new byte[length][];

      for (ii = 0; ii < length; ii++) {
        // Per layer: 16-bit columns and rows, horizontal and vertical scroll factors, then cols *
        // rows flag bytes and as many tile bytes.
        layerCols[ii] = ((in.read() << 8) + in.read());
        layerRows[ii] = ((in.read() << 8) + in.read());
        
        layerScrollX[ii] = in.read();
        layerScrollY[ii] = in.read();

        cellFlags[ii] = new byte[layerCols[ii] * layerRows[ii]];
        cellTiles[ii] = new byte[layerCols[ii] * layerRows[ii]];
        in.read(cellFlags[ii]);
        in.read(cellTiles[ii]);
      }

      length = in.read();
      bankIndex = new short[length];
      
      byte[] indSprTmp = new byte[256];
      byte[] animTmp = new byte[256];
      int ind = 0;
      
      for (byte iz = 0; iz < length; iz++) {
        // Each bank: 4-byte id, variant byte, one ignored byte, then a frame count and that many
        // frame numbers; each frame becomes one decoration entry pointing back to this bank.
        int bankId = ((in.read() << 8 | in.read()) << 8 | in.read()) << 8 | in.read();
        byte variant;
        if ((variant = (byte)in.read()) < 0) variant = 0;
        in.read();
        // the top bit of the bank id marks an animated sprite sheet entry
        byte kind = (byte)(iz | (bankId & 0x80000000) >> 24);

        int idSprite;
        if ((idSprite = RmsCache.findIndex(bankId, variant)) >= 0) {
          idSprite &= 0xFFFF;
        }
        bankIndex[iz] = ((short)idSprite);
        
        for (int frames = in.read(); frames > 0; frames--)
        {
          indSprTmp[ind] = kind;
          animTmp[(ind++)] = ((byte)in.read());
        }
      }
      // Entries are copied out of the 256-slot scratch arrays at their final count.
      entityKinds = new byte[ind];
      System.arraycopy(indSprTmp, 0, entityKinds, 0, ind);
      entityFrames = new byte[ind];
      System.arraycopy(animTmp, 0, entityFrames, 0, ind);

      foregroundCount = ((short)((in.read() << 8) + in.read()));
      // Offsets and pads are stored as quarter values and multiplied by 4 here.
      foregroundOffsetX = ((short)(in.read() << 2));
      foregroundOffsetY = ((short)(in.read() << 2));
      scrollPadX = ((short)(in.read() << 2));
      scrollPadY = ((short)(in.read() << 2));
      foregroundParallaxX = ((short)in.read());
      foregroundParallaxY = ((short)in.read());

      entityRecords = new byte[5 * foregroundCount];
      in.read(entityRecords);

      backgroundCount = ((short)((in.read() << 8) + in.read()));
      backgroundOffsetX = ((short)(in.read() << 2));
      backgroundOffsetY = ((short)(in.read() << 2));
      backgroundPadY = ((short)(in.read() << 2));
      backgroundParallaxX = ((short)in.read());
      parallaxY = ((short)in.read());

      backgroundEntries = new byte[7 * backgroundCount];
      in.read(backgroundEntries);

      // The last layer is the collision layer and sets the grid and pixel size of the map.
      lastLayer = ((byte)(layerCols.length - 1));

      gridWidth = ((short)layerCols[lastLayer]);
      gridHeight = ((short)layerRows[lastLayer]);

      mapPixelWidth = (layerCols != null && lastLayer < layerCols.length ? tileWidth * layerCols[lastLayer] : 0);
      
      mapPixelHeight = (layerRows != null && lastLayer < layerRows.length ? tileHeight * layerRows[lastLayer] : 0);

      collisionBits = cellFlags[lastLayer];

      in.close();
    }
    catch (Exception e)
    {
      TextUtil.reportEvent(32, Integer.toHexString(headerValue) + "," + collAux + "," + e.toString());
      try { stream.close(); } catch (Exception ce) { }
      
      return false;
    }
    // Heading 3 is the search's start heading; vertical steps cost half a tile height, horizontal
    // ones half a tile width, diagonals half the approximate tile diagonal.
    stepCosts[3] = 0;
    stepCosts[4] = halfTileHeight;
    stepCosts[6] = halfTileHeight;
    stepCosts[1] = halfTileWidth;
    stepCosts[9] = halfTileWidth;
    stepCosts[10] = (stepCosts[8] = stepCosts[0] = stepCosts[2] = 
      (byte)(TextUtil.approxMagnitude(tileWidth, tileHeight) >> 1));

    return true;
  }

  /**
   * Draws tile group t with its top-left at (x, y), from the prerendered image if present, else
   * tile by tile from the last id backwards, skipping null images. E.g. dims 0x21 reads ids 6 down
   * to 1, from row 2, column 1 back to row 0, column 0.
   */
  private void drawTile(Graphics g, int t, int x, int y)
  {
    if (prerenderedImages[t] != null)
    {
      g.drawImage(prerenderedImages[t], x, y, 0x4 | 0x10);
      
      return;
    }
    
    int w = tileData[t][0] & 0xF;
    int h = (tileData[t][0] & 0xF0) >> 4;
    int pos = tileData[t].length;
    
    for (int v = h; v >= 0; v--) {
      int py = y + v * tileHeight;
      
      for (int u = w; u >= 0; u--) {
        Image cell = tileImages[tileData[t][(--pos)] & 0xFF];
        if (cell != null) {
          g.drawImage(cell, x + u * tileWidth, py, 0x4 | 0x10);
        }
      }
    }
  }

  /**
   * Draws each layer at its parallax offset, then the foreground decorations from
   * foregroundCursor; tm drives animated tiles and animated sprites. Any exception is reported as
   * event 33 and returns false.
   */
  public final boolean draw(Graphics g, int offX, int offY, int w, int h, int tm, int mapTickParity, boolean forceBlack)
  {
    try {
      if ((animPeriod > 0) && (animFrames > 1)) {
        // E.g. animPeriod 3, animFrames 4, tm 17: 17 % 12 = 5, and 5 / 3 gives frame 1.
        animFrame = ((byte)(tm % (animPeriod * animFrames) / animPeriod));
      } else
        animFrame = 0;
      
      // The black backdrop is needed only when the map does not cover the screen or a tile source
      // was unresolved.
      if (forceBlack && ((MenuScreen.screenWidth > mapPixelWidth) || (MenuScreen.screenHeight > mapPixelHeight) || (hasBorder != 0)))
      {
        g.setColor(0);
        g.fillRect(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight);
      }
      
      for (int l = 0; l < layerCols.length; l++) {
        // E.g. scroll factor 64 and offX 200 give a layer offset of 100.
        int layerOffX = offX * layerScrollX[l] >> 7;
        int layerOffY = offY * layerScrollY[l] >> 7;

        int firstTileX = layerOffX / tileWidth;
        int firstTileY = layerOffY / tileHeight;
        if (l == layerCols.length - 1)
        {
          // On the last layer, fill rectangles touching the visible tile range are painted before
          // its tiles.
          int endTileX = (layerOffX + w + tileWidth - 1) / tileWidth;
          int endTileY = (layerOffY + h + tileHeight - 1) / tileHeight;
          
          for (int i = fillRects.length; (i -= 7) >= 0;)
          {
            if (TextUtil.rectsIntersect(firstTileX, firstTileY, endTileX, endTileY, fillRects[i] & 0xFF, fillRects[(i + 1)] & 0xFF, (fillRects[i] & 0xFF) + (fillRects[(i + 2)] & 0xFF), (fillRects[(i + 1)] & 0xFF) + (fillRects[(i + 3)] & 0xFF)))
            {
              g.setColor(fillRects[(i + 4)] & 0xFF, fillRects[(i + 5)] & 0xFF, fillRects[(i + 6)] & 0xFF);
              g.fillRect((fillRects[i] & 0xFF) * tileWidth - layerOffX, (fillRects[(i + 1)] & 0xFF) * tileHeight - layerOffY, (fillRects[(i + 2)] & 0xFF) * tileWidth, (fillRects[(i + 3)] & 0xFF) * tileHeight);
            }
          }
        }

        // The visible range is clamped to the layer; i and lim then mark the first and last cell
        // index of each row drawn.
        int lastTileX = firstTileX + (w + tileWidth - 1) / tileWidth;
        int lastTileY = firstTileY + (h + tileHeight - 1) / tileHeight;

        if (firstTileX < 0) firstTileX = 0;
        if (firstTileY < 0) firstTileY = 0;
        if (lastTileX >= layerCols[l]) lastTileX = layerCols[l] - 1;
        if (lastTileY >= layerRows[l]) lastTileY = layerRows[l] - 1;
        
        int py = -(layerOffY - firstTileY * tileHeight);
        int px = -(layerOffX - firstTileX * tileWidth);
        int i = firstTileY * layerCols[l] + firstTileX;
        int lim = firstTileY * layerCols[l] + lastTileX;
        int vl = lastTileY - firstTileY;
        
        for (int row = 0; row <= vl;) {
          int ix = px;
          for (int j = i; j <= lim; j++) {
            int tileId = cellTiles[l][j] & 0xFF;
            
            int flag = cellFlags[l][j] & 0xC0;

            // Bits 6..7 of the flag choose the cell type: 0 plain tile (255 empty), 64 anchor of a
            // tile group, 128 a covered cell of a group, 192 animated tile.
            if (flag == 0) {
              if ((tileId != 255) && (tileImages[tileId] != null))
              {
                g.drawImage(tileImages[tileId], ix, py, 0x4 | 0x10);
              }
            }
            else if (flag == 128)
            {
              // part of a multi-cell tile group: draw it once from its visible top-left cell
              if (((row == 0) && ((tileId & 0x3) == 0)) || ((j == i) && (((tileId & 0x1C) == 0) || (row == 0))))
              {
                // Covered cells encode their offset from the group anchor in bits 0..1 (columns)
                // and 2..4 (rows). E.g. tileId 6 is 1 row and 2 columns from the anchor, so ref =
                // j - cols - 2 and the group is drawn 2 tiles left and 1 tile up.
                int ref = j - ((tileId & 0x1C) >> 2) * layerCols[l] - (tileId & 0x3);

                drawTile(g, cellTiles[l][ref] & 0xFF, ix - (tileId & 0x3) * tileWidth, py - ((tileId & 0x1C) >> 2) * tileHeight);
              }
            }
            else if (flag == 64) {
              drawTile(g, tileId, ix, py);
            }
            else if (((tileId = animTiles[(tileId * animFrames + animFrame)] & 0xFF) != 255) && (tileImages[tileId] != null))
            {
              g.drawImage(tileImages[tileId], ix, py, 0x4 | 0x10);
            }
            ix += tileWidth;
          }
          py += tileHeight;
          row++;
          i += layerCols[l];
          lim += layerCols[l];
        }
      }

      // Records are read from foregroundCursor on; an off-screen x skips the 2 y bytes, and the
      // first record below the view ends the pass, relying on ascending y.
      int planeX = offX * foregroundParallaxX >> 7;
      int planeY = offY * foregroundParallaxY >> 7;
      int at = foregroundCursor * 5;
      int right = w + foregroundOffsetX;
      int bottom = h + foregroundOffsetY;

      for (int left = foregroundCount - foregroundCursor; left > 0; left--) {
        int entry = entityRecords[(at++)] & 0xFF;
        
        short xPos = (short)((short)(entityRecords[(at++)] << 8 | entityRecords[(at++)] & 0xFF) - planeX);
        
        if ((xPos + foregroundOffsetX >= 0) && (xPos <= right))
        {
          short yPos = (short)((short)(entityRecords[(at++)] << 8 | entityRecords[(at++)] & 0xFF) - planeY);

          if (yPos > bottom) {
            return true;
          }
          
          byte kind;
          if ((kind = entityKinds[entry]) >= 0)
          {
            // A non-negative kind draws a static frame from spriteBanks; a negative one draws an
            // animated sprite whose bank is in the low 6 bits, with a phase from tm, the record
            // position and x.
            if (bankIndex[kind] >= 0)
              spriteBanks[bankIndex[kind]].drawFrame(
                g, entityFrames[entry] & 0xFF, xPos, yPos, 0);
          } else { short si;
            if ((si = bankIndex[(kind & 0x3F)]) >= 0) {
              sprites[si].paintFrame(g, entityFrames[entry] & 0xFF, tm + at + xPos + planeX, xPos, yPos);
            }
          }
        }
        else
        {
          at += 2;
        }
      }
      
      return true;
    }
    catch (Exception ex)
    {
      TextUtil.reportEvent(33, Integer.toHexString(headerValue) + "," + ex.toString());
      return false;
    }
  }

  public final boolean equals(Object o)
  {
    boolean result = true;
    String prefix = "aodata_".substring(0, 1);
    String className = new StringBuffer().append("B").append(prefix).append("seFunc.NPC").toString();
    Class type = null;
    try {
      if ((type = Class.forName(className)) != null) {
        result = super.equals(o);
      }
    } catch (Exception ex) {}
    if (result) {
      type.equals(o);
    }
    Class other;
    try {
      other = Class.forName(prefix);
    } catch (Exception ex) {
      return result;
    }
    if (!other.equals(o)) {
      throw new RuntimeException();
    }
    return result;
  }

  /**
   * Draws background decorations from backgroundIndex whose depth is at most z, scaled by the
   * vertical parallax, and returns the depth of the first visible one left undrawn, so a caller
   * can draw other objects and call again with a larger z. Returns 32767 when the rest lie below
   * the view or are used up; exceptions are reported as event 31.
   */
  public final int drawSprites(Graphics g, int offX, int offY, int w, int h, int tm, int z)
  {
    try {
      int at = backgroundIndex * 7;
      int planeOffX = offX * backgroundParallaxX >> 7;
      int planeOffY = offY * parallaxY >> 7;
      
      z = z * parallaxY >> 7;

      int lastTileY = h + (backgroundOffsetY + planeOffY);
      int lastTileX = w + backgroundOffsetX;
      for (int left = backgroundCount - backgroundIndex; left > 0; left--) {
        short depth = (short)(backgroundEntries[(at++)] << 8 | backgroundEntries[(at++)] & 0xFF);
        
        // Depth order lets the first record past the view's bottom end the pass without advancing
        // the index.
        if (depth > lastTileY)
        {
          return 32767;
        }
        int entry = backgroundEntries[(at++)] & 0xFF;
        short xPos = (short)((short)(backgroundEntries[(at++)] << 8 | backgroundEntries[(at++)] & 0xFF) - planeOffX);
        
        if ((xPos + backgroundOffsetX >= 0) && (xPos <= lastTileX))
        {
          // Not consumed: the same record is checked again on the next call.
          if (depth > z)
          {
            return depth;
          }
          
          backgroundIndex = ((short)(backgroundIndex + 1));
          short yPos = (short)(backgroundEntries[(at++)] << 8 | backgroundEntries[(at++)] & 0xFF);

          byte kind;
          if ((kind = entityKinds[entry]) >= 0)
          {
            if (bankIndex[kind] >= 0)
              spriteBanks[bankIndex[kind]].drawFrame(
                g, entityFrames[entry] & 0xFF, xPos, yPos - planeOffY, 0);
          } else { short si;
            if ((si = bankIndex[(kind & 0x3F)]) >= 0) {
              sprites[si].paintFrame(g, entityFrames[entry] & 0xFF, tm + at + yPos, xPos, yPos - planeOffY);
            }
          }
        }
        else
        {
          // Off-screen records are consumed without drawing.
          at += 2;
          backgroundIndex = ((short)(backgroundIndex + 1));
        }
      }
      return 32767;
    } catch (Exception ex) {
      TextUtil.reportEvent(31, Integer.toHexString(headerValue) + "," + z + "," + ex.toString());
      return 32767;
    }
  }

  /**
   * After a vertical scroll, moves foregroundCursor and backgroundCursor to the first records near
   * the top of the view, then resets backgroundIndex for this frame's drawSprites calls. Forward
   * moves skip records above the top; backward moves take in records within a pad above it. When
   * foregroundCursor is already at or past foregroundCount, the background cursor is left as is.
   */
  public final void updateCursors(int offY)
  {
    short foregroundTop = (short)((short)(offY * foregroundParallaxY >> 7) - scrollPadX);
    if (foregroundCursor < foregroundCount)
    {
      int firstTileX = foregroundCursor * 5 + 3;
      // A record's y sits at byte offset 3 of its 5-byte record.
      if ((short)(entityRecords[firstTileX] << 8 | entityRecords[(firstTileX + 1)] & 0xFF) < foregroundTop)
      {
        do
        {
          firstTileX += 5;
          // The cursor stops at the last record rather than running past the end.
          if (firstTileX >= entityRecords.length)
          {
            break;
          }
          foregroundCursor = ((short)(foregroundCursor + 1));
        } while ((short)(entityRecords[firstTileX] << 8 | entityRecords[(firstTileX + 1)] & 0xFF) < foregroundTop);
      }
      else if (lastScroll != foregroundTop)
      {
        // Steps back while earlier records lie no more than scrollPadY above the top.
        lastScroll = foregroundTop;
        short r = (short)(foregroundTop - scrollPadY);
        while ((firstTileX -= 5) >= 0 && (short)(entityRecords[firstTileX] << 8 | entityRecords[(firstTileX + 1)] & 0xFF) >= r)
        {
          foregroundCursor = ((short)(foregroundCursor - 1));
        }
      }

      short backgroundTop = (short)((short)(offY * parallaxY >> 7) - backgroundPadY);
      if (backgroundCursor >= backgroundCount)
      {
        return;
      }
      
      int at = backgroundCursor * 7;
      // Background records compare their depth, the first two bytes, against the top minus
      // backgroundPadY.
      if ((short)(backgroundEntries[at] << 8 | backgroundEntries[(at + 1)] & 0xFF) >= backgroundTop)
      {
        while (true)
        {
          at -= 7;
          if (at < 0 || (short)(backgroundEntries[at] << 8 | backgroundEntries[(at + 1)] & 0xFF) < backgroundTop)
          {
            backgroundIndex = backgroundCursor;
            return;
          }
          backgroundCursor = ((short)(backgroundCursor - 1));
        }
      }
      do
      {
        at += 7;
        if (at >= backgroundEntries.length)
        {
          break;
        }
        backgroundCursor = ((short)(backgroundCursor + 1));
      } while ((short)(backgroundEntries[at] << 8 | backgroundEntries[(at + 1)] & 0xFF) < backgroundTop);
    }
    backgroundIndex = backgroundCursor;
  }

  /**
   * Paints group t into an offscreen image of its full size and returns an immutable copy; any
   * exception returns null so load keeps the tile list.
   */
  private Image renderTile(int t)
  {
    try
    {
      int x = (tileData[t][0] & 0xF) + 1;
      int y = ((tileData[t][0] & 0xF0) >> 4) + 1;
      
      Image temp = Image.createImage(x * tileWidth, y * tileHeight);
      Graphics g = temp.getGraphics();
      
      drawTile(g, t, 0, 0);
      
      return Image.createImage(temp);
    }
    catch (Exception ex) {
      return null;
    }
  }

  // Ids of the current scene's region and world (the two 1-byte ids that follow the map name in
  // 1503). The scene's own id is packSize, which reset() clears.
  public static int currentRegionId;
  public static int currentWorldId;
}
