package unnamed;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Each draw method below paints a page and also reads touch input: a drag moves cursor3 to the row
 * under the pointer, and a tap becomes a key code through setKeys, so taps reach the same handling
 * as keys. When busy is set, touch is ignored and paintMenu is drawn last, on top of the page.
 */
final public class MenuScreen extends GameTexts implements Runnable {
   static public  int nextPage=0;
   public static String statusText2= "";
   public static boolean dirty = false;
   public static int frameCount = 0;
   static public byte[] flagTable = {0,0,0,0,1,1,1,1};
   public static  String titleText;
   public static  short screenWidth; 
   public static  short screenHeight;
   public static  short centerX; 
   public static  short pageWidth;  
   public static MIDlet midlet;
   public static Font defaultFont = null;
   public static int rowHeight = 25;
   static private SpriteSheet buttonSheet;
   public int cursor3 = 0;
   public int[] itemCounts = null;
   public int pageIndex3 = 0;
   public int scrollOffset = 0;
   private boolean busy = false;
   public boolean active = false;
   public static HeroUnit player;
   public NamedBlock offeredItem = null;  
   private NamedBlock inheritedItem = null;
   public PlayerState currentItem2 = null; 
   /**
    * In the list footers this is drawn as the page total after the slash.
    */
   public byte visibleRows=3;
   public byte pageSize2 = 0; 
   public int pageIndex2 = 1;
   public boolean dataReady = false;
   public PlayerState[] guildList = null; 
   public Item2 hoverItem = null;  
   private boolean touchEnabled;
   private byte arrowWidth;
   public int visibleRows2;
    
    private void drawFabaoEquip(Graphics g)
    {
        drawFooterBar(g, "法宝继承");
        // The top panel spans y 30 to 140. The info panel below starts at 143.
        int panelWidth = screenWidth - 20;
        drawTiledBar(g, 10, 30, panelWidth, 110, 1);
        drawTiledBarWithFlags(g, 10, 30, panelWidth, 110, 0, 1);
        int y = 40;
        // A row is at least rowHeight tall, and taller if button image 30 is taller.
        int lineHeight = buttonSheet.images[30].getHeight();
        if (rowHeight > lineHeight)
        {
            lineHeight = rowHeight;
        }
        NamedBlock selected = null;
        for (int row = 0; row < itemCounts[0]; ++row) {
            int textY;
            NamedBlock item;
            // Row 0 is always the offered item. Every later row shows inheritedItem.
            if (row == 0)
            {
                textY = y + TextUtil.drawRichText(g, "献出法宝：", 20, y, 0, 20);
                item = offeredItem;
            }
            else
            {
                textY = y + TextUtil.drawRichText(g, "继承法宝：", 20, y, 0, 20);
                item = inheritedItem;
            }

            if (cursor3 == row)
            {
                selected = item;
                drawSelectionBar(g, 20, textY, panelWidth - 20);
            }

            if (item != null)
            {
                item.drawLabel(g, 20, textY, 20);
            }
            else
            {
                g.drawString("请选择", 20, textY, 20);
            }

            // A tap on the row that is already selected sends key 4096. A tap on any other row
            // only moves the cursor to it.
            if (!busy && touchEnabled && IxviLix.input.isTapIn(20, textY, 20 + panelWidth - 20, textY + lineHeight))
            {
                int tapped = row;
                if (row == cursor3)
                {
                    IxviLix.input.setKeys(4096);
                }

                cursor3 = tapped;
            }

            y = textY + lineHeight;
        }
        int infoWidth = screenWidth - 20;
        // This leaves 30 pixels below the panel for the footer bar.
        int infoHeight = screenHeight - 143 - 30;
        drawTiledBar(g, 10, 143, infoWidth, infoHeight, 1);
        drawTiledBarWithFlags(g, 10, 143, infoWidth, infoHeight, 0, 1);
        int infoY = 148 + TextUtil.drawWrappedText(g, "法宝情况：", 15, 148, infoWidth - 5);
        // Only the item under the cursor has its records listed, each as a coloured attribute name
        // followed by its amount.
        if (selected != null)
        {
            String text = "";
            for (int i = 0; selected.records != null && i < selected.records.length; ++i) {
                text = new StringBuffer().append(text).append("<wcl=\"0x0000ff\">").append(Actor.attributeName(selected.records[i].kind)).append("</w>").append(selected.records[i].amount).append("级  ").toString();
            }

            TextUtil.drawWrappedText(g, text, 15, infoY, infoWidth - 5);
        }

        if (busy)
        {
            paintMenu(g);
        }
    }
    
