/*
 * Holds one hero's stats and its three item lists (main, alternative, special), decodes them from
 * server buffers and requests list pages from the server. readSlot parses one record into the list
 * chosen by guiId and stores its level and cost, while readList replaces only the special list.
 * consumeItem finds which list holds an item, adjusts the page counters on the hero's world and
 * auction objects, then calls resizeSlots. resizeSlots recomputes the rows per page, sends a 1661
 * request, registers it as pending and clears dataReady until the reply arrives.
 */
package unnamed;

/**
 * this class stores the item lists of a hero: the main list, the alternative list and the special list
 */
public final class ItemSlots
{
  private final HeroUnit player;
  
  byte attack = 0;
  byte defense = 0;
  byte speed = 0;
  byte range = 0;
  private byte itemCount = 0;
  byte[] itemIds = null;
  
  private int skillCount = 0;
  /**indexed by list: 0 = main, 1 = alternative, 2 = special*/
  int[] levels = null;
  short[] costs = null;
  ObjectList mainList = null;
  ObjectList specialList = null;
  ObjectList altList = null;
  
  /**
   * constructor of the class
   */
  public ItemSlots(final HeroUnit hero)
  {
    this.player = hero;
    attack = 0;
    defense = 0;
    speed = 0;
    range = 0;
    itemCount = 0;
    itemIds = null;
    skillCount = 0;
    levels = new int[3];
    // Each list's value starts at 1, and consumeItem lowers player.auction.costs only while it is
    // above 1.
    costs = new short[]{1, 1, 1};
    mainList = null;
    specialList = null;
    altList = null;
  }
  /**
   * load data of the given list from a received buffer
   */
  public final void readSlot(final byte[] from, int startPos, int guiId)
  {
    // Two leading bytes are skipped. A length byte follows, and that many bytes are decoded as
    // UTF-16; the decoded text is not kept.
    startPos += 2;
    int slotHeaderLength = from[startPos++] & 0xFF;
    TextUtil.decodeUtf16(from, startPos, slotHeaderLength);
    startPos += slotHeaderLength;

    attack = from[startPos++];
    defense = from[startPos++];
    speed = from[startPos++];
    range = from[startPos++];

    // itemCount is a signed byte, so the 0xFF mask lets a stored -56 stand for 200 ids.
    itemCount = from[startPos++];
    if(itemCount!=0)
    {
      itemIds = new byte[itemCount & 0xFF];
      for (int j = 0; j < (itemCount & 0xFF); j++)
        itemIds[j] = from[startPos++];
    }
    // guiId indexes levels and costs, so it must be 0, 1 or 2, or an
    // ArrayIndexOutOfBoundsException is thrown here.
    levels[guiId] = TextUtil.readInt(from, startPos, 4);
    startPos += 4;
    costs[guiId] = (short)TextUtil.readInt(from, startPos, 2);
    startPos += 2;

    startPos++; // skipped byte

    skillCount = from[startPos++] & 0xFF;
    ObjectList list = new ObjectList();
    if(guiId == 0)
      mainList = list;
    else if(guiId == 1)
      altList = list;
    else if(guiId == 2)
      specialList = list;

    if(skillCount > 0)
    {
      for (int k = 0; k < skillCount; k ++)
      {
        SaveSlot slot = new SaveSlot();
        // readRecord returns the number of bytes it consumed, which moves the offset to the next
        // record.
        startPos += slot.readRecord(from, startPos);
        list.add(slot);
      }
    }

  }

  /**
   * load the special list from a received buffer
   */
  public final void readList(final byte[] buff, int off)
  {
    // The special list is replaced even when the count byte is zero, which leaves it empty.
    specialList = new ObjectList();
    final int macroArr = buff[off++] & 0xFF;
    for (int k = 0; k < macroArr; ++k)
    {
      final SaveSlot additionalItem = new SaveSlot();
      off += additionalItem.readRecord(buff, off);
      specialList.add(additionalItem);
    }
  }

