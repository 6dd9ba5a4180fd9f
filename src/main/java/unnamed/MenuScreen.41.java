package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Holds, among others, the world map screen (updateState3, drawWorldPanel, handleAction) and the
 * emote picker (handleEmoteInput, drawEmoteGrid).
 */
public final class MenuScreen extends GameTexts implements Runnable
{
    public static int pageIndex = 0;
    public static String statusText2 = "";
    public static String hintText = "";
    public static boolean dirty = false;
    public static boolean running = true;
    public static int frameCount = 0;
    public static byte[] flagTable = {0, 0, 0, 0, (byte)1, (byte)1, (byte)1, (byte)1};
    public static byte[] stepKeys = {1, 2, 0};
    public static byte mode2 = 0;
    public static String statusMessage;
    public static int menuFlags = 0;
    public static Thread worker;
    public static short screenWidth;
    public static short screenHeight;
    public static short centerX;
    public static short centerY;
    public static Font font = null;
    public static int rowHeight = 25;
    public static byte[] cachedData = null;
    public static short[] cellValues = new short[MenuScreen.maxSlots * MenuScreen.cellSize];
    public static SpriteSheet fonts;
    public static SpriteSheet sprites;
    public static SpriteSheet icons;
    private static CursorSprite[] expressionSets = new CursorSprite[2];
    private OperationForm inputForm;
    private boolean inputActive = false;
    public LabelPart clipLabel = null;
    public static byte state = 0;
    public static int tag = 0;
    public int cursor3 = 0;
    public int pageIndex3 = 0;
    private int menuId = 0;
    private static short clipX = 0;
    private static short clipY = 0;
    private boolean busy = false;
    public byte activeMode = 0;
    public byte actionType = 0;
    public static boolean paused2 = false;
    public static boolean closing = false;
    public static PacketSender network;
    public static AvatarSet avatars;
    public static DataStore mapData;
    private SpriteSheet cachedFont = null;
    public static HeroUnit player;
    public static long clockMillis;
    public LabelPart hoverItem = null;
    private Mover[] movers = null;
    private Mover currentMover = null;
    private Mover pendingMover = null;
    private static boolean exitRequested2 = false;
    private String[] worldNames = null;
    private short[] worldIds;
    private byte waitTicks = 0;
    private int elapsedTicks;
    public int selectedSlot = -1;
    private int lastSlot = -1;
    private boolean touchEnabled;
    private static String emoteText = "";

