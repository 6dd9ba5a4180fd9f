/*
 * Decodes a unit from byte records whose optional sections are chosen by a flags byte, and tracks
 * its cooldown timer, charge progress and usability. Cooldowns spread across units: tick and
 * applyGroup push timers onto units in the four global unit lists that share this typeId.
 * startTimer, applyGroup and evaluate unbox the per-type value that readFrom records in the static
 * typeDurations table. readFrom must therefore have stored that typeId first, or the unboxing
 * throws. evaluate turns the unit's state, costs, range and target into a numeric status code, and
 * drawIcon and drawCharge render the icon and its cooldown overlay.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class Unit {
    public static boolean enabled = true;
    int ownerId;
    short spriteId;
    String name;
    private byte[] payload;
    boolean loaded;
    boolean active;
    byte kind;
    int hpCost;
    int mpCost;
    int epCost;
    private boolean visible = true;
    boolean canStack;
    boolean hasTarget;
    byte behaviorMask;
    int width;
    int height;
    boolean interactive;
    short range;
    int duration;
    int timer;
    boolean hidden;
    int maxTimer;
    short typeId;
    /**
     * Shared by every unit and keyed by typeId; a later readFrom with the same typeId overwrites
     * the earlier value.
     */
    static Hashtable typeDurations = new Hashtable<Integer, Integer>();
    byte moveType;
    byte moveValue;
    byte priority;
    boolean shownInList = true;
    byte tier;
    short team;
    private boolean hasExtra;
    boolean hasChildren;
    short cooldown;
    short groupId;
    byte[] extraData;
    byte[] extraPayload;
    short childX;
    short childY;
    byte[] childPayload;
    byte[] childFlags;
    int childCount;
    int index;
    byte[] dataA;
    byte[] dataB;
    byte[] dataC;
    private byte variant;
    boolean hasName;
    String label;
    short reserve;

    /**
     * Bits of b select sections that are read in this fixed order: 16 is the owner id, 1 the name
     * and sprite block, 2 the label, and 4 the detail block. The method returns the number of
     * bytes consumed.
     */
    public final int readFrom(byte[] bs, int i, byte b) {
        int start = i;
        if ((b & 16) != 0) {
            this.ownerId = ByteReader.readLittleEndianInt(bs, i, 4);
            i += 4;
        }
        if ((b & 1) != 0) {
            int len = bs[i++] & 255;
            name = ByteReader.decodeUtf16(bs, i, len);
            i += len;
            spriteId = (short) ByteReader.readLittleEndianInt(bs, i, 2);
            Unit self = this;
            // The size comes from HUD frame 46, with its width doubled, matching the size that
            // drawIcon uses.
            self.width = Game.hudSprites.frames[46].getWidth() << 1;
            this.height = Game.hudSprites.frames[46].getHeight();
            i += 2;
            this.active = bs[i++] == 1;
            this.kind = bs[i++];
            // One byte is skipped without being read.
            i++;
            this.team = (short) ByteReader.readLittleEndianInt(bs, i, 2);
            i += 2;
            tier = bs[i++];
            shownInList = bs[i++] != 0;
            // Together with the check in the label block, hasName becomes true once a label and a
            // name have both been read, in either order or across calls.
            if (!this.hasName && this.label != null) {
                this.hasName = true;
            }
        }
        if ((b & 2) != 0) {
            int len = bs[i++] & 255;
            label = ByteReader.decodeUtf16(bs, i, len);
            i += len;
            if (!this.hasName && name != null) {
                this.hasName = true;
            }
        }
        if ((b & 4) != 0) {
            int dataLen = ByteReader.readLittleEndianInt(bs, i, 2);
            i += 2;
            payload = new byte[dataLen];
            java.lang.System.arraycopy(bs, i, payload, 0, dataLen);
            i += dataLen;
            hpCost = ByteReader.readLittleEndianInt(bs, i, 2);
            i += 2;
            mpCost = ByteReader.readLittleEndianInt(bs, i, 2);
            i += 2;
            epCost = ByteReader.readLittleEndianInt(bs, i, 2);
            i += 2;
            moveType = bs[i++];
            if (moveType == 3) {
                moveValue = bs[i++];
            }
            visible = bs[i++] != 0;
            i++; // skip one byte
            canStack = bs[i++] != 0;
            hasTarget = bs[i++] != 0;
            behaviorMask = bs[i++];
            interactive = bs[i++] != 0;
            range = (short) ByteReader.readLittleEndianInt(bs, i, 2);
            // While enabled, a positive range is stored 15 lower; for example, 100 becomes 85, and
            // evaluate later allows 5 extra, so the effective limit is 90.
            if (range > 0 && enabled) {
                range -= 15;
            }
            i += 2;
            duration = ByteReader.readLittleEndianInt(bs, i, 4);
            i += 4;
            typeId = (short) ByteReader.readLittleEndianInt(bs, i, 2);
            i += 2;
            int typeValue = ByteReader.readLittleEndianInt(bs, i, 4);
            i += 4;
            // Records the per-type value that startTimer and applyGroup multiply by 100 to get a
            // timer length.
            Unit.typeDurations.put(new Integer(typeId), new Integer(typeValue));
            priority = bs[i++];
            this.hasExtra = bs[i++] != 0;
            if (this.hasExtra) {
                i += 2; // skip short
            }
            cooldown = (short) ByteReader.readLittleEndianInt(bs, i, 2);
            i += 2;
            groupId = (short) ByteReader.readLittleEndianInt(bs, i, 2);
            i += 2;
            int extraLen;
            if ((extraLen = bs[i++] & 255) > 0) {
                this.extraData = new byte[extraLen];
                java.lang.System.arraycopy(bs, i, this.extraData, 0, extraLen);
                i += extraLen;
            }
            byte payloadLen;
            // Lengths here are signed bytes, so a value above 127 reads as negative; then only the
            // length byte is consumed and no array is created. The same rule applies to the later
            // byte arrays.
            if ((payloadLen = bs[i++]) > 0) {
                this.extraPayload = new byte[payloadLen];
                java.lang.System.arraycopy(bs, i, this.extraPayload, 0, payloadLen);
                i += payloadLen;
            }
            this.hasChildren = bs[i++] != 0;
            if (this.hasChildren) {
                this.childCount = bs[i++] & 255;
                if (Unit.enabled) {
                    // While enabled, childCount is raised by 2; for example, 3 becomes 5, so
                    // advance needs the index to reach 500.
                    this.childCount += 2;
                }
                this.childX = (short) ByteReader.readLittleEndianInt(bs, i, 2);
                i += 2;
                this.childY = (short) ByteReader.readLittleEndianInt(bs, i, 2);
                i += 2;
                byte childLen;
                if ((childLen = bs[i++]) > 0) {
                    this.childPayload = new byte[childLen];
                    java.lang.System.arraycopy(bs, i, this.childPayload, 0, childLen);
                    i += childLen;
                }
                byte flagLen;
                if ((flagLen = bs[i++]) > 0) {
                    this.childFlags = new byte[flagLen];
                    java.lang.System.arraycopy(bs, i, this.childFlags, 0, flagLen);
                    i += flagLen;
                }
            }
            byte dataLenA;
            if ((dataLenA = bs[i++]) > 0) {
                this.dataA = new byte[dataLenA];
                java.lang.System.arraycopy(bs, i, this.dataA, 0, dataLenA);
                i += dataLenA;
            }
            byte dataLenB;
            if ((dataLenB = bs[i++]) > 0) {
                this.dataB = new byte[dataLenB];
                java.lang.System.arraycopy(bs, i, this.dataB, 0, dataLenB);
                i += dataLenB;
            }
            byte dataLenC;
            if ((dataLenC = bs[i++]) > 0) {
                this.dataC = new byte[dataLenC];
                java.lang.System.arraycopy(bs, i, this.dataC, 0, dataLenC);
                i += dataLenC;
            }
            this.variant = bs[i++];
            // A nonzero marker byte is followed by the real variant byte and one skipped byte,
            // plus one more skipped byte unless the variant is 1.
            if (this.variant != 0) {
                this.variant = bs[i++];
                i++; // skip one byte
                if (this.variant != 1) {
                    i++; // one more byte unless variant is 1
                }
            }
        }
        return i - start;
    }

    private void updateTimer(int limit, int amount) {
        // If the timer is below limit, maxTimer rises to limit; the timer is then always reset
        // from maxTimer. For example, limit 3000 and amount 500 give 3000 - 500 + 200 = 2700.
        if (this.timer < limit) {
            this.maxTimer = limit;
        }
        this.timer = this.maxTimer - amount;
        this.timer += 200;
    }

    public final void tick(int amount) {
        // Duration is scaled by 100; for example, duration 30 gives 3000. A timer already at or
        // above that value is left as it is.
        int limit = duration * 100;
        if (timer < limit) {
            maxTimer = duration * 100;
            timer = maxTimer - amount;
        }
        if (timer < 0) {
            timer = 0;
        }
        ItemList[] lists;
        // Walks the four global lists from last to first and gives this unit's maxTimer to each
        // non-null unit of another owner that has the same typeId and team.
        int listIndex = (lists = new ItemList[]{Game.gameData.firstUnits, Game.gameData.secondUnits, Game.gameData.thirdUnits, Game.gameData.fourthUnits}).length;
        while (--listIndex >= 0) {
            int count = lists[listIndex].size;
            while (--count >= 0) {
                Unit other;
                if ((other = (Unit) lists[listIndex].items[count]) != null && this.ownerId != other.ownerId && this.typeId == other.typeId && this.team == other.team) {
                    other.updateTimer(this.maxTimer, amount);
                }
            }
        }
    }

    public final void startTimer(int amount) {
        int limit;
        // The remaining time is computed before the limit is checked; a negative type value leaves
        // the timer untouched.
        int remaining = (limit = ((Integer) Unit.typeDurations.get(new Integer(this.typeId))).intValue() * 100) - amount;
        if (limit < 0) {
            return;
        }
        if (this.timer < limit) {
            this.maxTimer = limit;
            this.timer = remaining;
            // hidden stays set while the cooldown runs; advance clears it when the timer reaches
            // 0.
            this.hidden = true;
        }
    }

    public final void applyGroup(boolean all) {
        int typeDuration = ((Integer) Unit.typeDurations.get(new Integer(this.typeId))).intValue();
        // With all set, the type value is used; otherwise the larger of the type value and the
        // duration is used. For example, 20 and 30 give 30, so the timer length is 3000.
        int target = all ? typeDuration : typeDuration > this.duration ? typeDuration : this.duration;
        ItemList[] lists;
        int listIndex = (lists = new ItemList[]{Game.gameData.fourthUnits, Game.gameData.thirdUnits, Game.gameData.firstUnits, Game.gameData.secondUnits}).length;
        while (--listIndex >= 0) {
            int count = lists[listIndex].size;
            while (--count >= 0) {
                Unit other;
                if ((other = (Unit) lists[listIndex].items[count]).typeId == this.typeId && other.ownerId != this.ownerId) {
                    // Same-team units get the target length only when all is false; units on other
                    // teams, or every matching unit when all is true, restart from their own type
                    // value through startTimer.
                    if (this.team == other.team && !all) {
                        other.updateTimer(target * 100, 0);
                    } else {
                        other.startTimer(0);
                    }
                }
            }
        }
        // The unit's own timer is set to the full target only if that raises it.
        if (this.timer < target * 100) {
            this.maxTimer = target * 100;
            this.timer = this.maxTimer;
        }
    }

    public final void advance(int amount) {
        if (timer != 0) {
            // Overshooting below zero clears maxTimer as well; hitting exactly zero keeps maxTimer
            // but still clears hidden.
            timer -= amount;
            if (this.timer < 0) {
                this.timer = 0;
                this.maxTimer = 0;
            }
            if (this.timer == 0) {
                this.hidden = false;
            }
        }
        // While this unit's owner is charging, the index grows by amount. At childCount * 100 the
        // charge completes in this order: the flags are cleared, the timing is recorded, tick(0)
        // starts the cooldown, the unit is used on the selected target, and then the charge state
        // is reset.
        if (Game.gameData.charging && Game.gameData.chargingUnit.ownerId == this.ownerId) {
            this.index += amount;
            if (this.index >= this.childCount * 100) {
                Game.gameData.charging = false;
                Game.gameData.actionPending = false;
                if (Game.gameData.chargingUnit != null) {
                    Game.gameData.lastActionTime = Game.currentTime;
                    Game.gameData.lastMode = Game.gameData.mode;
                    Game.gameData.chargingUnit.tick(0);
                    Game.gameData.useUnit(Game.gameData.chargingUnit, Game.gameData.selectedTarget, false);
                    Game.gameData.chargingUnit.index = 0;
                    Game.gameData.chargingUnit = null;
                }
            }
        }
    }

    public final void drawCharge(Graphics graphics, int x, int y, int w, int h) {
        if (timer != 0 && maxTimer != 0) {
            int max = maxTimer;
            graphics.setColor(16777215);
            // The white bar's height is proportional to the remaining time; for example, h 20,
            // timer 1500 and maxTimer 3000 fill 10 pixels from the top.
            graphics.fillRect(x, y, w, h * timer / max);
            return;
        }
    }

    public final void drawIcon(Graphics graphics, int x, int y, boolean withFrame) {
        ImageSet set = null;
        // Bits 12 and up, masked to 8 bits, pick the icon set, and the low 7 bits pick the frame;
        // for example, 0x2005 gives category 2 and frame 5.
        int category = spriteId >> 12 & 255;
        int frame = spriteId & 127;
        switch (category) {
        default:
            break;
        case 0:
            set = Game.categoryZeroIcons;
            break;
        case 1:
            set = Game.categoryOneIcons;
            break;
        case 2:
            set = Game.categoryTwoIcons;
            break;
        case 3:
        case 5:
        case 6:
            set = Game.sharedIcons;
            break;
        case 4:
            set = Game.categoryFourIcons;
            break;
        }
        Game.hudSprites.drawFrame(graphics, 99, x, y, 0);
        // Category 4 icons are inset by 1 pixel inside the frame, and all other icons by 2 pixels.
        if (category == 4) {
            set.drawFrame(graphics, frame, x + 1, y + 1, 0);
        } else {
            set.drawFrame(graphics, frame, x + 1 + 1, y + 1 + 1, 0);
        }
        int w = Game.hudSprites.frames[46].getWidth() << 1;
        int height = Game.hudSprites.frames[46].getHeight();
        if (withFrame) {
            drawCharge(graphics, x, y, w - 2, height - 2);
        }
    }

    public final int evaluate(Actor source, Actor target) {
        if (!this.active) {
            // Returns 50 when inactive, 6 while cooling down, and 7 when hidden by option bit 1. A
            // code of 5 or more is returned unchanged; below 5, the result becomes 3 if costs are
            // not met and 2 if the target is out of range.
            return 50;
        }
        ByteReader.checkCondition(this.payload, 0);
        ((Integer) Unit.typeDurations.get(new Integer(this.typeId))).intValue();
        if (this.timer != 0) {
            return 6;
        }
        int result;
        // Units that are not interactive and lack mask bit 4 start at 1; all other units start at
        // 5, which the mask bits then adjust.
        if (!this.interactive && (this.behaviorMask & 4) == 0) {
            result = 1;
        } else {
            result = 5;
            if (target == null) {
                target = Game.gameData;
            }
            // The mask bits are applied only when the target has state bit 4 set, and a later bit
            // overrides the result of an earlier one.
            if ((target.stateFlags & 4) != 0) {
                if ((this.behaviorMask & 1) != 0 && target.id != Game.gameData.id) {
                    result = target.kind != 3 ? 0 : 5;
                }
                if ((this.behaviorMask & 8) != 0 && target.id != Game.gameData.id) {
                    result = target.isTargetable() ? 0 : 5;
                }
                if ((this.behaviorMask & 2) != 0) {
                    if (target.kind == 1) {
                        result = 5;
                    } else if (source == target) {
                        result = 5;
                    } else {
                        result = 0;
                    }
                    if (target.kind == 3 && target.highlighted) {
                        result = 0;
                    }
                }
                if ((this.behaviorMask & 16) != 0 && target.kind == 3 && target.hidden) {
                    result = 0;
                }
            }
            // Any result still at 5 falls through these in order: mask bit 4 turns it into 1, the
            // active unit's owner gets 4, and an empty mask gives 0.
            if ((this.behaviorMask & 4) != 0 && result == 5) {
                result = 1;
            }
            if (result == 5 && this.ownerId == Game.gameData.activeUnitId) {
                result = 4;
            }
            if (result == 5 && this.behaviorMask == 0) {
                result = 0;
            }
        }
        // When option bit 1 is set, a hidden unit that would score 0 or 1 reports 7 instead.
        if (result <= 1 && (Game.options.flags & 1) != 0 && !this.visible) {
            return 7;
        }
        if (result >= 5) {
            return result;
        }
        // The HP and MP costs are checked only for codes below 5.
        if (source.hp < this.hpCost || source.mana < this.mpCost) {
            result = 3;
        }
        int distance;
        // The range test applies only to results 0 and 4 with a nonzero range and a target; the
        // distance must not exceed range + 5, otherwise the method returns 2.
        if (result != 0 && result != 4 || this.range == 0 || target == null || (distance = ByteReader.approxMagnitude(source.posX - target.posX, source.posY - target.posY)) <= this.range + 5) {
            return result;
        } else {
            return 2;
        }
    }

    public final void notifyTarget(Actor actor) {
        byte[] data = null;
        int type;
        // Owner id 1 sends command 3 with no data; every other owner sends command 1 with its id
        // as 4 bytes.
        if (this.ownerId == 1) {
            type = 3;
        } else {
            type = 1;
            data = ByteReader.longToBytes((long) this.ownerId, 4);
        }
        Game.gameClient.sendCommand(type, actor.id, data);
    }
}
