/*
 * Keeps up to 250 actors and 60 effects in one table of packed slot words. The table is split into
 * bands around the view: free actor slots, left, above, visible, below, right, and free effect
 * slots. updateSprites refreshes one outer band plus the visible band per call, rewriting each
 * word from the current position and freeing dead entries in place; repartition then regroups the
 * words and orders the visible band. renderPass, driven by the phase that updateSprites advances,
 * ranks occupied slots by distance from a center to set flags, load sprites and keep them alive.
 * Drawing is split over paintSprites, paintUpTo, paintAll and paintOverlay, and setView resets the
 * cursor that paintUpTo resumes from.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteManager {
   /**
    * Distance thresholds in Chebyshev units: renderPass changes flags at limitA, limitB and limitC
    * and limits per-frame updates to limitD, and insertSprite keeps actors nearer than limitA +
    * 30.
    */
   public static int limitA = 215;
   public static int limitB = 115;
   public static int limitC = 200;
   public static int limitD = 160;
   /**
    * Indexed by the 10-bit index of actor slot words; effects is indexed the same way by words
    * with bit 10 set.
    */
   private Actor[] sprites;
   private Viewport[] effects;
   // Slot word: bits 0-9 index, bit 10 effect flag, bits 11-22 y + 256, bits 23-31 x >> 5.
   private int[] slots;
   /**
    * Rebuilt by renderPass phase 0 with one key per occupied slot, so its length follows the
    * occupied range.
    */
   private int[] sortKeys;
   /**
    * Band bounds over slots, in ascending order: 0..headSlot free actors, headSlot+1..midSlot-1
    * left of the view, midSlot..activeStart-1 above it, activeStart..tailEnd visible,
    * tailEnd+1..tailSlot below it, tailSlot+1..slotEnd-1 right of it, slotEnd onward free effects.
    */
   private int headSlot;
   private int slotEnd;
   private int midSlot;
   private int tailSlot;
   private int activeStart;
   private int tailEnd;
   /**
    * Low 28 bits of the time given to setTime, passed on to actor and effect updates and drawing.
    */
   private int timeStamp;
   private short viewX;
   private short viewY;
   private short viewWidth;
   private short viewHeight;
   /**
    * Cursor of paintUpTo; it carries over between calls and is reset by setView.
    */
   private int drawIndex;
   /**
    * Cycles 0 to 3, advanced by updateSprites; renderPass does a different step for each value.
    */
   private byte phase;
   /**
    * Upper bound on actors carrying move flag 1 before paintSprites stops marking more.
    */
   public static int maxSelected = 100;
   /**
    * Id of the best target found by findNearestTarget, or -1; it keeps its old value when the
    * player's step distance is not positive.
    */
   public int nearestId;
   /**
    * After phase 0, the last sortKeys index within limitC, or -1 when there is none.
    */
   private int sortedCount = 0;
   /**
    * After phase 1, the last sortKeys index within limitD, sorted nearest first, or -1.
    */
   private int paintEnd = 0;

   public SpriteManager(int actorCapacity, int effectCapacity) {
      // The arguments are not used; the table sizes are fixed.
      this.sprites = new Actor[250];
      this.effects = new Viewport[60];
      // At start every actor slot 0..249 is free and the occupied range headSlot+1..slotEnd-1 is
      // empty.
      this.headSlot = 249;
      this.slotEnd = 250;
      int slot = 310;
      this.slots = new int[310];
      --slot;
      int effect = 60;

      // Free effect slots sort to the end of the table.
      while(--effect >= 0) {
         // A free effect word is the effect index with bits 10 to 30 set, which is above the pivot
         // repartition uses to gather free effect slots, so they stay at or past slotEnd.
         this.slots[slot--] = effect | 2147482624;
      }

      // Free actor slots sort to the start of the table.
      while(slot >= 0) {
         // slots[s] gets s with bit 31 set, since the index is taken before the decrement; bit 31
         // is the free actor marker that repartition gathers at or below headSlot.
         this.slots[slot] = slot-- | Integer.MIN_VALUE;
      }

      // With the occupied range empty, the visible band is empty too: activeStart is one past
      // headSlot and tailEnd one before slotEnd.
      this.activeStart = this.headSlot + 1;
      this.tailEnd = this.slotEnd - 1;
      this.midSlot = this.activeStart;
      this.tailSlot = this.tailEnd;
      this.phase = 0;
   }

   public final Actor createSprite(int id) {
      Actor actor = new Actor("", id, (short)-1, (short)-1, (byte)18, (byte)0, (byte)1, (byte)1);
      return this.insertSprite(actor)?actor:null;
   }

   public final boolean insertSprite(Actor actor) {
      // A free actor slot remains: its word is cut to the bare index, so its column and y fields
      // read as zero (y field 0 means y -256) until updateSprites rewrites it, and headSlot moves
      // down to widen the occupied range.
      if(this.headSlot >= 0) {
         this.slots[this.headSlot] &= 1023;
         this.sprites[this.slots[this.headSlot--]] = actor;
         return true;
      }

      short playerX = MenuScreen.player.posX;
      short playerY = MenuScreen.player.posY;
      int slot = this.slotEnd;

      // No free slot: replace a dead actor, or a removable one that is off view or far away.
      while(--slot >= 0) {
         if((this.slots[slot] & 1024) == 0) {
            int index = this.slots[slot] & 1023;
            // Replaced when dead, or when removable and either outside the visible band or farther
            // than limitA + 30, or when empty; the slot word keeps its fields with bit 31 cleared.
            // Returns false if no slot qualifies.
            if(this.sprites[index] != null && !this.sprites[index].dead && (slot >= this.activeStart && slot <= this.tailEnd && this.sprites[index].distanceTo(playerX, playerY) <= limitA + 30 || !this.sprites[this.slots[slot] & 1023].isIdle())) {
               continue;
            }

            this.slots[slot] &= Integer.MAX_VALUE;
            this.sprites[this.slots[slot] & 1023] = actor;
            return true;
         }
      }

      return false;
   }

   public final void addEffect(Viewport effect) {
      // Free effect words start at slotEnd; the first is claimed, flagged with bit 10, and slotEnd
      // advances so the new effect joins the occupied range.
      if(this.slotEnd < this.slots.length) {
         this.slots[this.slotEnd] &= 1023;
         this.effects[this.slots[this.slotEnd]] = effect;
         this.slots[this.slotEnd++] |= 1024;
      } else {
         // Table full: searches down from just before the visible band for an effect slot, sets
         // the old effect's frameIndex to -1 and stores the new effect in its place; activeStart
         // then moves down one slot. If no effect slot is found the effect is not stored.
         int slot = this.activeStart;

         while(true) {
            --slot;
            if(slot < 0) {
               break;
            }

            if((this.slots[slot] & 1024) != 0) {
               this.effects[this.slots[slot] & 1023].frameIndex = -1;
               this.effects[this.slots[slot] & 1023] = effect;
               --this.activeStart;
               break;
            }
         }
      }
   }

   /**
    * Chebyshev distance: maxAbs(3, -7) is 7.
    */
   static int maxAbs(int dx, int dy) {
      dx = dx >= 0?dx:-dx;
      dy = dy >= 0?dy:-dy;
      return dx > dy?dx:dy;
   }

   /**
    * Sorts keys[low..high] ascending with signed compares, recursing on the left part and looping
    * on the right. In the visible band all words share one column field, so the order is by y
    * field, then effect bit, then index.
    */
   private void quickSort(int[] keys, int low, int high) {
      while(true) {
         int left = low;
         int right = high;
         int pivot = keys[low + high >> 1];
         int length = keys.length;

         while(left <= right) {
            while(length > left && keys[left] < pivot) {
               ++left;
            }

            while(right >= 0 && keys[right] > pivot) {
               --right;
            }

            if(left <= right) {
               int swap = keys[left];
               keys[left] = keys[right];
               keys[right] = swap;
               ++left;
               --right;
            }
         }

         if(low < right) {
            this.quickSort(keys, low, right);
         }

         if(left >= high) {
            return;
         }

         low = left;
      }
   }

   // Moves keys below the pivot in front of the others and returns the first index of the rest.
   private static int partition(int[] keys, int low, int high, int pivot) {
      int length = keys.length;

      // Keys equal to the pivot may end on either side; an empty range (low > high) returns low
      // unchanged.
      while(low <= high) {
         while(length > low && keys[low] < pivot) {
            ++low;
         }

         while(high >= 0 && keys[high] > pivot) {
            --high;
         }

         if(low <= high) {
            int swap = keys[low];
            keys[low] = keys[high];
            keys[high] = swap;
            ++low;
            --high;
         }
      }

      return low;
   }

   // Splits the slot table into bands around the view rectangle and sorts the visible band by y.
   public final void repartition(int viewLeft, int viewTop, int viewRight, int viewBottom) {
      // Columns are 32 pixels wide, widened by one column on the left and two on the right:
      // viewLeft 320 and viewRight 480 give columns 9 and 17.
      int leftColumn = (viewLeft >> 5) - 1;
      int rightColumn = (viewRight >> 5) + 2;
      // Only the occupied range is partitioned; midSlot becomes the first word at or past the left
      // column.
      this.midSlot = partition(this.slots, this.headSlot + 1, this.slotEnd - 1, leftColumn << 23);
      // The pivot is Integer.MIN_VALUE plus one column step, so free actor words left in place by
      // updateSprites (bit 31 set, zero column field) fall before it and join the free region;
      // headSlot becomes the last of them.
      this.headSlot = partition(this.slots, this.headSlot + 1, this.midSlot - 1, -2139095040) - 1;
      // tailSlot ends the run of words left of the right column; words at or past it form the
      // right band.
      this.tailSlot = partition(this.slots, this.midSlot, this.slotEnd - 1, rightColumn << 23) - 1;
      // The pivot lies just below every free effect word, so freed effect slots move to the end
      // and slotEnd becomes the first of them.
      this.slotEnd = partition(this.slots, this.tailSlot + 1, this.slotEnd - 1, 2147479552);
      // Every in-column word is given the middle column, (9 + 17) >> 1 = 13 in the example, so the
      // y field alone decides the comparisons that follow; updateSprites later writes back the
      // real column.
      int middleColumn = leftColumn + rightColumn >> 1;
      int columnBits = middleColumn << 23;

      for(int slot = this.midSlot; slot <= this.tailSlot; ++slot) {
         this.slots[slot] = this.slots[slot] & 8388607 | columnBits;
      }

      // y is stored with 256 added, so the bounds are shifted the same way before the pivots are
      // built.
      viewTop += 256;
      viewBottom += 256;
      // activeStart is the first word at or below viewTop and tailEnd the last one above
      // viewBottom; after quickSort the band is in ascending y, the order paintUpTo relies on.
      this.activeStart = partition(this.slots, this.midSlot, this.tailSlot, viewTop << 11 | columnBits);
      this.tailEnd = partition(this.slots, this.activeStart, this.tailSlot, viewBottom << 11 | columnBits) - 1;
      this.quickSort(this.slots, this.activeStart, this.tailEnd);
   }

   public final Actor findSpriteAt(int x, int y) {
      Actor found = null;

      // Scans the visible band from its highest y down; a hidden actor under the point is returned
      // at once, while other hits overwrite found, so the one returned is the hit nearest
      // activeStart.
      for(int slot = this.tailEnd; slot >= this.activeStart; --slot) {
         if((this.slots[slot] & 1024) == 0) {
            int index = this.slots[slot] & 1023;
            Actor actor;
            if((actor = this.sprites[index]) != null && (actor.renderFlags & 8) != 0 && !actor.blocked && (!actor.highlighted || (actor.moveFlags & 2) == 0)) {
               int halfWidth;
               // Half of getTimeCost(false, false), capped at 32: 90 gives 45, which is cut to 32.
               if((halfWidth = actor.getTimeCost(false, false) >> 1) > 32) {
                  halfWidth = 32;
               }

               // A hit lies inside a 32 by 16 box around the position, or within halfWidth either
               // side and between getHeight2(false) above posY and getTimeCost(true, false) minus
               // that height below it.
               if(y < actor.posY + 8 && y > actor.posY - 8 && x < actor.posX + 16 && x > actor.posX - 16 || x > actor.posX - halfWidth && x < actor.posX + halfWidth && y > actor.posY - actor.getHeight2(false) && y < actor.posY + actor.getTimeCost(true, false) - actor.getHeight2(false)) {
                  if(actor.hidden) {
                     return actor;
                  }

                  found = actor;
               }
            }
         }
      }

      return found;
   }

   private static int scoreTarget(Actor target, int limit, int x, int y, boolean weighted) {
      // Returns 65535 for targets that are not alive, blocked, lacking render flag 8, dead,
      // highlighted with move flag 2, the player, or at least limit away; otherwise the
      // approximate distance, plus weights when asked.
      if(!target.alive || target.blocked || (target.renderFlags & 8) == 0 || target.dead) {
         return '\uffff';
      } else if(target.highlighted && (target.moveFlags & 2) != 0) {
         return '\uffff';
      } else if(target.id == MenuScreen.player.id) {
         return '\uffff';
      } else {
         int score;
         if((score = TextUtil.approxMagnitude(target.posX - x, target.posY - y)) >= limit) {
            return '\uffff';
         }

         // Weights are added after the limit test, so a weighted score can exceed limit: distance
         // 50 for a hidden target outside the player's facing gives 50 + 20 + 100 = 170.
         if(weighted) {
            if(target.isInSelectedList()) {
               score += 10;
            } else if(target.highlighted) {
               if(target.kind == 3 && (Actor.terrain.version & 1) == 0) {
                  score += 10;
               } else {
                  score += 60;
               }
            } else if(target.hidden) {
               score += 20;
            } else {
               score += 40;
            }

            if(!MenuScreen.player.isInDirection(target.posX, target.posY, MenuScreen.player.facing >> 3 & 255)) {
               score += 100;
            }
         }

         return score;
      }
   }

   private void findNearestTarget(int bestScore, int x, int y, boolean weighted) {
      // Without a positive step distance nearestId is left unchanged.
      if(MenuScreen.player.stepDistance <= 0) {
         return;
      }

      // Actors with move flag 2 are skipped; strict less-than keeps the first of equal scores, and
      // the shrinking bestScore is also the limit passed to scoreTarget, so each later candidate
      // must beat the running best.
      int middle = this.tailEnd + this.activeStart >> 1;
      int bestId = -1;

      // Scans from the middle of the visible band towards both ends.
      for(int slot = middle; slot >= this.activeStart; --slot) {
         if((this.slots[slot] & 1024) == 0) {
            int index = this.slots[slot] & 1023;
            Actor actor;
            int score;
            if((actor = this.sprites[index]) != null && (actor.moveFlags & 2) == 0 && (score = scoreTarget(actor, bestScore, x, y, true)) < bestScore) {
               bestScore = score;
               bestId = actor.id;
            }
         }
      }

      int slot = middle;

      while(++slot <= this.tailEnd) {
         if((this.slots[slot] & 1024) == 0) {
            int index = this.slots[slot] & 1023;
            Actor actor;
            int score;
            if((actor = this.sprites[index]) != null && (actor.moveFlags & 2) == 0 && (score = scoreTarget(actor, bestScore, x, y, true)) < bestScore) {
               bestScore = score;
               bestId = actor.id;
            }
         }
      }

      this.nearestId = bestId;
   }

   public final int findTargetId(int[] excludedIds, int bestScore, int x, int y, boolean weighted) {
      int bestId = -1;

      // Unlike findNearestTarget, this scans the visible band in order, uses the weighted argument
      // and does not skip move flag 2 here; returns -1 when no score beats the starting bestScore.
      for(int slot = this.activeStart; slot <= this.tailEnd; ++slot) {
         if((this.slots[slot] & 1024) == 0) {
            int index = this.slots[slot] & 1023;
            Actor actor;
            if((actor = this.sprites[index]) != null) {
               boolean excluded = false;
               if(excludedIds != null) {
                  // A null excludedIds means no exclusions.
                  int count = excludedIds.length;

                  while(--count >= 0) {
                     if(actor.id == excludedIds[count]) {
                        excluded = true;
                     }
                  }
               }

               if(!excluded) {
                  int score;
                  if((score = scoreTarget(actor, bestScore, x, y, weighted)) < bestScore) {
                     bestScore = score;
                     bestId = actor.id;
                  }
               }
            }
         }
      }

      return bestId;
   }

   public final void renderPass(int centerX, int centerY) {
      if(this.phase == 0) {
         // Phase 0 rebuilds the distance keys and flags; the keys array is replaced only when the
         // occupied range changes length.
         if(this.sortKeys == null || this.sortKeys.length != this.slotEnd - this.headSlot - 1) {
            this.sortKeys = new int[this.slotEnd - this.headSlot - 1];
         }

         // Key: distance << 11 | actor index; empty entries sort last.
         int count = 0;

         for(int slot = this.headSlot + 1; slot < this.slotEnd; ++slot) {
            if((this.slots[slot] & 1024) == 0) {
               int index = this.slots[slot] & 1023;
               if(this.sprites[index] != null && this.sprites[index].alive) {
                  // Example: actor index 7 at dx 40, dy -25 gets 40 << 11 | 7 = 81927; a
                  // highlighted actor adds 30720, that is 15 more distance units.
                  this.sortKeys[count] = maxAbs(this.sprites[index].posX - centerX, this.sprites[index].posY - centerY) << 11;
                  if(this.sprites[index].highlighted) {
                     this.sortKeys[count] += 30720;
                  }

                  this.sortKeys[count++] |= index;
               } else {
                  // Null or dead actors get distance field 8191 and effect slots all ones in the
                  // low 24 bits, so both sort after every live actor inside the limits.
                  this.sortKeys[count++] = index | 16775168;
               }
            } else {
               this.sortKeys[count++] = 16777215;
            }
         }

         // Keys within limitB go first; with its added 15, a highlighted actor is near only below
         // about 100.
         this.sortedCount = partition(this.sortKeys, 0, this.sortKeys.length - 1, limitB << 11);
         int key = this.sortedCount;

         while(--key >= 0) {
            if(this.sortKeys[key] < 16775168) {
               int index = this.sortKeys[key] & 1023;
               // Near highlighted actors that were marked far earlier (flag 4) swap move flag 1
               // for flag 2.
               if(this.sprites[index] != null && this.sprites[index].highlighted && (this.sprites[index].moveFlags & 4) > 0) {
                  this.sprites[index].moveFlags &= 254;
                  this.sprites[index].moveFlags |= 2;
               }
            }
         }

         // The rest is split at limitA; highlighted actors beyond it get flag 4, which the near
         // test above acts on in a later phase 0.
         this.sortedCount = partition(this.sortKeys, this.sortedCount, this.sortKeys.length - 1, limitA << 11);
         key = this.sortKeys.length;

         while(--key >= this.sortedCount) {
            if(this.sortKeys[key] < 16775168) {
               int index = this.sortKeys[key] & 1023;
               if(this.sprites[index] != null && this.sprites[index].highlighted) {
                  this.sprites[index].moveFlags |= 4;
               }
            }
         }

         // sortedCount is the first key beyond limitA; the limitC split is made on whichever side
         // limitC falls, so afterwards every key from sortedCount on is beyond limitC and loses
         // move flag 1.
         if(limitA > limitC) {
            this.sortedCount = partition(this.sortKeys, 0, this.sortedCount - 1, limitC << 11);
         } else {
            this.sortedCount = partition(this.sortKeys, this.sortedCount, this.sortKeys.length - 1, limitC << 11);
         }

         key = this.sortKeys.length;

         while(--key >= this.sortedCount) {
            if(this.sortKeys[key] < 16775168) {
               int index = this.sortKeys[key] & 1023;
               if(this.sprites[index] != null) {
                  this.sprites[index].moveFlags &= 254;
               }
            }
         }

         --this.sortedCount;
         return;
      }

      // Phases 1 to 3 need keys built by an earlier phase 0.
      if(this.sortKeys == null) {
         return;
      }

      if(this.phase == 1) {
         // Only keys within limitC are considered; those within limitD move to the front and are
         // sorted nearest first.
         this.paintEnd = partition(this.sortKeys, 0, this.sortedCount, limitD << 11) - 1;
         if(this.paintEnd >= 0) {
            this.quickSort(this.sortKeys, 0, this.paintEnd);
         }

         this.findNearestTarget(300, MenuScreen.player.posX, MenuScreen.player.posY, true);
         return;
      }

      if(this.phase == 2) {
         // Phase 2 walks keys within limitC and stops after 6 successful loadSprites calls or 11
         // actors checked, which bounds the work per call.
         byte loadBudget = 5;
         byte checkBudget = 10;

         for(int key = 0; loadBudget >= 0 && checkBudget >= 0 && key <= this.sortedCount; ++key) {
            int index = this.sortKeys[key] & 1023;
            if(this.sprites[index] != null && this.sprites[index].stateFlags >= 0) {
               if(this.sprites[index].loadSprites()) {
                  --loadBudget;
               }

               --checkBudget;
            }
         }

         return;
      }

      // Phase 3 updates frames for keys within limitD; keepSpritesAlive runs for actors with move
      // flag 1, and for others with stateFlags >= 0 and render flag 1 clear while the budget,
      // starting at the frame rate, is at least 5.
      int budget = IxviLix.GameCanvas.frameRate;

      for(int key = 0; key <= this.paintEnd; ++key) {
         int index = this.sortKeys[key] & 1023;
         if(this.sprites[index] != null) {
            this.sprites[index].updateFrame();
            if(this.sprites[index].stateFlags >= 0 && budget >= 5 && (this.sprites[index].renderFlags & 1) == 0 || (this.sprites[index].moveFlags & 1) != 0) {
               this.sprites[index].keepSpritesAlive();
               --budget;
            }
         }
      }

      this.findNearestTarget(300, MenuScreen.player.posX, MenuScreen.player.posY, true);
   }

   public final void setTime(long time) {
      // Keeping 28 bits makes the stored value never negative.
      this.timeStamp = (int)(time & 268435455L);
   }

   public final void setView(short x, short y, short width, short height) {
      this.viewX = x;
      this.viewY = y;
      this.viewWidth = width;
      this.viewHeight = height;
      // Must come before the frame's paintUpTo calls, which resume from drawIndex.
      this.drawIndex = this.activeStart;
   }

   public final void paintSprites(Graphics g) {
      int selectedCount = 0;
      Actor candidate = null;
      Actor fallback = null;

      // Actors with render flag 1 but no move flag 1 are held back: the last one without flags 2
      // and 4 becomes the candidate, the last with flag 4 but not 2 the fallback. Other actors
      // draw their shadow and effects, and those with move flag 1 are counted.
      for(int slot = this.activeStart; slot <= this.tailEnd; ++slot) {
         int index = this.slots[slot] & 1023;
         if((this.slots[slot] & 1024) == 0) {
            if(this.sprites[index] != null) {
               if((this.sprites[index].renderFlags & 1) != 0 && (this.sprites[index].moveFlags & 1) == 0) {
                  if((this.sprites[index].moveFlags & 2) == 0) {
                     if((this.sprites[index].moveFlags & 4) == 0) {
                        candidate = this.sprites[index];
                     } else {
                        fallback = this.sprites[index];
                     }
                  }
               } else {
                  if((this.sprites[index].moveFlags & 1) != 0) {
                     ++selectedCount;
                  }

                  this.sprites[index].drawShadow(g, this.viewX, this.viewY);
                  this.sprites[index].drawEffects(g, this.viewX, this.viewY, this.timeStamp);
               }
            }
         } else if(index < this.effects.length && this.effects[index] != null) {
            // An effect whose computeOffsets returns false is dropped; its slot word is freed when
            // updateSprites next visits it.
            if(this.effects[index].computeOffsets(this.timeStamp, this.viewY, this.viewX, (byte)8)) {
               this.effects[index].paintLayer(g, (byte)0);
            } else {
               this.effects[index] = null;
            }
         }
      }

      // Each frame one more actor is marked for drawing until the limit is reached.
      if(selectedCount < maxSelected && (candidate != null || fallback != null)) {
         if(candidate == null) {
            candidate = fallback;
         }

         candidate.moveFlags |= 1;
         candidate.drawShadow(g, this.viewX, this.viewY);
         candidate.drawEffects(g, this.viewX, this.viewY, this.timeStamp);
      }
   }

   // Draws the visible band up to the given y and returns the y where it stopped.
   public final short paintUpTo(Graphics g, int limitY) {
      // limitY is shifted by 256 to match the stored y field; entries that are not drawn are
      // passed without a y check.
      for(limitY += 256; this.drawIndex <= this.tailEnd; ++this.drawIndex) {
         int index = this.slots[this.drawIndex] & 1023;
         if((this.slots[this.drawIndex] & 1024) == 0) {
            // Actors are drawn unless render flag 1 is set without move flag 1; the player is
            // drawn regardless of that test.
            if(this.sprites[index] != null && ((this.sprites[index].renderFlags & 1) == 0 || this.sprites[index].id == MenuScreen.player.id || (this.sprites[index].moveFlags & 1) != 0)) {
               // Example: stored y field 356 with limitY 90 (346 after shifting) stops here and
               // returns 100, leaving drawIndex on this entry for the next call.
               if((this.slots[this.drawIndex] >> 11 & 4095) >= limitY) {
                  return (short)((this.slots[this.drawIndex] >> 11 & 4095) - 256);
               }

               this.sprites[index].drawActor(g, this.viewX, this.viewY, this.timeStamp);
            }
         } else if(index < this.effects.length && this.effects[index] != null) {
            if((this.slots[this.drawIndex] >> 11 & 4095) >= limitY) {
               return (short)((this.slots[this.drawIndex] >> 11 & 4095) - 256);
            }

            // Effects draw layer 2 before layer 1.
            this.effects[index].paintLayer(g, (byte)2);
            this.effects[index].paintLayer(g, (byte)1);
         }
      }

      // 32767 signals that the visible band is used up.
      return 32767;
   }

   public final void paintOverlay(Graphics g, int x, int y) {
      for(int slot = this.headSlot + 1; slot < this.slotEnd; ++slot) {
         if((this.slots[slot] & 1024) == 0) {
            int index = this.slots[slot] & 1023;
            Actor actor;
            // Covers the whole occupied range; highlighted actors get a marker only inside the
            // visible band and without move flag 2.
            if((actor = this.sprites[index]) != null && actor.alive && (!actor.highlighted || (actor.moveFlags & 2) == 0 && slot >= this.activeStart && slot <= this.tailEnd)) {
               actor.drawMinimapMarker(g, x, y);
            }
         }
      }

   }

   public final void paintAll(Graphics g) {
      for(int slot = this.activeStart; slot <= this.tailEnd; ++slot) {
         int index = this.slots[slot] & 1023;
         if((this.slots[slot] & 1024) == 0) {
            if(this.sprites[index] != null && this.sprites[index].alive) {
               // Layer effects use the drawn test of paintUpTo without the player case; labels and
               // actions skip actors with move flag 2, and effects paint layer 5.
               if((this.sprites[index].renderFlags & 1) == 0 || (this.sprites[index].moveFlags & 1) != 0) {
                  this.sprites[index].drawLayerEffects(g);
               }

               if((this.sprites[index].moveFlags & 2) == 0) {
                  this.sprites[index].drawNameLabel(g, this.viewX, this.viewY);
                  this.sprites[index].drawActions(g, this.viewX, this.viewY);
               }
            }
         } else if(index < this.effects.length && this.effects[index] != null) {
            this.effects[index].paintLayer(g, (byte)5);
         }
      }

   }

   private void removeSprite(int index) {
      // The player's actor is never removed; the caller rewrites the slot word itself.
      if(this.sprites[index] != null && this.sprites[index].id != MenuScreen.player.id) {
         this.sprites[index].clearLayers((byte)3);
         this.sprites[index] = null;
      }
   }

   public final void clearSprites(boolean all) {
      for(int slot = this.headSlot + 1; slot < this.slotEnd; ++slot) {
         int index = this.slots[slot] & 1023;
         if((this.slots[slot] & 1024) == 0) {
            if(this.sprites[index] != null) {
               // Actors without an action are removed unless they are the player, or in any case
               // when all is set; actors with an action stay but are cleared, marked not alive and
               // moved to 0, 0. A player without an action is left untouched when all is false.
               // Slot words stay as they are until updateSprites frees them.
               if((MenuScreen.player != null && this.sprites[index].id != MenuScreen.player.id || all) && !this.sprites[index].hasAction()) {
                  this.sprites[index].clearLayers((byte)3);
                  this.sprites[index] = null;
               } else if(this.sprites[index].hasAction()) {
                  this.sprites[index].clearLayers((byte)3);
                  this.sprites[index].alive = false;
                  this.sprites[index].posX = 0;
                  this.sprites[index].posY = 0;
               }
            }
         } else if(index < this.effects.length && this.effects[index] != null && (all || this.effects[index].isBlockedBy(MenuScreen.player))) {
            this.effects[index] = null;
         }
      }

   }

   public final Actor findSpriteById(int id) {
      // Searches from the visible band to the end of the occupied range, then the bands before it;
      // returns the first match or null.
      for(int slot = this.activeStart; slot < this.slotEnd; ++slot) {
         if((this.slots[slot] & 1024) == 0) {
            int index = this.slots[slot] & 1023;
            if(this.sprites[index] != null && this.sprites[index].id == id) {
               return this.sprites[index];
            }
         }
      }

      for(int slot = this.headSlot + 1; slot < this.activeStart; ++slot) {
         if((this.slots[slot] & 1024) == 0) {
            int index = this.slots[slot] & 1023;
            if(this.sprites[index] != null && this.sprites[index].id == id) {
               return this.sprites[index];
            }
         }
      }

      return null;
   }

   // Returns the highlighted actors other than the player, sorted by defense, highest first.
   public final Actor[] getEnemies() {
      // Counts matches first so the array is exact, then insertion-sorts by defense; strict
      // greater-than keeps table order among equal defense. It scans the sprites array directly,
      // not the slot table.
      int count = 0;
      int index = this.sprites.length;

      while(--index >= 0) {
         if(this.sprites[index] != null && this.sprites[index].highlighted && this.sprites[index].id != MenuScreen.player.id) {
            ++count;
         }
      }

      int total = count;
      Actor[] enemies = new Actor[count];
      int filled = 0;

      for(index = 0; total > 0 && index < this.sprites.length; ++index) {
         if(this.sprites[index] != null && this.sprites[index].highlighted && this.sprites[index].id != MenuScreen.player.id) {
            if(filled == 0) {
               enemies[filled++] = this.sprites[index];
            } else {
               int position;
               for(position = filled - 1; position >= 0 && this.sprites[index].defense > enemies[position].defense; --position) {
                  enemies[position + 1] = enemies[position];
               }

               enemies[position + 1] = this.sprites[index];
               ++filled;
            }
         }
      }

      return enemies;
   }

   // Updates one band of the slot table per call, then the visible band.
   public final void updateSprites() {
      // Phase 0 picks the left band, 1 the band above, 2 the right band, 3 the band below; the
      // same phase drives renderPass.
      ++this.phase;
      this.phase = (byte)(this.phase & 3);
      int first;
      int last;
      if(this.phase == 0) {
         first = this.headSlot + 1;
         last = this.midSlot - 1;
      } else if(this.phase == 1) {
         first = this.midSlot;
         last = this.activeStart - 1;
      } else if(this.phase == 2) {
         first = this.tailSlot + 1;
         last = this.slotEnd - 1;
      } else {
         first = this.tailEnd + 1;
         last = this.tailSlot;
      }

      long now = MenuScreen.clockMillis;

      // Pass 1 covers the chosen outer band; pass 0 then covers activeStart..tailEnd, set at the
      // end of the loop body.
      for(int pass = 1; pass >= 0; --pass) {
         for(int slot = first; slot <= last; ++slot) {
            int index = this.slots[slot] & 1023;
            if((this.slots[slot] & 1024) == 0) {
               if(this.sprites[index] != null) {
                  if(!this.sprites[index].alive) {
                     // A freed slot keeps its place with the free actor word until repartition
                     // gathers it into the free region. The player's own actor keeps its slot.
                     if(MenuScreen.running && this.sprites[index].isIdle() && this.sprites[index].id != MenuScreen.player.id) {
                        this.removeSprite(index);
                        this.slots[slot] = index | Integer.MIN_VALUE;
                        continue;
                     }

                     // Only in the visible band: a dead, unnamed, unblocked actor with negative
                     // stateFlags is reported with buildIntPacket(1639, id) and removed.
                     if(pass == 0 && this.sprites[index].name == null && this.sprites[index].stateFlags < 0 && !this.sprites[index].blocked) {
                        MenuScreen.network.buildIntPacket(1639, this.sprites[index].id);
                        this.removeSprite(index);
                        this.slots[slot] = index | Integer.MIN_VALUE;
                        continue;
                     }
                  }

                  if(MenuScreen.player != null && this.sprites[index].id == MenuScreen.player.id) {
                     // The player's hash is compared with the one stored after its last update
                     // here, so any change made elsewhere in between increments lastError.
                     if(MenuScreen.player.stateHash != MenuScreen.player.computeHash()) {
                        ++MenuScreen.lastError;
                     }

                     this.sprites[index].update(this.timeStamp, now);
                     MenuScreen.player.stateHash = MenuScreen.player.computeHash();
                  } else {
                     this.sprites[index].update(this.timeStamp, now);
                  }

                  this.sprites[index].updateStatus();
                  if(this.sprites[index].alive) {
                     // The word is rebuilt from the new position: index 5 at x 320, y 100 gives 5
                     // | 356 << 11 | 10 << 23 = 84615173. Actors that are not alive keep their old
                     // word.
                     this.slots[slot] = index | this.sprites[index].posY + 256 << 11 | this.sprites[index].posX >> 5 << 23;
                  }
               } else {
                  this.slots[slot] = index | Integer.MIN_VALUE;
               }
            } else {
               if(index < this.effects.length && this.effects[index] != null) {
                  // Effect words are rebuilt from drawY and posX; if computeOffsets returns false
                  // the effect is cleared and the slot gets the free effect word.
                  this.slots[slot] = index | 1024 | this.effects[index].drawY + 256 << 11 | this.effects[index].posX >> 5 << 23;
                  if(this.effects[index].computeOffsets(this.timeStamp, this.viewY, this.viewX, (byte)8)) {
                     continue;
                  }

                  this.effects[index] = null;
               }

               this.slots[slot] = index | 2147482624;
            }
         }

         first = this.activeStart;
         last = this.tailEnd;
      }

   }

   public final boolean isInView(short x, short y) {
      // A point counts as in view within 10 pixels outside the left, right and top edges and up to
      // 40 pixels below the bottom edge.
      return x + 10 > this.viewX && x - 10 < this.viewX + this.viewWidth && y + 10 > this.viewY && y - 40 < this.viewY + this.viewHeight;
   }
}