    private void drawGuildList(Graphics g)
    {
        drawHeaderBar(g, "帮会列表");
        int listWidth = screenWidth - 20;
        int listHeight = screenHeight - 60;
        drawTiledBar(g, 10, 30, listWidth, listHeight, 2058598);
        drawTiledBarWithFlags(g, 10, 30, listWidth, listHeight, 0, 2);
        listHeight -= 7;
        int memberX = listWidth + 10 - 5;
        // The level column is centred left of the right-aligned member column. The gap scales with
        // screenWidth / 32.
        int levelX = memberX - TextUtil.textWidth("成员") - (screenWidth / 32) - TextUtil.textWidth("等级") / 2;
        g.setColor(711157);
        g.drawString("名称", 15, 30, 20);
        g.drawString("等级", levelX, 30, 17);
        g.drawString("成员", memberX, 30, 24);
        int y = 30 + rowHeight;
        listHeight -= rowHeight;
        g.setColor(16773793);
        // One row is reserved for the column headings. For example, screenHeight 320 and rowHeight
        // 25 give 260 / 25 - 1 = 9 rows.
        visibleRows2 = (byte)((screenHeight - 60) / rowHeight - 1); 
        int rowsLeft = itemCounts[0];
        if (rowsLeft > visibleRows2)
        {
            rowsLeft = visibleRows2;
        }
        // A null list after the data has arrived means no guild exists. Before that it means
        // loading.
        if (guildList == null)
        {
            if (dataReady)
            {
                TextUtil.drawOutlinedText(g, "目前还没有帮会成立！", (int)centerX, 80, 17, (byte)2);
                return;
            }

            TextUtil.drawOutlinedText(g, "正在获取信息……", (int)centerX, 80, 17, (byte)2);
            return;
        }

        if (!dataReady)
        {
            TextUtil.drawOutlinedText(g, "正在获取信息……", (int)centerX, 80, 17, (byte)2);
            return;
        }

        // A drag clears the cursor so that the first row under the pointer takes it. If no row
        // matches, the old cursor is put back after the loop.
        int savedCursor = cursor3;
        if (!busy && touchEnabled && IxviLix.input.isDragIn(10, y, 10 + listWidth, y + listHeight))
        {
            cursor3 = -1;
        }

        // Rows start at pageIndex3 * visibleRows2 and stop at the page size or at the end of the
        // list, whichever comes first.
        for (int index = pageIndex3 * visibleRows2; rowsLeft > 0 && index < itemCounts[0]; index++, rowsLeft--) {
            if (cursor3 < 0 && IxviLix.input.isDragIn(10, y, 10 + listWidth, y + rowHeight))
            {
                cursor3 = index;
            }

            if (index == cursor3)
            {
                drawSelectionBar(g, 10, y, listWidth);
                if (busy)
                {
                    setViewport(centerX, y);
                }

                if (!busy && touchEnabled && IxviLix.input.isTapIn(10, y, 10 + listWidth, y + rowHeight))
                {
                    IxviLix.input.setKeys(4096);
                }
            }

            TextUtil.drawRichText(g, guildList[index].name, 15, y, 0, 20);
            TextUtil.drawNumberText(g, new StringBuffer().append("").append(guildList[index].kind).toString(), (short)76, levelX, y + rowHeight / 2, 3);
            TextUtil.drawNumberText(g, new StringBuffer().append("").append(guildList[index].count).toString(), (short)76, memberX, y + rowHeight / 2, 10);
            y += rowHeight;
        }

        // Page number example: pageIndex2 2, pageSize2 5 and pageIndex3 1 give 6 + 1 = 7.
        drawFooter(g, (pageIndex2 - 1) * pageSize2 + pageIndex3 + 1, visibleRows, "\u63090查看");
        if (cursor3 < 0)
        {
            cursor3 = savedCursor;
        }

        if (busy)
        {
            paintMenu(g);
        }
    }
    
