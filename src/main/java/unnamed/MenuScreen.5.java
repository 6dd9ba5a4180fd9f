package unnamed;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Paints every screen of the game from the TreeNode passed to paintScene. Most state is static and
 * shared across screens.
 */
public final class MenuScreen
  extends GameTexts
  implements Runnable
{
  public static int pageIndex = 0;
  public static String statusText2 = "";
  public static String hintText = "";
  public static boolean dirty = false;
  private static boolean blink = false;
  public static boolean running = true;
  public static int frameCount = 0;
  public static byte[] flashPattern = {0, 0, 0, 0, 1, 1, 1, 1};
  public static byte[] tabOrder = {1, 2, 0};
  public static byte modeFlag = 0;
  public static String statusText;
  public static int statusCode = 0;
  public int animTimer = 0;
  public static byte[] recordData = null;
  public String inputText = null;
  public static String defaultName = null;
  public static String savedText = null;
  public int[] values;
  public int state;
  public Entry[] entries;
  static Font defaultFont;
  public static int capacity = 256;
  public static int cacheSize = 256;
  public static int shortTimeout = 10000;
  public static int longTimeout = 50000;
  public static Thread worker;
  public static short screenWidth;
  public static short screenHeight;
  public static short centerX;
  public static short centerY;
  public static MIDlet midlet;
  public static Font smallFont = null;
  private int margin = 5;
  public static int rowGap = 20;
  public static int lineHeight = 25;
  public static String[] nameList = null;
  public static String[] labelList = null;
  public static String[] titleList = null;
  public static byte[] typeList = null;
  public static String[] hintList = null;
  public static byte[] flagList = null;
  public static int limit = 290;
  public static short[] grid = new short[MenuScreen.maxSlots * MenuScreen.cellSize];
  public static SpriteSheet fonts;
  public static SpriteSheet iconSheet;
  public static SpriteSheet uiSheet;
  private static SpriteSheet iconImages;
  public static CursorSprite cursor;
  public static CursorSprite pointer;
  public GameItem heldItem = null;
  public Quest trackedQuest = null;
  public int counter = 0;
  public int promptType = 0;
  public static boolean paused = false;
  public int baseIndex = 0;
  public static byte screenMode = 0;
  public static int lastScreen = 0;
  public int selection = 0;
  public int[] pageCounts = null;
  public int pageIndex3 = 0;
  private byte[] menuFlags = null;
  private String[] choiceLabels = null;
  private String[] altLabels = null;
  private boolean redrawNeeded = false;
  public int scrollOffset = 0;
  private int scrollPos;
  private int listLength;
  private boolean busy = false;
  public byte activeMode = 0;
  private byte speedDiv = 1;
  private byte speedMode = 0;
  public int hOffset = 0;
  public int vOffset = 0;
  private byte[] statusFlags = new byte[8];
  public byte actionType = 0;
  public static boolean paused2 = false;
  public static byte[] buffer = null;
  public static short cameraX = 0;
  public static short cameraY = 0;
  public static Connection network;
  public static Actors actors;
  public static GameMap map;
  public static Player player;
  public Player contacts;
  public Pet pet;
  public static long clockMillis;
  private String messageText;
  public Pet currentItem = null;
  public GameItem selectedItem = null;
  public byte slotType = 0;
  public String detailText = null;
  public byte percent = 100;
  public byte tabType = 0;
  public DataList currentList = null;
  public String noticeText = null;
  public byte choice = 0;
  private DataList currentList2 = null;
  private int descHeight = 0;
  public GameItem[] itemList = null;
  public Quest applyTarget = null;
  public FaqEntry config = null;
  public GameItem focusItem = null;
  public static int barY;
  public String promptText = null;
  private static DataList messageList;
  private static DataList chatLines;
  public static Image background = null;
  private byte lastSection = 0;
  public static int idleCounter;
  public static byte lastCode = 0;
  public static TreeNode currentState = null;
  private boolean touchEnabled;
  private Article article = null;
  private static int dialogWidth = 180;
  private int avatarX;

  /**
   * Draws the screen for node.value. Values of 1100 and above are in-game screens that refresh the
   * view first. Screen 1100 alone can show chat lines at the end, while screens above 1100 can
   * show the auto-mode frame.
   */
  public final void paintScene(Graphics graphics, TreeNode node) {
    // Painting the current state is skipped while lastSection is 0. Every call that gets past this
    // point resets lastSection to 0.
    if (lastSection == 0 && node == currentState) {
      return;
    }
    lastSection = 0;
    // A positive idleCounter counts down once per call. If it is still above 8 after the decrement
    // it drops to 7. For example, 30 becomes 29 and is then clamped to 7, so the keep-alive check
    // below passes two calls later, at 5.
    if (idleCounter > 0 && --idleCounter > 8) {
      idleCounter = 7;
    }
    // send a keep-alive packet once the idle countdown has run down
    if (idleCounter <= 5 && lastCode == 1 && network != null && player != null && currentState.value >= 1100) {
      // Clearing lastCode makes the keep-alive go out once, until lastCode is set to 1 again. The
      // check also passes when idleCounter is already 0. It runs before the screenMode 2 return,
      // so it still fires while drawing is suppressed.
      idleCounter = 0;
      byte[] packet = network.buildPacket(player.inTrade, false);
      network.send(0, packet[5], packet, 120000);
      lastCode = 0;
      IxviLix.input.lastInputTime = clockMillis;
    }
    if (screenMode == 2) {
      return;
    }
    int screenValue = node.value;
    applyFont(graphics, defaultFont);
    if (screenValue >= 1100) {
      updateView();
    }
    // a paused screen is drawn over its parent screen
    if (paused && !paused2 && node.parent != null) {
      // Screen 1120 skips its direct parent and paints the grandparent instead.
      if (node.parent.parent != null && node.value == 1120) {
        saveState(node);
        restoreState(node.parent.parent);
        paintScene(graphics, node.parent.parent);
        restoreState(node);
      } else {
        saveState(node);
        restoreState(node.parent);
        paintScene(graphics, node.parent);
        restoreState(node);
      }
    }
    // && binds tighter than ||, so taps count only on the current state with actionType below 50,
    // and on screen 1323 always. Parent screens painted underneath a paused screen therefore
    // ignore taps.
    touchEnabled = node == currentState && actionType < 50 || node.value == 1323;
    switch (screenValue) {
      case 4:
        drawMainMenu(graphics);
        drawSoftKeys(graphics);
        break;
      case 5:
        drawLoginForm(graphics);
        drawSoftKeys(graphics);
        break;
      case 6:
      case 7:
      case 8:
      case 10:
      case 15:
        // Progress is continued across loading screens. Screen 42 sets speedDiv 2 and speedMode 1,
        // so activeMode 60 shows 30 there and (60+100)/2 = 80 on these screens. Screen 1100 resets
        // both to 1 and 0.
        drawLoadingBar(graphics, (activeMode + 100 * speedMode) / speedDiv);
        break;
      case 12:
        drawNotice(graphics);
        break;
      case 13:
        drawDialog(graphics, "\u5173\u4e8e\u6211\u4eec", aboutText);
        drawSoftKeys(graphics);
        break;
      case 14:
        drawDialog(graphics, "\u5e2e\u52a9",
            "\u6309\u952e\u64cd\u4f5c\uff1a\n\u65b9\u5411\u952e\uff1a\u5728\u6e38\u620f\u4e2d\u8d1f\u8d23\u79fb\u52a8\u89d2\u8272\u53ca\u5149\u6807\u4f4d\u7f6e\n\u4e2d\u952e\uff1a\u9009\u62e9\u76ee\u6807\n\u5de6\u8f6f\u952e\uff1a\u547c\u51fa\u4e3b\u83dc\u5355\uff0c\u786e\u8ba4\n\u53f3\u8f6f\u952e\uff1a\u547c\u51fa\u529f\u80fd\u83dc\u5355\uff0c\u53d6\u6d88/\u8fd4\u56de\n#\u952e\uff1a\u5f00/\u5173\u4efb\u52a1\u63d0\u793a\n\u6570\u5b57\u952e0\uff1a\u5feb\u901f\u8fdb\u5165\u804a\u5929\u754c\u9762\n\u6570\u5b57\u952e1\uff1a\u4e07\u80fd\u5f15\u5bfc\u5feb\u6377\u952e\n\u6570\u5b572-8\uff1a\u5feb\u6377\u653b\u51fb\u3001\u65bd\u6cd5\u3001\u4f7f\u7528\u7269\u54c1\u7b49\u5feb\u6377\u952e\n\u6570\u5b57\u952e9\uff1a\u5207\u6362\u5f53\u524d\u4f7f\u7528\u5feb\u6377\u680f");
        drawSoftKeys(graphics);
        break;
      case 18:
      case 31:
      case 32:
      case 50:
        drawMessageList(graphics, messageList);
        break;
      case 30:
        drawRoleList(graphics);
        break;
      case 34:
        switch (promptType) {
          case 1: {
            int textY = screenHeight / 5;
            graphics.setColor(16711680);
            graphics.drawString(promptText, 2, textY, 0);
            break;
          }
          case 2: {
            int textY = screenHeight / 5;
            graphics.setColor(16711680);
            graphics.drawString(promptText, 2, textY, 0);
            break;
          }
          default:
            break;
        }
        break;
      case 39:
      case 40:
      case 41:
        drawLoadingBar(graphics, activeMode);
        break;
      case 42:
        speedDiv = 2;
        speedMode = 1;
        drawLoadingBar(graphics, activeMode / speedDiv);
        break;
      case 1001:
        drawRegisterForm(graphics);
        drawSoftKeys(graphics);
        break;
      case 1003:
        drawMessage(graphics, messageText);
        drawSoftKeys(graphics);
        break;
      case 1005:
        drawAccountForm(graphics);
        drawSoftKeys(graphics);
        break;
      case 1100:
      case 1173: {
        speedDiv = 1;
        speedMode = 0;
        map.scrollTo(cameraY);
        // This is tenths of a second, masked to 28 bits so the int passed on stays non-negative.
        int time = (int) (clockMillis / 100L) & 0xfffffff;
        map.drawGround(graphics, cameraX, cameraY, SpriteSheet.viewWidth, SpriteSheet.viewHeight, time, 0, true);
        actors.setView(cameraX, cameraY, SpriteSheet.viewWidth, SpriteSheet.viewHeight);
        actors.beginDraw(graphics);
        // Objects and actors are drawn interleaved by row. Each call is given the row the other
        // layer reached and returns the next row it wants; actorRow is updated first, then mapRow
        // uses the new actorRow. Both start at -1000, and the empty loop ends only once both
        // layers return 32767, so a layer that never returns 32767 keeps it spinning.
        short mapRow = -1000;
        // map objects and actors are drawn in turn until both return 32767
        for (short actorRow = -1000; mapRow < 32767 || actorRow < 32767; actorRow = actors.drawRow(graphics, mapRow), mapRow = (short) map.drawObjects(graphics,
            cameraX, cameraY, screenWidth, screenHeight, time, actorRow)) {}
        actors.endDraw(graphics);
        if (map.labels != null) {
          int labelIndex = map.labels.length;
          while (--labelIndex >= 0) {
            if (map.labels[labelIndex].text != null) {
              int labelX = map.labels[labelIndex].x;
              int labelY = map.labels[labelIndex].y;
              // Labels within 50 px of the view are drawn, so text centred just off-screen can
              // still show partly.
              if (labelX + 50 > cameraX && labelX - 50 < cameraX + screenWidth && labelY + 50 > cameraY && labelY - 50 < cameraY + screenHeight) {
                int halfWidth = ByteUtil.textWidth(map.labels[labelIndex].text) >> 1;
                graphics.setColor(16773793);
                int anchor;
                // 33 and 3 equal the Graphics anchors BOTTOM|HCENTER and HCENTER|VCENTER. Labels
                // in the lower half of the map sit above their point; the others are centred on
                // it.
                if (labelY >= map.pixelHeight >> 1) {
                  anchor = 33;
                } else {
                  anchor = 3;
                }
                // The centre is clamped so the label stays inside the map. With pixelWidth 480 and
                // a half width of 30, x 470 becomes 450.
                if (labelX + halfWidth >= map.pixelWidth) {
                  labelX = map.pixelWidth - halfWidth;
                } else if (labelX - halfWidth <= 0) {
                  labelX = halfWidth;
                }
                ByteUtil.drawText(graphics, map.labels[labelIndex].text, labelX - cameraX, labelY - cameraY, anchor, (byte) 2);
              }
            }
          }
        }
        // status frames of the player and, if present, the companion
        int panelX = 2;
        int width = fonts.images[88].getWidth();
        Actor actor = player;
        // Pass 1 draws the player and pass 0 the companion. The companion panel is placed one
        // frame width plus image 91's width further right. Drawing stops when there is no
        // companion id or the id is not among the actors.
        for (int pass = 1; pass >= 0; pass--) {
          fonts.draw(graphics, 91, panelX + width - 8, 16, 6, 0);
          drawGaugeBar(graphics, panelX + width - 2, 10, 38, 4, (long) actor.hp, (long) actor.maxHp, 66);
          drawGaugeBar(graphics, panelX + width - 2, 18, 38, 4, (long) actor.mp, (long) actor.maxMp, 64);
          fonts.draw(graphics, 88, panelX, 16, 6, 0);
          if (actor.status == 2) {
            fonts.draw(graphics, 164, panelX + (width >> 1), 16, 3, 0);
          } else {
            actor.drawPortrait(graphics, panelX + 16, 18);
          }
          actor.drawBuffs(graphics, iconImages, panelX + width, 26);
          // The returned width is halved because the level is centred on x+25. A rebirth count is
          // drawn right-anchored to the left of it, followed by a "-".
          int levelWidth = ByteUtil.drawDigits(graphics, "" + actor.level, (short) 21, panelX + 25, 29, 3) >> 1;
          if (actor.rebirth != 0) {
            int offset = levelWidth + ByteUtil.drawDigits(graphics, "-", (short) 76, panelX + 25 - levelWidth, 29, 10);
            ByteUtil.drawDigits(graphics, "" + actor.rebirth, (short) 21, panelX + 25 - offset, 29, 10);
          }
          if (pass == 0 || player.companionId < 0) {
            break;
          }
          panelX = panelX + width + fonts.images[91].getWidth();
          if ((actor = actors.find(player.companionId)) == null) {
            break;
          }
        }
        int questY = drawMiniMap(graphics, screenWidth, 0, 50, 50);
        // Icons alternate every 4 frames of each 8. Frames 4-7 show the PK, flag and status-bit
        // icons. Frames 0-3 show the warning for a weapon with durability below 20.
        if ((frameCount & 7) > 3) {
          if (player.pkValue > 0) {
            fonts.draw(graphics, 56, screenWidth - 50 - 4, 3, 24, 0);
          }
          if (player.flagged) {
            fonts.draw(graphics, 162, screenWidth - 50 - 4, 18, 24, 0);
          }
          // Bit 1 of statusFlags[6] wins over bit 2.
          if ((statusFlags[6] & 1) != 0) {
            fonts.draw(graphics, 165, screenWidth - 50 - 4, 33, 24, 0);
          } else if ((statusFlags[6] & 2) != 0) {
            fonts.draw(graphics, 166, screenWidth - 50 - 4, 33, 24, 0);
          }
        } else if (player.equipment != null && player.weaponSlot >= 0 && player.equipment[player.weaponSlot] != null
            && player.equipment[player.weaponSlot].durability < 20) {
          fonts.draw(graphics, 169, screenWidth - 50 - 4, 18, 24, 0);
        }
        if (player.teamSize != 0) {
          int memberY = 55;
          int frameWidth = fonts.images[86].getWidth();
          // Teammates not found among the actors take no space. Each member found moves down 15 +
          // lineHeight + 5, which is 45 px with lineHeight 25, starting at y 55.
          for (int member = 0; member < player.teamSize; member++) {
            Actor teammate;
            if ((teammate = actors.find(player.teamIds[member])) != null) {
              fonts.draw(graphics, 89, 22, memberY, 6, 0);
              drawGaugeBar(graphics, 25, memberY - 2, 22, 2, (long) teammate.hp, (long) teammate.maxHp, 66);
              drawGaugeBar(graphics, 25, memberY + 1, 22, 2, (long) teammate.mp, (long) teammate.maxMp, 64);
              fonts.draw(graphics, 86, 5, memberY, 6, 0);
              ByteUtil.drawDigits(graphics, "" + teammate.level, (short) 21, 5 + frameWidth / 2, memberY, 3);
              memberY += 15;
              ByteUtil.drawNameTag(graphics, teammate.name, 5, memberY, 0, 60, false, 6, 65280, (byte) 2, 0);
              memberY += lineHeight + 5;
            }
          }
        }
        // tracked quests on the right, then the others while room is left
        int shown = 0;
        // The on-screen budget is 5. A tracked quest costs 2 and an untracked one costs 1. The
        // budget is checked before each quest, so three tracked quests can use 6.
        for (int questIndex = 0; shown < 5 && questIndex < player.quests.size; questIndex++) {
          Quest quest;
          if ((quest = (Quest) player.quests.items[questIndex]) != null && quest.tracked != 0 && quest.state == 1) {
            shown += 2;
            graphics.setColor(16777215);
            questY += ByteUtil.drawTextBlock(graphics, quest.title, (int) screenWidth, questY, 0, 24);
            if (quest.timeLeft > 0L) {
              // timeLeft is in milliseconds and is shown as whole seconds, right-aligned 5 px from
              // the edge.
              ByteUtil.drawDigits(graphics, ByteUtil.formatTime((int) (quest.timeLeft / 1000L), (byte) 0, 2), (short) 76, screenWidth - 5,
                  questY + (lineHeight >> 1), 10);
              questY += lineHeight;
            }
            if (quest.timeLeft == 0L && quest.state == 5) {
              ByteUtil.drawTextBlock(graphics, "<wcl=\"0xff0000\">\u5931\u8d25</w>", (int) screenWidth, questY, 0, 24);
              questY += lineHeight;
            } else if (quest.goalNames != null) {
              for (int goal = 0; goal < quest.goalNames.length; goal++) {
                // Finished goals are hidden. The goal text ends where the right-anchored
                // "progress/required" counter begins, so progress and required need at least as
                // many entries as goalNames.
                if (quest.progress[goal] != quest.required[goal]) {
                  questY += ByteUtil.drawText(graphics, ByteUtil.trimText(quest.goalNames[goal], 0, -1),
                      screenWidth - ByteUtil.drawDigits(graphics, "" + quest.progress[goal] + "/" + quest.required[goal],
                      (short) 76, screenWidth, questY + (lineHeight >> 1), 10), questY, 24, (byte) 2);
                }
              }
            }
          }
        }
        // Untracked active quests with at least one progress entry are added only while blink is
        // set, and only until the budget is used up.
        for (int questIndex = 0; blink && questIndex < player.quests.size; questIndex++) {
          Quest quest = (Quest) player.quests.items[questIndex];
          if (shown >= 5) {
            break;
          }
          if (quest != null && quest.progress != null && quest.progress.length > 0 && quest.state == 1 && quest.tracked == 0) {
            shown++;
            graphics.setColor(16777215);
            if (quest.goalNames != null) {
              for (int goal = 0; goal < quest.goalNames.length; goal++) {
                if (quest.progress[goal] != quest.required[goal]) {
                  questY += ByteUtil.drawText(graphics, ByteUtil.trimText(quest.goalNames[goal], 0, -1),
                      screenWidth - ByteUtil.drawDigits(graphics, "" + quest.progress[goal] + "/" + quest.required[goal],
                      (short) 76, screenWidth, questY + (lineHeight >> 1), 10), questY, 24, (byte) 2);
                }
              }
            }
          }
        }
        drawHudOverlay(graphics);
        break;
      }
      case 1102:
      case 1324:
        drawMenu(graphics, centerX, centerY, 0, 0, selection, 0, 9, 3, 0, choiceLabels);
        break;
      case 1103:
      case 1105:
      case 1106:
      case 1107:
      case 1108:
      case 1109:
      case 1110:
      case 1111:
      case 1202:
        drawMenu(graphics, centerX, centerY, 0, 0, selection, 0, 9, 3, 0, choiceLabels);
        break;
      case 1112:
        drawMenuList(graphics, 0);
        break;
      case 1113:
        drawMenuList(graphics, 1);
        break;
      case 1114:
        drawMenuList(graphics, 2);
        break;
      case 1115:
        drawMenuList(graphics, 4);
        break;
      case 1116:
        drawMenuList(graphics, 3);
        break;
      case 1117:
        drawNoticeBoard(graphics);
        break;
      case 1118: {
        // The panel is 200 wide by default, the full width on screens narrower than 200, and width
        // minus 40 on wide, short screens: 320x240 gives 280.
        int panelWidth = 200;
        if (screenWidth < 200) {
          panelWidth = screenWidth;
        } else if (screenHeight <= 240 && screenWidth > 240) {
          panelWidth = screenWidth - 40;
        }
        int titleY;
        // The title sits one fifth down the screen. The panel starts under it, using the height
        // that drawTitle returns, and is centerY tall.
        int panelY = (titleY = screenHeight / 5) + drawTitle(graphics, article.title, centerX, titleY, 150, 17);
        short panelHeight = centerY;
        int panelX = centerX - (panelWidth >> 1);
        drawTiledBar(graphics, panelX, panelY, panelWidth, panelHeight, 9);
        drawTiledBarWithFlags(graphics, panelX, panelY, panelWidth, panelHeight, 0, 7);
        drawStatusBarAt(graphics, panelX + 5, panelY + panelHeight - 5, panelX + panelWidth - 5);
        // a tap outside the panel sends key code 262144
        if (IxviLix.input.releaseX >= 0 && !busy && touchEnabled
            && !IxviLix.input.isTapIn(panelX - 7, panelY, panelX + panelWidth + 7, panelY + panelHeight + 11)) {
          // The hit box reaches 7 px past each side and 11 px below the panel. A release outside
          // it sends key 262144.
          IxviLix.input.setKeys(262144);
        }
        panelY += 5;
        if (article.body != null) {
          // a tap on the text turns the page
          if (!busy && touchEnabled && IxviLix.input.isTapIn(panelX, panelY, panelX + panelWidth, panelY + panelHeight - 25)) {
            // The page wraps modulo pageCounts[0], so pageCounts must be set and its first entry
            // at least 1. The tap uses the count from the previous frame, since the count is
            // recomputed further down.
            pageIndex3++;
            pageIndex3 %= pageCounts[0];
          }
          // This is the number of whole lines that fit after both margins and one line of room.
          // With panelHeight 160, margin 5 and lineHeight 25 it gives (160-35)/25*25 = 125. A
          // panel under 60 px gives 0, and any text then divides by zero below.
          descHeight = (panelHeight - ((margin << 1) + lineHeight)) / lineHeight * lineHeight;
          ByteUtil.textColor = 16773793;
          int textHeight;
          // Only the low 16 bits of the result are used as the total text height. The start offset
          // pageIndex3 * descHeight selects the page. The page count rounds up, so a height of 300
          // with descHeight 125 gives (300+124)/125 = 3. The "<n/m>" marker appears only when
          // there is more than one page.
          if ((textHeight = 0xffff & ByteUtil.drawParagraph(graphics, article.body, panelX + 10, panelY, panelWidth - 20, pageIndex3 * descHeight, descHeight, 0)) > descHeight) {
            pageCounts[0] = (textHeight + descHeight - 1) / descHeight;
            graphics.setColor(16777215);
            ByteUtil.drawTextBlock(graphics, "<" + (pageIndex3 + 1) + "/" + pageCounts[0] + ">", (int) centerX, panelY + panelHeight - 2, -1, 33);
          }
        }
        if (busy) {
          paintMenu(graphics);
        }
        break;
      }
      case 1119:
        drawNpcDialog(graphics, node);
        break;
      case 1120:
        drawTalkPanel(graphics, node);
        break;
      case 1121:
        drawChatPanel(graphics);
        break;
      case 1122:
      case 1123:
        drawTaskPanel(graphics);
        drawSoftKeys(graphics);
        break;
      case 1124: {
        drawHeaderBar(graphics, "\u4efb\u52a1");
        int boxWidth = screenWidth - 20;
        int boxHeight = screenHeight - 60;
        drawTiledBar(graphics, 17, 37, boxWidth - 14, boxHeight - 14, 2058598);
        drawTiledBarWithFlags(graphics, 10, 30, boxWidth, boxHeight, 0, 2);
        if (applyTarget != null) {
          // A scroll track is drawn only when the content is taller than the visible 20-px-inset
          // area. Otherwise the position snaps back to the top.
          if (listLength > boxHeight - 20) {
            scrollPos = (short) (0xffff
                & drawScrollTrack(graphics, scrollPos, scrollPos, listLength, 1, screenWidth - 7, 40, boxHeight - 20, boxWidth - 5));
          } else {
            scrollPos = 0;
          }
          // The detail is clipped to the box. The clip is restored to the full screen afterwards
          // so later drawing is not cut.
          graphics.setClip(10, 40, screenWidth, boxHeight - 20);
          // the result holds the text height in the upper bits and the selection in the low byte
          selection = applyTarget.drawDetail(graphics, -scrollPos, busy, selection);
          listLength = selection >> 8;
          // The (byte) cast keeps only the low 8 bits, signed, so a low byte of 255 yields -1.
          // listLength above takes the height from the bits above them.
          selection = (byte) selection;
          graphics.setClip(0, 0, screenWidth, screenHeight);
        }
        if (busy) {
          paintMenu(graphics);
        }
        drawSoftKeys(graphics);
        break;
      }
      case 1125:
      case 1126: {
        drawHeaderBar(graphics, "\u80cc\u5305");
        int boxWidth = screenWidth - 20;
        int boxHeight = screenHeight - 60;
        // When lastScreen is 1126 and the child screen is 1147, a tab change made while drawing
        // the grid is undone unless the new tab is 0 or 4. currentState.child must then be
        // non-null.
        int oldTabIndex = pageIndex3;
        drawTeamGrid(graphics, 10, 30, boxWidth, boxHeight, player.activeLevel);
        if (lastScreen == 1126 && currentState.child.value == 1147 && pageIndex3 != 0 && pageIndex3 != 4) {
          pageIndex3 = oldTabIndex;
        }
        drawSoftKeys(graphics);
        break;
      }
      case 1127:
      case 1128:
        drawEquipPanel(graphics, node);
        drawSoftKeys(graphics);
        break;
      case 1129:
      case 1130:
      case 1167:
      case 1168:
      case 1201:
      case 1204:
      case 1206:
      case 1217: {
        // This 160x60 box centred on screen is used until currentList2 arrives.
        int dialogX = 160;
        int dialogY = 60;
        int dialogLeft = centerX - 80;
        int dialogTop = centerY - 30;
        graphics.setColor(16771883);
        if (currentList2 != null) {
          dialogX = dialogWidth + 15;
          int maxVisibleRows;
          // Rows that fit below a 30 px margin, capped at the list size. On a 320 px screen that
          // is 290/25 = 11 rows, making the box 11*25+20 = 295 high and dialogWidth+15 = 195 wide.
          if ((maxVisibleRows = (screenHeight - 30) / lineHeight) > currentList2.size) {
            maxVisibleRows = currentList2.size;
          }
          dialogY = maxVisibleRows * lineHeight + 20;
          dialogLeft = centerX - (dialogX >> 1);
          dialogTop = centerY - (dialogY >> 1);
          drawTiledBar(graphics, dialogLeft, dialogTop, dialogX, dialogY, 3);
          drawTiledBarWithFlags(graphics, dialogLeft, dialogTop, dialogX, dialogY, 0, 3);
          dialogTop += 10;
          int totalItems = currentList2.size;
          // the first line stays fixed above the scrolling rows
          if (currentList2.size > 0) {
            // The first list entry is drawn as a fixed header. It takes one row from the visible
            // count and the item count, and moves the rows below it down by a line.
            ByteUtil.drawLines(graphics, currentList2, centerX, dialogTop, 0, 1, 17);
            maxVisibleRows--;
            totalItems--;
            dialogY -= lineHeight;
            dialogTop += lineHeight;
          }
          // The selected row is scrollOffset rounded up to whole lines: offset 30 with lineHeight
          // 25 gives (30+24)/25 = 2. It is computed again after drawScrollTrack because that call
          // can move the offset, which is kept as a signed 16-bit value.
          if (totalItems > maxVisibleRows) {
            selection = (scrollOffset + lineHeight - 1) / lineHeight;
            scrollOffset = (short) (0xffff
                & drawScrollTrack(graphics, scrollOffset, selection, totalItems, lineHeight, dialogLeft + dialogX - 10, dialogTop, dialogY - 20, dialogX - 5));
            selection = (scrollOffset + lineHeight - 1) / lineHeight;
          }
          graphics.setColor(16771883);
          if (currentList2.size > 0) {
            // The +1 skips the header entry already drawn above.
            ByteUtil.drawLines(graphics, currentList2, centerX, dialogTop, selection + 1, maxVisibleRows, 17);
          } else {
            ByteUtil.drawLines(graphics, currentList2, centerX, dialogTop, selection, maxVisibleRows, 17);
          }
        } else {
          drawTiledBar(graphics, dialogLeft, dialogTop, 160, 60, 3);
          drawTiledBarWithFlags(graphics, dialogLeft, dialogTop, 160, 60, 0, 3);
          ByteUtil.drawTextBlock(graphics, "\u6b63\u5728\u83b7\u53d6\u4fe1\u606f\u2026\u2026", (int) centerX, dialogTop + 10, 160, 17);
        }
        // A release outside the box sends key 262144, the same code the article panel uses.
        if (IxviLix.input.releaseX >= 0 && !IxviLix.input.isTapIn(dialogLeft, dialogTop, dialogLeft + dialogX, dialogTop + dialogY)) {
          IxviLix.input.setKeys(262144);
        }
        break;
      }
      case 1131:
        drawDetailPanel(graphics, node);
        drawSoftKeys(graphics);
        break;
      case 1132:
        drawPlayerInfo(graphics, node, contacts);
        drawSoftKeys(graphics);
        break;
      case 1133:
        drawMenuItems(graphics, centerX, centerY, 0, 0, selection, 0, 9, 3, socialActions, menuFlags);
        break;
      case 1134:
        drawTradePanel(graphics);
        drawSoftKeys(graphics);
        break;
      case 1135:
        drawForgeOption(graphics);
        drawSoftKeys(graphics);
        break;
      case 1137:
        drawBattleResult(graphics);
        drawSoftKeys(graphics);
        break;
      case 1138:
        drawWarZero(graphics);
        drawSoftKeys(graphics);
        break;
      case 1139:
        drawWarYong(graphics);
        drawSoftKeys(graphics);
        break;
      case 1140:
        drawWarGo(graphics);
        drawSoftKeys(graphics);
        break;
      case 1141:
        drawSelect(graphics);
        drawStatusBarAt(graphics, 0, screenHeight, screenWidth);
        break;
      case 1142:
        drawWarNoEnemy(graphics);
        drawSoftKeys(graphics);
        break;
      case 1143:
      case 1229:
        drawRankList(graphics, screenValue);
        drawSoftKeys(graphics);
        break;
      case 1144:
        drawWarContinue(graphics);
        drawSoftKeys(graphics);
        break;
      case 1145:
        drawSceneList(graphics);
        drawSoftKeys(graphics);
        break;
      case 1146:
        drawWarChest(graphics);
        drawSoftKeys(graphics);
        break;
      case 1147:
        drawCatchYong(graphics);
        drawSoftKeys(graphics);
        break;
      case 1148:
        drawForgePanel(graphics, node);
        drawSoftKeys(graphics);
        break;
      case 1149:
        drawCleanDialog(graphics);
        drawSoftKeys(graphics);
        break;
      case 1151:
      case 1155:
        drawEquipPanel(graphics, node);
        drawSoftKeys(graphics);
        break;
      case 1152:
      case 1156:
        drawRefine(graphics, screenValue);
        drawSoftKeys(graphics);
        break;
      case 1153:
      case 1157:
      case 1231: {
        if (screenValue != 1153 && screenValue != 1157) {
          if (screenValue == 1231) {
            drawHeaderBar(graphics, "\u9009\u62e9\u7269\u54c1");
          }
        } else {
          drawHeaderBar(graphics, "\u9009\u62e9\u5e78\u8fd0\u7b26");
        }
        int boxWidth = screenWidth - 20;
        int boxHeight = screenHeight - 60;
        // A negative result leaves the selection unchanged. The sprites are drawn after the grid
        // so they lie on top.
        int picked;
        if ((picked = drawItemGrid(graphics, selection, 10, 30, boxWidth, boxHeight, itemList, itemList.length, 2058598, 2, player.activeLevel, true,
            true, true)) >= 0) {
          selection = picked;
        }
        drawSprites(graphics, itemList, selection, 10, 30, boxWidth, boxHeight, (byte) 0, (byte) 0, false, false);
        if (busy) {
          paintMenu(graphics);
        }
        drawSoftKeys(graphics);
        break;
      }
      case 1154:
      case 1158:
        drawUpgradePanel(graphics, screenValue);
        drawSoftKeys(graphics);
        break;
      case 1160:
        drawMenuList(graphics, 5);
        break;
      case 1163:
        drawNpcList(graphics);
        drawSoftKeys(graphics);
        break;
      case 1164:
        drawNearbyPlayers(graphics);
        drawSoftKeys(graphics);
        break;
      case 1165:
        drawListPanel(graphics, player.friendList, screenValue);
        drawSoftKeys(graphics);
        break;
      case 1166:
        drawListPanel(graphics, player.blackList, screenValue);
        drawSoftKeys(graphics);
        break;
      case 1169:
      case 1170:
      case 1171:
        drawCombatConfig(graphics, screenValue);
        drawSoftKeys(graphics);
        break;
      case 1172:
        drawCombatLog(graphics);
        drawSoftKeys(graphics);
        break;
      case 1175:
        drawBattleMenu(graphics);
        drawSoftKeys(graphics);
        break;
      case 1176:
        drawInfoPage(graphics, "\u6218\u573a\u5e2e\u52a9", player.battleHelp);
        drawSoftKeys(graphics);
        break;
      case 1177:
        drawInfoPage(graphics, "\u4e0a\u573a\u6218\u62a5", player.battleReport);
        drawSoftKeys(graphics);
        break;
      case 1178:
        drawBattleStats(graphics);
        drawSoftKeys(graphics);
        break;
      case 1180:
      case 1220:
        drawCombatRank(graphics);
        drawSoftKeys(graphics);
        break;
      case 1181:
        drawBattleRewards(graphics);
        drawSoftKeys(graphics);
        break;
      case 1183:
      case 1184:
      case 1185: {
        if (screenValue == 1184) {
          drawFooterBar(graphics, "\u9972\u6599\u5582\u517b");
        } else if (screenValue == 1185) {
          drawFooterBar(graphics, "\u6750\u6599\u5582\u517b");
        } else if (screenValue == 1183) {
          drawFooterBar(graphics, "\u81ea\u52a8\u5582\u517b\u9009\u6599");
        }
        int previewWidth = 0;
        // wide screens show the animated pet on the left
        if (screenWidth >= 240) {
          // Only screens at least 240 wide get the pet preview: 240 gives a 100 px box, and the
          // text starts 15 px right of it.
          previewWidth = screenWidth / 2 - 20;
          drawTiledBar(graphics, 10, 30, previewWidth, 70, 2058598);
          drawTiledBarWithFlags(graphics, 10, 30, previewWidth, 70, 0, 2);
          int curTime = (int) (clockMillis & 0xfffffffL);
          if (currentItem != null) {
            currentItem.animate();
            if ((frameCount & 0x7f) == 0) {
              // Every 128 frames a random value is doubled, so avatarX is always even. A tap on
              // the preview sets 2 or 6 by frame parity.
              avatarX = ByteUtil.randomInt(0, 3) << 1;
            }
            currentItem.drawAt(graphics, avatarX, curTime / 100, screenWidth / 4, 90);
            if (!busy && IxviLix.input.isTapIn(10, 30, previewWidth + 10, 100)) {
              if ((frameCount & 1) == 0) {
                avatarX = 2;
              } else {
                avatarX = 6;
              }
            }
          }
        }
        int textX = previewWidth + 10 + 5;
        // currentItem is used here without a null check, so these screens need it set even on
        // narrow screens.
        String colorHex = Integer.toHexString(ByteUtil.qualityColor(currentItem.kind));
        int levelY = 33 + currentItem.drawName(graphics, textX, 33, 20, screenWidth - 15 - textX);
        int expY = levelY + ByteUtil.drawRichText(graphics, "\u7b49\u7ea7\uff1a%N(1," + currentItem.level + ")", textX, levelY, 0);
        int percentage = 0;
        if (currentItem.endTime != 0L) {
          // The product is taken as a long, so large values do not overflow. 300 of 1200 shows 25,
          // and an endTime of 0 shows 0.
          percentage = (int) (currentItem.startTime * 100L / currentItem.endTime);
        }
        String exp = "\u7ecf\u9a8c\uff1a%N(1," + percentage + ")";
        ByteUtil.drawRichText(graphics, exp, textX, expY, 0);
        ByteUtil.drawDigits(graphics, "%", (short) 76, textX + ByteUtil.textWidth(exp), expY + lineHeight / 2, 6);
        int satietyY = expY + lineHeight;
        String satiety = "\u9971\u98df\u5ea6\uff1a%N(1," + currentItem.progressPercent + ")";
        ByteUtil.drawRichText(graphics, satiety, textX, satietyY, 0);
        ByteUtil.drawDigits(graphics, "%", (short) 76, textX + ByteUtil.textWidth(satiety), satietyY + lineHeight / 2, 6);
        int qualityY = satietyY + lineHeight;
        // qualityNames is indexed by kind - 1, so kind must be at least 1.
        String qualityKind = "\u54c1\u8d28\uff1a<w cl=\"0x" + colorHex + "\"" + ">" + Pet.qualityNames[currentItem.kind - 1] + "</w>"
            + "%N(1," + currentItem.growth + ")";
        String life = "%N(1," + currentItem.stepCount + ")";
        int curSpace = ByteUtil.textWidth(qualityKind + life) + 5;
        int nextY;
        // when the line does not fit beside the preview it is right-aligned
        if (previewWidth != 0 && textX + curSpace > screenWidth - 10) {
          // When the line does not fit, it is laid out from the right edge leftwards: first the
          // second value, then "/", then the quality text ending at the slash.
          int rightX = screenWidth - 10;
          int lifeWidth = ByteUtil.textWidth(life);
          ByteUtil.drawTextBlock(graphics, life, rightX, qualityY, 0, 24);
          int slashX = rightX - lifeWidth;
          nextY = qualityY + ByteUtil.drawTextBlock(graphics, qualityKind,
              slashX - ByteUtil.drawDigits(graphics, "/", (short) 76, slashX, qualityY + lineHeight / 2, 10), qualityY, 0, 24);
        } else {
          ByteUtil.drawRichText(graphics, qualityKind, textX, qualityY, 0);
          int qualityWidth = ByteUtil.textWidth(qualityKind);
          nextY = qualityY + ByteUtil.drawRichText(graphics, life,
              textX + (qualityWidth + ByteUtil.drawDigits(graphics, "/", (short) 76, textX + qualityWidth, qualityY + lineHeight / 2, 6)),
              qualityY, 0);
        }
        if (screenValue == 1183 || screenValue == 1184) {
          int slotX = previewWidth + 10 + 5;
          String freeText = "\u81ea\u52a8\u9972\u6599\uff1a";
          ByteUtil.drawRichText(graphics, freeText, slotX, nextY, 0);
          int freeWidth = ByteUtil.textWidth(freeText);
          if (currentItem.reward != null) {
            fonts.drawTile(graphics, 46, slotX + freeWidth + 5, nextY, 0);
            int width = fonts.images[46].getWidth();
            fonts.drawTile(graphics, 46, slotX + freeWidth + 5 + width, nextY, 4);
            currentItem.reward.drawIcon(graphics, slotX + freeWidth + 5 + 2, nextY + 2, 20, false, false);
          } else {
            drawEmptySlot(graphics, -1, slotX + freeWidth + 5, nextY, 0);
          }
          // A tap on the reward slot sets redrawNeeded and sends key 4096. While it is set, the
          // grid ignores input and its sprites are hidden, so only the cursor and the reward
          // tooltip show.
          if (redrawNeeded && !busy) {
            cursor.draw(graphics, 13, frameCount, slotX + freeWidth + 5, nextY);
            if (currentItem.reward != null) {
              currentItem.reward.drawTooltip(graphics, slotX + freeWidth + 20, nextY + 20, 0, 0, previewWidth, 70, (byte) 0, (byte) 0,
                  false);
            }
          }
          if (!busy && touchEnabled && IxviLix.input.isTapIn(slotX + freeWidth + 5, nextY, slotX + freeWidth + 20, nextY + 20)) {
            redrawNeeded = true;
            IxviLix.input.setKeys(4096);
          }
          nextY += lineHeight;
        }
        nextY += 10;
        int itemsW = screenWidth - 20;
        // The grid fills what is left, down to 30 px above the bottom edge.
        int itemsH = screenHeight - 30 - nextY;
        int result;
        if ((result = drawItemGrid(graphics, selection, 10, nextY, itemsW, itemsH, itemList, itemList.length, 2058598, 2, player.activeLevel,
            !redrawNeeded, true, true)) >= 0) {
          selection = result;
        }
        if (!redrawNeeded) {
          drawSprites(graphics, itemList, selection, 10, nextY, itemsW, itemsH, (byte) 0, (byte) 0, false, false);
        }
        if (busy) {
          paintMenu(graphics);
        }
        drawSoftKeys(graphics);
        break;
      }
      case 1187:
        drawGuildMenu(graphics);
        drawSoftKeys(graphics);
        break;
      case 1189:
        drawGuildApply(graphics);
        drawSoftKeys(graphics);
        break;
      case 1190:
      case 1191:
        drawGuildInfo(graphics, screenValue);
        drawSoftKeys(graphics);
        break;
      case 1193:
      case 1194:
      case 1232:
      case 1233:
        drawMemberList(graphics, screenValue);
        drawSoftKeys(graphics);
        break;
      case 1195:
        drawGuildNotice(graphics);
        drawSoftKeys(graphics);
        break;
      case 1196:
        drawGuildFunds(graphics);
        drawSoftKeys(graphics);
        break;
      case 1197: {
        drawHeaderBar(graphics, "\u5e2e\u4f1a\u5de5\u8d44");
        int boxWidth = screenWidth - 20;
        int boxHeight = screenHeight - 60;
        drawTiledBar(graphics, 10, 30, boxWidth, boxHeight, 2058598);
        drawTiledBarWithFlags(graphics, 10, 30, boxWidth, boxHeight, 0, 2);
        // rank indexes rankNames directly and the pay arrays at rank - 1, so rank must be at least
        // 1.
        graphics.drawString("\u5e2e\u5185\u804c\u52a1\uff1a" + PlayerState.rankNames[player.guild.rank], 20, 40, 0);
        graphics.drawString("\u672c\u5468\u5de5\u8d44\u989d\u5ea6\uff1a" + player.guild.thisWeekPay[player.guild.rank - 1], 20, 70, 0);
        graphics.drawString("\u4e0b\u5468\u5de5\u8d44\u989d\u5ea6\uff1a" + player.guild.nextWeekPay[player.guild.rank - 1], 20, 100, 0);
        drawSoftKeys(graphics);
        break;
      }
      case 1198:
        drawMenu(graphics, centerX, centerY, 0, 0, selection, 0, 9, 3, 0, altLabels);
        break;
      case 1199:
        drawFooterBar(graphics, "\u6c5f\u6e56\u6392\u884c");
        drawSoftKeys(graphics);
        break;
      case 1200:
        drawRankingPage(graphics);
        drawSoftKeys(graphics);
        break;
      case 1203:
        drawCopyList(graphics);
        drawSoftKeys(graphics);
        break;
      case 1205:
        drawItemList(graphics);
        drawSoftKeys(graphics);
        break;
      case 1208:
        drawListPanel(graphics, currentList, screenValue);
        drawSoftKeys(graphics);
        break;
      case 1209:
        drawOptions(graphics);
        drawSoftKeys(graphics);
        break;
      case 1210:
        drawInfo(graphics);
        drawSoftKeys(graphics);
        break;
      case 1211: {
        if (config != null) {
          String content = "\u95ee\uff1a" + config.question + "\n" + "\u7b54\uff1a" + config.answer;
          drawDialog(graphics, "\u95ee\u9898\u89e3\u91ca", content);
        } else {
          graphics.setColor(16777215);
          ByteUtil.drawText(graphics, "\u6b63\u5728\u83b7\u53d6\u4fe1\u606f\u2026\u2026", (int) centerX, 80, 17, (byte) 2);
        }
        drawSoftKeys(graphics);
        break;
      }
      case 1212:
        drawPriceList(graphics, screenValue);
        drawSoftKeys(graphics);
        break;
      case 1214:
        drawLevelList(graphics);
        drawSoftKeys(graphics);
        break;
      case 1218:
        drawListPanel(graphics, player.mailList, screenValue);
        drawSoftKeys(graphics);
        break;
      case 1219:
        drawTitleList(graphics);
        drawSoftKeys(graphics);
        break;
      case 1221:
      case 1225:
        drawFabaoList(graphics, screenValue);
        drawSoftKeys(graphics);
        break;
      case 1222:
      case 1234:
        drawFabaoDetail(graphics);
        drawSoftKeys(graphics);
        break;
      case 1223:
        drawAttrUpgrade(graphics);
        drawSoftKeys(graphics);
        break;
      case 1224:
        drawAttrReset(graphics);
        drawSoftKeys(graphics);
        break;
      case 1235:
        drawListPanel(graphics, contacts.mailList, screenValue);
        drawSoftKeys(graphics);
        break;
      case 1308:
        drawWorldPanel(graphics);
        drawSoftKeys(graphics);
        break;
      case 1317:
        drawFooterBar(graphics, "\u79f0\u53f7\u7ba1\u7406");
        drawSoftKeys(graphics);
        break;
      case 1319:
        paintCardChooser(graphics);
        drawSoftKeys(graphics);
        break;
      case 1320:
        paintCardOption(graphics, choice);
        drawSoftKeys(graphics);
        break;
      case 1322:
        drawDialog(graphics, "\u94f6\u884c\u6c47\u6b3e",
            "\u94f6\u884c\u6c47\u6b3e\u524d\u9700\u8981\u7535\u8bdd\u8054\u7cfb\u5ba2\u670d\u8bf4\u660e\u8d26\u6237\u4fe1\u606f\u5185\u5bb9\uff0c\u6c47\u6b3e\u540e\u8bf7\u73a9\u5bb6\u4fdd\u7559\u6c47\u6b3e\u4f9d\u636e\u4ee5\u4fbf\u67e5\u8be2\u6838\u5b9e\u3002\n\n\u5de5\u5546\u94f6\u884c\u5317\u4eac\u671b\u4eac\u652f\u884c\u5927\u5c71\u5b50\u652f\u884c\n\u5361\u53f7\uff1a6200 0000 0000 0000 001 \u6536\u6b3e\u4eba \u5f20\u4e09\n\n\u4e2d\u56fd\u94f6\u884c\u5317\u4eac\u4e2d\u822a\u79d1\u6280\u5927\u53a6\u652f\u884c\n6200 0000 0000 0000 002 \u6536\u6b3e\u4eba \u5f20\u4e09\n\n\u519c\u4e1a\u94f6\u884c\u5317\u4eac\u5927\u949f\u5bfa\u652f\u884c\n6200 0000 0000 0000 003 \u6536\u6b3e\u4eba \u5f20\u4e09\n\n\u5efa\u8bbe\u94f6\u884c\u5317\u4eac\u6d77\u6dc0\u652f\u884c\u8425\u4e1a\u90e8\n6200 0000 0000 0000 004 \u6536\u6b3e\u4eba \u5f20\u4e09\n\n\u4ea4\u901a\u94f6\u884c\u5317\u4eac\u53cc\u6986\u6811\u652f\u884c\n6200 0000 0000 0000 005 \u6536\u6b3e\u4eba \u5f20\u4e09\n\n\u62db\u5546\u94f6\u884c\u5317\u4eac\u4e2d\u5173\u6751\u652f\u884c\n6200 0000 0000 0006 \u6536\u6b3e\u4eba \u5f20\u4e09\n\n\u90ae\u653f\u50a8\u84c4\u94f6\u884c\u5317\u4eac\u6d77\u6dc0\u533a\u592a\u9633\u56ed\u652f\u884c\n6200 0000 0000 0000 007 \u6536\u6b3e\u4eba \u5f20\u4e09");
        drawSoftKeys(graphics);
        break;
      case 1323:
        drawEventPanel(graphics);
        break;
      default:
        break;
    }
    // On screens above 1100, auto mode adds a 3 px red frame during frames 8-15 of every 16.
    // During a trade it appears only when hasAutoTarget() holds. Screen 1173 is above 1100, so it
    // never shows chat lines.
    if (screenValue > 1100) {
      // flashing red border
      if (player != null && player.autoMode && (frameCount & 0xf) > 7 && (!player.inTrade || player.hasAutoTarget())) {
        graphics.setColor(16711680);
        graphics.drawRect(0, 0, screenWidth, screenHeight);
        graphics.drawRect(1, 1, screenWidth - 2, screenHeight - 2);
        graphics.drawRect(2, 2, screenWidth - 4, screenHeight - 4);
        return;
      }
    } else if (screenValue == 1100 && chatLines != null && chatLines.size != 0) {
      // up to three chat lines over the bottom bar
      if (background != null && ByteUtil.frameStyle != 0) {
        // The backdrop covers two lines plus 5 px. The image is used only when it is loaded and
        // frameStyle is nonzero; otherwise a black fill is drawn.
        graphics.drawImage(background, 0, barY, 0);
      } else {
        graphics.setColor(0);
        graphics.fillRect(0, barY, screenWidth, (lineHeight << 1) + 5);
      }
      // At most the first three chat lines are shown.
      for (int i = 0; i <= 2 && i < chatLines.size; i++) {
        ChatLine message = (ChatLine) chatLines.items[i];
        message.paint(graphics);
      }
    }
  }
}
