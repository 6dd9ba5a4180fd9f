/*
 * Holds one inventory item decoded from a packed byte record, and draws it or builds its
 * description text. readProperties walks the sections picked by a flag mask, calls readAffix for
 * each bonus record, and calls checkUsable to work out usable, exhausted and lowDurability from
 * extraData, the player's level field and durability. drawName, drawIcon and drawTooltip read
 * those fields together with static MenuScreen state, chiefly MenuScreen.player. getTooltipText
 * joins a header with getAffixText and getDetailText. An item has to be parsed before it is drawn
 * or described, because name, rarity, type and level drive every output.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Item2 {
    public static final String[] qualityNames = {"全部", "白", "绿", "紫", "金", "红"};
    public static final String[] categoryNames = {"全部", "主动使用类", "武器装备", "普通类", "仙丹灵药", "镶嵌宝石", "游戏币兑换", "技能书", "任务书", "材料", "开孔材料", "开孔辅助", "强化材料", "强化辅助", "炼化材料", "炼化辅助", "背包仓库扩容", "饲料", "坐骑元魂"};
    /**
     * Indexed through MenuScreen.getMappedTypeA(subIndex) when getTooltipText names the slot of a
     * type 1 item.
     */
    public static final String[] slotNames = {"披肩", "头盔", "胸甲", "护身符", "武器", "护手", "腰带", "护腿", "戒指", "鞋子", "时装", "戒指"};
    /**
     * Indexed directly by subIndex for type 5, subType 2 items, so subIndex must be 0 to 6 there.
     */
    public static final String[] starNames = {"贪狼", "巨门", "禄存", "文曲", "廉贞", "武曲", "破军"};
    /**
     * Stays -1 unless the copy constructor copies it, because readProperties never sets it.
     */
    int slot = -1;
    int uid;
    short iconCode;
    String name;
    boolean selected = false;
    byte type;
    byte subType;
    byte subKind;
    short count;
    boolean bound = false;
    boolean broken = false;
    boolean exhausted = false;
    boolean lowDurability = false;
    private boolean lockedOnEquip = false;
    boolean tradeable = false;
    boolean sellable = false;
    boolean droppable = false;
    private boolean unique = false;
    boolean questItem = false;
    byte reqLevel;
    byte rarity;
    int sellPrice;
    int auctionPrice;
    private String subtitle;
    private String title;
    private String extraInfo;
    private String extraText;
    boolean equipped = false;
    boolean usable = true;
    byte subIndex;
    /**
     * Both stay -1 until a flag 32 section is read. With those defaults checkUsable leaves
     * exhausted and lowDurability false.
     */
    short maxDurability = -1;
    short durability = -1;
    private byte maxEnhance;
    byte enhanceLevel;
    private byte maxRefine;
    byte refineLevel;
    private byte maxGrowth;
    byte growthLevel;
    long timeA;
    long timeB;
    private byte[] extraData;
    /**
     * 0 means the item never expires. Any other value is an absolute millisecond time, compared
     * with MenuScreen.clockMillis in getTooltipText.
     */
    private long expireAt = 0;
    Skill skill;
    boolean linked = false;
    boolean marked = false;
    boolean savedMark = false;
    /**
     * Created with six slots on the first type 2 affix record, and indexed by the binding's col.
     */
    int[] actorIds = null;
    /**
     * Holds Binding objects from type 2 affix records. readProperties replaces the list each time
     * an affix block is read.
     */
    ObjectList bindings = null;
    /**
     * Holds the decoded strings from every affix record that is not type 2 and not type 14, 15 or
     * 16.
     */
    private ObjectList texts = null;

    static {
        String[] weaponNames = {"刀", "枪", "幡", "杖", "剑", "斧"};
    }

    public Item2() {
    }

    /**
     * extraData and actorIds get fresh arrays, so changes to them stay on the copy. bindings,
     * texts and skill are shared by reference, so clearAffixes on either item empties lists that
     * the other one also holds. auctionPrice, timeA, timeB, selected, exhausted, lowDurability,
     * marked and savedMark are not copied and keep their field defaults.
     */
    public Item2(Item2 o2) {
        this();
        this.uid = o2.uid;
        this.iconCode = o2.iconCode;
        this.name = o2.name;
        this.type = o2.type;
        this.subType = o2.subType;
        this.subKind = o2.subKind;
        this.slot = o2.slot;
        this.count = o2.count;
        this.bound = o2.bound;
        this.broken = o2.broken;
        this.lockedOnEquip = o2.lockedOnEquip;
        this.tradeable = o2.tradeable;
        this.sellable = o2.sellable;
        this.droppable = o2.droppable;
        this.unique = o2.unique;
        this.questItem = o2.questItem;
        this.reqLevel = o2.reqLevel;
        this.rarity = o2.rarity;
        this.sellPrice = o2.sellPrice;
        this.subtitle = o2.subtitle;
        this.title = o2.title;
        this.extraInfo = o2.extraInfo;
        this.extraText = o2.extraText;
        this.equipped = o2.equipped;
        this.usable = o2.usable;
        this.subIndex = o2.subIndex;
        this.maxDurability = o2.maxDurability;
        this.durability = o2.durability;
        this.maxEnhance = o2.maxEnhance;
        this.enhanceLevel = o2.enhanceLevel;
        this.maxRefine = o2.maxRefine;
        this.refineLevel = o2.refineLevel;
        this.maxGrowth = o2.maxGrowth;
        this.growthLevel = o2.growthLevel;
        if (o2.extraData != null) {
            this.extraData = new byte[o2.extraData.length];
            System.arraycopy(o2.extraData, 0, this.extraData, 0, this.extraData.length);
        }
        this.expireAt = o2.expireAt;
        this.skill = o2.skill;
        this.linked = o2.linked;
        if (o2.actorIds != null) {
            this.actorIds = new int[o2.actorIds.length];
            System.arraycopy(o2.actorIds, 0, this.actorIds, 0, this.actorIds.length);
        }
        this.bindings = o2.bindings;
        this.texts = o2.texts;
    }

    /**
     * Reads the sections chosen by the bits of flags, in a fixed order, starting at pos. It
     * returns the number of bytes consumed so the caller can move to the next record. For example,
     * flags 3 with mode 8 skips 12 bytes and reads a 2-byte count, returning 14.
     */
    public final int readProperties(byte[] data, int pos, byte flags, int mode) {
        int origin = pos;
        // Bit 1 marks a block that is skipped without being read: 10 bytes, or 12 when mode is 8.
        if ((flags & 1) != 0) {
            pos += 10;
            if (mode == 8) {
                pos += 2;
            }
        }
        if ((flags & 2) != 0) {
            this.count = (short) TextUtil.readInt(data, pos, 2);
            pos += 2;
        }
        if ((flags & 4) != 0) {
            this.uid = TextUtil.readInt(data, pos, 4);
            pos += 4;
            // The unsigned length byte counts bytes, not characters, because pos advances by it
            // after decoding.
            int nlen = data[pos++] & 255;
            this.name = TextUtil.decodeUtf16(data, pos, nlen);
            pos += nlen;
            this.iconCode = (short) TextUtil.readInt(data, pos, 2);
            pos += 2;
            // Bit meanings in this word: 1 bound, 2 broken, 4 lockedOnEquip, 8 tradeable, 16
            // sellable, 32 droppable, 64 an expiry time follows, 128 a skill follows (subType 1
            // only), 256 unique, 512 quest item.
            short val = (short) TextUtil.readInt(data, pos, 2);
            pos += 2;
            // These flags are only ever set to true here. Parsing again into an item that already
            // has them set leaves them set.
            if ((val & 1) != 0) {
                this.bound = true;
            }
            if ((val & 2) != 0) {
                this.broken = true;
            }
            if ((val & 4) != 0) {
                this.lockedOnEquip = true;
            }
            if ((val & 8) != 0) {
                this.tradeable = true;
            }
            if ((val & 16) != 0) {
                this.sellable = true;
            }
            if ((val & 32) != 0) {
                this.droppable = true;
            }
            if ((val & 256) != 0) {
                this.unique = true;
            }
            if ((val & 512) != 0) {
                this.questItem = true;
            }
            this.reqLevel = data[pos++];
            this.rarity = data[pos++];
            this.sellPrice = TextUtil.readInt(data, pos, 4);
            pos += 4;
            this.type = data[pos++];
            this.subType = data[pos++];
            // When bit 64 is set, an 8-byte expiry time sits between subType and the subtype
            // payload.
            if ((val & 64) != 0) {
                this.expireAt = TextUtil.readLong(data, pos, 8);
                pos += 8;
            }
            // The subType 2 layout is: a 2-byte length with that many bytes of extraData, one
            // skipped byte, subIndex, enhanceLevel, refineLevel, then a counted list of affix
            // records.
            if (this.subType == 2) {
                int conLen = TextUtil.readInt(data, pos, 2);
                pos += 2;
                if (conLen > 0) {
                    this.extraData = new byte[conLen];
                    System.arraycopy(data, pos, this.extraData, 0, conLen);
                    pos += conLen;
                }
                ++pos;
                this.subIndex = data[pos++];
                this.enhanceLevel = data[pos++];
                this.refineLevel = data[pos++];
                // This runs before any flag 32 durability is read in the same call, so it sees the
                // earlier durability values. refreshState can work the result out again later.
                this.checkUsable(MenuScreen.player);
                int affixCount = data[pos++] & 255;
                if (affixCount > 0) {
                    // The list must exist before the loop, because readAffix adds type 2 records
                    // to bindings without a null check.
                    this.bindings = new ObjectList();
                    for (int k = 0; k < affixCount; ++k) {
                        pos += this.readAffix(data, pos);
                    }
                }
            }
            if (this.subType == 7) {
                int dataLen = TextUtil.readInt(data, pos, 2);
                pos += 2;
                // A length of 0 gives an empty array. checkUsable treats an empty array like null
                // and falls back to the level check.
                this.extraData = new byte[dataLen];
                System.arraycopy(data, pos, this.extraData, 0, dataLen);
                pos += dataLen;
                this.checkUsable(MenuScreen.player);
            }
            if (this.subType == 8) {
                int dataLen = TextUtil.readInt(data, pos, 2);
                pos += 2;
                this.extraData = new byte[dataLen];
                System.arraycopy(data, pos, this.extraData, 0, dataLen);
                pos += dataLen;
                this.checkUsable(MenuScreen.player);
            }
            if (this.subType == 9) {
                // subType 9 carries a single byte that is skipped.
                ++pos;
            }
            if (this.subType == 1) {
                this.subKind = data[pos++];
                int dataLen = TextUtil.readInt(data, pos, 2);
                pos += 2;
                this.extraData = new byte[dataLen];
                System.arraycopy(data, pos, this.extraData, 0, dataLen);
                pos += dataLen;
                this.checkUsable(MenuScreen.player);
                // Every subType 1 item is marked as equipped, whether or not it carries a skill.
                this.equipped = true;
                // the item carries a skill of its own
                if ((val & 128) != 0) {
                    int isNew = TextUtil.readInt(data, pos, 4);
                    pos += 4;
                    int levelV = TextUtil.readInt(data, pos, 2);
                    pos += 2;
                    boolean known = false;
                    // Looks up an existing action in group 1 first, then in group 10, and builds a
                    // new Skill only if neither has it. known records whether either lookup
                    // succeeded.
                    this.skill = MenuScreen.player.findAction(isNew, (byte) 1);
                    if (this.skill == null) {
                        this.skill = MenuScreen.player.findAction(isNew, (byte) 10);
                    } else {
                        known = true;
                    }
                    if (this.skill == null) {
                        this.skill = new Skill();
                    } else {
                        known = true;
                    }
                    this.skill.ownerId = isNew;
                    this.skill.group = (short) levelV;
                    byte langType = data[pos++];
                    if (langType == 1) {
                        // langType 1 hands the rest to Skill.readFrom and advances by the count it
                        // returns. Values other than 1 and 2 read nothing more.
                        pos += this.skill.readFrom(data, pos, (byte) 4);
                    } else if (langType == 2) {
                        this.skill.cooldownSeconds = TextUtil.readInt(data, pos, 4);
                        pos += 4;
                        this.skill.skillId = (short) TextUtil.readInt(data, pos, 2);
                        pos += 2;
                        int cooldown = TextUtil.readInt(data, pos, 4);
                        // The cooldown goes into the shared static map keyed by skillId, replacing
                        // any earlier entry for that id.
                        Skill.cooldownById.put(new Integer(this.skill.skillId), new Integer(cooldown));
                        pos += 4;
                        this.skill.extraByte = data[pos++];
                        ++pos;
                    }
                    this.skill.usable = true;
                    if (this.skill.name == null) {
                        this.skill.name = this.name;
                    }
                    this.skill.iconCode = this.iconCode;
                    // Only a skill found in neither group is appended to the player's
                    // typeTenSkills.
                    if (!known) {
                        MenuScreen.player.typeTenSkills.add(this.skill);
                    }
                }
            }
        }
        if ((flags & 8) != 0) {
            int titleLen = data[pos++] & 255;
            this.title = TextUtil.decodeUtf16(data, pos, titleLen);
            pos += titleLen;
            // "title|subtitle"
            int sep;
            // Splits at the first "|" only, so "A|B|C" gives title "A" and subtitle "B|C". Without
            // a "|", subtitle keeps whatever value it had before.
            if (this.title != null && (sep = this.title.indexOf("|")) != -1) {
                this.subtitle = this.title.substring(sep + 1);
                this.title = this.title.substring(0, sep);
            }
        }
        if ((flags & 16) != 0) {
            int infoLen = data[pos++] & 255;
            this.extraInfo = TextUtil.decodeUtf16(data, pos, infoLen);
            pos += infoLen;
            int textLen = data[pos++] & 255;
            this.extraText = TextUtil.decodeUtf16(data, pos, textLen);
            pos += textLen;
        }
        if ((flags & 32) != 0) {
            ++pos;
            // When the label is present, it is decoded and then thrown away, together with the 2
            // bytes before it.
            boolean hasLabel = data[pos++] == 1;
            if (hasLabel) {
                pos += 2;
                int labelLen = data[pos++] & 255;
                TextUtil.decodeUtf16(data, pos, labelLen);
                pos += labelLen;
            }
            this.maxDurability = (short) TextUtil.readInt(data, pos, 2);
            pos += 2;
            this.durability = (short) TextUtil.readInt(data, pos, 2);
            pos += 2;
            pos += 2;
            this.maxEnhance = data[pos++];
            this.maxRefine = data[pos++];
            this.maxGrowth = data[pos++];
            this.growthLevel = data[pos++];
            // The 4 bytes after growthLevel are skipped. The affix list that follows uses the same
            // record format as the subType 2 list.
            pos += 2;
            pos += 2;
            int affixCount = data[pos++] & 255;
            if (affixCount > 0) {
                this.bindings = new ObjectList();
                for (int k = 0; k < affixCount; ++k) {
                    pos += this.readAffix(data, pos);
                }
            }
            // Each skipped entry is 1 + 4 + 1 + len + 2 bytes. An entry with len 6 takes 14 bytes.
            int skipCount = data[pos++] & 255;
            for (int k = 0; k < skipCount; ++k) {
                ++pos;
                pos += 4;
                int len = data[pos++] & 255;
                pos += len;
                pos += 2;
            }
        }
        if ((flags & 64) != 0) {
            // Bit 64 skips 5 bytes and a length-prefixed field, then reads two 8-byte times.
            pos += 4;
            ++pos;
            int len = data[pos++] & 255;
            pos += len;
            this.timeA = TextUtil.readLong(data, pos, 8);
            pos += 8;
            this.timeB = TextUtil.readLong(data, pos, 8);
            pos += 8;
        }
        return pos - origin;
    }

    /**
     * Reads one affix record starting with a type byte and returns its length in bytes. Type 2
     * becomes a Binding: a learned flag, an unsigned col byte, a 4-byte row value and a kind byte,
     * 8 bytes in all. Types 14, 15 and 16 skip a 4-byte value. Every other type is a
     * length-prefixed string added to texts.
     */
    public final int readAffix(byte[] data, int pos) {
        int base = pos;
        byte bt = data[pos++];
        if (bt == 2) {
            Binding binding = new Binding(this);
            boolean isLearned = data[pos++] == 1;
            binding.col = data[pos++] & 255;
            binding.row = TextUtil.readInt(data, pos, 4);
            pos += 4;
            binding.kind = data[pos++];
            if (isLearned) {
                // A learned record also pushes its col/row pair to the player through
                // setAttribute.
                MenuScreen.player.setAttribute(binding.col, binding.row, false);
            }
            this.bindings.add(binding);
            if (this.actorIds == null) {
                this.actorIds = new int[6];
            }
            // Only cols 0 to 5 are mirrored in actorIds. Higher cols are kept in bindings alone.
            if (binding.col < 6) {
                this.actorIds[binding.col] = binding.row;
            }
        } else if (bt != 7 && bt != 10 && bt != 12) {
            if (bt == 14 || bt == 15 || bt == 16) {
                pos += 4;
            } else {
                int len = data[pos++] & 255;
                String str = TextUtil.decodeUtf16(data, pos, len);
                pos += len;
                // A string that decodes to null is not stored, although its bytes are still
                // consumed.
                if (str != null) {
                    if (this.texts == null) {
                        this.texts = new ObjectList();
                    }
                    this.texts.add(str);
                }
            }
        } else {
            int len = data[pos++] & 255;
            String str = TextUtil.decodeUtf16(data, pos, len);
            pos += len;
            if (str != null) {
                if (this.texts == null) {
                    this.texts = new ObjectList();
                }
                this.texts.add(str);
            }
        }
        return pos - base;
    }

    /**
     * The lists are emptied in place before the references are dropped, so any copy sharing them
     * sees them empty as well.
     */
    public final void clearAffixes() {
        if (this.bindings != null) {
            this.bindings.clear();
        }
        this.bindings = null;
        if (this.texts != null) {
            this.texts.clear();
        }
        this.texts = null;
    }

    /**
     * Works out the usability state again against the current player, for example after durability
     * or level changes.
     */
    public final void refreshState() {
        this.checkUsable(MenuScreen.player);
    }

    /**
     * The result is built in steps, and each later step can only override or narrow the earlier
     * one: the extraData condition sets it first, an empty or null extraData replaces it with a
     * level check, and then broken and exhausted both force false.
     */
    public final void checkUsable(Actor actor) {
        int flag = TextUtil.checkCondition(this.extraData, 0);
        // Clears the sign bit and keeps the bits from 12 up. For example, flag 8388608 gives 2048,
        // and that value makes any item whose type is not 1 usable.
        int def = (flag & Integer.MAX_VALUE) >> 12;
        // otherwise a set sign bit marks the item as unusable
        if (this.type != 1 && def == 2048) {
            this.usable = true;
        } else {
            this.usable = flag >= 0;
        }
        // With no condition data, the item is usable only when reqLevel is no higher than the
        // actor's defense field.
        if (this.extraData == null || this.extraData.length == 0) {
            byte lvl = actor.defense;
            this.usable = this.reqLevel <= lvl ? true : false;
        }
        this.usable = this.usable && !this.broken ? true : false;
        // exhausted needs durability 0 and a nonzero maximum, so the -1 defaults never count as
        // exhausted.
        if (this.durability == 0 && this.maxDurability != 0) {
            this.exhausted = true;
        } else {
            this.exhausted = false;
        }
        // Uses integer division. With maximum 100, durability 9 is below 10 and counts as low.
        // With maximum 5 the threshold is 0, so the item is never low.
        if (this.maxDurability > 0 && this.durability < this.maxDurability / 10) {
            this.lowDurability = true;
        } else {
            this.lowDurability = false;
        }
        this.usable = this.usable && !this.exhausted ? true : false;
    }

    /**
     * Draws the name in its rarity colour and puts the previous colour back afterwards. withCount
     * appends "*" and the count, for example a count of 3 gives name*3. Returns the height
     * reported by drawTextWithColor.
     */
    public final int drawName(Graphics g, int x, int y, int width, int anchor, boolean withCount) {
        int originColor = g.getColor();
        g.setColor(TextUtil.colorForLevel(this.rarity));
        int h;
        if (withCount) {
            h = TextUtil.drawTextWithColor(g, String.valueOf(this.name) + "*" + this.count, x, y, 0, anchor);
        } else {
            h = TextUtil.drawTextWithColor(g, this.name, x, y, 0, anchor);
        }
        g.setColor(originColor);
        return h;
    }

    public final int drawIcon(Graphics g, int x, int y, int anchor, boolean showCount, boolean showCooldown) {
        ImageSet sheet = null;
        // Bits from 12 up choose the sheet and the low 7 bits choose the frame. For example,
        // iconCode 12293 (0x3005) gives category 3 and frame 5 of equipBank. The category must be
        // 0 to 7, because the chosen sheet is drawn without a null check.
        int cat = this.iconCode >> 12 & 255;
        int idx = this.iconCode & 127;
        switch (cat) {
            case 0:
                sheet = MenuScreen.sleepSheet;
                break;
            case 1:
                sheet = MenuScreen.idleSheet;
                break;
            case 2:
                sheet = MenuScreen.fontSet;
                break;
            case 3:
                sheet = MenuScreen.equipBank;
                break;
            case 4:
                sheet = MenuScreen.errorSheet;
                break;
            case 5:
                sheet = MenuScreen.equipBank;
                break;
            case 6:
                sheet = MenuScreen.equipBank;
                break;
            case 7:
                sheet = MenuScreen.confirmDialog;
        }
        // The cell size always comes from frame 0 of fontSet, whichever sheet draws the icon.
        int iw = MenuScreen.fontSet.frames[0].getWidth();
        int ih = MenuScreen.fontSet.frames[0].getHeight();
        // Anchor bit 32 moves the cell up by its full height, 8 moves it left by its full width, 1
        // centres it horizontally and 2 centres it vertically.
        if ((anchor & 32) != 0) {
            y -= ih;
        }
        if ((anchor & 8) != 0) {
            x -= iw;
        }
        if ((anchor & 1) != 0) {
            x -= iw / 2;
        }
        if ((anchor & 2) != 0) {
            y -= ih / 2;
        }
        // quality frame behind the icon
        if (this.rarity != 0) {
            // A rarity of n draws frame n-1 as the background, so rarity 0 draws no frame.
            MenuScreen.fontSet.drawFrame(g, this.rarity - 1, x + 1 - 1, y + 1 - 1, 0);
        }
        sheet.drawFrame(g, idx, x + 1, y + 1, 0);
        if (this.skill != null && showCooldown) {
            this.skill.drawCooldown(g, x - 1, y, (MenuScreen.fonts.frames[46].getWidth() << 1) - 2, ih - 2);
        }
        // Counts are never shown for subType 2 items.
        if (showCount && this.subType != 2) {
            TextUtil.drawNumberText(g, "" + this.count, (short) 21, x + iw + 2, y + ih + 4, 40);
        }
        // Badges are drawn on top, in this order: bound, then unusable, then timed (expireAt set).
        if (this.bound) {
            MenuScreen.badgeIcons.drawFrame(g, 2, x - 2, y - 2, 0);
        }
        if (!this.usable) {
            MenuScreen.badgeIcons.drawFrameAt(g, 0, x + iw + 2, y - 1 - 2, 24, 0);
        }
        if (this.expireAt != 0) {
            MenuScreen.badgeIcons.drawFrameAt(g, 3, x - 2, y + iw - 1 + 2 + 1, 36, 0);
        }
        // Returns only the cell height, so callers lay out rows by it.
        return ih;
    }

    /**
     * Sizes a box from the text it will hold, places it near (x, y) inside the given area, then
     * draws the name, the level, an optional unusable reason, enhance/refine text, price and a
     * closing hint. priceMode 1 shows sellPrice, 2 shows auctionPrice, and 0 shows no price.
     */
    public final void drawTooltip(Graphics g, int x, int y, int areaX, int areaY, int areaW, int areaH, byte priceMode, byte currency, boolean nameOnly) {
        int lh = MenuScreen.fonts.frames[46].getHeight();
        int pos1 = lh + 5;
        int iw = TextUtil.textWidth(this.name) + 10;
        int priceWidth = 0;
        int price = 0;
        if (priceMode > 0) {
            if (priceMode == 1) {
                price = this.sellPrice;
            } else if (priceMode == 2) {
                price = this.auctionPrice;
            }
            // When priceMode is 1 and the item cannot be sold, the width is taken from the fixed
            // "不可卖店" text instead of a value.
            priceWidth = priceMode == 1 ? (this.sellable ? MenuScreen.measureValue((long) price, (byte) 0) : TextUtil.textWidth("不可卖店")) : MenuScreen.measureValue((long) price, currency);
            if (priceWidth + 10 > iw) {
                iw = priceWidth + 10;
            }

        }
        String tip0 = "按\"0\"查看";


        int tipWidth = TextUtil.textWidth(tip0) + 10;
        if (tipWidth > iw) {
            iw = tipWidth;
        }
        // The width is capped at 200, and is forced to 200 when MenuScreen.maxChars is 48, which
        // also adds a wrapped extra line.
        if (iw > 200) {
            iw = 200;
        }
        if (MenuScreen.maxChars == 48) {
            iw = 200;
        }
        String level = null;
        // With lineHeight 16, a full tooltip starts at 30 + 32 = 62 and reaches 78 with a price
        // line. nameOnly leaves only 30.
        int ih = 30 + MenuScreen.lineHeight;
        if (nameOnly) {
            ih -= MenuScreen.lineHeight;
        }
        if (!nameOnly) {
            ih += MenuScreen.lineHeight;
        }
        if (MenuScreen.maxChars == 48) {
            int hh = TextUtil.measureWrappedHeight("这就是你得到的武器，按左软键调出菜单", iw - 10);
            ih += hh;
        }
        // A price line and an unusable line are never both counted, which matches the drawing code
        // further down.
        if (priceMode > 0) {
            ih += MenuScreen.lineHeight;
        } else if (!this.usable && !nameOnly) {
            ih += MenuScreen.lineHeight;
        }
        // For example, enhanceLevel 3 and refineLevel 2 give "强3炼2", which takes one extra line.
        if (this.type == 1) {
            if (this.enhanceLevel != 0) {
                level = "强" + this.enhanceLevel;
            }
            if (this.refineLevel != 0) {
                if (level != null) {
                    level = String.valueOf(level) +  "炼" + this.refineLevel;
                } else {
                    level = "炼" + this.refineLevel;
                }
            }
            if (level != null) {
                ih += MenuScreen.lineHeight;
            }
        }
        // place the box above or below and left or right of the point so it stays in the area
        int the_case;
        // If the box would pass the bottom, it moves above the point by its height plus a line gap
        // (case 32). If that leaves y at 15 or less, it is centred vertically in the area instead
        // (case 2). Otherwise it sits below (case 16).
        if (y + ih > areaY + areaH) {
            y = y - (ih + pos1);
            the_case = 32;
            if (y <= 15) {
                y = areaY + areaH / 2 - ih / 2;
                the_case = 2;
            }
        } else {
            the_case = 16;
        }
        // The same rule applies horizontally: shift left (8), or, if x becomes 5 or less, centre
        // on the screen (1). Otherwise it extends to the right (4). The combined case is passed to
        // drawBorderBox.
        if (x + iw > areaX + areaW) {
            x = x - iw;
            the_case = the_case | 8;
            if (x <= 5) {
                x = MenuScreen.screenWidth / 2 - iw / 2;
                the_case = the_case & ~8;
                the_case = the_case | 1;
            }
        } else {
            the_case = the_case | 4;
        }
        MenuScreen.drawTiledBar(g, x, y, iw, ih, 6);
        MenuScreen.drawBorderBox(g, x, y, iw, ih, 0, 11, the_case);
        g.setColor(16777215);

        // Content is inset 5 pixels on each side, and pos2 is its centre line, used with the top
        // and horizontal-centre anchor 17.
        x += 5;
        y += 5;
        iw -= 10;
        int pos2 = x + iw / 2;
        y += this.drawName(g, pos2, y, 0, 17, false);
        if (nameOnly) {
            return;
        }
        // The level line is tinted when the player's defense field is below reqLevel, the same
        // field checkUsable compares.
        if (((Actor) MenuScreen.player).defense < this.reqLevel) {
            g.setColor(13238552);
        } else {
            g.setColor(16777215);
        }
        y += TextUtil.drawTextWithColor(g, String.valueOf(this.reqLevel) + "级", pos2, y, 0, 17);
        // Only one reason is shown: broken comes before exhausted, which comes before the generic
        // text.
        if (priceMode == 0 && !this.usable) {
            g.setColor(13238552);
            String str2 = "不可用";
            if (this.broken) {
                str2 = "已碎裂";
            } else if (this.exhausted) {
                str2 = "0耐久";
            }
            y += TextUtil.drawTextWithColor(g, str2, pos2, y, 0, 17);
        }

        g.setColor(16777215);

        if (this.type == 1 && level != null) {
            g.setColor(59091);
            y += TextUtil.drawTextWithColor(g, level, pos2, y, 0, 17);

            g.setColor(16777215);
        }

        if (MenuScreen.maxChars == 48) {
            TextUtil.drawTextWithColor(g, "这就是你得到的武器，按左软键调出菜单", pos2, y, iw, 17);
        }
        // The price is centred using the priceWidth measured earlier, so this text must match what
        // was measured.
        if (priceMode > 0) {
            if (priceMode == 1) {
                if (this.sellable) {
                    MenuScreen.drawValue(g, x + (iw - priceWidth) / 2, y, price, (byte) 0, 4, false);
                } else {
                    TextUtil.drawTextBasic(g, "不可卖店", x + (iw - priceWidth) / 2, y, 0);
                }
            } else {
                MenuScreen.drawValue(g, x + (iw - priceWidth) / 2, y, price, currency, 4, false);
            }
            y += MenuScreen.lineHeight;
        }
        // The hint is always the last line, and y is not advanced after it.
        TextUtil.drawTextWithColor(g, tip0, pos2, y, 0, 17);
    }

    /**
     * Builds one colour-tagged line per Binding. kind 2 and cols 63, 67, 86 and 94 show the raw
     * row as a percent. Cols 16 to 18 and 62, 64, 87 and 88 show two decimals. Every other col
     * shows the raw signed value. "+" is added only for positive rows.
     */
    public final String getAffixText() {
        String text = "";
        if (this.bindings != null) {
            int idx = 0;
            for (int total = this.bindings.size; idx < total; ++idx) {
                String entry;
                Binding bd = (Binding) this.bindings.items[idx];
                String str1 = Actor.statName(bd.col);


                if (bd.kind == 2) {
                    entry = str1 + (bd.row > 0 ? "+" : "") + bd.row + "%";
                } else {
                    if (bd.col == 16 || bd.col == 17 || bd.col == 18) {
                        // percentage with two decimals
                        long lowV = Math.abs(bd.row) * 10000L / 100000L;
                        int intV = (int) lowV / 100;
                        int lowMin2 = (int) lowV % 100;
                        entry = str1 + (bd.row > 0 ? "+" : "") + intV + "." + (lowMin2 < 10 ? "0" : "") + lowMin2 + "%";
                    } else if (bd.col == 62 || bd.col == 64 || bd.col == 87 || bd.col == 88) {
                        // percentage with two decimals
                        long lowV = Math.abs(bd.row) * 10000L / 10000L;
                        int lowMin2 = (int) lowV % 100;
                        int intV = (int) lowV / 100;
                        entry = str1 + (bd.row > 0 ? "+" : "") + intV + "." + (lowMin2 < 10 ? "0" : "") + lowMin2 + "%";
                    } else if (bd.col == 86 || bd.col == 63 || bd.col == 94 || bd.col == 67) {
                        entry = str1 + (bd.row > 0 ? "+" : "") + bd.row + "%";
                    } else {
                        entry = str1 + (bd.row > 0 ? "+" : "") + bd.row;
                    }
                }
                // Lines for cols above 8 are wrapped in an extra colour tag.
                if (bd.col > 8) {
                    String wcl = "<wcl=\"0x" + Integer.toHexString(61198) + "\">";
                    entry = wcl + entry + "</w>";
                }
                str1 = entry + "\n";


                text = text + str1;
            }
        }

        return text;
    }

    /**
     * Lists the affix strings, title, extraInfo and extraText, each in a colour tag, followed by
     * sale, drop and trade restrictions. A sellable item gets a %G(0,price) placeholder for the
     * text renderer to expand.
     */
    private String getDetailText() {
        String text = "";
        String wcl = "<wcl=\"0x" + Integer.toHexString(16777215) + "\">";
        if (this.texts != null) {
            int index = 0;
            for (int total = this.texts.size; index < total; ++index) {
                String line = (String) this.texts.items[index];
                text = text + wcl + line + "</w>" + "\n";
            }
        }
        if (this.title != null && !this.title.equals("")) {
            text = text + wcl + this.title + "</w>" + "\n";
        }
        if (this.extraInfo != null) {
            text = text + wcl + this.extraInfo + "</w>" + "\n";
        }
        if (this.extraText != null) {
            text = text + wcl + this.extraText + "</w>" + "\n";
        }

        if (!this.sellable) {
            text = text + "不可卖店\n";
        } else {
            text = text + "卖店价格：%G(0," + this.sellPrice + ")" + "\n";
        }

        if (!this.droppable) {
            text = text + "不可丢弃\n";
        }

        if (!this.tradeable) {
            text = text + "不可交易\n";
        }
        return text;
    }

    /**
     * Puts together the coloured name, the level with its category, expiry, binding, broken,
     * durability, subtitle and the enhance, refine and growth lines. getAffixText and
     * getDetailText are appended at the end.
     */
    public final String getTooltipText() {
        StringBuffer buffer = new StringBuffer();
        String line = "";
        String category;
        int color = TextUtil.colorForLevel(this.rarity);
        String wcl = "<wcl=\"0x" + Integer.toHexString(color) + "\">";
        line = line + wcl + this.name + "</w>";
        line = line + "\n";
        buffer.append(line);
        // type must be at least 1, because it is used minus one as an index into
        // MenuScreen.itemCategories.
        category = "(" + MenuScreen.itemCategories[this.type - 1];
        if (this.type == 1) {
            category = category + "-" + slotNames[MenuScreen.getMappedTypeA(this.subIndex)];
        } else if (this.type == 5) {
            if (this.subType == 2) {
                category = category + "-" + starNames[this.subIndex];
            } else {
                category = category + "-其他";
            }
        }
        category = category + ")";
        if (this.reqLevel > ((Actor) MenuScreen.player).defense) {
            buffer.append("<wcl=\"0x" + Integer.toHexString(16718339) + "\">" + this.reqLevel + "级" + "</w>");
        } else {
            buffer.append("<wcl=\"0x" + Integer.toHexString(16777215) + "\">" + this.reqLevel + "级" + "</w>");
        }
        buffer.append(category);
        buffer.append("\n");
        if (this.expireAt != 0L) {
            buffer.append("有效时间：");
            buffer.append("\n");
            // Remaining time is in whole seconds. For example, 90061 s gives 1 day (25 h / 24), 1
            // hour (25 % 24) and 1 minute (1501 % 60).
            long remaining = (this.expireAt - MenuScreen.clockMillis) / 1000L;
            line = "<wcl=\"0xff0000\">";
            if (remaining <= 0L) {
                line = line + "已过期</w>";
            } else {
                int minutes = (int) (remaining / 60L % 60L);
                // Minutes are raised to at least 1, so an unexpired item always shows a minute
                // figure.
                if (minutes == 0) {
                    minutes = 1;
                }
                int hours = (int) (remaining / 3600L % 24L);
                int days = (int) (remaining / 3600L / 24L);
                if (days > 0) {
                    line = line + "%N(0," + days + ")" + "天";
                }
                if (hours > 0) {
                    line = line + "%N(0," + hours + ")" + "时";
                }
                if (minutes > 0) {
                    line = line + "%N(0," + minutes + ")" + "分钟";
                }
                line = line + "</w>";
            }
            buffer.append(line);
            buffer.append("\n");
        }

        String result;
        if (this.bound) {
            buffer.append("已绑定");
            buffer.append("\n");
        } else {
            buffer.append("未绑定");
            buffer.append("\n");
        }

        if (this.broken) {
            buffer.append("<wcl=\"0x" + Integer.toHexString(16718339) + "\">" + "碎裂" + "</w>");
            buffer.append("\n");
        }

        // The current value gets one colour below a fifth of the maximum, another when it equals
        // the maximum, and a third otherwise. With maximum 100, values 0 to 19 take the first
        // colour.
        if (this.type == 1 && this.maxDurability != 0) {
            buffer.append("耐久：");
            String durabilityText = this.durability < this.maxDurability / 5 ? "<wcl=\"0x" + Integer.toHexString(16718339) + "\">" + this.durability + "</w>" : (this.durability == this.maxDurability ? "<wcl=\"0x" + Integer.toHexString(2939913) + "\">" + this.durability + "</w>" : "<wcl=\"0x" + Integer.toHexString(16777215) + "\">" + this.durability + "</w>");
            buffer.append(durabilityText + "/" + this.maxDurability);
            buffer.append("\n");
        }

        if (this.subtitle != null) {
            buffer.append(this.subtitle);
            buffer.append("\n");
        }

        // Each progress line appears only when its maximum is nonzero.
        if (this.maxEnhance != 0) {
            line = "";
            line = line + "<wcl=\"0x" + Integer.toHexString(59091) + "\">";
            line = line + "强化等级：";
            line = line + this.enhanceLevel + "/" + this.maxEnhance;
            line = line + "</w>";
            line = line + "\n";
            buffer.append(line);
        }

        if (this.maxRefine != 0) {
            line = "";
            line = line + "<wcl=\"0x" + Integer.toHexString(59091) + "\">";
            line = line + "炼化等级：";
            line = line + this.refineLevel + "/" + this.maxRefine;
            line = line + "</w>";
            line = line + "\n";
            buffer.append(line);
        }

        if (this.maxGrowth != 0) {
            line = "";
            line = line + "<wcl=\"0x" + Integer.toHexString(59091) + "\">";
            line = line + "成长等级：";
            line = line + this.growthLevel + "/" + this.maxGrowth;
            line = line + "</w>";
            line = line + "\n";
            buffer.append(line);
        }
        result = buffer.toString() + this.getAffixText() + this.getDetailText();
        return result;
    }

    /**
     * Returns true when this usable item beats item in the same subIndex: not lower in reqLevel or
     * rarity, and strictly higher in at least one. A null item counts as beaten. For example, 20/3
     * against 20/2 is true, while 20/2 against 20/2 is false.
     */
    public final boolean canUseWith(Item2 item) {
        if (!this.usable) {
            return false;
        } else if (item == null) {
            return true;
        } else if (this.subIndex != item.subIndex) {
            return false;
        } else if (this.reqLevel >= item.reqLevel && this.rarity > item.rarity || this.reqLevel > item.reqLevel && this.rarity >= item.rarity) {
            return true;
        }
        return false;

    }

    /** The item's title line, read with flag 8 (the part before "|"). */
    final String getTitle() {
        return this.title;
    }
}