    private void drawGuildInfo(Graphics g, int pageId)
    {
        if (pageId==1191)
        {
            drawHeaderBar(g, "帮会详情");
        }
        else if (pageId==1190)
        {
            drawHeaderBar(g, "我的帮会");
        }
        int panelWidth = screenWidth - 20;
        int panelHeight = screenHeight - 60;

        
        drawTiledBar(g, 10, 30, panelWidth, panelHeight, 2058598);
        drawTiledBarWithFlags(g, 10, 30, panelWidth, panelHeight, 0, 2);

        // Details are drawn only when currentItem2 is null or flagged. Any other state shows the
        // loading text.
        if (currentItem2 == null || currentItem2.flagged) {
            if (pageId==1190 && (player.guild == null))
            {
                TextUtil.drawOutlinedText(g, "还没有加入帮会", (int)centerX, 100, 17, (byte) 2);
                return;
            } else {
                g.drawString(new StringBuffer().append("帮会：").append(currentItem2.name).toString(), 17, 37, 20);
                int y = 37 + rowHeight;
                g.drawString(new StringBuffer().append("帮主：").append(currentItem2.leaderName).toString(), 17, y, 20);
                y += rowHeight;
                TextUtil.drawRichText(g, new StringBuffer().append("等级：%N(1,").append(currentItem2.kind).append(")").toString(), 17, y, 0, 20);
                // The count is drawn right-aligned as "count/sortOrder", for example "12/30". Its
                // returned width places the "人数：" label just to its left.
                TextUtil.drawRichText(g, "人数：", panelWidth + 17 - 14 - TextUtil.drawNumberText(g, new StringBuffer().append("").append(currentItem2.count).append("/").append(currentItem2.sortOrder).toString(), (short) 76, panelWidth + 17 - 14, y + rowHeight / 2, 10), y, 0, 24);
                y += rowHeight;
                g.drawString("帮会状态：发展中", 17, y, 20);
                y += rowHeight;
                if (pageId==1190)
                {
                    // The returned height moves y down, so the notice box starts below the fee
                    // line.
                    y += TextUtil.drawRichText(g, new StringBuffer().append("每周维护费用：").append("%G(0,").append(currentItem2.totalPoints).append(")").toString(), 17, y, 0, 20);
                }

                if (pageId==1190) {
                    int boxY = y;
                    int boxWidth = screenWidth - 24;
                    // The box reaches down to 40 pixels above the bottom of the screen.
                    int boxHeight = screenHeight - 40 - boxY;
                    drawTiledBar(g, 12, boxY, boxWidth, boxHeight, 1394498);
                    drawTiledBarWithFlags(g, 12, boxY, boxWidth, boxHeight, 0, 2);
                    boxY += 5;
                    String info = currentItem2.description;
                    // A missing notice is shown as "暂无".
                    if (info == null)
                    {
                        info = "暂无";
                    }
                    TextUtil.drawRichText(g, new StringBuffer().append("公告：").append(info).toString(), 17, boxY, screenWidth - 34, 20);
                } else if (pageId==1191) {
                    int boxY = y;
                    int boxWidth = screenWidth - 24;
                    int boxHeight = screenHeight - 40 - boxY;
                    drawTiledBar(g, 12, boxY, boxWidth, boxHeight, 6);
                    drawTiledBarWithFlags(g, 12, boxY, boxWidth, boxHeight, 0, 2);
                    boxY += 5;
                    String info2 = currentItem2.slogan;
                    if (info2 == null)
                    {
                        info2 = "暂无";
                    }
                    TextUtil.drawRichText(g, new StringBuffer().append("帮会宣言：").append(info2).toString(), 17, boxY, screenWidth - 34, 20);
                }

                if (busy)
                {
                    paintMenu(g);
                }
            }
            return;
        }
        TextUtil.drawOutlinedText(g,  "正在获取信息……", (int)centerX, 100, 17, (byte) 2);
    }
    