    private void drawWorldPanel(Graphics graphics)
    {
        drawHeaderBar(graphics, "世界地图");
        int contentX = 10;
        short contentY = 30;
        int contentW = screenWidth - 20;
        int contentH = screenHeight - 58;
        if (worldNames != null && movers != null)
        {
            int savedPageIndex = pageIndex3;
            int usedHeight = drawOptionList(graphics, 10, 30, contentW, contentH, worldNames, null, true, false, false);
            // drawOptionList can move pageIndex3 while it draws. If the world row changes, the
            // matching world id is selected, any open group is closed, and state 0 reloads the
            // map.
            if (pageIndex3 != savedPageIndex)
            {
                selectedSlot = worldIds[pageIndex3];
                lastSlot = -1;
                state = 0;
            }
            // The map area starts one pixel below the list. Shrinking the width by 6 and moving x
            // right by 3 insets the area by 3 pixels on each side.
            contentY = (short)(30 + usedHeight);
            contentY = (short)(contentY + 1);
            contentW -= 6;
            contentX += 3;
            contentH -= 31;
            drawTiledBar(graphics, contentX, contentY, contentW, contentH, 2058598);
        }
        else
        {
            drawTiledBar(graphics, 10, 30, contentW, contentH, 2058598);
            drawTiledBarWithFlags(graphics, 10, 30, contentW, contentH, 0, 2);
        }
        if (currentMover != null)
        {
            Mover.setView(((short)(contentX)), contentY, ((short)(contentW)), ((short)(contentH)));
            graphics.setClip(contentX, contentY, contentW, contentH);
            if (pendingMover == null)
            {
                // Advance the map animation by the time elapsed since the last frame (28-bit wrap-around)
                elapsedTicks += currentMover.update(((int)(clockMillis & 268435455L)) + 268435456 - elapsedTicks & 268435455);
                // Keeps elapsedTicks within 28 bits, so the wrap-around subtraction above stays
                // valid. For example, with elapsedTicks = 268435400 and a masked clock of 100, the
                // step is (100 + 268435456 - 268435400) & 268435455 = 156 rather than a negative
                // number.
                elapsedTicks &= 268435455;
                currentMover.clampView();
            }
            currentMover.paint(graphics, false);
        }
        // The countdown shows while state 0 is still loading, or while no world map is found.
        if (state == 0 && (currentMover == null || waitTicks != 0))
        {
            paintCountdown(graphics);
        }
        else if (currentMover != null)
        {
            Mover target = currentMover;
            if (pendingMover != null)
            {
                target = pendingMover;
                pendingMover.paint(graphics, true);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                drawTitleBox(graphics, centerX, 28, contentW + 6, 160, 17);
                Utils.textColor = 16777215;
                Utils.outlineStyle = 2;
                Utils.outlineColor = 0;
                Utils.drawText(graphics, pendingMover.label, centerX, 29, contentW, 0, 0, 17);
                // Same 28-bit wrap-around step as for the top map, but applied to the pending
                // layer. The top map only gets clampView and is not advanced while the layer is
                // open.
                elapsedTicks += pendingMover.update(((int)(clockMillis & 268435455L)) + 268435456 - elapsedTicks & 268435455);
                elapsedTicks &= 268435455;
                currentMover.clampView();
            }
            if (!busy && touchEnabled && IxviLix.GameCanvas.isDragIn(contentX, contentY, contentX + contentW, contentY + contentH) && target.contains(IxviLix.GameCanvas.dragStartX, IxviLix.GameCanvas.dragStartY))
            {
                target.pick(IxviLix.GameCanvas.dragStartX, IxviLix.GameCanvas.dragStartY, pendingMover != null);
            }
            if (!busy && touchEnabled && IxviLix.GameCanvas.isTapIn(contentX, contentY, contentX + contentW, contentY + contentH))
            {
                if (target.contains(IxviLix.GameCanvas.releaseX, IxviLix.GameCanvas.releaseY))
                {
                    short previousSelected = target.selected;
                    // A tap on the already selected node acts as confirm
                    if (target.pick(IxviLix.GameCanvas.releaseX, IxviLix.GameCanvas.releaseY, pendingMover != null) >= 0 && previousSelected == target.selected)
                    {
                        IxviLix.GameCanvas.setKeys(4096);
                    }
                }
                else if (pendingMover == target)
                {
                    IxviLix.GameCanvas.setKeys(262144);
                }
            }
            if (busy)
            {
                drawWorldPopup(graphics, -1, -1);
            }
            else
            {
                String hint = "0键查看详情";
                if (pendingMover == null && (Utils.displayFlags & 1) == 0)
                {
                    hint += "#切换世界";
                }
                Utils.scrollOffset = Utils.drawScrollingText(graphics, hint, centerX, screenHeight - 10, Utils.scrollOffset, screenWidth - 120, true, 33, 16777215, (byte)0, 0);
                if (!busy && touchEnabled && IxviLix.GameCanvas.isTapIn(60, screenHeight - 30, screenWidth - 60, screenHeight))
                {
                    IxviLix.GameCanvas.setKeys(1);
                }
            }
        }
        else
        {
            // Both lines are drawn at centerY, anchored 33 (HCENTER|BOTTOM) and 17 (HCENTER|TOP),
            // so they sit just above and just below the centre.
            graphics.drawString("跳出三界外不在五行中", centerX, centerY, 33);
            graphics.drawString("（当前不在任何世界中）", centerX, centerY, 17);
            String hint = "";
            if (pendingMover == null && (Utils.displayFlags & 1) == 0)
            {
                hint = "#切换世界";
            }
            Utils.scrollOffset = Utils.drawScrollingText(graphics, hint, centerX, screenHeight - 10, Utils.scrollOffset, screenWidth - 120, true, 33, 16777215, (byte)0, 0);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    private void handleAction(int actionId)
    {
        switch (actionId)
        {
            // A node with flag 2 on the top map opens its group: lastSlot is set and state 0 loads
            // it as the pending layer.
            case 0:
                if (currentMover != null && pendingMover == null && currentMover.flagsAt(currentMover.selected) == 2)
                {
                    lastSlot = currentMover.groupAt(currentMover.selected);
                    if (lastSlot >= 0)
                    {
                        state = 0;
                        return;
                    }
                }
                break;

            case 1:
                Mover target = currentMover;
                if (pendingMover != null)
                {
                    target = pendingMover;
                }
                if (target != null && target.flagsAt(target.selected) == 1)
                {
                    short slotId;
                    if ((slotId = target.groupAt(target.selected)) >= 0)
                    {
                        showDialog(1503, 0, 1100);
                        network.sendCommand((byte)3, slotId);
                    }
                    return;
                }
                break;

            case 2:
                return;

            // Same send-and-confirm path as key 1 in state 1 of updateState3. Flag 2 sends packet
            // 1701 and flag 1 sends packet 1703, each with the 2-byte group id.
            case 3:
                target = currentMover;
                if (pendingMover != null)
                {
                    target = pendingMover;
                }
                if (target != null && target.selected >= 0)
                {
                    short slotId = target.groupAt(target.selected);
                    if (target.flagsAt(target.selected) == 2)
                    {
                        showConfirmDialog(1702, 1217, tag, true);
                        network.sendPacket(1701, Utils.toBytes(((long)slotId), 2));
                    }
                    else if (target.flagsAt(target.selected) == 1)
                    {
                        showConfirmDialog(1704, 1217, tag, true);
                        network.sendPacket(1703, Utils.toBytes(((long)slotId), 2));
                    }
                    return;
                }
                break;

            case 4:
                return;

            // If the shown world is the current one, the selection moves back to the current
            // region, or to the current map when no region matches. Otherwise the map is dropped
            // and state 0 reloads the current world. The pending layer is dropped in both cases.
            case 5:
                if (currentMover != null && currentMover.typeId == DataStore.currentWorldId)
                {
                    int found;
                    if ((found = currentMover.findIndex((byte)2, DataStore.currentRegionId)) == -1)
                    {
                        currentMover.findIndex((byte)1, DataStore.currentMapId);
                    }
                }
                else
                {
                    if (currentMover != null)
                    {
                        currentMover.reset(true);
                    }
                    currentMover = null;
                    selectedSlot = DataStore.currentWorldId;
                    lastSlot = -1;
                    state = 0;
                }
                if (pendingMover != null)
                {
                    pendingMover.reset(false);
                }
                pendingMover = null;
                break;
        }
    }

    /**
     * The top map is reset with true and the pending layer with false, the same pairing
     * handleAction uses in case 5.
     */
    private void releaseWorlds()
    {
        if (pendingMover != null)
        {
            pendingMover.reset(false);
        }
        pendingMover = null;
        if (currentMover != null)
        {
            currentMover.reset(true);
        }
        currentMover = null;
    }

    /**
     * State machine: 0 loads the table and the selected world map, 1 handles input, 2 leaves the
     * screen and clears all map state so the next entry starts from the current world.
     */
    private void updateState3()
    {
        int newIndex;
        switch (state)
        {
            default:
                break;

            case 0:
                setSoftKeyLabels((String)null, "返回");
                if (movers != null)
                {
                    if (selectedSlot < 0)
                    {
                        selectedSlot = DataStore.currentWorldId;
                    }
                    if (currentMover != null && selectedSlot != currentMover.typeId)
                    {
                        currentMover.reset(false);
                        currentMover = null;
                        waitTicks = 0;
                    }
                    // Runs again on every frame in state 0. A null result moves straight to state
                    // 1, which shows the fallback text.
                    currentMover = Mover.find(movers, (byte)1, selectedSlot);
                    if (currentMover == null)
                    {
                        state++;
                        return;
                    }
                    // If selectedSlot is not among worldIds, pageIndex3 keeps its old value.
                    for (int index = worldIds.length; --index >= 0;)
                    {
                        if (worldIds[index] == selectedSlot)
                        {
                            pageIndex3 = index;
                            break;
                        }
                    }
                    // waitTicks counts up across frames, and the map counts as ready once it
                    // reaches 15.
                    waitTicks = currentMover.tick(waitTicks, 200);
                    // On timeout the screen is flagged to leave through screen 6 in state 2, and
                    // the cached font, map data and avatar set 3 are freed.
                    if (Mover.timeout)
                    {
                        exitRequested2 = true;
                        cachedFont = null;
                        mapData.clear();
                        avatars.release((byte)3, -1, false);
                        System.gc();
                    }
                    if (waitTicks >= 15)
                    {
                        int found;
                        // A fresh map with no selection starts on the current region, or on the
                        // current map if no region is found.
                        if (currentMover.selected < 0 && (found = currentMover.findIndex((byte)2, DataStore.currentRegionId)) == -1)
                        {
                            currentMover.findIndex((byte)1, DataStore.currentMapId);
                        }
                        // A pending layer for a different group than lastSlot is dropped before
                        // the new one is looked up.
                        if (pendingMover != null && lastSlot != pendingMover.typeId)
                        {
                            pendingMover.reset(false);
                            pendingMover = null;
                        }
                        if (lastSlot >= 0)
                        {
                            pendingMover = Mover.find(movers, (byte)2, lastSlot);
                            // A missing or already active layer moves on at once. Otherwise the
                            // layer is ticked each frame until it reports 15, then centred on the
                            // top map.
                            if (pendingMover == null || pendingMover.isActive())
                            {
                                state++;
                            }
                            else if (pendingMover.tick((byte)0, 50) >= 15)
                            {
                                pendingMover.centerOn(currentMover);
                                int found2;
                                // If the current map is not in the layer, the first node is
                                // selected so confirm always has a target, unless the layer is
                                // empty.
                                if (pendingMover.selected < 0 && (found2 = pendingMover.findIndex((byte)1, DataStore.currentMapId)) < 0 && pendingMover.count() > 0)
                                {
                                    pendingMover.selected = 0;
                                }
                                state++;
                            }
                        }
                        else
                        {
                            pendingMover = null;
                            state++;
                        }
                        // Soft keys only appear once the map is ready.
                        setSoftKeyLabels("菜单", "返回");
                    }
                }
                else
                {
                    InputStream stream;
                    if ((stream = AvatarSet.openStream(1073741824)) != null)
                    {
                        try
                        {
                            // Read the world table, skipping its 6-byte header
                            ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
                            // The rest of the stream is unpacked, and its first 2 bytes give the
                            // record count.
                            stream.skip(6L);
                            int value;
                            while ((value = stream.read()) != -1)
                            {
                                stream1.write(value);
                            }
                            stream.close();
                            byte[] bs = stream1.toByteArray();
                            stream1.close();
                            byte[] decoded;
                            int groupCount = Utils.readInt(decoded = Utils.unpack(bs, 0, bs.length), 0, 2);
                            movers = new Mover[groupCount];
                            int offset = 2;
                            int topCount = 0;
                            // Records are stored from the last index down, and load returns the
                            // offset of the next record.
                            while (--groupCount >= 0)
                            {
                                movers[groupCount] = new Mover();
                                offset = movers[groupCount].load(decoded, offset);
                                if (movers[groupCount].kind == 1)
                                {
                                    topCount++;
                                }
                            }
                            worldNames = new String[topCount];
                            worldIds = new short[topCount];
                            int writeIndex = 0;
                            // Walking movers from the end visits the records in file order, so
                            // worldNames lists the worlds in table order.
                            for (int moverIndex = movers.length; --moverIndex >= 0;)
                            {
                                if (movers[moverIndex].kind == 1)
                                {
                                    worldIds[writeIndex] = movers[moverIndex].typeId;
                                    worldNames[writeIndex] = movers[moverIndex].label;
                                    writeIndex++;
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            // movers stays null, as it also does when openStream returns null, so
                            // the next call tries the read again.
                            movers = null;
                        }
                    }
                    // The maps are only looked up on the call after the table loads.
                    currentMover = null;
                    pendingMover = null;
                }
                if (IxviLix.GameCanvas.isKeyPressed(262144))
                {
                    state = 2;
                    return;
                }
                break;

            case 1:
                // While the popup is open, only updateSelection2 handles input.
                if (busy)
                {
                    updateSelection2();
                    return;
                }
                waitTicks = 0;
                // Changing the world row reloads through state 0 with no open group.
                if (worldNames != null && (newIndex = moveCursor(pageIndex3, worldNames.length, (byte)3, true)) != pageIndex3)
                {
                    selectedSlot = worldIds[newIndex];
                    pageIndex3 = newIndex;
                    lastSlot = -1;
                    state = 0;
                    return;
                }
                if (IxviLix.GameCanvas.isKeyPressed(1))
                {
                    Mover target = currentMover;
                    if (pendingMover != null)
                    {
                        target = pendingMover;
                    }
                    if (target != null && target.selected >= 0)
                    {
                        short slotId = target.groupAt(target.selected);
                        if (target.flagsAt(target.selected) == 2)
                        {
                            showConfirmDialog(1702, 1217, tag, true);
                            network.sendPacket(1701, Utils.toBytes(((long)slotId), 2));
                        }
                        else if (target.flagsAt(target.selected) == 1)
                        {
                            showConfirmDialog(1704, 1217, tag, true);
                            network.sendPacket(1703, Utils.toBytes(((long)slotId), 2));
                        }
                    }
                }
                // The first press closes an open group layer, and a second press leaves the
                // screen.
                if (IxviLix.GameCanvas.isKeyPressed(262144))
                {
                    if (lastSlot >= 0)
                    {
                        lastSlot = -1;
                        if (pendingMover != null)
                        {
                            pendingMover.reset(false);
                        }
                        pendingMover = null;
                    }
                    else
                    {
                        state = 2;
                    }
                }
                if (currentMover != null)
                {
                    // 188416 is 16384 | 32768 | 8192 | 131072, the four keys tested below.
                    if (IxviLix.GameCanvas.isKeyPressed(188416))
                    {
                        Mover target = currentMover;
                        if (pendingMover != null)
                        {
                            target = pendingMover;
                        }
                        if (IxviLix.GameCanvas.isKeyPressed(16384))
                        {
                            target.selectNeighbor(0);
                        }
                        else if (IxviLix.GameCanvas.isKeyPressed(32768))
                        {
                            target.selectNeighbor(1);
                        }
                        else if (IxviLix.GameCanvas.isKeyPressed(8192))
                        {
                            target.selectNeighbor(3);
                        }
                        else if (IxviLix.GameCanvas.isKeyPressed(131072))
                        {
                            target.selectNeighbor(2);
                        }
                    }
                    // 65536 opens the popup unless it would instead open a flag-2 group on the top
                    // map, which is handled in the else-branch below.
                    if (IxviLix.GameCanvas.isKeyPressed(4096) || (IxviLix.GameCanvas.isKeyPressed(65536) && (currentMover.selected < 0 || pendingMover != null || currentMover.flagsAt(currentMover.selected) != 2)))
                    {
                        busy = true;
                        // Build the popup menu, marking the entries that apply to the current selection
                        byte[] flags;
                        (flags = new byte[worldMenuItems.length])[4] = 2;
                        flags[2] = 2;
                        if (currentMover.selected < 0)
                        {
                            flags[0] = 2;
                            flags[1] = 2;
                            flags[2] = 2;
                            flags[3] = 2;
                        }
                        else if (pendingMover != null)
                        {
                            flags[0] = 2;
                            flags[4] = 2;
                            flags[5] = 2;
                            // With an open layer but nothing selected in it, no popup is shown and
                            // busy is cleared again.
                            if (pendingMover.selected < 0)
                            {
                                busy = false;
                                return;
                            }
                        }
                        else
                        {
                            int flagValue;
                            if ((flagValue = currentMover.flagsAt(currentMover.selected)) == 1)
                            {
                                flags[0] = 2;
                            }
                            else if (flagValue == 2)
                            {
                                flags[1] = 2;
                                flags[2] = 2;
                            }
                        }
                        openPopupMenu(menuId, worldMenuItems, flags);
                        return;
                    }
                    else if (IxviLix.GameCanvas.isKeyPressed(65536) && pendingMover == null && currentMover.flagsAt(currentMover.selected) == 2)
                    {
                        lastSlot = currentMover.groupAt(currentMover.selected);
                        if (lastSlot >= 0)
                        {
                            state = 0;
                            return;
                        }
                    }
                }
                break;

            case 2:
                waitTicks = 0;
                // After a timeout the screen switches to 6 with activeMode 22 instead of returning
                // to the previous screen.
                if (exitRequested2)
                {
                    activeMode = 22;
                    switchScreen(6);
                }
                else
                {
                    returnToPrevious();
                }
                exitRequested2 = false;
                if (pendingMover != null)
                {
                    pendingMover.reset(false);
                }
                pendingMover = null;
                if (currentMover != null)
                {
                    currentMover.reset(false);
                }
                currentMover = null;
                // selectedSlot -1 makes the next state 0 start on the current world.
                selectedSlot = -1;
                lastSlot = -1;
                break;
        }
    }

    private void drawEmoteGrid(Graphics graphics)
    {
        drawHeaderBar(graphics, "表情列表");
        int panelW = screenWidth - 20;
        int panelH = screenHeight - 56;
        drawTiledBar(graphics, 10, 30, panelW, panelH, 1);
        drawTiledBarWithFlags(graphics, 10, 30, panelW, panelH, 0, 2);
        // The 166-pixel frame is centred, and the 160-pixel grid of 5x5 cells, each 32 pixels,
        // sits 3 pixels inside it.
        int gridX = screenWidth - 166 >> 1;
        int gridY = screenHeight - 166 >> 1;
        drawTiledBarWithFlags(graphics, gridX, gridY, 166, 166, -65536, 11);
        gridX += 3;
        gridY += 3;
        drawTiledBar(graphics, gridX, gridY, 160, 160, 1394498);
        int originX = gridX;
        int originY = gridY;
        graphics.setColor(7767889);
        // Six lines per axis at 0, 32 … 160 close the five cells.
        for (int rowIndex = 0; rowIndex < 6; rowIndex++)
        {
            graphics.drawLine(gridX, originY, gridX, originY + 160);
            graphics.drawLine(originX, gridY, originX + 160, gridY);
            gridX += 32;
            gridY += 32;
        }
        int cellY = originY;
        int index = 0;
        for (int rowNum = 0; rowNum < 5; rowNum++)
        {
            int cellX = originX;
            for (int colNum = 0; colNum < 5; colNum++)
            {
                if (touchEnabled && IxviLix.GameCanvas.isTapIn(cellX, cellY, cellX + 32, cellY + 32))
                {
                    cursor3 = index;
                    IxviLix.GameCanvas.setKeys(65536);
                    // Only the inner loop is left. The tap sets the cursor and posts 65536, which
                    // inserts the emote in handleEmoteInput.
                    break;
                }
                index++;
                cellX += 32;
            }
            cellY += 32;
        }
        int rowY = originY;
        int emoteIndex = 0;
        for (int rowNo = 0; rowNo < 5; rowNo++)
        {
            int cellXpos = originX;
            for (int colNo = 0; colNo < 5; colNo++)
            {
                if (emoteIndex == cursor3)
                {
                    graphics.setColor(16773793);
                    graphics.fillRect(cellXpos + 1, rowY + 1, 31, 31);
                }
                // Cells beyond the emote count of the player's model stay empty. modelType must be
                // 1 or 2.
                if (emoteIndex < expressionSets[player.modelType - 1].count)
                {
                    // The animation frame advances every 100 ms, masked to 28 bits.
                    expressionSets[player.modelType - 1].drawFrame(graphics, emoteIndex, ((int)((clockMillis / 100L) & 268435455L)), cellXpos + 16, rowY + 30, null);
                }
                emoteIndex++;
                cellXpos += 32;
            }
            rowY += 32;
        }
        int hintY = originY + 170;
        // The text box is only drawn above 280 pixels of height. Below that, each pick closes the
        // screen at once.
        if (screenHeight > 280)
        {
            drawTiledBar(graphics, 18, hintY, panelW - 16, rowHeight + 6, 2058598);
            drawTiledBarWithFlags(graphics, 18, hintY, panelW - 16, rowHeight + 6, -65536, 11);
            Utils.scrollOffset = Utils.drawScrollingText(graphics, emoteText, centerX, hintY + 3, Utils.scrollOffset, panelW - 20, true, 17, 16777215, (byte)2, 0);
        }
        // The tip points at the bottom centre of the cell. For example, cursor3 = 7 is column 2,
        // row 1, giving originX + 80 and originY + 64.
        int tipX = originX + (cursor3 % 5 << 5) + 16;
        int tipY = originY + (cursor3 / 5 << 5) + 32;
        String tipName = "";
        if (cursor3 < emoteNames.length)
        {
            tipName = new StringBuffer().append(emoteNames[cursor3]).append("\n").toString();
        }
        String tipText;
        // Codes are always 3 characters, "/01" to "/09", then "/10" to "/25".
        if (cursor3 < 9)
        {
            tipText = new StringBuffer().append(tipName).append("快捷输入 <wcl=\"0xFF00FF\">/0").append(cursor3 + 1).append("</w>").toString();
        }
        else
        {
            tipText = new StringBuffer().append(tipName).append("快捷输入 <wcl=\"0xFF00FF\">/").append(cursor3 + 1).append("</w>").toString();
        }
        if (cursor3 < expressionSets[player.modelType - 1].count)
        {
            drawTooltip(graphics, tipText, tipX, tipY, 0, 0, screenWidth, screenHeight);
        }
    }

    private void handleEmoteInput()
    {
        switch (state)
        {
            default:
                break;

            case 0:
                state++;
                setSoftKeyLabels("确定", "返回");
                return;

            case 1:
                cursor3 = navigateCursor(cursor3, 25, 5, 0);
                // 69632 is 65536 | 4096. With an empty text either key inserts, but once text
                // exists only 65536 does, so 4096 just closes.
                if (IxviLix.GameCanvas.isKeyPressed(69632) && (emoteText.equals("") || IxviLix.GameCanvas.isKeyPressed(65536)) && cursor3 < expressionSets[player.modelType - 1].count)
                {
                    // 30 characters is 10 codes of 3 characters, the limit the message names.
                    if (emoteText.length() < 30)
                    {
                        if (cursor3 < 9)
                        {
                            emoteText = new StringBuffer().append(emoteText).append("/0").append(cursor3 + 1).toString();
                        }
                        else
                        {
                            emoteText = new StringBuffer().append(emoteText).append("/").append(cursor3 + 1).toString();
                        }
                    }
                    else
                    {
                        showListDialog("一次最多插入10个表情！", null, false);
                        pushScreen(32, true);
                    }
                }
                if (IxviLix.GameCanvas.isKeyPressed(262144) || IxviLix.GameCanvas.isKeyPressed(4096) || (screenHeight <= 280 && IxviLix.GameCanvas.isKeyPressed(65536)))
                {
                    // Only a confirming key appends the picked codes. 262144 on its own discards
                    // them. The combined field is cut to 40 characters.
                    if (IxviLix.GameCanvas.isKeyPressed(69632) && inputForm != null)
                    {
                        String current;
                        if ((current = inputForm.textField.getString()) == null)
                        {
                            current = "";
                        }
                        String combined;
                        if ((combined = new StringBuffer().append(current).append(emoteText).toString()).length() > 40)
                        {
                            combined = combined.substring(0, 40);
                        }
                        inputForm.textField.setString(combined);
                    }
                    inputActive = true;
                    state = 2;
                    returnToPrevious();
                    paused2 = true;
                    emoteText = "";
                }
                break;
        }
    }

    /**
     * Sizes and places a tooltip near (x, y) inside the given area. The width is capped at 200 and
     * at the screen width.
     */
    private static void drawTooltip(Graphics graphics, String text, int x, int y, int areaX, int areaY, int areaW, int areaH)
    {
        if (text == null)
        {
            return;
        }
        int width;
        if ((width = Utils.textWidth(text, areaW) + 10) > 200)
        {
            width = 200;
        }
        if (width > screenWidth)
        {
            width = screenWidth;
        }
        int height = Utils.textHeight(text, width - 10) + 10;
        int lineHeight = fonts.images[46].getHeight() + 5;
        int pos;
        // Place the tooltip above the anchor when it would run past the bottom of the area
        if (y + height > areaY + areaH)
        {
            y -= height + lineHeight;
            pos = 32;
            // If moving it above would put it at y ≤ 15, it stays below the anchor instead.
            if (y <= 15)
            {
                y += height + lineHeight;
                pos = 16;
            }
        }
        else
        {
            pos = 16;
        }
        int flags;
        // Graphics anchor bits are used here: 16 TOP, 32 BOTTOM, 1 HCENTER, 4 LEFT, 8 RIGHT. For
        // example, with width 200, area width 240 and x = 180, the box is first centred at x = 80,
        // then moved to x = -20 as RIGHT. Since -20 ≤ 5, it goes back to x = 180 as LEFT.
        if (x + width > areaX + areaW)
        {
            if ((x -= width >> 1) > areaX && x + width < areaX + areaW)
            {
                flags = pos | 1;
            }
            else
            {
                x -= width >> 1;
                flags = (pos | 8);
                if (x <= 5)
                {
                    x += width;
                    pos = flags & -9;
                    flags = (pos | 4);
                }
            }
        }
        else
        {
            flags = (pos | 4);
        }
        drawTiledBar(graphics, x, y, width, height, 6);
        drawBorderedBox(graphics, x, y, width, height, 0, 11, flags);
        Utils.drawWrappedText(graphics, text, x + 5, y + 2, areaW - 10);
    }

    public final void drawSprites(Graphics graphics, LabelPart[] items, int index, int x, int y, int w, int h, byte flagA, byte flagB, boolean first, boolean second)
    {
        // Nothing is drawn while the world popup is open. An out-of-range or null item is skipped.
        if (busy)
        {
            return;
        }
        if (items != null && index >= 0 && index < items.length && items[index] != null)
        {
            items[index].draw(graphics, clipX, clipY, x, y, w, h, flagA, flagB, first);
        }
    }

    /**
     * A type with no entry counts as 0.
     */
    public static int getCount(byte type)
    {
        int count = 0;
        if (player.itemCounts.containsKey(new Integer(type)))
        {
            count = (Integer)player.itemCounts.get(new Integer(type));
        }
        return count;
    }

    private static int getIconId(byte type)
    {
        // Types not listed here get icon 156.
        int iconId = 156;
        if (type == 100)
        {
            iconId = 170;
        }
        else if (type == 2)
        {
            iconId = 171;
        }
        else if (type == 3)
        {
            iconId = 172;
        }
        else if (type == 5)
        {
            iconId = 173;
        }
        else if (type == 1)
        {
            iconId = 174;
        }
        else if (type == 6)
        {
            iconId = 175;
        }
        else if (type == 8)
        {
            iconId = 176;
        }
        else if (type == 9)
        {
            iconId = 177;
        }
        return iconId;
    }

    public static String getCurrencyName(byte code)
    {
        String name = "钱";
        // code must not be negative. Codes 0 to 9 index currencyNames directly, 100 takes its last
        // entry, and any other code gets the default name.
        if (code <= 9)
        {
            name = currencyNames[code];
        }
        else if (code == 100)
        {
            name = currencyNames[currencyNames.length - 1];
        }
        return name;
    }

}
