/*
 * Keeps one quest's state for a hero and draws it. readFrom decodes a record whose flag byte gates
 * each section (summary, description, progress layout, rewards, status with progress counts,
 * ranking extras), so a partial update changes only the fields in the sections it carries.
 * drawTitle paints a one-line list entry coloured by the level gap to the owning hero. drawDetail
 * paints the full page with conditions, rewards and selectable item icons, and isHigherPriority
 * orders two quests. Decoding a status also writes the new status into matching rows of the
 * current data store and re-sorts them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import IxviLix.GameCanvas;

public final class QuestInfo
{

    /**
     * Binds the quest to the hero whose level sets the title colour and whose world holds item
     * focus; changedIndex starts at -1, meaning no progress slot has changed.
     */
    public QuestInfo(HeroUnit heroUnit)
    {
        owner = heroUnit;
        progress = null;
        progressTypes = null;
        progressTargets = null;
        progressLabels = null;
        title = null;
        level = 0;
        kind = 0;
        deadline = 0;
        npcName = null;
        npcId = 0;
        headerBytes = null;
        extraBytes = null;
        descData = null;
        template = null;
        rewardWidth = 0;
        rewardText = null;
        requiredItems = null;
        optionalItems = null;
        bonus = null;
        changedIndex = -1;
        count = 0;
        timer = 0L;
        type = 0;
        expireAt = 0L;
        minCount = 0;
        currentCount = 0;
        priority = 0;
        mark = 0;
        extraValue = 0;
        itemWidths = null;
    }

    /**
     * Decodes one record starting at offset i and returns the number of bytes consumed, so a
     * caller can step to the next record in the same buffer. Sections are read in the fixed order
     * 0x02, 0x04, 0x08, 0x10, 0x01, 0x20, because each offset builds on the one before.
     */
    public final int readFrom(byte abyte0[], int i)
    {
        int j = i;
        // The two-byte task id always comes first, followed by the section flag byte.
        taskId = ByteUtil.readInt(abyte0, i, 2);
        i += 2;
        byte byte0 = abyte0[i++];
        // Reset so that after the call changedIndex names only a progress slot that this record
        // altered, or stays -1.
        changedIndex = -1;
        if((byte0 & 2) != 0)
        {
            // The title length is one unsigned byte, so at most 255 encoded bytes; those bytes are
            // copied into their own array and decoded from there.
            int k = abyte0[i++] & 0xff;
            title = null;
            byte abyte1[] = new byte[k];
            System.arraycopy(abyte0, i, abyte1, 0, k);
            title = ByteUtil.readString(abyte1, 0, -1);
            i += k;
            level = abyte0[i++] & 0xff;
            kind = abyte0[i++];
            deadline = ByteUtil.readInt(abyte0, i, 4);
            i += 4;
            int l = abyte0[i++] & 0xff;
            npcName = ByteUtil.readString(abyte0, i, l);
            i += l;
            npcId = ByteUtil.readInt(abyte0, i, 4);
            i += 4;
            // A further length-prefixed string is decoded and discarded; it is read only to keep
            // the offset in step.
            int i1 = abyte0[i++] & 0xff;
            ByteUtil.readString(abyte0, i, i1);
            i += i1;
            type = abyte0[i++];
            count = (short)ByteUtil.readInt(abyte0, i, 2);
            i += 2;
            // The shown title becomes "[level]" plus a kind name plus the raw title, so level 30
            // with kind 2 gives "[30]" + taskTypeNames[1] + title. Kind 0, or a kind past the name
            // table, adds no name, and kind 12 with type 1 uses taskTypeNames[1].
            String s = "[" + level + "]";
            String s2 = kind > 0 && kind <= HeroUnit.taskTypeNames.length ? HeroUnit.taskTypeNames[kind - 1] : "";
            if(kind == 12 && type == 1)
                s2 = HeroUnit.taskTypeNames[1];
            title = s + s2 + title;
        }
        if((byte0 & 4) != 0)
        {
            // Three blocks follow, each with a two-byte length: header bytes, extra bytes and
            // description bytes. The description is also parsed into a markup template.
            int j1 = ByteUtil.readInt(abyte0, i, 2);
            i += 2;
            headerBytes = null;
            headerBytes = new byte[j1];
            System.arraycopy(abyte0, i, headerBytes, 0, j1);
            i += j1;
            int k1 = ByteUtil.readInt(abyte0, i, 2);
            i += 2;
            extraBytes = null;
            extraBytes = new byte[k1];
            System.arraycopy(abyte0, i, extraBytes, 0, k1);
            i += k1;
            j1 = ByteUtil.readInt(abyte0, i, 2);
            i += 2;
            descData = null;
            descData = new byte[j1];
            System.arraycopy(abyte0, i, descData, 0, j1);
            i += j1;
            if(descData != null)
                template = MarkupParser.parseTags(ByteUtil.readString(descData, 0, -1));
            // Type 3 carries a minimum count, a current count and an eight-byte expiry, while type
            // 4 carries only the expiry. The status check below uses whatever values were last
            // stored here.
            if(type == 3)
            {
                minCount = abyte0[i++];
                currentCount = abyte0[i++];
                expireAt = ByteUtil.readLong(abyte0, i, 8);
                i += 8;
            } else
            if(type == 4)
            {
                expireAt = ByteUtil.readLong(abyte0, i, 8);
                i += 8;
            }
        }
        if((byte0 & 8) != 0)
        {
            // Progress layout is a count byte, then for each slot a type byte, a length-prefixed
            // label and a two-byte target.
            int l1 = abyte0[i++] & 0xff;
            progressTypes = null;
            progressTargets = null;
            if(progressLabels != null)
            {
                for(int j2 = 0; j2 < progressLabels.length && progressLabels[j2] != null; j2++)
                    progressLabels[j2] = null;
                progressLabels = null;
            }
            progressTypes = new byte[l1];
            progressTargets = new short[l1];
            progressLabels = new byte[l1][];
            // Existing progress counts are kept across layout updates and are only created or
            // grown when missing or too short.
            if(progress == null || progress.length < l1)
            {
                // With 2 stored counts and a new 3-slot layout, the new array holds the 2 old
                // counts followed by a 0.
                short aword0[] = new short[l1];
                for(int i2 = 0; i2 < l1; i2++)
                    aword0[i2] = progress != null && i2 < progress.length ? progress[i2] : 0;
                progress = aword0;
            }
            for(int k2 = 0; k2 < l1; k2++)
            {
                progressTypes[k2] = abyte0[i++];
                int l2 = abyte0[i++] & 0xff;
                if(progressLabels[k2] == null)
                    progressLabels[k2] = new byte[l2];
                System.arraycopy(abyte0, i, progressLabels[k2], 0, l2);
                i += l2;
                progressTargets[k2] = (short)ByteUtil.readInt(abyte0, i, 2);
                i += 2;
            }

        }
        if((byte0 & 0x10) != 0)
        {
            // optionFlags chooses the reward parts: 1 is eight-byte experience, 2 is a four-byte
            // base value, 4 is the requiredItems list, 8 is typed reward pairs, and 0x10 is the
            // optionalItems list.
            optionFlags = abyte0[i++];
            int i3 = 0;
            if((optionFlags & 1) != 0)
            {
                experience = ByteUtil.readLong(abyte0, i, 8);
                i += 8;
            }
            if((optionFlags & 2) != 0)
            {
                i3 = ByteUtil.readInt(abyte0, i, 4);
                i += 4;
            }
            if((optionFlags & 4) != 0)
            {
                int j3 = 0;
                if((j3 = abyte0[i++] & 0xff) > 0)
                    requiredItems = new Item2[j3];
                // Each item's property block has its own length, which readProperties returns. A
                // two-byte count follows, and refreshState runs after that count is set.
                for(int l3 = 0; l3 < j3; l3++)
                {
                    requiredItems[l3] = new Item2();
                    i += requiredItems[l3].readProperties(abyte0, i, (byte)4, 0);
                    requiredItems[l3].count = (short)ByteUtil.readInt(abyte0, i, 2);
                    i += 2;
                    requiredItems[l3].refreshState();
                }

            }
            if((optionFlags & 8) != 0)
            {
                int k3 = abyte0[i++] & 0xff;
                // Pairs are stored flat as [type, value] from index 2 upward, leaving indices 0
                // and 1 for the base value. For k3 = 3 the array has (3+1)<<1 = 8 entries.
                rewardPairs = new int[k3 + 1 << 1];
                for(int i4 = 1; i4 <= k3; i4++)
                {
                    rewardPairs[i4 << 1] = abyte0[i++];
                    rewardPairs[(i4 << 1) + 1] = ByteUtil.readInt(abyte0, i, 4);
                    i += 4;
                }

            }
            if((optionFlags & 0x10) != 0)
            {
                int l3 = 0;
                if((l3 = abyte0[i++] & 0xff) > 0)
                    optionalItems = new Item2[l3];
                for(int i4 = 0; i4 < l3; i4++)
                {
                    optionalItems[i4] = new Item2();
                    i += optionalItems[i4].readProperties(abyte0, i, (byte)4, 0);
                    optionalItems[i4].count = (short)ByteUtil.readInt(abyte0, i, 2);
                    i += 2;
                    optionalItems[i4].refreshState();
                }

            }
            // If no pair list exists, a single-pair array is made. Pair 0 is then set to type 0
            // with value i3, which stays 0 when bit 2 was absent.
            if(rewardPairs == null)
                rewardPairs = new int[2];
            rewardPairs[0] = 0;
            rewardPairs[1] = i3;
            rewardWidth = 0;
            rewardText = "";
            // Builds rewardText as comma-separated "%G(type,value)" tokens, for example
            // (0,500),(2,7) gives "%G(0,500), %G(2,7)". rewardWidth sums each measured value plus
            // a comma width and 3 pixels.
            for(int j4 = 0; j4 < rewardPairs.length / 2; j4++)
            {
                rewardWidth += MenuScreen.measureValue(rewardPairs[(j4 << 1) + 1], (byte)rewardPairs[j4 << 1]) + ByteUtil.stringWidth(",") + 3;
                rewardText = rewardText + "%G(" + rewardPairs[j4 << 1] + ",";
                rewardText = rewardText + rewardPairs[(j4 << 1) + 1] + ")";
                if(j4 != rewardPairs.length / 2 - 1)
                    rewardText = rewardText + ", ";
            }

        }
        if((byte0 & 1) != 0)
        {
            // Status 2 becomes 6 in two cases: a type 3 quest still before its expiry with
            // currentCount at least minCount, or a type 4 quest past its expiry.
            // MenuScreen.clockMillis is taken as the current time.
            status = abyte0[i++];
            if(status == 2)
            {
                if(type == 3)
                {
                    if(expireAt > MenuScreen.clockMillis && currentCount >= minCount)
                        status = 6;
                } else
                if(type == 4 && expireAt < MenuScreen.clockMillis)
                    status = 6;
            }
            // Each row whose first two bytes equal taskId gets the new status written into byte 2.
            // The scan of a sorter stops at its count or its first null row, and each sorter is
            // re-sorted after patching.
            DataStore dataStore;
            if((dataStore = Actor.currentStore()) != null)
            {
                for(int k4 = dataStore.entries.size; --k4 >= 0;)
                {
                    Object obj1;
                    Sorter sorter = (Sorter)(obj1 = dataStore.entries.items[k4]);
                    for(int j4 = 0; j4 < sorter.count && sorter.rows[j4] != null; j4++)
                    {
                        byte abyte6[] = sorter.rows[j4];
                        int i5;
                        if((i5 = ByteUtil.readInt(abyte6, 0, 2)) == taskId)
                            abyte6[2] = status;
                    }

                    ((Sorter)obj1).sortEntries();
                }

            }
            // Only statuses 1 and 3 carry progress counts: a count byte, then two bytes per slot.
            // Counts past the stored array are read but skipped, and changedIndex keeps the last
            // slot whose value differed.
            if(status == 1 || status == 3)
            {
                int l4 = abyte0[i++] & 0xff;
                if(progress == null)
                    progress = new short[l4];
                for(int j5 = 0; j5 < l4; j5++)
                {
                    short word0 = (short)(int)ByteUtil.readLong(abyte0, i, 2);
                    if(j5 < progress.length && progress[j5] != word0)
                    {
                        progress[j5] = word0;
                        changedIndex = (byte)j5;
                    }
                    i += 2;
                }

                // A positive count adds a four-byte seconds value, stored in timer as
                // milliseconds.
                if(count > 0)
                {
                    timer = ByteUtil.readInt(abyte0, i, 4) * 1000;
                    i += 4;
                }
            }
        }
        if((byte0 & 0x20) != 0)
        {
            // Ranking extras are a priority byte, a mark byte and a four-byte value.
            priority = abyte0[i++];
            mark = abyte0[i++];
            extraValue = ByteUtil.readInt(abyte0, i, 4);
            i += 4;
        }
        // Bytes consumed, measured from the starting offset saved in j.
        return i - j;
    }

    /**
     * Draws one list line at (i, j) within width k and returns the line height, or 0 when no title
     * is loaded. flag is passed to the marquee, and flag2 adds a right-anchored status badge.
     */
    public final int drawTitle(Graphics g, int i, int j, int k, boolean flag, boolean flag1, boolean flag2)
    {
        int l = 0;
        if(title != null)
        {
            String s = title;
            int j1;
            // The colour band comes from quest level minus hero level: 5 or more, 2 to 4, -1 to 1,
            // -4 to -2, and -5 or less. A level 12 quest for a level 10 hero has a gap of 2 and
            // uses 0xff6400.
            if((j1 = level - owner.charLevel) >= 5)
                g.setColor(0xef0000);
            else
            if(j1 >= 2 && j1 <= 4)
                g.setColor(0xff6400);
            else
            if(j1 >= -1 && j1 <= 1)
                g.setColor(0xe8cf00);
            else
            if(j1 >= -4 && j1 <= -2)
                g.setColor(65280);
            else
            if(j1 <= -5)
                g.setColor(0x9d9d9d);
            int i1 = -1;
            int k1 = 0;
            int l1 = i;
            // Status picks an icon frame: statuses 0 and 2 use 8 for type 1 and 6 otherwise, 1 and
            // 5 use 4, and 3 uses 2 for type 1 and 0 otherwise. Other statuses draw no icon, so
            // the text starts at i.
            switch(status)
            {
            default:
                break;

            case 0: // '\0'
            case 2: // '\002'
                if(type == 1)
                    i1 = 8;
                else
                    i1 = 6;
                break;

            case 1: // '\001'
                i1 = 4;
                break;

            case 3: // '\003'
                if(type == 1)
                    i1 = 2;
                else
                    i1 = 0;
                break;

            case 5: // '\005'
                i1 = 4;
                break;
            }
            // The icon's width moves the text start right and is taken off the text width.
            if(i1 != -1)
            {
                MenuScreen.errorScreen.drawFrame(g, i1, i, j, 0);
                k1 = MenuScreen.errorScreen.frames[i1].getWidth();
                l1 = i + k1;
            }
            int i2 = k - k1;
            // Statuses 1, 3 and 5 map to badge frames 158, 159 and 163, anchored at i + i2 + k1,
            // which equals the right edge i + k. The badge width is then taken off the marquee
            // width.
            if(flag2)
            {
                int j2 = 0;
                if(status == 1)
                    j2 = 158;
                else
                if(status == 3)
                    j2 = 159;
                else
                if(status == 5)
                    j2 = 163;
                if(j2 != 0)
                {
                    MenuScreen.fonts.drawFrameAnchored(g, j2, i + i2 + k1, j, 24, 0);
                    i2 -= MenuScreen.fonts.frames[j2].getWidth();
                }
            }
            // The static marquee offset is read and written back so scrolling continues across
            // frames; drawDetail's reward line uses the same offset.
            ByteUtil.marqueeOffset = ByteUtil.drawMarquee(g, s, l1, j - 1, ByteUtil.marqueeOffset, i2, flag);
            l = MenuScreen.lineHeight;
        }
        return l;
    }

    /**
     * Draws the full page starting 40 pixels below i and returns a packed int. The low byte is the
     * selected item index j, and the bits from 8 up hold the panel bottom measured from that
     * start. A true flag turns off touch selection.
     */
    public final int drawDetail(Graphics g, int i, boolean flag, int j)
    {
        int k = i += 40;
        int l = MenuScreen.screenWidth - 50;
        g.setColor(0xffffff);
        if(title != null)
        {
            g.drawString(title, 20, k, 0);
            k += MenuScreen.lineHeight;
            String s = "\u5B8C\u6210\u72B6\u6001\uFF1A";
            if(status == 1)
                s += " \u672A\u5B8C\u6210";
            else
            if(status == 3)
                s += " \u5DF2\u5B8C\u6210";
            else
            if(status == 5)
                s += " \u5DF2\u5931\u8D25";
            g.drawString(s, 20, k, 0);
            k += MenuScreen.lineHeight;
        }
        // The description heading is drawn only on screens at least 240 pixels tall.
        if(MenuScreen.screenHeight >= 240)
        {
            g.drawString("\u4EFB\u52A1\u63CF\u8FF0\uFF1A", 20, k, 0);
            k += MenuScreen.lineHeight;
        }
        if(descData != null)
        {
            String s1 = ByteUtil.readString(descData, 0, -1);
            k += ByteUtil.drawWrapped(g, s1, 20, k, l);
        }
        g.setColor(0xffffff);
        l += 10;
        // i1 is the lower panel height: two lines, plus one line per progress label plus one (two
        // lines when there are none), plus an icon row for required items and a row at least one
        // line high for optional items. With 3 labels, required items only, line height 16 and
        // icon height 20, this gives 32 + 64 + 20 = 116.
        int i1 = 0;
        i1 += MenuScreen.lineHeight << 1;
        int l1 = 2;
        if(progressLabels != null && progressLabels.length > 0)
            l1 = progressLabels.length + 1;
        i1 += MenuScreen.lineHeight * l1;
        if(requiredItems != null)
            i1 += MenuScreen.iconSheet.frames[0].getHeight();
        if(optionalItems != null)
        {
            int j1 = MenuScreen.iconSheet.frames[0].getHeight();
            if(MenuScreen.lineHeight > j1)
                j1 = MenuScreen.lineHeight;
            i1 += j1;
        }
        // The panel is pushed down to end 40 pixels above the screen bottom, unless the text above
        // already reaches lower.
        if(k < MenuScreen.screenHeight - 40 - i1)
            k = MenuScreen.screenHeight - 40 - i1;
        int k1 = k + i1 - i;
        MenuScreen.drawTiledBar(g, 20, k, l, i1, 0x20604d);
        MenuScreen.drawTiledBarWithFlags(g, MenuScreen.centerX, k, l, i1, 17, 7);
        k += 5;
        // With touch input the incoming selection is dropped and rebuilt from drag hits below.
        if(GameCanvas.touchEnabled)
            j = -1;
        int k2 = 0;
        k2 += ByteUtil.drawWrapped(g, "\u6761\u4EF6\uFF1A", 30, k, -1);
        int i2 = 30 + ByteUtil.stringWidth("\u6761\u4EF6\uFF1A");
        if(progressLabels != null && progressLabels.length > 0)
        {
            // itemWidths holds one marquee offset per condition line so each long line scrolls on
            // its own; the array is reallocated only when it is too short.
            if(itemWidths == null || itemWidths.length < progressLabels.length)
                itemWidths = new int[progressLabels.length];
            for(int j2 = 0; j2 < progressLabels.length; j2++)
            {
                String s2 = ByteUtil.readString(progressLabels[j2], 0, -1);
                // Each condition line is its label followed by " current/target", for example "
                // 3/10".
                s2 += " " + progress[j2] + "/" + progressTargets[j2];
                itemWidths[j2] = ByteUtil.drawMarquee(g, s2, i2, k, itemWidths[j2], l - i2, true);
                k += MenuScreen.lineHeight;
            }

        } else
        {
            ByteUtil.drawWrapped(g, "\u65E0", i2, k, -1);
            k += k2;
        }
        String s3 = "\u5956\u52B1\uFF1A";
        int j3 = 30 + ByteUtil.stringWidth(s3);
        // Experience that is a nonzero multiple of 10000 is shown divided by 10000 with a
        // different suffix, so 50000 prints as 5; 12345 prints in full.
        if(experience % 10000L == 0L && experience != 0L)
            s3 = s3 + experience / 10000L + "\u4E07\u7ECF\u9A8C";
        else
            s3 = s3 + experience + "\u7ECF\u9A8C";
        k += ByteUtil.drawWrapped(g, s3, 30, k, -1) + 3;
        ByteUtil.marqueeOffset = ByteUtil.drawMarquee(g, rewardText, j3, k, ByteUtil.marqueeOffset, l - j3, true);
        k += MenuScreen.lineHeight;
        int k3 = 30 + ByteUtil.stringWidth("\u5956\u52B1\uFF1A");
        int l3 = 0;
        Item2 obj[] = null;
        // byte0 is a work list of item groups, bit 1 for required and bit 2 for optional. Each
        // pass clears one bit, and the loop step moves down one icon row plus 5 pixels.
        byte byte0 = 0;
        if(requiredItems != null)
            byte0 |= 1;
        if(optionalItems != null)
            byte0 |= 2;
        for(; byte0 > 0; k += MenuScreen.iconSheet.frames[0].getHeight() + 5)
        {
            if((byte0 & 1) != 0)
            {
                l3 = 0;
                obj = requiredItems;
                byte0 &= 0xfe;
            } else
            if((byte0 & 2) != 0)
            {
                // l3 is the group number compared with world.focusGroup: 0 for the first group and
                // 1 for the optional group.
                l3 = 1;
                ByteUtil.drawWrapped(g, "\u9009\u62E9\uff1a", 30, k, -1);
                obj = optionalItems;
                byte0 &= 0xfd;
            }
            if(obj != null)
            {
                for(int i4 = 0; i4 < obj.length; i4++)
                {
                    if (obj[i4] == null) continue;
                    obj[i4].drawIcon(g, k3 + i4 * 20, k, 0, true, false);

                    // Icons sit 20 pixels apart with 18-pixel hit cells. When flag is false and
                    // nothing is selected, dragging over a cell selects it and injects key 0x10000
                    // if that index already equals the world focus index. Tapping the selected
                    // cell also injects the key.
                    if(!flag && j < 0 && GameCanvas.isDragIn(k3 + i4 * 20, k, k3 + i4 * 20 + 18, k + 18))
                    {
                        j = i4;
                        if(owner.world.focusIndex == j)
                            GameCanvas.setKeys(0x10000);
                    }
                    if(!flag && j == i4 && GameCanvas.isTapIn(k3 + i4 * 20, k, k3 + i4 * 20 + 18, k + 18))
                        GameCanvas.setKeys(0x10000);
                    // The cursor and tooltip appear only for the selected item of the focused
                    // group, and only while its row is above screenHeight - 58.
                    if(owner.world.focusGroup == l3 && j == i4 && k < MenuScreen.screenHeight - 58)
                    {
                        MenuScreen.cursor.drawAnimation(g, 13, MenuScreen.frameCount, (k3 - 2) + i4 * 20, k - 2, null);
                        MenuScreen.setViewport(k3 + i4 * 20 + 9, k + 18 + 2);
                        owner.world.drawItemTip(g, obj, i4, k3, 0, l, k, (byte)0, (byte)0, true, false);
                    }
                }

            }
        }

        // j & 0xff turns a -1 selection into 255.
        return (j & 0xff) + (k1 << 8);
    }

    /**
     * Returns true when this quest ranks before other, and higher status wins first. On equal
     * status a lower kind wins, unless other is type 3, this one is not, and this kind is not 1. A
     * higher kind wins only when this is type 3, other is not, and other's kind is not 1. Between
     * equal kinds, type 3 beats non-type-3, then the higher level wins, so equal type-3 quests of
     * level 5 give false.
     */
    public final boolean isHigherPriority(QuestInfo other)
    {
        boolean flag = false;
        if(status > other.status)
            return true;
        if(status < other.status)
            return false;
        if(kind < other.kind)
        {
            flag = true;
            if(other.type == 3 && type != 3 && kind != 1)
                flag = false;
        } else
        if(kind > other.kind)
        {
            if(type == 3 && other.type != 3 && other.kind != 1)
                flag = true;
        } else
        {
            if(type == 3 && other.type != 3)
                return true;
            if(type != 3 && other.type == 3)
                return false;
            if(level > other.level)
                return true;
        }
        return flag;
    }

    /**
     * Matched against the first two bytes of data store rows when status changes.
     */
    public int taskId;
    public int deadline;
    public String title;
    public int npcId;
    public byte type;
    public byte status;
    private byte minCount;
    private byte currentCount;
    public byte changedIndex;
    /**
     * Milliseconds, converted from the seconds value in the status section.
     */
    public long timer;
    public short count;
    /**
     * Current count per progress slot, index-aligned with progressLabels and progressTargets; it
     * may be longer than they are.
     */
    public short progress[];
    /**
     * Flat [type, value] pairs, with pair 0 holding the base reward value.
     */
    public int rewardPairs[];
    public long experience;
    private long expireAt;
    public int rewardWidth;
    public String rewardText;
    public Item2 requiredItems[];
    public Item2 optionalItems[];
    public Item2 bonus;
    private byte optionFlags;
    byte priority;
    byte mark;
    int extraValue;
    private int itemWidths[];
    public byte headerBytes[];
    public byte descData[];
    public DataList template;
    public byte extraBytes[];
    public String npcName;
    private byte kind;
    private int level;
    private byte progressTypes[];
    public short progressTargets[];
    public byte progressLabels[][];
    /**
     * The hero whose charLevel colours the title and whose world supplies focus state and item
     * tips.
     */
    private final HeroUnit owner;
}