    private void drawMemberList(Graphics g,int pageId)
    {
        if (pageId==1194)
        {
            drawHeaderBar(g, "成员列表");
        }
        else if (pageId==1193)
        {
            drawHeaderBar(g, "申请列表");
        }
        else if (pageId==1232)
        {
            drawHeaderBar(g, "上周贡献");
        }
        else if (pageId==1233)
        {
            drawHeaderBar(g, "本周贡献");
        }

        int listWidth = screenWidth - 20;
        int listHeight = screenHeight - 60;
        drawTiledBar(g, 10, 30, listWidth, listHeight, 2058598);
        drawTiledBarWithFlags(g, 10, 30, listWidth, listHeight, 0, 2);
        listHeight -= 7;
        int levelX = listWidth + 10 - 5;
        // Columns are laid out right to left: level or contribution is right-aligned at levelX,
        // then job, then duty, with gaps that scale with screenWidth.
        int jobX = levelX - TextUtil.textWidth("成员") - (screenWidth / 50) - TextUtil.textWidth("等级") / 2;
        int dutyX = jobX - TextUtil.textWidth("成员") - (screenWidth / 20);
        g.setColor(711157);
        g.drawString("名称", 15, 30, 20);
        // The contribution pages 1232 and 1233 replace the level and job columns with one
        // contribution column.
        if (pageId==1232 || pageId==1233)
        {
            g.drawString("贡献度", levelX, 30, 24);
        }
        else
        {
            g.drawString("等级", levelX, 30, 24);
            g.drawString("职业", jobX, 30, 17);
        }
        g.drawString("职务", dutyX, 30, 17);
        int y = 30 + rowHeight;
        listHeight -= rowHeight;
        visibleRows2 = (byte)((screenHeight - 60) / rowHeight - 1);
        int rowsLeft = itemCounts[0];
        if (rowsLeft > visibleRows2)
        {
            rowsLeft = visibleRows2;
        }
        // The rows are drawn only when the array for this page exists and dataReady is set. Every
        // other case falls through to the loading text at the end.
        if (!(((pageId==1194) && player.guild.memberNames == null) || (pageId==1193) && (player.guild.applicantNames == null)))
        {
            if (pageId==1232 && (player.guild.contributions == null))
            {

            }
            else if (pageId==1233 && (player.guild.contributions == null))
            {

            }
            else if (dataReady)
            {
                g.setColor(16773793);
                int savedCursor = cursor3;
                if (!busy && touchEnabled && IxviLix.input.isDragIn(10, y, 10 + listWidth, y + listHeight))
                {
                    cursor3 = -1;
                }
                int index = pageIndex3 * visibleRows2;
                String name = "";
                String job = "";
                byte duty = 0;
                int level = 0;
                int subLevel = 0;
                while (rowsLeft > 0 && index < itemCounts[0]) {
                    if (cursor3 < 0 && IxviLix.input.isDragIn(10, y, 10 + listWidth, y + rowHeight))
                    {
                        cursor3 = index;
                    }

                    if (index == cursor3)
                    {
                        drawSelectionBar(g, 10, y, listWidth);
                        if (busy)
                        {
                            setViewport(centerX, y);
                        }

                        if (!busy && touchEnabled && IxviLix.input.isTapIn(10, y, 10 + listWidth, y + rowHeight))
                        {
                            IxviLix.input.setKeys(4096);
                        }
                    }

                    int rowColor = 0;
                    int savedColor = 0;
                    // Member pages read memberData as [level, sub-level, profession, duty]. The &
                    // 255 reads level bytes as 0 to 255.
                    if (pageId==1194 || pageId==1232 || pageId==1233)
                    {
                        name = (String)player.guild.memberNames.items[index];
                        byte [] memberInfo = (byte[])player.guild.memberData.items[index];
                        job = professionName((byte)1, memberInfo[2], true);
                        level = memberInfo[0] & 255;
                        subLevel = memberInfo[1] & 255;
                        duty = memberInfo[3];
                        byte [] status = (byte[])player.guild.memberStatus.items[index];
                        // Members whose status[1] is not 1 are drawn in another colour, and the
                        // previous colour is restored after the row.
                        if (status[1] != 1)
                        {
                            rowColor = 10329501;
                        }
                    } else if (pageId==1193)
                    {
                        name = (String)player.guild.applicantNames.items[index];
                        byte [] applicantInfo = (byte[])player.guild.applicantData.items[index];
                        job = professionName((byte)1, applicantInfo[1], true);
                        level = applicantInfo[0] & 255;
                    }
                    // The name is clipped or scrolled to end before the duty column.
                    int nameWidth = dutyX - (TextUtil.textWidth("职务") / 2) - 15;
                    if (rowColor != 0)
                    {
                        savedColor = g.getColor();
                        g.setColor(rowColor);
                    }

                    // 名称过宽时滚动显示，滚动位置保存在 marqueeOffset
                    TextUtil.marqueeOffset = TextUtil.drawMarqueeText(g, name, 15, y, TextUtil.marqueeOffset, nameWidth, index == cursor3);
                    if (!(pageId==1232 || pageId==1233))
                    {
                        TextUtil.drawRichText(g, job, jobX, y, 0, 17);
                    }

                    TextUtil.drawRichText(g, PlayerState.rankNames[duty], dutyX, y, 0, 17);
                    if (!(pageId==1232 || pageId==1233))
                    {
                        // Drawn right to left: level at levelX, then a dash, then subLevel in
                        // another style, so the row reads "subLevel-level".
                        int levelLeft = levelX - TextUtil.drawNumberText(g, new StringBuffer().append("").append(level).toString(), (short)76, levelX, y + rowHeight / 2, 10);
                        if (subLevel > 0)
                        {
                            int dashLeft = levelLeft - TextUtil.drawNumberText(g, "-", (short)76, levelLeft, y + rowHeight / 2, 10);
                            TextUtil.drawNumberText(g, new StringBuffer().append("").append(subLevel).toString(), (short)120, dashLeft, y + rowHeight / 2, 10);
                        }
                    }
                    else
                    {
                        byte [] points = (byte[])player.guild.contributions.items[index];
                        int contribution;
                        // Each contribution record holds two 4-byte ints. Offset 0 is read for
                        // page 1232 and offset 4 for page 1233.
                        if (pageId==1232)
                        {
                            contribution = TextUtil.readInt(points, 0, 4);
                        }
                        else
                        {
                            contribution = TextUtil.readInt(points, 4, 4);
                        }

                        TextUtil.drawNumberText(g, new StringBuffer().append("").append(contribution).toString(), (short)76, levelX, y + rowHeight / 2, 10);
                    }

                    if (rowColor != 0)
                    {
                        g.setColor(savedColor);
                    }

                    y += rowHeight;
                    index++;
                    rowsLeft--;
                }

                TextUtil.drawRichText(g, new StringBuffer().append("<").append((pageIndex2 - 1) * pageSize2 + pageIndex3 + 1).append("/").append(visibleRows).append(">").toString(), (int)centerX, screenHeight - 10, 0, 33);
                // A tap on the left half of the footer, up to arrowWidth left of centre, sends key
                // 32768. A tap on the right half sends key 8192.
                if (!busy && touchEnabled && IxviLix.input.isTapIn(centerX - arrowWidth, screenHeight - 10 - rowHeight, centerX, screenHeight - 10))
                {
                    IxviLix.input.setKeys(32768);
                }
                else
                {
                    if (!busy && touchEnabled && IxviLix.input.isTapIn(centerX, screenHeight - 10 - rowHeight, centerX + arrowWidth, screenHeight - 10))
                    {
                        IxviLix.input.setKeys(8192);
                    }
                }

                if (cursor3 < 0)
                {
                    cursor3 = savedCursor;
                }

                if (busy)
                {
                    paintMenu(g);
                }

                return;
            }
        }

        // The colour is reset because the list branch may have left a row colour set.
        g.setColor(16777215);
        TextUtil.drawOutlinedText(g, "正在获取信息……", (int)centerX, 80, 17, (byte)2);
    }
    
