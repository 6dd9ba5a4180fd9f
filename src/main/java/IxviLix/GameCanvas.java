package IxviLix;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ImageSet;
import unnamed.MenuScreen;
import unnamed.RmsCache;
import unnamed.TextUtil;

/**
 * the class is the main Canvas of this application, inherits from FullCanvas for using the whole screen
 */
public final class GameCanvas extends FullCanvas
{
  private static MenuScreen menuScreen = null;
  
  /**
   * set up the screen size and pointer support, then create the MenuScreen object
   */
  public GameCanvas()
  {
    TextUtil.setScreenSize(getWidth(), getHeight());
    if (hasPointerEvents())
    {
      TextUtil.capabilityFlags |= 1;
    }
    // paint and the input handlers lock on this object.
    menuScreen = new MenuScreen();
    lastInputTime = TextUtil.currentTimeMillis();
  }
  
  private static long activeSince;
  private static byte sampleCount;
  public static long lastInputTime;
  public static int frameRate = 100;
  private static int sampleTime;

  /**image used for displaying when booting*/
  public static Image logoImage = null;
  /**number of paint calls since the last one that completed*/
  private int paintCount = 0;
  /**keys currently held down*/
  private static int heldKeys = 0;
  /**key mask of the latest key press*/
  public static int pressedKeys = 0;
  /**current pointer position, press position, swipe anchor and release position*/
  public static short pointerX = -1, pointerY = -1, dragStartX = -1, dragStartY = -1;
  private static short startX = -1, startY = -1;
  public static short releaseX = -1, releaseY = -1;
  
  public static boolean pressActive = false, pointerHeld = false, tapPending = true;
  private static boolean dragged = false, inputEnabled = true;

  /**
   * encode each key code to self-defined code to adapt the game
   */
  private static final int[][] keyMap = 
  { // digit keys and their letter equivalents
    {48, 1}, {'m', 1},
    {49, 2}, {'r', 2},
    {50, 4}, {'t', 4},
    {51, 8}, {'y', 8},
    {52, 16}, {'f', 16},
    {53, 32}, {'g', 32},
    {54, 64}, {'h', 64},
    {55, 128}, {'v', 128},
    {56, 256}, {'b', 256},
    {57, 512}, {'n', 512},
    
    // other key codes
    {-3, 32768}, {-4, 8192}, {-1, 16384}, {-2, 131072},
    {20, 65536}, {-20, 65536}, {-5, 65536},
    {21, 4096}, {-21, 4096}, {-16, 4096}, {-6, 4096},
    {22, 262144}, {-22, 262144}, {-18, 262144}, {-7, 262144},
    
    // star and pound keys
    {42, 2048}, {'u', 2048},
    {35, 1024}, {'j', 1024}
  };