  /**
   * scan the main list and return the item with specified id
   */
  public final SaveSlot findItem(int itemId, final int type)
  {
    SaveSlot itemObj = null;
      final ObjectList whereToRemove = mainList;
      if(whereToRemove != null)
      {
        for (int i = whereToRemove.size; --i >= 0;)
          if ((itemObj = (SaveSlot)whereToRemove.items[i]) != null)
            if (itemObj.ownerId == itemId)
              return itemObj;
      }
    return null;
  }
  /**
   * find the list holding the item with specified id, update the counters and request the list again
   */
  public final void consumeItem(final int itemId)
  {
    int listType = 0;
    ObjectList[] lists = new ObjectList[]{mainList, altList, specialList};
    // Scans special, then alternative, then main. Setting series to 0 before the break ends the
    // outer loop too. If no list holds the item, listType stays 0 and the main list is refreshed.
    for (int series = lists.length; --series >= 0;)
      if(lists[series] != null)
        for (int i = lists[series].size; --i >= 0; )
        {
          SaveSlot slot;
          if ((slot = (SaveSlot)lists[series].items[i]) != null && slot.ownerId == itemId)
          {
            listType = series;
            series = 0;
            break;
          }
        }

    // listType 2 runs both this block and the next one.
    if (listType == 0 || listType == 2)
    {
      if(player.world.pageIndex3 == 0 && player.world.totalPages > 0)
      {
        player.world.totalPages--;
      }
      if(player.world.altBuffer[0] > 0)
      {
        player.world.altBuffer[0]--;
        // Example: page 3, visibleRows2 4, pageSize2 2 gives a threshold of (3-1)*4*2 = 16. Once
        // the count falls to 15, the page drops to 2.
        if(player.auction.costs[0] > 1 && player.world.altBuffer[0] < ((player.auction.costs[0]-1) * player.world.visibleRows2 * player.world.pageSize2))
          player.auction.costs[0]--;
      }
      resizeSlots(0, player.auction.costs[0]);
    }
    if (listType == 1 || listType == 2)
    {
      if(player.world.totalPages > 0)
      {
        player.world.totalPages--;
        player.world.altBuffer[listType] = player.world.totalPages;
        if(player.auction.costs[listType] > 1 && player.world.altBuffer[listType] < ((player.auction.costs[listType]-1) * player.world.visibleRows2 * player.world.pageSize2))
          player.auction.costs[listType]--;
      }

      if(listType == 1)
        player.world.altBuffer[1] = player.world.totalPages;
      else if(listType == 2)
        player.world.altBuffer[2] = player.world.totalPages;
      resizeSlots(listType, player.auction.costs[listType]);
    }
  }

  /**
   * recompute the page layout and request the given page of the given list from the server
   */
  public final void resizeSlots(int isRoot, int indexInPage)
  {
    int isAlreadyEquipped = MenuScreen.fontSet.frames[0].getHeight()+2;
    int itemStartPos = MenuScreen.lineHeight > (isAlreadyEquipped) ? MenuScreen.lineHeight : isAlreadyEquipped;
    isAlreadyEquipped = MenuScreen.fonts.frames[143].getHeight();
    // Row height is the larger of lineHeight and the font frame height plus 2. Example: height
    // 320, frame 143 height 10, lineHeight 20 and frame 0 height 16 give (320-60-12-80)/20 = 8
    // rows.
    player.world.visibleRows2 = (byte)((MenuScreen.screenHeight-60-(2+isAlreadyEquipped)-4*MenuScreen.lineHeight)/itemStartPos);
    // If visibleRows2 comes out as zero, this division throws ArithmeticException.
    player.world.pageSize2 = (byte)(player.world.pageSize/player.world.visibleRows2);

    if (isRoot == 0)
    {
      // The cached packet is reused when present, so it must be at least three bytes long.
      byte[] blankPacket = player.world.cachedPacket;
      if(blankPacket == null)
      {
        blankPacket = new byte[4];
      }
      // The first two bytes carry the page index, and byte 2 carries the number of entries
      // requested per page.
      TextUtil.writeInt(indexInPage, 2, blankPacket, 0);
      blankPacket[2] = (byte) (player.world.pageSize2 * player.world.visibleRows2);

      player.auction.mainList = null;
      byte[] gotPacket = MenuScreen.network.buildAddressedPacket((short) player.world.targetId, player.resultCode, blankPacket, 1661);
      // Byte 5 of the built packet serves as the request id. It is kept per list in requestIds,
      // and the pending request expires after 30000.
      MenuScreen.network.storePendingRequest(1661, gotPacket[5], gotPacket, 30000);
      player.requestIds[0] = gotPacket[5];
      player.world.dataReady = false;
    }
    if (isRoot == 1 || isRoot == 2)
    {
      byte[] blankPacket = new byte[10];
      TextUtil.writeInt(indexInPage, 2, blankPacket, 0);
      blankPacket[2] = (byte) (player.world.pageSize2 * player.world.visibleRows2);
      // Byte 3 is set to 1. Byte 9 then marks the alternative list and byte 8 the special list,
      // and the matching auction list is cleared until the reply comes.
      blankPacket[3] = 1;

      if (isRoot == 1)
      {
        blankPacket[9] = 1;
        player.auction.altList = null;
      }
      else if (isRoot == 2)
      {
        blankPacket[8] = 1;
        player.auction.specialList = null;
      }

      byte[] gotPacket = MenuScreen.network.buildAddressedPacket((short) player.world.targetId, player.resultCode, blankPacket, 1661);
      MenuScreen.network.storePendingRequest(1661, gotPacket[5], gotPacket, 30000);
      player.requestIds[isRoot] = gotPacket[5];
      player.world.dataReady = false;
    }

  }

}
