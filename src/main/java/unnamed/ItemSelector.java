/*
 * Holds what one selection slot shows and paints it: a single Unit (states 1 and 3), a copied
 * RecordHeader, or a group of grid cells sharing an id (state 2). The select methods fill caption,
 * textId, itemId and currentItem from world data. selectByKey also records which columns of a grid
 * row hold the id and sums their quality into labelText. The paint methods read this state back
 * and fall back to the textId icon label.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemSelector {

    Unit currentItem;
    int rowIndex;
    byte state;
    /**
     * Columns in row rowIndex matched by selectByKey; only the first cursor entries belong to the
     * current selection.
     */
    byte[] columnSlots;
    int selectedKey;
    /**
     * Count of matched columns; it is -1 before any selectByKey, and the paint code uses slot
     * cursor-1.
     */
    int cursor;
    String caption;
    int itemId;
    int textId;
    private final GameWorld world;


    ItemSelector(GameWorld world) {
        this.world = world;
        this.cursor = -1;
        this.columnSlots = new byte[this.world.slotCount];

        for (int i = 0; i < this.columnSlots.length; ++i) {
            this.columnSlots[i] = -1;
        }
    }

    public final void selectEntry(int entryId) {
        RecordHeader header;
        // Unknown ids leave the selector unchanged.
        if ((header = this.world.findRecord(entryId)) != null) {
            this.copyFrom(header);
        }
    }

    public final void copyFrom(RecordHeader record) {
        this.state = record.type;
        this.itemId = record.size;
        this.textId = record.code;
        this.caption = record.name;
    }

    public final void loadItem(int id) {
        this.setItem(this.world.findItem(id, (byte) 1));
    }

    public final void setItem(Unit unit) {
        if (unit == null) {
            return;
        }

        this.itemId = unit.team;
        this.textId = unit.spriteId;
        this.caption = unit.name;
        this.currentItem = unit;
        // Units owned by world.specialType get state 3; all others get state 1.
        if (unit.ownerId == this.world.specialType) {
            this.state = 3;
        } else {
            this.state = 1;
        }
    }

    public final void selectByKey(int targetKey) {
        int foundRow = -1;
        int foundCol = -1;

        // The outer loop stops after the row with the first match, so only that row is used.
        for (int row = 0; row < this.world.cells.length && foundRow == -1; ++row) {
            for (int col = 0; col < this.world.cells[row].length; ++col) {
                if (this.world.cells[row][col] != null && this.world.cells[row][col].id == targetKey) {
                    foundRow = row;
                    foundCol = col;
                    break;
                }
            }
        }
        int c = foundCol;
        int r = foundRow;
        ItemSelector selector = this;
        // State becomes 2 even when nothing matches; the other fields then keep their earlier
        // values.
        selector.state = 2;

        if (r != -1 && c != -1) {
            selector.cursor = 0;
            selector.labelText = 0;
            selector.caption = selector.world.cells[r][c].name;
            selector.textId = selector.world.cells[r][c].typeFlags;
            selector.rowIndex = r;
            selector.selectedKey = selector.world.cells[r][c].id;
            selector.currentItem = selector.world.cells[r][c].unit;
            // collect every column of the row holding the same key
            for (int i = 0; i < selector.world.cells[r].length; ++i) {
                if (selector.world.cells[r][i] != null && selector.world.cells[r][i].id == selector.world.cells[r][c].id) {
                    // Example: row ids 7, 3, 7 with key 7 give slots 0 and 2, cursor 2, and
                    // labelText the sum of both qualities. A row may hold no more matches than
                    // slotCount.
                    selector.columnSlots[selector.cursor++] = (byte) i;
                    selector.labelText += selector.world.cells[r][i].quality;
                }
            }
        }

    }

    private int labelText;

    public final void paintSelection(Graphics g, int x, int y, int w, int h) {
        if (this.state == 2) {
            // Shows the charge of the last matched cell's unit when both the cell and its unit
            // exist.
            if (this.cursor > 0 && this.columnSlots != null && this.world.cells[this.rowIndex][this.columnSlots[this.cursor - 1]] != null && this.world.cells[this.rowIndex][this.columnSlots[this.cursor - 1]].unit != null) {
                this.world.cells[this.rowIndex][this.columnSlots[this.cursor - 1]].unit.drawCharge(g, x, y, w, h);
            }
        } else if ((this.state == 1 || this.state == 3) && this.currentItem != null) {
            this.currentItem.drawCharge(g, x, y, w, h);
        }
    }

    public final void paintCell(Graphics g, int x, int y, int w, int h) {
        if (this.state == 2) {
            // With no matched cells it draws the textId icon, the sum and overlay frame 7.
            if (this.cursor <= 0) {
                GameScreen.drawIconLabel(g, this.textId, x, y, 0);
                TextUtil.drawNumberText(g, "" + this.labelText, (short) 21, x + w, y + h, 40);
                GameScreen.skipSprites.drawFrameAt(g, 7, x, y, 0);
            } else {
                if (this.columnSlots != null && this.world.cells[this.rowIndex][this.columnSlots[this.cursor - 1]] != null) {
                    GameScreen.iconSprites.drawFrameAt(g, 99, x, y, 0);
                    this.world.cells[this.rowIndex][this.columnSlots[this.cursor - 1]].drawIcon(g, x + 1, y + 1, 0, false, false);
                    TextUtil.drawNumberText(g, "" + this.labelText, (short) 21, x + w, y + h, 40);
                    return;
                }

                GameScreen.drawIconLabel(g, this.textId, x, y, 0);
            }

            return;
        }

        if (this.state == 1 || this.state == 3) {
            if (this.currentItem != null) {
                this.currentItem.drawIcon(g, x, y, false);
                return;
            }
        }

        // Reached for any other state, or for states 1 and 3 without an item.
        GameScreen.drawIconLabel(g, this.textId, x, y, 0);
    }
}