  public final void paint(Graphics graphics)
  {
    try
    {
      // measure the frame rate over 128 frames while in game
      if (MenuScreen.treeRoot.nodeKey >= 1100)
      {
        if (activeSince == 0L)
        {
          activeSince = TextUtil.currentTimeMillis();
        }
        else if (++sampleCount < 0)
        {
          sampleTime = (int) (sampleTime + (TextUtil.currentTimeMillis() - activeSince));
          activeSince = TextUtil.currentTimeMillis();
          // frameRate is ten times the frames per second: 128 frames in 12800 ms gives 100, so the
          // threshold of 50 below means 5 fps.
          frameRate = 1280000 / sampleTime;
          sampleCount = 0;
          sampleTime = 0;
        }
      }
      else
      {
        activeSince = 0L;
        sampleCount = 0;
        sampleTime = 0;
      }
      // Counts paint calls that have not reached the end. It is reset on success, so the error
      // handler sees consecutive failures.
      paintCount++;
      if (MenuScreen.fonts == null)
      {
        // Image.createImage throws when the resource is missing. The Throwable handler logs it,
        // and the load is retried on the next paint.
        if (logoImage == null)
          logoImage = Image.createImage("/logo.png");
        if (logoImage != null)
        {
          graphics.setColor(16777215);
          graphics.fillRect(0, 0, getWidth(), getHeight());
          // Anchor 3 is HCENTER|VCENTER, so the logo is centred.
          graphics.drawImage(logoImage, getWidth() >> 1, getHeight() >> 1, 3);
        }
        return;
      }
      // no input for five minutes: show a notice instead of the game screen
      if (activeSince - lastInputTime > 300000L && MenuScreen.treeRoot.nodeKey >= 1100)
      {
        // The notice is drawn only when there is a network and the scene is not active. Otherwise
        // the idle clock moves up to activeSince and this frame is skipped.
        if (MenuScreen.network != null && MenuScreen.player != null && !MenuScreen.player.isBusy())
        {
          graphics.setColor(0);
          graphics.fillRect(0, 0, getWidth(), getHeight());
          graphics.setColor(65280);
          TextUtil.drawTextWithColor(graphics,
            "\u7531\u4e8e\u60a8\u957f\u65f6\u95f4\u672a\u8fdb\u884c\u64cd\u4f5c\uff0c\u7cfb\u7edf\u81ea\u52a8\u4e3a\u60a8\u5207\u6362\u81f3\u8282\u7701\u6d41\u91cf\u6a21\u5f0f\uff0c\u6309\u4efb\u610f\u952e\u6062\u590d",
            getWidth() >> 1, getHeight() >> 1, getWidth() - 40, 3);
          return;
        }
        lastInputTime = activeSince;
        return;
      }
      if (frameRate >= 50 && (MenuScreen.player == null || !MenuScreen.player.isBusy()))
        ImageSet.busyLimit = 1;
      else
        ImageSet.busyLimit = 2;
      if (MenuScreen.screenHeight != getHeight() || MenuScreen.screenWidth != getWidth())
        TextUtil.setScreenSize(getWidth(), getHeight());
      synchronized (menuScreen)
      {
        menuScreen.paintScene(graphics, MenuScreen.treeRoot);
        menuScreen.render(graphics);
      }
      paintCount = 0;
    }
    catch (OutOfMemoryError e)
    {
      // Each OutOfMemoryError trims the avatar caches and lowers the image cache limit by another
      // 1000.
      if (MenuScreen.avatars != null)
      {
        MenuScreen.avatars.evictForSpace(50000, 0);
        MenuScreen.avatars.evictForSpace(2000, 10);
        RmsCache.setMaxMemory(RmsCache.maxMemory - 1000);
      }
      System.gc();
      TextUtil.reportEvent(61, new StringBuffer().append(MenuScreen.treeRoot.nodeKey).append(',').append(RmsCache.getUsedBytes()).append(',').append(e.toString()).toString());
    }
    catch (Throwable e)
    {
      TextUtil.reportEvent(62, new StringBuffer().append(MenuScreen.fonts).append(",").append(MenuScreen.treeRoot).append(',')
        .append(paintCount).append(',').append(e.toString()).toString());
      // After more than 20 consecutive failed paints, screens with an id above 1100 are reset.
      if (paintCount > 20)
      {
        paintCount = 0;
        if (MenuScreen.treeRoot.nodeKey > 1100)
          menuScreen.returnToPrevious();
      }
    }
    // Between paints quality is 0, or 1 while the scene state is nonzero. During painting it is 1
    // or 2, as set above.
    if (MenuScreen.player != null && MenuScreen.player.isBusy())
    {
      ImageSet.busyLimit = 1;
      return;
    }
    ImageSet.busyLimit = 0;
  }

  /**
   * return code of specified key
   */
  private static int keyToMask(int keyCode)
  {
    // Keys not in the table map to 0. Masks 1 to 512 stand for the digit keys 0 to 9.
    for(int i=keyMap.length;--i>=0;)
    {
      if(keyCode == keyMap[i][0])
        return keyMap[i][1];
    }
    return 0;
  }
  /**
   * when event fully handled, call the method to clear buffer
   */
  public static void clearInput()
  {
    heldKeys = 0;
    pressedKeys = 0;
    // The release position stays until a tap check has run. dragged survives while the pointer is
    // still down.
    if (tapPending)
    {
      releaseX = releaseY = -1;
      if (!pointerHeld)
        dragged = false;
    }
    pointerX = pointerY = -1;
  }
  
  /**
   * move the swipe anchor towards the pointer by at most 16 pixels per call
   */
  public static void updateSwipe()
  {
    pressedKeys = 0;
    if (tapPending)
    {
      releaseY = releaseX = -1;
      pressActive = false;
      tapPending = false;
      // A pointer cleared by clearInput leaves the anchor where it was.
      if (pointerHeld && pointerX >= 0)
      {
        startX = pointerX;
        startY = pointerY;
      }
    }
    if (!pointerHeld && pointerX >= 0)
    {
      int i;
      if ((i = TextUtil.approxMagnitude(pointerX - startX, pointerY - startY)) >= 24)
      {
        // The anchor moves toward the pointer: with offset (30, 40) and a distance of 50 it moves
        // by (9, 12).
        startX += ((pointerX - startX) << 4) / i;
        startY += ((pointerY - startY) << 4) / i;
      }
      else
      {
        startX = pointerX;
        startY = pointerY;
      }
    }
  }

  public static boolean isInputEnabled()
  {
    return inputEnabled;
  }

