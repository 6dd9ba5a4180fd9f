/*
 * Holds one skill entry. readFrom fills it from a byte record whose sections are chosen by mask
 * bits. canCast turns its costs, targeting mask and cooldown into a status code, and sendCast
 * issues the cast through MenuScreen.network. Cooldowns are kept scaled by 100 in cooldownLeft and
 * cooldownMax, are counted down by tick and drawn by drawCooldown. propagateCooldown and
 * setGroupCooldown spread them to other entries with the same skillId in the player's skill lists.
 * The static cooldownById table must hold the skillId before beginCooldown, setGroupCooldown or
 * canCast run.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class Skill {

   private byte[] stateBytes;
   byte targetType;
   byte extraType;
   private boolean canCancel = true;
   boolean autoTarget;
   byte iconTypeByte;
   byte targetMask;
   byte tier;
   short group;
   boolean enabled = true;
   boolean needsTarget;
   int cooldownSeconds;
   short skillId;
   byte extraByte;
   short iconCode;
   boolean extraFlag;
   private boolean hasExtra;
   int hpCost;
   int mpCost;
   private byte flagByte;
   int epCost;
   short extraA;
   short extraB;
   /**
    * Time accumulated by tick while the player's inPath is set for this ownerId. It is reset to 0
    * once the cast is sent.
    */
   int hitIndex;
   byte[] listA;
   byte[] listB;
   short extraC;
   short extraD;
   byte[] listC;
   byte[] listD;
   byte[] listE;
   byte[] listF;
   byte[] listG;
   boolean hasIcon;
   int iconWidth;
   int iconHeight;
   boolean usable;
   int ownerId;
   /**
    * Becomes true once both name and label have been read, in either order.
    */
   boolean hasLabel = false;
   String label;
   String name;
   boolean cooling;
   int cooldownLeft;
   int cooldownMax;
   short maxRange;
   int aoeRange;
   short stackLimit = 0;
   boolean hasAoe;
   /**
    * Shared by all skills: maps skillId to the cooldown value read in the mask-4 section. A later
    * read for the same id overwrites it.
    */
   static Hashtable cooldownById = new Hashtable();
   /**
    * When set, readFrom lowers a positive maxRange by 15 and raises aoeRange by 2.
    */
   public static boolean compat = true;

   /**
    * Reads the sections selected by mask in a fixed order (16 owner id, 1 name and icon data, 2
    * label, 4 costs and targeting) and returns the bytes consumed. Sections that are not selected
    * keep their earlier values.
    */
   public final int readFrom(byte[] data, int offset, byte mask) {
      int start = offset;
      int pos = offset;
      if((mask & 16) != 0) {
         this.ownerId = TextUtil.readInt(data, pos, 4);
         pos += 4;
      }

      if((mask & 1) != 0) {
         int nameLength = data[pos++] & 255;
         this.name = TextUtil.decodeUtf16(data, pos, nameLength);
         pos += nameLength;
         this.iconCode = (short)TextUtil.readInt(data, pos, 2);
         // The icon box is twice the width of font frame 46 and the same height, matching the area
         // drawIcon paints.
         this.iconWidth = MenuScreen.fonts.frames[46].getWidth() << 1;
         this.iconHeight = MenuScreen.fonts.frames[46].getHeight();
         pos += 2;
         this.usable = data[pos++] == 1;
         this.tier = data[pos++];
         ++pos;
         this.group = (short)TextUtil.readInt(data, pos, 2);
         pos += 2;
         this.iconTypeByte = data[pos++];
         this.enabled = data[pos++] != 0;
         if(!this.hasLabel && this.label != null) {
            this.hasLabel = true;
         }
      }

      if((mask & 2) != 0) {
         int labelLength = data[pos++] & 255;
         this.label = TextUtil.decodeUtf16(data, pos, labelLength);
         pos += labelLength;
         if(!this.hasLabel && this.name != null) {
            this.hasLabel = true;
         }
      }

      if((mask & 4) != 0) {
         // The state block has a 2-byte length and is kept raw for the condition check in canCast.
         int stateLength = TextUtil.readInt(data, pos, 2);
         pos += 2;
         this.stateBytes = new byte[stateLength];
         System.arraycopy(data, pos, this.stateBytes, 0, stateLength);
         pos += stateLength;
         this.hpCost = TextUtil.readInt(data, pos, 2);
         pos += 2;
         this.mpCost = TextUtil.readInt(data, pos, 2);
         pos += 2;
         this.epCost = TextUtil.readInt(data, pos, 2);
         pos += 2;
         this.targetType = data[pos++];
         // Only target type 3 carries an extra type byte, so every later offset shifts by one for
         // it.
         if(this.targetType == 3) {
            this.extraType = data[pos++];
         }

         this.canCancel = data[pos++] != 0;
         ++pos;
         this.extraFlag = data[pos++] != 0;
         this.autoTarget = data[pos++] != 0;
         this.targetMask = data[pos++];
         this.needsTarget = data[pos++] != 0;
         this.maxRange = (short)TextUtil.readInt(data, pos, 2);
         // With compat on, a sent range of 200 is stored as 185. A range of 0 stays 0, which keeps
         // the range check in canCast off.
         if(this.maxRange > 0 && compat) {
            this.maxRange -= 15;
         }

         pos += 2;
         this.cooldownSeconds = TextUtil.readInt(data, pos, 4);
         pos += 4;
         this.skillId = (short)TextUtil.readInt(data, pos, 2);
         pos += 2;
         int sharedCooldown = TextUtil.readInt(data, pos, 4);
         pos += 4;
         cooldownById.put(new Integer(this.skillId), new Integer(sharedCooldown));
         this.extraByte = data[pos++];
         this.hasExtra = data[pos++] != 0;
         // Two bytes follow only when this flag is set, and they are skipped.
         if(this.hasExtra) {
            ++pos;
            ++pos;
         }

         this.extraA = (short)TextUtil.readInt(data, pos, 2);
         pos += 2;
         this.extraB = (short)TextUtil.readInt(data, pos, 2);
         pos += 2;
         int countA;
         // This count is unsigned, but the later counts are read signed, so only values 1 to 127
         // allocate a list. A list that is not re-sent keeps its previous contents.
         if((countA = data[pos++] & 255) > 0) {
            this.listA = new byte[countA];
            System.arraycopy(data, pos, this.listA, 0, countA);
            pos += countA;
         }

         byte countB;
         if((countB = data[pos++]) > 0) {
            this.listB = new byte[countB];
            System.arraycopy(data, pos, this.listB, 0, countB);
            pos += countB;
         }

         this.hasAoe = data[pos++] != 0;
         // The area block is present only when its flag byte is non-zero. aoeRange also sets how
         // long tick lets a path run, which is aoeRange * 100.
         if(this.hasAoe) {
            this.aoeRange = data[pos++] & 255;
            if(compat) {
               this.aoeRange += 2;
            }

            this.extraC = (short)TextUtil.readInt(data, pos, 2);
            pos += 2;
            this.extraD = (short)TextUtil.readInt(data, pos, 2);
            pos += 2;
            byte countC;
            if((countC = data[pos++]) > 0) {
               this.listC = new byte[countC];
               System.arraycopy(data, pos, this.listC, 0, countC);
               pos += countC;
            }

            byte countD;
            if((countD = data[pos++]) > 0) {
               this.listD = new byte[countD];
               System.arraycopy(data, pos, this.listD, 0, countD);
               pos += countD;
            }
         }

         byte countE;
         if((countE = data[pos++]) > 0) {
            this.listE = new byte[countE];
            System.arraycopy(data, pos, this.listE, 0, countE);
            pos += countE;
         }

         byte countF;
         if((countF = data[pos++]) > 0) {
            this.listF = new byte[countF];
            System.arraycopy(data, pos, this.listF, 0, countF);
            pos += countF;
         }

         byte countG;
         if((countG = data[pos++]) > 0) {
            this.listG = new byte[countG];
            System.arraycopy(data, pos, this.listG, 0, countG);
            pos += countG;
         }

         // A zero byte ends the record. Otherwise the next byte replaces flagByte and one more
         // byte follows, plus another unless that value is 1, so the trailer is 1, 3 or 4 bytes.
         this.flagByte = data[pos++];
         if(this.flagByte != 0) {
            this.flagByte = data[pos++];
            ++pos;
            if(this.flagByte != 1) {
               ++pos;
            }
         }
      }

      return pos - start;
   }

   /**
    * Aligns a linked skill with a cooldown of max started elapsed ago, plus 200. For example, max
    * 500 with elapsed 100 gives cooldownLeft 600. If this skill already has at least max left, its
    * own cooldownMax is used as the base.
    */
   private void syncCooldown(int max, int elapsed) {
      if(this.cooldownLeft < max) {
         this.cooldownMax = max;
      }

      this.cooldownLeft = this.cooldownMax - elapsed;
      this.cooldownLeft += 200;
   }

   /**
    * Restarts this skill from cooldownSeconds * 100 minus elapsed only when more than what is left
    * remains, and clamps the result at 0. It then syncs every entry in the four player skill lists
    * that has the same skillId and group but a different ownerId.
    */
   public final void propagateCooldown(int elapsed) {
      int full = this.cooldownSeconds * 100;
      if(this.cooldownLeft < full) {
         this.cooldownMax = this.cooldownSeconds * 100;
         this.cooldownLeft = this.cooldownMax - elapsed;
      }

      if(this.cooldownLeft < 0) {
         this.cooldownLeft = 0;
      }

      ObjectList[] lists;
      int listIndex = (lists = new ObjectList[]{MenuScreen.player.typeOneSkills, MenuScreen.player.typeTwoSkills, MenuScreen.player.typeThreeSkills, MenuScreen.player.typeTenSkills}).length;

      while(--listIndex >= 0) {
         for(int itemIndex = lists[listIndex].size - 1; itemIndex >= 0; --itemIndex) {
            Skill other;
            if((other = (Skill)lists[listIndex].items[itemIndex]) != null && other.ownerId != this.ownerId && other.skillId == this.skillId && other.group == this.group) {
               other.syncCooldown(this.cooldownMax, elapsed);
            }
         }
      }

   }

   /**
    * Starts the shared cooldown from cooldownById, scaled by 100 and shortened by elapsed, only
    * when it is longer than what is left. For example, a table value of 4 with elapsed 50 gives
    * max 400 and left 350. A negative table value changes nothing.
    */
   public final void beginCooldown(int elapsed) {
      int full = ((Integer)cooldownById.get(new Integer(this.skillId))).intValue() * 100;
      int remaining = full - elapsed;
      if(full < 0) {
         return;
      }

      if(this.cooldownLeft < full) {
         this.cooldownMax = full;
         this.cooldownLeft = remaining;
         this.cooling = true;
      }

   }

   /**
    * Uses the table value alone when baseOnly is set, otherwise the larger of it and
    * cooldownSeconds; for example, table 3 with cooldownSeconds 5 gives 500. Linked entries in the
    * same group get the full value through syncCooldown, while the others, or all of them when
    * baseOnly is set, restart from the table through beginCooldown. This skill is then set to the
    * full value unless it already has more left.
    */
   public final void setGroupCooldown(boolean baseOnly) {
      int baseSeconds = ((Integer)cooldownById.get(new Integer(this.skillId))).intValue();
      int seconds = baseOnly?baseSeconds:(baseSeconds > this.cooldownSeconds?baseSeconds:this.cooldownSeconds);
      ObjectList[] lists;
      int listIndex = (lists = new ObjectList[]{MenuScreen.player.typeTenSkills, MenuScreen.player.typeThreeSkills, MenuScreen.player.typeOneSkills, MenuScreen.player.typeTwoSkills}).length;

      while(--listIndex >= 0) {
         for(int itemIndex = lists[listIndex].size - 1; itemIndex >= 0; --itemIndex) {
            Skill other;
            if((other = (Skill)lists[listIndex].items[itemIndex]).skillId == this.skillId && other.ownerId != this.ownerId) {
               if(this.group == other.group && !baseOnly) {
                  other.syncCooldown(seconds * 100, 0);
               } else {
                  other.beginCooldown(0);
               }
            }
         }
      }

      if(this.cooldownLeft < seconds * 100) {
         this.cooldownMax = seconds * 100;
         this.cooldownLeft = this.cooldownMax;
      }

   }

   /**
    * Counts cooldownLeft down by elapsed, resets both fields to zero on overshoot, and clears
    * cooling once the count reaches 0.
    */
   public final void tick(int elapsed) {
      if(this.cooldownLeft != 0) {
         this.cooldownLeft -= elapsed;
         if(this.cooldownLeft < 0) {
            this.cooldownLeft = this.cooldownMax = 0;
         }

         if(this.cooldownLeft == 0) {
            this.cooling = false;
         }
      }

      // While the player follows a path with a skill of this ownerId, elapsed time adds up in
      // hitIndex. At aoeRange * 100 (500 for aoeRange 5) the path ends, and the player's current
      // skill is cast at lastActor, has its cooldown propagated and is cleared.
      if(MenuScreen.player.inPath && MenuScreen.player.currentSkill.ownerId == this.ownerId) {
         this.hitIndex += elapsed;
         if(this.hitIndex >= this.aoeRange * 100) {
            MenuScreen.player.inPath = false;
            MenuScreen.player.chained = false;
            if(MenuScreen.player.currentSkill != null) {
               MenuScreen.player.lastCastTime = MenuScreen.clockMillis;
               MenuScreen.player.castCounter = MenuScreen.player.idleTimer;
               MenuScreen.player.currentSkill.propagateCooldown(0);
               MenuScreen.player.sendCast(MenuScreen.player.currentSkill, MenuScreen.player.lastActor, false);
               MenuScreen.player.currentSkill.hitIndex = 0;
               MenuScreen.player.currentSkill = null;
            }
         }
      }

   }

   /**
    * Paints a white bar from the top whose height is the remaining share of the cooldown; for
    * example, height 20 with 150 of 600 left gives 5 pixels. Nothing is drawn when either value is
    * 0, which also avoids dividing by zero.
    */
   public final void drawCooldown(Graphics g, int x, int y, int width, int height) {
      if(this.cooldownLeft != 0 && this.cooldownMax != 0) {
         int max = this.cooldownMax;
         g.setColor(16777215);
         g.fillRect(x, y, width, height * this.cooldownLeft / max);
      }

   }

   /**
    * iconCode packs the sheet index from bit 12 upward and the frame in the low 7 bits, so 0x3005
    * selects sheet 3 and frame 5. The frame is drawn inset by 2 pixels (1 for sheet 4) over font
    * frame 99, and then the cooldown overlay covers the box less 2 pixels.
    */
   public final void drawIcon(Graphics g, int x, int y) {
      ImageSet sheet = null;
      int sheetIndex = this.iconCode >> 12 & 255;
      int frame = this.iconCode & 127;
      int offset = 2;
      switch(sheetIndex) {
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
         offset = 1;
         break;
      case 5:
         sheet = MenuScreen.equipBank;
         break;
      case 6:
         sheet = MenuScreen.equipBank;
      }

      MenuScreen.fonts.drawFrame(g, 99, x, y, 0);
      sheet.drawFrame(g, frame, offset + x, offset + y, 0);
      this.drawCooldown(g, x, y, (MenuScreen.fonts.frames[46].getWidth() << 1) - 2, MenuScreen.fonts.frames[46].getHeight() - 2);
   }

   /**
    * Returns 50 if unusable and 6 while cooling. A result of 0 or 1 becomes 7 when map version bit
    * 1 is set and the skill cannot be cancelled, and results of 5 or more are returned unchanged.
    * Otherwise it returns 3 when hp or mana is below cost, 2 when a result of 0 or 4 has the
    * target beyond maxRange + 5, and the result itself in all other cases.
    */
   public final int canCast(Actor caster, Actor target) {
      if(!this.usable) {
         return 50;
      } else {
         TextUtil.checkCondition(this.stateBytes, 0);
         ((Integer)cooldownById.get(new Integer(this.skillId))).intValue();
         if(this.cooldownLeft != 0) {
            return 6;
         } else {
            int result;
            // Targeted skills start at 5, and with no target the player is checked instead. The
            // mask tests run in order, so a later matching bit overrides an earlier one.
            if(this.needsTarget || (this.targetMask & 4) != 0) {
               result = 5;
               if(target == null) {
                  target = MenuScreen.player;
               }

               // The target mask bits apply only to a target whose state flag 4 is set.
               if((target.stateFlags & 4) != 0) {
                  if((this.targetMask & 1) != 0 && target.id != MenuScreen.player.id) {
                     result = target.kind != 3?0:5;
                  }

                  if((this.targetMask & 8) != 0 && target.id != MenuScreen.player.id) {
                     result = target.isTargetable()?0:5;
                  }

                  if((this.targetMask & 2) != 0) {
                     if(target.kind == 1) {
                        result = 5;
                     } else if(caster == target) {
                        result = 5;
                     } else {
                        result = 0;
                     }

                     if(target.kind == 3 && target.highlighted) {
                        result = 0;
                     }
                  }

                  if((this.targetMask & 16) != 0 && target.kind == 3 && target.hidden) {
                     result = 0;
                  }
               }

               // A result still at 5 becomes 1 with mask bit 4, then 4 when ownerId equals the
               // player's baseSkillId, then 0 when the mask is empty.
               if((this.targetMask & 4) != 0 && result == 5) {
                  result = 1;
               }

               if(result == 5 && this.ownerId == MenuScreen.player.baseSkillId) {
                  result = 4;
               }

               if(result == 5 && this.targetMask == 0) {
                  result = 0;
               }
            } else {
               result = 1;
            }

            if(result <= 1 && (MenuScreen.mapData.version & 1) != 0 && !this.canCancel) {
               return 7;
            } else if(result >= 5) {
               return result;
            } else {
               if(caster.hp < this.hpCost || caster.mana < this.mpCost) {
                  result = 3;
               }

               // For example, maxRange 185 with an approximate distance of 191 exceeds 190, so 2
               // is returned.
               if((result == 0 || result == 4) && this.maxRange != 0 && target != null && TextUtil.approxMagnitude(caster.posX - target.posX, caster.posY - target.posY) > this.maxRange + 5) {
                  return 2;
               } else {
                  return result;
               }
            }
         }
      }
   }

   /**
    * Owner id 1 sends command 3 with no payload, and any other id sends command 1 with the owner
    * id as 4 bytes. Both are addressed to target.id, so target must not be null.
    */
   public final void sendCast(Actor target) {
      byte[] payload = null;
      int command;
      if(this.ownerId == 1) {
         command = 3;
      } else {
         command = 1;
         payload = TextUtil.longToBytes((long)this.ownerId, 4);
      }

      MenuScreen.network.buildTimedPacket(command, target.id, payload);
   }
}
