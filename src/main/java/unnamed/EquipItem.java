/*
 * Models one inventory item and turns it into screen output. readData decodes a byte record
 * section by section under a bit mask. updateStatus then works out usable, depleted and
 * lowDurability from the decoded level data and durability. The drawing and text methods build an
 * icon, a coloured name, a pop-up box or a colour-tagged tooltip string from the same fields.
 * GameScreen.gameData acts as the player: its playerLevel limits usability and its set bonus feeds
 * the tooltip, and readData looks enchants up in its enchantList and may add a new one there.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Player inventory item model. Stores metadata and renders item values.
public class EquipItem
{
    public static final String[] colorNames = {"Toàn bộ","Trắng","Xanh","Màu tím","Vàng","Red"};
    /**
     * Indexed through GameScreen.getTypeCode(typeIndex) in getTooltipText to name the slot of
     * category 1 items.
     */
    private static String[] slotNames = {"Khăn choàng","Mũ bảo hiểm","T\u00e2\u0341m gia\u0341p che ng\u01b0\u0323c","Bu\u0340a","Arms","Gauntlets","Dây lưng","Xà cạp","Vòng","Giày dép","Thời trang","Vòng"};
    /**
     * Indexed directly by typeIndex in getTooltipText for category 5 items whose subCategory is 2.
     */
    public static final String[] factionNames = {"\u8d2a\u72fc","Giant cửa","Paul giữ","Venturi","Lian Zhen","Wu Qu","Vi phạm quân đội"};
    static {
        String[] categories = {
            "Toàn bộ",
            "Hãy chủ động sử dụng các lớp học",
            "Vũ khí và trang thiết bị",
            "Các thể loại nói chung",
            "Elixir elixir",
            "Ngo\u0323c tha\u0323ch",
            "Game trao đổi tiền tệ",
            "Kỹ năng trong cuốn sách",
            "Nhiệm vụ",
            "Vật liệu",
            "Mở vật liệu",
            "Mở phụ trợ",
            "Tăng cường các vật liệu",
            "Mở rộng tá dược",
            "Tinh chỉnh vật liệu",
            "Tinh chỉnh phụ trợ",
            "Ba lô kho mở rộng",
            "Nuôi",
            "Con ngựa nhân dân tệ linh hồn"
        };
        String[] weaponTypes = {
            "Dao","Gun","Banner","Stick","Gươm","Ax"
        };
    }
    int groupId = -1;
    int id;
    /**
     * Packed icon selector: drawIcon takes bits 12 to 19 as the sprite sheet and bits 0 to 6 as
     * the frame, and readData copies it into enchant.flags. Example: 0x3005 gives sheet 3 and
     * frame 5.
     */
    short typeFlags;
    String name;

    boolean locked;

    /**
     * Counts from 1: getTooltipText reads itemCategories[category - 1], so it must be at least 1
     * there. Category 1 items also get slot names, durability and upgrade rows.
     */
    byte category;
    /**
     * Chooses which trailing payload readData parses after the mask-4 header (1, 2, 7, 8 or 9).
     * drawIcon also hides the stack count when it is 2.
     */
    byte subCategory;
    byte primary;

    short stackCount;
    boolean bound;
    boolean broken;
    /**
     * Worked out by updateStatus: true when durability is 0 and the maximum is not zero.
     */
    boolean depleted;
    boolean lowDurability;

    private boolean sellable;
    boolean tradeable;
    boolean sellsInShops;
    boolean removable; // If false, item can't be destroyed
    private boolean extraFlag;
    boolean special;

    byte level;
    /**
     * Sets the name colour through Util.qualityColor. When not zero it also picks background frame
     * iconFrame - 1 in drawIcon, and canReplace uses it to rank items.
     */
    byte iconFrame;
    int shopPrice;
    
    int sellPrice;
    private String subtitle;
    /**
     * Holds the text before the first '|' of the mask-8 string; subtitle holds what follows it.
     */
    private String statLine;
    private String effectText;
    private String flavorText;
    boolean hasEnchant;
    /**
     * Starts true, so an item whose status was never worked out is drawn without the unusable
     * mark.
     */
    boolean usable = true;
    byte minEnhance;
    byte typeIndex;
    
    short setId;
    /**
     * Stays -1 until mask-32 data arrives. With -1 for both values, updateStatus reports the item
     * as neither depleted nor low on durability.
     */
    short maxDurability = -1;
    short durability = -1;
    private byte maxEnhance;
    byte enhance;
    
    private byte maxRefine;
    byte refine;
    
    private byte maxRating;
    private byte rating;
   
    long bonusA;
    long bonusB;
    
    /**
     * Length-prefixed blob from readData; updateStatus tests its first int as packed level data.
     */
    private byte[] extraBytes;
    /**
     * Expiry time in milliseconds, on the same clock as GameScreen.currentTime. 0 means no expiry;
     * any other value makes drawIcon show an expiry mark.
     */
    private long expiresAt;
    
    /**
     * Set only for subCategory 1 items with flag bit 128. It may be the same object that is kept
     * in GameScreen.gameData.enchantList.
     */
    Enchant enchant;
    boolean extended;
    /**
     * Created when first needed, when readData meets a positive length byte; clearModel drops it.
     */
    Attachment attachment;

    public EquipItem()
    {
    }

    // Copies the fields of another item.
    public EquipItem(EquipItem other)
    {
        this();

        this.id = other.id;
        this.typeFlags = other.typeFlags;
        this.name = other.name;
        this.category = other.category;
        this.subCategory = other.subCategory;
        this.primary = other.primary;

        this.groupId = other.groupId;
        this.stackCount = other.stackCount;
        this.bound = other.bound;
        this.broken = other.broken;
        this.depleted = other.depleted;
        this.lowDurability = other.lowDurability;
        this.locked = other.locked;
        this.sellable = other.sellable;
        this.tradeable = other.tradeable;
        this.sellsInShops = other.sellsInShops;
        this.removable = other.removable;
        this.extraFlag = other.extraFlag;
        this.special = other.special;

        this.level = other.level;
        this.iconFrame = other.iconFrame;
        this.shopPrice = other.shopPrice;
        this.sellPrice = other.sellPrice;
        this.subtitle = other.subtitle;
        this.statLine = other.statLine;
        this.effectText = other.effectText;
        this.flavorText = other.flavorText;
        this.hasEnchant = other.hasEnchant;
        this.usable = other.usable;
        this.typeIndex = other.typeIndex;
        this.minEnhance = other.minEnhance;
        this.setId = other.setId;
        this.maxDurability = other.maxDurability;
        this.durability = other.durability;
        this.maxEnhance = other.maxEnhance;
        this.enhance = other.enhance;

        this.maxRefine = other.maxRefine;
        this.refine = other.refine;
        this.maxRating = other.maxRating;
        this.rating = other.rating;

        // extraBytes gets its own array, but enchant and attachment stay shared with other, so
        // changes to those objects show through both items.
        if (other.extraBytes != null)
        {
            this.extraBytes = new byte[other.extraBytes.length];
            java.lang.System.arraycopy(other.extraBytes, 0, this.extraBytes, 0, this.extraBytes.length);
        }

        this.expiresAt = other.expiresAt;
        this.bonusA = other.bonusA;
        this.bonusB = other.bonusB;
        this.enchant = other.enchant;
        this.extended = other.extended;
        this.attachment = other.attachment;
    }

    // Reads the item sections selected by mask; returns the number of bytes consumed.
    public final int readData(byte[] data, int pos, byte mask, int format)
    {
        // Sections appear in the buffer in rising mask-bit order, and each is parsed only when its
        // bit is set. pos - org at the end is therefore exactly the number of bytes this record
        // used. The mask has to match the buffer, or every later field shifts.
        int org = pos;

        if( (mask & 1) != 0 )
        {
            // Bit 1 is a fixed header that is skipped without reading: 10 bytes, or 12 when format
            // is 8.
            pos += 10;

            if( format == 8 )
            {
                pos += 2;
            }
        }

        if( (mask & 2) != 0 )
        {
            this.stackCount = (short)Util.readInt(data, pos, 2);
            pos += 2;
        }

        if( (mask & 4) != 0 )
        {
            this.id = Util.readInt(data, pos, 4);
            pos += 4;
            // Despite its name this is a one-byte string length (0 to 255) for the item name; it
            // is reused later for the attachment length.
            int version = data[pos++] & 255;
            this.name = Util.readString(data, pos, version);
            pos += version;
            this.typeFlags = (short)Util.readInt(data, pos, 2);
            pos += 2;
            short flags = (short)Util.readInt(data, pos, 2);
            pos += 2;
            // Each flag bit only sets its field to true. None is cleared here, so reading into an
            // object that already had a true flag leaves that flag true.
            if( (flags & 1) != 0 )
            {
                this.bound = true;
            }

            if( (flags & 2) != 0 )
            {
                this.broken = true;
            }

            if( (flags & 4) != 0 )
            {
                this.sellable = true;
            }

            if( (flags & 8) != 0 )
            {
                this.tradeable = true;
            }

            if( (flags & 16) != 0 )
            {
                this.sellsInShops = true;
            }

            if( (flags & 32) != 0 )
            {
                this.removable = true;
            }

            if( (flags & 256) != 0 )
            {
                this.extraFlag = true;
            }

            if( (flags & 512) != 0 )
            {
                this.special = true;
            }

            // level and iconFrame are signed bytes, so stored values above 127 read as negative.
            this.level = data[pos++];
            this.iconFrame = data[pos++];
            this.shopPrice = Util.readInt(data, pos, 4);
            pos += 4;
            this.category = data[pos++];
            this.subCategory = data[pos++];

            // Flag bit 64 adds an 8-byte expiry time right after the category bytes.
            if( (flags & 64) != 0 )
            {
                this.expiresAt = Util.readLong(data, pos, 8);
                pos += 8;
            }

            // subCategory 2 carries a 2-byte length and blob, four single bytes, then a length
            // byte for attachment data. The blob is replaced only when its length is positive.
            if (subCategory == 2)
            {
                int counts = Util.readInt(data, pos, 2);
                pos += 2;
                if( counts > 0 )
                {
                    this.extraBytes = new byte[counts];
                    java.lang.System.arraycopy(data, pos, this.extraBytes, 0, counts);
                    pos += counts;
                }
                this.minEnhance = data[pos++];
                this.typeIndex = data[pos++];
                this.enhance = data[pos++];
                this.refine = data[pos++];
                
                // Runs after extraBytes is filled, because updateStatus peeks at its first int.
                this.updateStatus(GameScreen.gameData);
                
                version = data[pos++] & 255;
                if( version > 0 )
                {
                    if (attachment == null) {
                        this.attachment = new Attachment();
                    }
                   // Attachment.read returns the number of bytes it used; adding that count keeps
                   // the next field lined up.
                   pos += attachment.read(version, data, pos);
                }
            }

            // subCategory 7 and 8 carry only the length-prefixed blob. Unlike case 2, a zero
            // length still installs an empty array, which makes updateStatus fall back to the
            // level check.
            if (subCategory == 7)
            {
                int counts = Util.readInt(data, pos, 2);
                pos += 2;
                
                this.extraBytes = new byte[counts];
                java.lang.System.arraycopy(data, pos, this.extraBytes, 0, counts);
                pos += counts;
                this.updateStatus(GameScreen.gameData);
            }

            if (subCategory == 8) {
                int counts = Util.readInt(data, pos, 2);
                pos += 2;
                
                this.extraBytes = new byte[counts];
                java.lang.System.arraycopy(data, pos, this.extraBytes, 0, counts);
                pos += counts;
                this.updateStatus(GameScreen.gameData);
            }

            // subCategory 9 carries one byte, which is skipped.
            if( subCategory == 9 )
            {
                ++pos;
            }


            // subCategory 1 carries a primary byte and a blob. If flag bit 128 is set, an enchant
            // record follows: a 4-byte id, a 2-byte level, then a kind byte that selects its body.
            if (subCategory == 1) {
                primary = data[pos++];
                int counts = Util.readInt(data, pos, 2);
                pos += 2;
                this.extraBytes = new byte[counts];
                java.lang.System.arraycopy(data, pos, this.extraBytes, 0, counts);
                pos += counts;
                this.updateStatus(GameScreen.gameData);
                
                hasEnchant = true;
                if ( (flags & 128) != 0 )
                {
                    int str = Util.readInt(data,pos,4);
                    pos+=4;

                    short i = (short)Util.readInt(data,pos,2);
                    pos+=2;

                    // true when the enchant is already known to the player
                    boolean hasEnchant = false;

                    // Looks the id up under kind 1, then under kind 10. The local hasEnchant ends
                    // true when either lookup finds an entry, so only a newly built Enchant is
                    // registered further down.
                    this.enchant = GameScreen.gameData.findEnchant(str,(byte)1);
                    if( this.enchant == null )
                    {
                        this.enchant = GameScreen.gameData.findEnchant(str,(byte)10);
                    }
                    else
                    {
                        hasEnchant = true;
                    }

                    if( this.enchant == null )
                    {
                        this.enchant = new Enchant();
                    }
                    else
                    {
                        hasEnchant = true;
                    }
                    
                    // Id and level are written even onto an entry that was found, so the list
                    // entry shows this item's values.
                    this.enchant.enchantId = str;
                    this.enchant.enchantLevel = i;

                    byte index = data[pos++];
                    // Kind 1 lets Enchant.readFrom parse the body and report its length. Kind 2 is
                    // a 4-byte value, a 2-byte type id, a 4-byte duration, a slot byte and one
                    // skipped byte, 12 bytes in all. Any other kind has no body.
                    if( index == 1 )
                    {
                        pos += this.enchant.readFrom(data, pos, (byte)4);
                    }
                    else if( index == 2 )
                    {
                        this.enchant.value = Util.readInt(data,pos,4);
                        pos+=4;

                        this.enchant.typeId = (short)Util.readInt(data,pos,2);
                        pos+=2;

                        // The duration goes into the static Enchant.typeDurations map keyed by
                        // type id, so a later item of the same type overwrites it.
                        Enchant.typeDurations.put(new Integer((int)this.enchant.typeId),new Integer(Util.readInt(data,pos,4)));
                        pos+=4;
                        this.enchant.slot = data[pos++];
                        pos++;
                    }

                    enchant.applied = true;
                    if( this.enchant.enchantName == null )
                    {
                        this.enchant.enchantName = this.name;
                    } 

                    this.enchant.flags = this.typeFlags;
                    // Adding only a newly created Enchant keeps ids that were already found from
                    // appearing twice in the list.
                    if( !hasEnchant )
                    {
                        Util.noteName(name);

                        GameScreen.gameData.enchantList.add( this.enchant );
                    }
                }
            }
        }

        if( (mask & 8) != 0 )
        {
            // Mask 8 holds one length-prefixed string; the text after its first '|' becomes
            // subtitle. Example: "A|B" gives statLine "A" and subtitle "B". With no '|', subtitle
            // keeps its old value.
            int len = data[pos++] & 255;
            this.statLine = Util.readString(data, pos, len);
            pos += len;
            if( this.statLine != null )
            {
                int idx = this.statLine.indexOf("|");
                if (idx != -1) {
                    this.subtitle = this.statLine.substring(idx + 1);
                    this.statLine = this.statLine.substring(0, idx);
                }
            }
        }

        if( (mask & 16) != 0 )
        {
            // Mask 16 holds two length-prefixed strings in a row: effect text, then flavour text.
            int len = data[pos++] & 255;
            this.effectText = Util.readString(data, pos, len);
            pos += len;
            len = data[pos++] & 255;
            this.flavorText = Util.readString(data, pos, len);
            pos += len;
        }

        if( (mask & 32) != 0 )
        {
            int len;
            // Mask 32 opens with a skipped byte and a flag byte. Flag value 1 adds a 2-byte set id
            // and a length-prefixed string that is read but not kept.
            ++pos;
            boolean should = data[pos++] == 1;
            if( should )
            {
                this.setId = (short)Util.readInt(data, pos, 2);
                pos += 2;
                len = data[pos++] & 255;
                Util.readString(data, pos, len);
                pos += len;
            }

            // Then come the durability pair, 2 skipped bytes, the three single-byte maxima and the
            // rating, 4 more skipped bytes, and a length byte for attachment data.
            this.maxDurability = (short)Util.readInt(data, pos, 2);
            pos += 2;
            this.durability = (short)Util.readInt(data, pos, 2);
            pos += 2;
            pos += 2;
            this.maxEnhance = data[pos++];
            this.maxRefine = data[pos++];
            this.maxRating = data[pos++];
            this.rating = data[pos++];
            pos += 2;
            pos += 2;
            len = data[pos++] & 255;
            if (len > 0) {
                if( attachment == null)
                {
                    attachment = new Attachment();
                }
                pos += attachment.read(len, data, pos);
            }

            len = data[pos++] & 255;

            // skipped entries: 1 + 4 bytes, a length-prefixed string, then 2 bytes
            for (int n = 0; n < len; ++n)
            {
                // Example: an entry whose string is 3 bytes uses 1 + 4 + 1 + 3 + 2 = 11 bytes.
                ++pos;
                pos += 4;
                int skip = data[pos++] & 255;
                pos += skip;
                pos += 2;
            }
        }
        
        if( (mask & 64) != 0 )
        {
            // Mask 64 holds 5 skipped bytes and a skipped length-prefixed string, then two 8-byte
            // values: 22 bytes plus the string length.
            pos+=4;
            pos++;
            
            int strLen = data[pos++]&0xff;
            pos+=strLen;
            
            this.bonusA = Util.readLong(data,pos,8);
            pos+=8;
            
            this.bonusB = Util.readLong(data,pos,8);
            pos+=8;
        }
       
        // Number of bytes used, so the caller can advance its own offset.
        return pos-org;
    }

    /**
     * Drops the attachment, so its stats leave the tooltips and the next read that carries
     * attachment data creates a fresh one.
     */
    public final void clearModel()
    {
        this.attachment = null;
    }

    /**
     * Re-runs updateStatus with GameScreen.gameData as the player, whose playerLevel limits
     * usability.
     */
    public final void refresh()
    {
        this.updateStatus(GameScreen.gameData);
    }

    // Recomputes usable, depleted and lowDurability.
    public final void updateStatus(Player player)
    {
        // The packed value at the start of extraBytes decides usability.
        int levelInfo = Util.peekInt(this.extraBytes, 0);
        // Clearing the sign bit and shifting by 12 gives the code. Since && binds tighter than ||,
        // the item is usable when the value is not negative, or when it is negative, category is
        // not 1 and the code is 2048. Example: 0x80800000 masks to 0x00800000 and shifts to 2048,
        // so it is usable unless category is 1.
        int code = (levelInfo & Integer.MAX_VALUE) >> 12;

        this.usable = this.category != 1 && code == 2048 || levelInfo >= 0;

        // Without extra data only the required level counts.
        if (this.extraBytes == null || this.extraBytes.length == 0)
        {
            // Replaces the earlier result completely, so with no blob the packed value is ignored.
            this.usable = this.level <= player.playerLevel;
        }

        this.usable = this.usable && !this.broken;
        // Zero durability counts as depleted only when the maximum is not zero. Items still at
        // -1/-1, or with a zero maximum, never become depleted.
        if (this.durability == 0 && this.maxDurability != 0) {
            this.depleted = true;
        } else {
            this.depleted = false;
        }

        // Low means under a tenth of the maximum, by integer division. Example: a maximum of 95
        // gives a threshold of 9, so 8 is low and 9 is not.
        if (this.maxDurability > 0 && this.durability < (this.maxDurability / 10)) {
            this.lowDurability = true;
        } else {
            this.lowDurability = false;
        }
        // depleted has to be set before this line, which clears usable for worn-out items after
        // the broken check.
        this.usable = this.usable && !this.depleted;
        return;
    }

    // Draw item title and optional stack suffix.
    public final int drawName(Graphics graphics, int x, int y, int unused, int anchor, boolean withCount)
    {
        // The caller's colour is saved and restored so the quality colour does not carry into
        // later drawing. The returned height lets callers stack rows.
        int color = graphics.getColor();
        graphics.setColor(Util.qualityColor(this.iconFrame));
        int height;
        if( withCount )
        {
            // With withCount the count follows an asterisk: name "Sword" and count 3 give
            // "Sword*3".
            height = Util.drawText(graphics, this.name + "*" + this.stackCount, x, y, 0, anchor);
        }
        else
        {
            height = Util.drawText(graphics, this.name, x, y, 0, anchor);
        }

        graphics.setColor(color);
        return height;
    }

    // Draw item icon, loading the appropriate icon set by category code.
    public final int drawIcon(Graphics graphics, int x, int y, int anchor, boolean showCount, boolean showCharge)
    {
        SpriteSheet icons = null;
        // Sheets 3, 5 and 6 all map to accessoryIcons.
        int sheet = this.typeFlags >> 12 & 255;
        int frame = this.typeFlags & 127;
        switch(sheet)
        {
        case 0:
            icons = GameScreen.weaponIcons;
            break;
        case 1:
            icons = GameScreen.armorIcons;
            break;
        case 2:
            icons = GameScreen.uiIcons;
            break;
        case 3:
            icons = GameScreen.accessoryIcons;
            break;
        case 4:
            icons = GameScreen.petIcons;
            break;
        case 5:
            icons = GameScreen.accessoryIcons;
            break;
        case 6:
            icons = GameScreen.accessoryIcons;
            break;
        case 7:
            icons = GameScreen.potionIcons;
        default:
        }

        // The cell size always comes from frame 0 of uiIcons, whichever sheet the icon is drawn
        // from, so every overlay lines up on one grid.
        int width = GameScreen.uiIcons.frames[0].getWidth();
        int height = GameScreen.uiIcons.frames[0].getHeight();
        // The anchor bits follow the Graphics constants. 32 (BOTTOM) and 2 (VCENTER) move y up; 8
        // (RIGHT) and 1 (HCENTER) move x left; together they turn x and y into the cell's top-left
        // corner. Example: a 24-pixel cell with HCENTER|VCENTER at (100, 50) is drawn from (88,
        // 38).
        if( (anchor & 32) != 0 )
        {
            y -= height;
        }

        if( (anchor & 8) != 0 )
        {
            x -= width;
        }

        if( (anchor & 1) != 0 )
        {
            x -= width / 2;
        }

        if( (anchor & 2) != 0 )
        {
            y -= height / 2;
        }

        // A non-zero iconFrame draws uiIcons frame iconFrame - 1 behind the icon; the icon itself
        // sits one pixel in.
        if( this.iconFrame != 0 )
        {
            GameScreen.uiIcons.drawFrameUnclipped(graphics, this.iconFrame - 1, x + 1 - 1, y + 1 - 1, 0);
        }

        icons.drawFrameUnclipped(graphics, frame, x + 1, y + 1, 0);


        // The charge bar needs both an enchant and showCharge. Its width is twice the width of
        // font frame 46, minus 2.
        if( this.enchant != null && showCharge )
        {
            this.enchant.drawCharge(graphics, x - 1, y, (GameScreen.fontSprites.frames[46].getWidth() << 1) - 2, height - 2);
        }

        if( showCount )
        {
            // subCategory 2 items never show a count. Other counts are anchored BOTTOM|RIGHT (40)
            // just beyond the cell's lower-right corner.
            if (this.subCategory != 2) {
                Util.drawStyledText(graphics, "" + this.stackCount, (short)21, x + width + 2, y + height + 4, 40);
            }
        }

        // Status marks come from statusIcons: frame 2 at the top-left for bound, frame 0 anchored
        // TOP|RIGHT (24) for unusable, frame 3 anchored BOTTOM|LEFT (36) for expiring. The y of
        // the expiry mark is computed from the cell width.
        if( this.bound )
        {
            GameScreen.statusIcons.drawFrameUnclipped(graphics, 2, x - 2, y - 2, 0);
        }

        if(!this.usable)
        {
            GameScreen.statusIcons.drawFrameAt(graphics, 0, x + width + 2, y - 1 - 2, 24, 0);
        }

        if( this.expiresAt != 0L )
        {
            GameScreen.statusIcons.drawFrameAt(graphics, 3, x - 2, y + width - 1 + 2 + 1, 36, 0);
        }

        return height;
    }

    // Draw item tooltip
    public final void drawTooltip(Graphics graphics, int x, int y, int areaX, int areaY, int areaWidth, int areaHeight, byte priceMode, byte moneyType, boolean compact)
    {
        // Sizes the box first, then moves or centres it to fit inside the area rectangle, then
        // draws its rows from the top down. The rows use the same conditions as the sizing, so the
        // two stay in step.
        int top = y;
        int left = x;
        int nameHeight = GameScreen.fontSprites.frames[46].getHeight() + 5;
        // The width is the largest of the name, price and hint text widths, each plus 10 pixels of
        // padding, capped at 200. Example: name 60, price 80 and hint 70 give 90.
        int boxWidth = Util.textWidth(this.name) + 10;
        int priceWidth = 0;
        int price = 0;
        if( priceMode > 0 )
        {
            // priceMode 1 shows the shop price in currency 0, or a not-sold note. Mode 2 shows the
            // sell price in moneyType. Other positive modes keep price at 0 but still reserve the
            // row.
            if( priceMode == 1 )
            {
                price = this.shopPrice;
            }
            else if( priceMode == 2 )
            {
                price = this.sellPrice;
            }

            if( priceMode == 1 )
            {
                if( !this.sellsInShops )
                {
                    priceWidth = Util.textWidth("Không bán các cửa hàng");
                }
                else
                {
                    priceWidth = GameScreen.measureAmount((long)price, (byte)0);
                }
            }
            else
            {
                priceWidth = GameScreen.measureAmount((long)price, moneyType);
            }

            if( priceWidth + 10 > boxWidth )
            {
                boxWidth = priceWidth + 10;
            }
        }

        int hintWidth = Util.textWidth("Xem nhấn \"0 \"");
        hintWidth += 10;
        if( hintWidth > boxWidth )
        {
            boxWidth = hintWidth;
        }

        if( boxWidth > 200 )
        {
            boxWidth = 200;
        }

        // A compact box holds only the name and is 30 pixels tall. Other boxes are 30 plus two
        // rows for name and level, plus a price row, or, without one, a reason row when the item
        // is unusable.
        int boxHeight = 30 + GameScreen.rowHeight;
        if( compact )
        {
            boxHeight -= GameScreen.rowHeight;
        }

        if( !compact )
        {
            boxHeight += GameScreen.rowHeight;
        }

        if( priceMode > 0 )
        {
            boxHeight += GameScreen.rowHeight;
        }
        else if( !this.usable && !compact )
        {
            boxHeight += GameScreen.rowHeight;
        }

        String upgradeText = null;
        // Enhance and refine join without a separator. Category 1 items with either one non-zero
        // get one extra row.
        if( this.category == 1 )
        {
            if( this.enhance != 0 )
            {
                upgradeText = "Sức mạnh" + this.enhance;
            }

            if( this.refine != 0 )
            {
                if( upgradeText != null )
                {
                    upgradeText = upgradeText + "Tinh chỉnh" + this.refine;
                }
                else
                {
                    upgradeText = "Tinh chỉnh" + this.refine;
                }
            }

            if( upgradeText != null )
            {
                boxHeight += GameScreen.rowHeight;
            }
        }

        int vAnchor;
        // If the box would pass the area's bottom, it goes above the point with a BOTTOM anchor.
        // If that leaves top at 15 or less, it is centred vertically in the area with VCENTER
        // instead.
        if( y + boxHeight > areaY + areaHeight )
        {
            top = y - (boxHeight + nameHeight);
            vAnchor = 32;
            if(top <= 15)
            {
                top = areaY + areaHeight / 2 - boxHeight / 2;
                vAnchor = 2;
            }
        }
        else
        {
            vAnchor = 16;
        }

        int anchor;
        // Width works the same way. Overflowing the right edge puts the box left of x with RIGHT.
        // If that leaves left at 5 or less, the box is centred on the screen width and RIGHT is
        // swapped for HCENTER (& -9 clears bit 8).
        if( x + boxWidth > areaX + areaWidth )
        {
            left = x - boxWidth;
            anchor = vAnchor | 8;
            if( left <= 5 )
            {
                left = GameScreen.screenWidth / 2 - boxWidth / 2;
                anchor &= -9;
                anchor |= 1;
            }
        }
        else
        {
            anchor = vAnchor | 4;
        }

        // The computed anchor goes only to drawBorder; left and top already mark the box's
        // top-left corner.
        GameScreen.fillTiledArea(graphics, left, top, boxWidth, boxHeight, 6);
        GameScreen.drawBorder(graphics, left, top, boxWidth, boxHeight, 0, 11, anchor);
        graphics.setColor(16777215);
        // From here on left, top and boxWidth describe the inner area inside 5 pixels of padding.
        // Each drawText return value moves top down to the next row.
        left += 5;
        top += 5;
        boxWidth -= 10;
        // Anchor 17 is TOP|HCENTER, which centres the text on the inner width.
        top += this.drawName(graphics, left + boxWidth / 2, top, 0, 17, false);
        if( compact )
        {
            return;
        }

        // The level row takes a different colour when the player's level is below the item's.
        if( GameScreen.gameData.playerLevel < this.level )
        {
            graphics.setColor(13238552);
        }
        else
        {
            graphics.setColor(16777215);
        }

            top += Util.drawText(graphics,this.level + "Cấp",left + boxWidth / 2,top,0,17);

        // Without a price the reason for being unusable is shown. Broken is checked first, then
        // zero durability; any other cause gets a general text.
        if( priceMode == 0 && !this.usable )
        {
            graphics.setColor(13238552);
            String reason;
            if( this.broken )
            {
                reason = "Đã bị nứt";
            }
            else if(this.depleted)
            {
                reason = "0 độ bền";
            }
            else
            {
                reason = "Không có";
            }

            top += Util.drawText(graphics,reason,left + boxWidth / 2,top,0,17);
        }

        graphics.setColor(16777215);
        if( this.category == 1 && upgradeText != null )
        {
            graphics.setColor(59091);
            top += Util.drawText(graphics, upgradeText, left + boxWidth / 2, top, 0, 17);
            graphics.setColor(16777215);
        }

        // The price is centred by offsetting half the spare inner width, using the width measured
        // during sizing.
        if( priceMode > 0 )
        {
            if( priceMode == 1 )
            {
                if( !this.sellsInShops )
                {
                    Util.drawTextAt(graphics, "Không bán các cửa hàng", left + (boxWidth - priceWidth) / 2, top, 0);
                }
                else
                {
                    GameScreen.drawAmount(graphics, left + (boxWidth - priceWidth) / 2, top, price, (byte)0, 4, false);
                }
            }
            else
            {
                GameScreen.drawAmount(graphics, left + (boxWidth - priceWidth) / 2, top, price, moneyType, 4, false);
            }

            top += GameScreen.rowHeight;
        }

        Util.drawText(graphics,"Xem nhấn \"0 \"", left + boxWidth / 2, top,0,17);
    }

    // Stat text of the attachment, if any.
    public final String getModelText()
    {
        // Returns an empty string, not null, when there is no attachment or it has no stats.
        String var1 = "";
        
        if(this.attachment != null && this.attachment.stats != null)
        {
            var1 = buildDescription(this.attachment.stats, false, 0);
        }

        return var1;
    }

    /**
     * Formats a list of stat bonuses, one per line, optionally wrapped in a colour tag.
     */
    private static String buildDescription(ItemList list, boolean isColor, int color)
    {
        // A null list gives an empty string. With isColor the whole block sits inside one colour
        // tag; otherwise only lines whose statId is above 8 get their own tag in 0xef0e.
        String text = "";
        if( list == null)
        {
            return text;
        }
        
        if( isColor )
        {
            text = text + "<wcl=\"0x" + Integer.toHexString(color) + "\">";
        }
        
        for(int n = 0; n < list.size; ++n)
        {
            StatParam param = (StatParam) list.items[n];
            String line = Player.statName(param.statId);
            // valueType 2 appends %. Ids 16 to 18 pass the absolute value divided by 10 to
            // Util.formatPercent, and ids 62, 64 and 87 pass the absolute value. Ids 63, 67, 86,
            // 88 and 94 append %; all others show the plain number. A + prefix appears only for
            // positive values. Example: a plain stat with value 25 reads as its name, then "+25".
            if( param.valueType == 2 )
            {
                line = line + (param.value > 0 ? "+" : "") + param.value + "%";
            }
            else if( param.statId != 16
                    && param.statId != 17
                    && param.statId != 18 )
            {
                if( param.statId != 62
                        && param.statId != 64
                        && param.statId != 87 )
                {
                    if( param.statId != 86
                            && param.statId != 63
                            && param.statId != 94
                            && param.statId != 67
                            && param.statId != 88 )
                    {
                        line = line + (param.value > 0 ? "+" : "") + param.value;
                    }
                    else
                    {
                        line = line + (param.value > 0 ? "+" : "") + param.value + "%";
                    }
                }
                else
                {
                    line = line + (param.value > 0 ? "+" : "") + Util.formatPercent(Math.abs(param.value), 100);
                }
            }
            else
            {
                line = line + (param.value > 0 ? "+" : "") + Util.formatPercent(Math.abs(param.value) / 10 , 100);
            }
            
            if( param.statId > 8 )
            {
                if( !isColor )
                {
                    text = new StringBuffer().append(text).append("<wcl=\"0x")
                                    .append(Integer.toHexString(0xef0e)).append("\">")
                                    .append(line).append("</w>").toString();
                }
                else
                {
                    text = new StringBuffer().append(text).append(line).toString();
                }
            }
            else
            {
                text = new StringBuffer().append(text).append(line).toString();
            }

            // Every entry ends with a newline, the last one included.
            text = new StringBuffer().append(text).append("\n").toString();
        }
            
        if( isColor )
        {
            text = new StringBuffer().append(text).append("</w>").toString();
        }
        
        return text;
    } 
    
    private String buildExtraInfo()
    {
        // Appends, in order: attachment text lines, the matching set bonus, the stat, effect and
        // flavour texts, then the shop, removal and trade notes.
        String var2 = "";
        
        // color carries over. The stat, effect and flavour lines below use whichever colour the
        // set section last assigned, or 0xFFFFFF when no set matched.
        int color = 16777215;
        
        if (this.attachment != null) {
            if( this.attachment.textList != null) {
                for(int i = 0; i < this.attachment.textList.size; ++i) {
                    var2 = new StringBuffer().append(var2).append("<wcl=\"0x")
                                    .append(Integer.toHexString(16777215)).append("\">").append((String) this.attachment.textList.items[i])
                                    .append("</w>").append("\n").toString();

                }
            }
        }

        SetBonus setDef = GameScreen.gameData.setBonus;
        // The set section appears only when the player's current set bonus has this item's setId.
        if( setDef != null && setDef.setId == this.setId ) {
            byte setLevel = setDef.level;

            // The maximum shown is the last entry of levels, or the current level when there are
            // none. Example: level 2 and levels {2, 4} give (2/4).
            byte maxLevel = setDef.levels != null ? setDef.levels[setDef.levels.length - 1] : setLevel;


            if(setDef.bonusInfo != null )
            {
                color = 16737280;
            }
            else
            {
                color = 10329501;
            }
            
            var2 = var2
                + "<wcl=\"0x"
                + Integer.toHexString(color)
                + "\">"
                + "Thiết lập vai trò của(" + setLevel + "/" + maxLevel + ")" + "\n"
                + "</w>";
            
            if( setDef.bonusInfo != null )
            {
                color = 16737280;
                var2 = var2 + buildDescription( setDef.bonusInfo.items, true, color);
                
                for(int n = 0; setDef.bonusInfo.extraItems != null && n < setDef.bonusInfo.extraItems.size ; ++n)
                {
                   
                    var2 = var2 + "<wcl=\"0x" + Integer.toHexString(color) + "\">" + (String) setDef.bonusInfo.extraItems.items[n] +"</w>" + "\n";
                    
                }
            }
            
            // Each threshold in levels gets a heading and its bonuses from levelBonuses at the
            // same index. levelBonuses therefore needs at least as many entries as levels.
            for(int m = 0; setDef.levels != null && m < setDef.levels.length ; ++m)
            {
                color = 10329501;
               
                var2 = var2
                        + "<wcl=\"0x"
                        + Integer.toHexString(color)
                        + "\">"
                        + setDef.levels[m] + "Bộ" + "\n"
                        + "</w>";
                
                var2 = var2 + buildDescription( setDef.levelBonuses[m].items, true, color);
                
                for(int n = 0; setDef.levelBonuses[m].extraItems != null && n < setDef.levelBonuses[m].extraItems.size ; ++n)
                {
                   
                    var2 = var2 + "<wcl=\"0x" + Integer.toHexString(color) + "\">" + (String) setDef.levelBonuses[m].extraItems.items[n] +"</w>" + "\n";
                    
                }
            }
        }
        
        // statLine is skipped when empty as well as when null; the effect and flavour texts are
        // checked only for null.
        if( this.statLine != null && !this.statLine.equals("") )
        {
            var2 = var2 + "<wcl=\"0x" + Integer.toHexString(color) + "\">" + statLine +"</w>" + "\n";
        }
        
        if( this.effectText != null )
        {
            var2 = var2 + "<wcl=\"0x" + Integer.toHexString(color) + "\">" + effectText +"</w>" + "\n";
        }
        
        if( this.flavorText != null )
        {
            var2 = var2 + "<wcl=\"0x" + Integer.toHexString(color) + "\">" + flavorText +"</w>" + "\n";
        }

        
        // The not-sold, not-removable and not-tradeable notes end in a space rather than a
        // newline, so they run together on one line.
        if( !this.sellsInShops )
        {
            var2 = var2 + "Không bán các cửa hàng " ;
        }
        else
        {
            var2 = var2 + "Giá cửa hàng:" + "% G (0," + this.shopPrice + ")" + "\n";
        }
        
        if( !this.removable )
        {
            var2 = var2 + "Không thể được loại bỏ " ;
        }

        if( !this.tradeable )
        {
            var2 = var2 + "Không-có thể giao dịch ";
        }
        
        return var2;
    }
    
    public final String getTooltipText()
    {
        StringBuffer builder = new StringBuffer();

        // Lines are joined into one colour-tagged string in a fixed order: name, level and
        // category, expiry, binding, broken, durability, subtitle, then enhance, refine and
        // rating, attachment stats, and buildExtraInfo.
        String nameColored = ("<wcl=\"0x"
                + Integer.toHexString(Util.qualityColor(this.iconFrame))
                + "\">" + this.name + "</w>" + "\n");
        builder.append(nameColored);

        // Category 1 adds the slot name through GameScreen.getTypeCode. Category 5 adds a faction
        // name when subCategory is 2, or a general note otherwise.
        String catStr = "(" + GameScreen.itemCategories[this.category - 1];

        if (this.category == 1) {
            catStr = catStr + "-" + slotNames[GameScreen.getTypeCode(this.typeIndex)];
        } else if (this.category == 5) {
            if (this.subCategory == 2) {
                catStr = catStr + "-" + factionNames[this.typeIndex];
            } else {
                catStr = catStr + "- Loại khác";
            }
        }
        catStr = catStr + ")";

        // The level, coloured by whether the player reaches it, is placed before the category
        // text.
        if (this.level > GameScreen.gameData.playerLevel) {
            catStr = "<wcl=\"0x" + Integer.toHexString(16718339) + "\">"
                    + this.level + "Cấp" + "</w>" + catStr;
        } else {
            catStr = "<wcl=\"0x" + Integer.toHexString(0xffffff) + "\">"
                    + this.level + "Cấp" + "</w>" + catStr;
        }

        builder.append(catStr).append("\n");

        if (this.expiresAt != 0L) {
            nameColored = "Hiệu quả Thời gian:";
            builder.append(nameColored).append("\n");

            // Both times are in milliseconds. The remainder is split into days, hours modulo 24
            // and minutes modulo 60, with minutes raised to at least 1 so the minute part always
            // shows. Example: 90061 seconds gives 1 day, 1 hour and 1 minute. A remainder of zero
            // or less prints the expired text.
            long remainingSec = (this.expiresAt - GameScreen.currentTime) / 1000L;
            nameColored = "<wcl=\"0xff0000\">";
            if (remainingSec > 0L) {
                int hours = (int) (remainingSec / 3600L % 24L);
                int days = (int) (remainingSec / 3600L / 24L);
                int minutes = (int) (remainingSec / 60L % 60L);
                if (minutes == 0) {
                    minutes = 1;
                }

                if (days > 0) {
                    nameColored = nameColored + "%N(0," + days + ")"
                            + "Ngày";
                }
                if (hours > 0) {
                    nameColored = nameColored + "%N(0," + hours + ")"
                            + "Thời gian";
                }
                if (minutes > 0) {
                    nameColored = nameColored + "%N(0," + minutes + ")"
                            + "Phút";
                }
                nameColored = nameColored + "</w>";
            } else {
                nameColored = nameColored + "đã hết hạn</w>";
            }

            builder.append(nameColored).append("\n");
        }

        if (this.bound) {
            nameColored = "Là bị ràng buộc";
            builder.append(nameColored).append("\n");
        } else {
            nameColored = "C\u01a1\u0309i ra";
            builder.append(nameColored).append("\n");
        }

        if (this.broken) {
            nameColored = "<wcl=\"0x" + Integer.toHexString(16718339) + "\">"
                    + "Phân mảnh" + "</w>";
            builder.append(nameColored).append("\n");
        }

        // Durability uses three colours: below a fifth of the maximum, exactly at the maximum, or
        // in between. Example: with a maximum of 100, 19 gets the first colour, 100 the second and
        // 50 white.
        if (this.category == 1 && this.maxDurability != 0) {
            nameColored = "Độ bền:";

            if (this.durability < this.maxDurability / 5) {
                nameColored = nameColored + "<wcl=\"0x"
                        + Integer.toHexString(16718339) + "\">"
                        + this.durability + "</w>";
            } else if (this.durability == this.maxDurability) {
                nameColored = nameColored + "<wcl=\"0x"
                        + Integer.toHexString(2939913) + "\">"
                        + this.durability + "</w>";
            } else {
                nameColored = nameColored + "<wcl=\"0x"
                        + Integer.toHexString(0xffffff) + "\">"
                        + this.durability + "</w>";
            }
            nameColored = nameColored + "/" + this.maxDurability;

            builder.append(nameColored).append("\n");
        }

        if (this.subtitle != null) {
            nameColored = this.subtitle;
            builder.append(nameColored).append("\n");
        }

        // Each progress line appears only when its maximum, which comes from mask-32 data, is not
        // zero.
        if (this.maxEnhance != 0) {
            nameColored = "<wcl=\"0x" + Integer.toHexString(59091) + "\">"
                    + "Tăng cường mức độ:" + this.enhance + "/"
                    + this.maxEnhance + "</w>";
            builder.append(nameColored).append("\n");
        }

        if (this.maxRefine != 0) {
            nameColored = "<wcl=\"0x" + Integer.toHexString(59091) + "\">"
                    + "Nhà máy lọc lớp:" + this.refine + "/" + this.maxRefine
                    + "</w>";
            builder.append(nameColored).append("\n");
        }

        if (this.maxRating != 0) {
            nameColored = "<wcl=\"0x" + Integer.toHexString(59091) + "\">"
                    + "Tăng trưởng Đánh giá:" + this.rating + "/" + this.maxRating
                    + "</w>";
            builder.append(nameColored).append("\n");
        }

        // Shows the same attachment stats as getModelText, with per-line tags only on stat ids
        // above 8.
        if (this.attachment != null && this.attachment.stats != null) {
            nameColored = buildDescription(this.attachment.stats, false, 0);
            builder.append(nameColored);
        }

        nameColored = buildExtraInfo();
        builder.append(nameColored);

        return builder.toString();
    }

    // Whether this item beats the given one of the same type by level and quality.
    public final boolean canReplace(EquipItem other)
    {
        // An unusable item never wins, a missing other always loses, and only items with the same
        // typeIndex are compared.
        if( !this.usable )
        {
            return false;
        }
        else if( other == null )
        {
            return true;
        }
        else if( this.typeIndex != other.typeIndex )
        {
            return false;
        }
        else if( ( this.level >= other.level && this.iconFrame > other.iconFrame ) || ( this.level > other.level && this.iconFrame >= other.iconFrame ) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
