/*
 * Holds the current selection for a hero and draws it. The select methods fill mode, label,
 * imageId, item and, for grid items, the group row and its matching slots; paint and paintDetail
 * read these fields. Mode 2 marks a grid item, and modes 1 and 3 mark a skill.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SelectionCursor {
  byte mode;
  int index;
  int imageId;
  String label;
  Skill item;
  int group;
  byte[] slots;
  int uid;
  private int totalCount;
  int slotFill;
  private final HeroUnit hero;

  SelectionCursor(HeroUnit hero) {
    this.hero = hero;
    this.index = 0;
    this.imageId = 0;
    this.label = null;
    this.item = null;
    this.group = 0;
    this.slots = null;
    this.uid = 0;
    this.totalCount = 0;
    this.slotFill = -1;
    // slots holds column indexes within one grid row, -1 when unused; only the first slotFill
    // entries are valid.
    this.slots = new byte[hero.maxGridSize];
    for (int i = 0; i < this.slots.length; ++i) {
      this.slots[i] = -1;
    }
  }

  public final void selectAt(int pos) {
    RecordHeader entry;
    if ((entry = this.hero.findClassEntry(pos)) != null) {
      this.selectEntry(entry);
    }
  }

  public final void selectEntry(RecordHeader ec) {
    this.mode = ec.type;
    this.index = ec.size;
    this.imageId = ec.code;
    this.label = ec.name;
  }

  public final void selectFromTable(int typeIdx) {
    Skill ec = this.hero.findAction(typeIdx, (byte) 1);
    this.selectItem(ec);
  }

  public final void selectItem(Skill item) {
    if (item == null) {
      return;
    }
    this.index = item.group;
    this.imageId = item.iconCode;
    this.label = item.name;
    this.item = item;
    // Mode 3 marks skills owned by the hero's base skill id, and mode 1 marks all others.
    if (item.ownerId == this.hero.baseSkillId) {
      this.mode = 3;
    } else {
      this.mode = 1;
    }
  }

  public final void selectById(int id) {
    int p = -1, q = -1;
    // Stops at the first row holding the uid; the inner break only ends that row's scan.
    for (int i = 0; i < this.hero.itemGrid.length && p == -1; ++i) {
      for (int j = 0; j < this.hero.itemGrid[i].length; ++j) {
        if (this.hero.itemGrid[i][j] != null && this.hero.itemGrid[i][j].uid == id) {
          p = i;
          q = j;
          break;
        }
      }
    }
    // Mode is set to 2 even when nothing matches; the other fields then keep the previous
    // selection.
    this.mode = 2;
    if (p == -1 || q == -1) {
      return;
    }
    this.slotFill = 0;
    this.totalCount = 0;
    this.label = this.hero.itemGrid[p][q].name;
    this.imageId = this.hero.itemGrid[p][q].iconCode;
    this.group = p;
    this.uid = this.hero.itemGrid[p][q].uid;
    this.item = this.hero.itemGrid[p][q].skill;
    // Collects every column in that row sharing the uid. For example, uid 7 at columns 1 (count 3)
    // and 4 (count 2) gives slots 1,4, slotFill 2 and totalCount 5.
    for (int i = 0; i < this.hero.itemGrid[p].length; ++i) {
      if (this.hero.itemGrid[p][i] != null && this.hero.itemGrid[p][i].uid == this.hero.itemGrid[p][q].uid) {
        this.slots[this.slotFill++] = (byte) i;
        // Adds onto the running total for this selection.
        this.totalCount += this.hero.itemGrid[p][i].count;
      }
    }
  }

  public final void paint(Graphics g, int x, int y, int width, int height) {
    if (this.mode == 2) {
      // Uses the skill of the last collected slot.
      if (this.slotFill > 0 && this.slots != null && this.hero.itemGrid[this.group][this.slots[this.slotFill - 1]] != null && this.hero.itemGrid[this.group][this.slots[this.slotFill - 1]].skill != null) {
        this.hero.itemGrid[this.group][this.slots[this.slotFill - 1]].skill.drawCooldown(g, x, y, width, height);
      }
    } else if ((this.mode == 1 || this.mode == 3) && this.item != null) {
      this.item.drawCooldown(g, x, y, width, height);
    }
  }

  public final void paintDetail(Graphics g, int x, int y, int width, int height) {
    if (this.mode == 2) {
      if (this.slotFill > 0) {
        // With collected slots, draws frame 99, the item icon inset by 1 pixel, and totalCount at
        // x + width, y + height.
        if (this.slots == null || this.hero.itemGrid[this.group][this.slots[this.slotFill - 1]] == null) {
          MenuScreen.drawLabeledIcon(g, this.imageId, x, y, 0);
          return;
        }
        MenuScreen.fonts.drawFrame(g, 99, x, y, 0);
        this.hero.itemGrid[this.group][this.slots[this.slotFill - 1]].drawIcon(g, x + 1, y + 1, 0, false, true);
        TextUtil.drawNumberText(g, "" + this.totalCount, (short) 21, x + width, y + height, 40);
      } else {
        MenuScreen.drawLabeledIcon(g, this.imageId, x, y, 0);
        TextUtil.drawNumberText(g, "" + this.totalCount, (short) 21, x + width, y + height, 40);
        MenuScreen.badgeIcons.drawFrame(g, 7, x, y, 0);
      }
    } else if (this.mode == 1 || this.mode == 3) {
      if (this.item != null) {
        this.item.drawIcon(g, x, y);
      } else {
        MenuScreen.drawLabeledIcon(g, this.imageId, x, y, 0);
      }
    } else {
      MenuScreen.drawLabeledIcon(g, this.imageId, x, y, 0);
    }
  }
}