    private void drawLevelPanel(Graphics g)
    {
        drawHeaderBar(g, "等级管理");
        int panelWidth = screenWidth - 20;
        int panelHeight = screenHeight - 60;
        drawTiledBar(g, 10, 30, panelWidth, panelHeight, 2058598);
        drawTiledBarWithFlags(g, 10, 30, panelWidth, panelHeight, 0, 2);
        g.drawString(new StringBuffer().append("当前等级：").append(player.guild.kind).toString(), 15, 35, 0);
        TextUtil.textWidth("当前等级：");
        int y = 35 + rowHeight;
        g.drawString(new StringBuffer().append("当前成员上限：").append(player.guild.sortOrder).toString(), 15, y, 0);
        y += rowHeight;
        g.drawString(new StringBuffer().append("下一级成员上限：").append(player.guild.nextMemberCap).toString(), 15, y, 0);
        y += rowHeight;
        g.drawString("下一级所需：", 15, y, 0);
        y += rowHeight;
        panelWidth -= 6;
        int boxHeight = screenHeight - y - 35;
        drawTiledBarWithFlags(g, 13, y, panelWidth, boxHeight, 0, 2);
        y += 5;
        // One row of the box is kept free. The rest sets how many requirement rows fit.
        visibleRows2 = (byte)(boxHeight / rowHeight - 1);
        int total = itemCounts[pageIndex3];
        int rowsLeft = visibleRows2;
        // When every requirement fits, the scroll position is reset and no scroll bar is drawn.
        // Otherwise the rows lose 10 pixels of width to make room for the bar.
        if (rowsLeft >= total)
        {
            rowsLeft = total;
            scrollOffset = 0;
        }
        else
        {
            panelWidth -= 10;
            drawScrollBar(g, total, rowHeight, panelWidth + 15 + 3, y, rowsLeft * rowHeight, panelWidth - 5);
        }

        int savedCursor = cursor3;
        if (!busy && touchEnabled && IxviLix.input.isDragIn(15, y, 15 + panelWidth - 10, y + boxHeight))
        {
            cursor3 = -1;
        }

        // The loop is bounded by requirementNames.count, not by the total taken from itemCounts,
        // and it starts at scrollOffset.
        for (int index = scrollOffset; rowsLeft > 0 && index < player.guild.requirementNames.count; --rowsLeft) 
        {
            // Requirement layout: [0] quality, [1..2] icon id, [3..6] required amount, [7..10]
            // owned amount.
            byte [] requirement = (byte[])player.guild.requirementData.items[index];
            byte quality = requirement[0];
            int iconId = TextUtil.readInt(requirement, 1, 2);
            int required = TextUtil.readInt(requirement, 3, 4);
            int owned = TextUtil.readInt(requirement, 7, 4);
            String itemName = (String)player.guild.requirementNames.items[index];
            if (cursor3 < 0 && IxviLix.input.isDragIn(15, y, 15 + panelWidth - 10, y + rowHeight))
            {
                cursor3 = index;
            }

            if (index == cursor3)
            {
                drawSelectionBar(g, 18, y + 1, panelWidth - 7);
                // Unlike the other lists, the viewport follows the selected row here even when
                // busy is not set.
                setViewport(centerX, y + 19);
                if (!busy && touchEnabled && IxviLix.input.isTapIn(15, y, 15 + panelWidth - 10, y + rowHeight))
                {
                    IxviLix.input.setKeys(4096);
                }
            }

            drawLabeledIcon(g, iconId, 25, y + 1, 20);
            g.setColor(TextUtil.qualityColor(quality));
            TextUtil.drawWrappedText(g, itemName, 45, y, 0);
            g.setColor(16773793);
            int countX = 15 + panelWidth - 10 - TextUtil.drawNumberText(g, new StringBuffer().append("/").append(required).toString(), (short)76, 15 + panelWidth - 10, y + rowHeight / 2, 10);
            // An owned amount below the requirement is drawn in style 98 instead of 76.
            if (owned < required)
            {
                TextUtil.drawNumberText(g, new StringBuffer().append("").append(owned).toString(), (short)98, countX, y + rowHeight / 2, 10);
            }
            else
            {
                TextUtil.drawNumberText(g, new StringBuffer().append("").append(owned).toString(), (short)76, countX, y + rowHeight / 2, 10);
            }

            y += rowHeight;
            index++;
        }

        // The money line sits below the requirement box. For example, rowHeight 25 and
        // visibleRows2 4 give 30 + 25 * 9 = 255.
        int moneyY = 30 + rowHeight * ((visibleRows2 + 1) + 4);
        g.drawString("金钱：", 20, moneyY, 0);
        int moneyX = 20 + TextUtil.textWidth("金钱：");
        // Each drawValue call returns its width, so "money/requiredMoney" is laid out left to
        // right.
        moneyX = moneyX + drawValue(g, moneyX, moneyY, player.guild.money, (byte)0, 4, false);
        moneyX = moneyX + TextUtil.drawNumberText(g, "/", (short)76, moneyX, moneyY + rowHeight / 2, 6);
        drawValue(g, moneyX, moneyY, player.guild.requiredMoney, (byte)0, 4, false);
        if (cursor3 < 0)
        {
            cursor3 = savedCursor;
        }

        if (busy)
        {
            paintMenu(g);
        }
    }
}