  /**
   * make all input checks return nothing until enableInput() is called
   */
  public static void disableInput()
  {
    inputEnabled = false;
  }
  /**
   * call the method to reset <b>inputEnabled</b>, make event handler works well
   */
  public static void enableInput()
  {
    inputEnabled = true;
  }
  /**
   * judge whether exists a key press or a tap to be handled
   */
  public static boolean hasPendingInput()
  {
    return (pressedKeys != 0 || releaseX >= 0) && inputEnabled;
  }
  /**
   * judge whether the given key is held down
   */
  public static boolean isKeyHeld(int key)
  {
    return (heldKeys & key) != 0 && inputEnabled;
  }
  /**
   * judge whether the given key's code is included in the <b>pressedKeys</b> at the time
   */
  public static boolean isKeyPressed(int key)
  {
    return (pressedKeys & (key)) != 0 && inputEnabled;
  }
  /**
   * judge whether any direction key is held or was just pressed
   */
  public static boolean isGameKeyHeld(int keyCode)
  {
    // 0x2e000 combines the masks of key codes -1 to -4.
    return ((heldKeys|pressedKeys) & 0x2e000) != 0 && inputEnabled;
  }
  
  public static boolean isIdle()
  {
    return TextUtil.currentTimeMillis()-lastInputTime>1000L;
  }
  
  protected final void keyPressed(int keyCode)
  {
    long previous = lastInputTime;
    lastInputTime = TextUtil.currentTimeMillis();
    // After more than five minutes without input, measured up to activeSince, this press only
    // restarts the idle clock and is dropped. lastInputTime is updated first so the next press
    // counts.
    if(activeSince - previous > 300000L) return;
    synchronized (menuScreen)
    {
      // pressedKeys holds only the latest press, while heldKeys accumulates until each key is
      // released.
      pressedKeys = keyToMask(keyCode);
      heldKeys |= pressedKeys;
    }
  }

  protected final void keyReleased(int keyCode)
  {
    int mask = keyToMask(keyCode);
    heldKeys &= ~mask;
  }

  public static void setKeys(int keys)
  {
    if(inputEnabled)
      pressedKeys = keys;
  }

  public static boolean isTapIn(int posX, int posY, int right, int bottom)
  {
    // tapPending is set even on a miss, so the next clearInput or updateSwipe drops the release
    // position.
    tapPending = true;
    if (releaseY >= posY && releaseY <= bottom
      && releaseX >= posX && releaseX <= right && inputEnabled)
      return true;
    return false;
  }

  public static boolean isDragIn(int posX, int posY, int right, int bottom)
  {
    if (pressActive && !dragged && dragStartY >= posY && dragStartY <= bottom
      && dragStartX >= posX && dragStartX <= right && inputEnabled)
      return true;
    return false;
  }

  public static int getDragDelta(int posX, int posY, int right, int bottom)
  {
    tapPending = true;
    // No new position since clearInput means no movement.
    if (dragged && pointerX >= 0 && inputEnabled && dragStartY >= posY && dragStartY <= bottom
      && dragStartX >= posX && dragStartX <= right)
      return ((pointerX - startX) << 16) & 0xFFFF0000 | 
        ((pointerY - startY) & 0xFFFF);
    return 0;
  }

  public static void resetPointer()
  {
    pressActive = pointerHeld = dragged = false;
    tapPending = true;
    releaseX = releaseY = dragStartY = dragStartX = -1;
    pointerX = pointerY = -1;
  }

  protected final void pointerPressed(int posX, int posY)
  {
    long previous = lastInputTime;
    lastInputTime = TextUtil.currentTimeMillis();
    if(activeSince - previous > 300000L) return;
    
    synchronized (menuScreen)
    {
      tapPending = dragged = false;
      pressActive = pointerHeld = true;
      // Coordinates are stored as short. -1 in these fields means no position.
      pointerX = dragStartX = startX = (short)posX;
      pointerY = dragStartY = startY = (short)posY;
    }
  }

  protected final void pointerDragged(int posX, int posY)
  {
    if(pointerHeld)
    {
      synchronized (menuScreen)
      {
        // Movement of more than 20 from the press point marks a drag. It stays set until the next
        // press or reset.
        dragged |= TextUtil.approxMagnitude(posX-dragStartX, posY-dragStartY) > 20;
        tapPending = false;
        pointerX = (short)posX; pointerY = (short)posY;
      }
    }
  }

  protected final void pointerReleased(int posX, int posY)
  {
    if (pointerHeld)
    {
      synchronized (menuScreen)
      {
        // A release counts as a tap only when the pointer was not dragged.
        if (!dragged)
        {
          tapPending = false;
          releaseX = (short)posX; releaseY = (short)posY;
        }
        if (tapPending)
          dragged = false;
        pointerHeld = false;
      }
    }
  }
}
