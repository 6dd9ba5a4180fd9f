/*
 * Draws one floating HUD element whose look and motion are chosen by kind. paint runs once per
 * frame, and several kinds move themselves on each call, so the position also serves as animation
 * state. lastDraw records the first paint time for delayed motion. Kinds without their own case
 * draw nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HudElement {
  String text = null;
  byte kind = 0;
  int centerX;
  int centerY;
  int width;
  int height;
  int fillColor = 0;
  public boolean visible = true;
  public short iconId = 0;
  public int value = 0;
  public byte align = 0;
  public byte[] data = null;
  public byte subType = 0;
  public byte stateFlag = 0;
  public byte state = 0;
  public String[] options = null;
  public byte[] extra = null;
  public boolean locked = false;
  public byte[][] matrix;
  public byte backAction = 0;
  public byte tag = 0;
  public String hint = null;
  public int count = 0;
  public byte newState = 0;
  /**
   * 0 until the first paint, which sets it to MenuScreen.clockMillis.
   */
  long lastDraw = 0L;
  int phase = 0;

  public final void paint(Graphics g) {
    if (this.lastDraw == 0L) {
      this.lastDraw = MenuScreen.clockMillis;
    }
    switch (this.kind) {
      case 1:
      case 2:
      case 5:
      case 6:
      case 11:
        // Panel kinds draw a tiled box centered on centerX/centerY; kind 11 puts its text at the
        // top with a cursor frame, and the rest draw it at the center.
        MenuScreen.drawTiledBar(g, this.centerX - this.width / 2, this.centerY - this.height / 2, this.width, this.height, 9);
        MenuScreen.drawTiledBarWithFlags(g, this.centerX, this.centerY, this.width, this.height + 5, 3, 7);
        g.setColor(16773793);
        if (this.kind == 11) {
          TextUtil.drawTextWithColor(g, this.text, this.centerX, this.centerY - this.height / 2 + 10, this.width - 15, 17);
          MenuScreen.cursor.paintFrame(g, 11, MenuScreen.frameCount, this.centerX, this.centerY - this.height / 2);
          break;
        }
        TextUtil.drawTextWithColor(g, this.text, this.centerX + 5, this.centerY, this.width - 20, 3);
        break;
      case 3:
      case 7:
      case 8:
      case 9:
      case 10:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      case 39:
      case 41:
      default:
        break;
      case 4:
        g.setColor(16711680);
        TextUtil.drawTextStyled(g, this.text, this.centerX, this.centerY, 20, (byte) 2);
        TextUtil.textWidth(this.text);
        // Kind 4 scrolls left 5 pixels per paint.
        this.centerX = (short) (this.centerX - 5);
        break;
      case 20:
        // These TextUtil style settings are static and stay set for later draws.
        TextUtil.textColor = 16777215;
        TextUtil.textStyle = 2;
        TextUtil.shadowColor = 0;
        TextUtil.drawRichText(g, this.text, this.centerX, this.centerY, MenuScreen.screenWidth - 40, 0, 0, 3);
        break;
      case 36:
      case 37:
      case 43:
        int textWidth = TextUtil.textWidth(this.text);
        int leftWidth = MenuScreen.fonts.frames[94].getWidth();
        int middleWidth = MenuScreen.fonts.frames[95].getWidth();
        MenuScreen.fonts.drawFrameAt(g, 94, this.centerX - textWidth - leftWidth, this.centerY, 36, 0);
        MenuScreen.fonts.drawFrameAt(g, 95, this.centerX - textWidth, this.centerY, 36, 0);
        // Tiles frame 95 until the remaining width fits in one tile. For example, text 50 wide
        // with 20-wide tiles draws at x0, x0+20 and x0+40, covering 60 pixels, with the frame 94
        // cap to the left of x0.
        for (int xStart = this.centerX - textWidth; textWidth > middleWidth; xStart += middleWidth) {
          MenuScreen.fonts.drawFrameAt(g, 95, xStart + middleWidth, this.centerY, 36, 0);
          textWidth -= middleWidth;
        }
        g.setColor(12648254);
        TextUtil.drawTextWithColor(g, this.text, this.centerX, this.centerY, 0, 40);
        // Kinds 36 and 37 start sliding right 2 pixels per paint once 2 seconds have passed since
        // the first paint; kind 43 stays in place.
        if (this.kind != 43 && MenuScreen.clockMillis - this.lastDraw > 2000L) {
          this.centerX += 2;
        }
        break;
      case 38:
      case 44:
        if (this.kind == 44) {
          g.setColor(65280);
        } else {
          g.setColor(65535);
        }
        TextUtil.drawTextStyled(g, this.text, this.centerX, this.centerY, 17, (byte) 2);
        break;
      case 40:
        // Clips to a two-line strip starting at topY; the clip is restored to the full screen
        // afterwards.
        g.setClip(0, MenuScreen.topY, MenuScreen.screenWidth, (MenuScreen.lineHeight << 1) + 5);
        TextUtil.textColor = 16777215;
        TextUtil.textStyle = 0;
        // Above the strip, the text is drawn with an offset of topY - centerY so it scrolls in;
        // inside the strip, one line is drawn at centerY; below it, nothing is drawn.
        if (this.centerY <= MenuScreen.topY) {
          TextUtil.drawRichText(g, this.text, this.centerX + 5, MenuScreen.topY, MenuScreen.screenWidth - 10, MenuScreen.topY - this.centerY, MenuScreen.lineHeight << 1, 20);
        } else if (this.centerY < MenuScreen.topY + (MenuScreen.lineHeight << 1)) {
          TextUtil.drawRichText(g, this.text, this.centerX + 5, this.centerY, MenuScreen.screenWidth - 10, 0, MenuScreen.lineHeight, 20);
        }
        g.setClip(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight);
        break;
      case 42:
        g.setColor(this.fillColor);
        TextUtil.drawTextWithColor(g, this.text, this.centerX, this.centerY, 0, 17);
        // Kind 42 rises 2 pixels per paint.
        this.centerY -= 2;
    }
  }

  /**
   * Text typed into a server prompt's input field (stateFlag bit 4); sent with the chosen option
   * or as the input reply. Null until something is typed.
   */
  String inputText = null;
}
