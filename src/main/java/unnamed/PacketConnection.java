/*
 * Runs a binary packet link over a socket, directly or through a proxy host, and makes HTTP
 * fetches for configuration and a proxy list. Each builder frames a message with headerSize and
 * writeHeader and appends it to outBuffer through queuePacket. The poll thread's run loop opens
 * the socket, drains outBuffer with flushOutput and fills inBuffer with readAvailable every 100 or
 * 200 ms. receivePackets, on the calling thread, splits inBuffer into packets, takes the session
 * id and server time from them and settles pendingRequests. checkConnection restarts a stalled
 * poll thread or reconnects, and each buffer is locked on the array itself because builders and
 * the poll thread use it from different threads.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;

public final class PacketConnection implements Runnable {

  /**
   * The thread currently allowed to run the poll loop and touch the socket; replacing or nulling
   * it makes the running loop exit at its next check.
   */
  public static Thread pollThread;

  /**
   * Open attempts since the last connect or session packet; once it exceeds 4 the link gives up in
   * state 5, and each even positive count flips useProxy.
   */
  public byte connectAttempts;

  private InputStream inputStream;
  private OutputStream outputStream;
  private SocketConnection socket;
  /**
   * 8-byte id copied from the first session packet; while set, each new socket starts with a 1102
   * resume packet and the run loop may send keep-alives.
   */
  public byte[] sessionId;

  /**
   * Running delay estimate in ms, starting at 1000: answered requests pull it toward half their
   * round trip and expired ones add 256. It sets getPollInterval, shifts the server time offset
   * and is reported in buildClientInfoPacket.
   */
  private int linkQuality = 1000;
  private long serverTimeOffset;
  /**
   * Local time of the last socket open or read; feeds the stall test in checkConnection, the
   * keep-alive check and getPollInterval.
   */
  private long lastActivity;
  /**
   * Time the last packet of any kind was queued; the run loop sends a keep-alive after 15 s
   * without one.
   */
  private long lastWriteTime;
  /**
   * Time the last packet counting as data traffic was queued (see queuePacket); compared with
   * lastActivity in getPollInterval.
   */
  private long lastDataTime;
  private long lastStatsTime;
  /**
   * Traffic estimates in bytes, including fixed per-read and per-flush overhead; buildStatsPacket
   * reports them and restarts both at 1.
   */
  private static int uplinkBytes;
  public static int downlinkBytes;
  /**
   * Entries for requests awaiting answers, each a byte array laid out as described above
   * storePendingRequest; created by connect.
   */
  private Vector pendingRequests;
  private String host;
  /**
   * The host as four address bytes, filled by connect and sent in the 32-byte proxy handshake.
   */
  private byte[] hostBytes;
  private int port;
  /**
   * Whether the next open goes through a proxy host; static, so the choice carries over to later
   * connects.
   */
  public static boolean useProxy = true;
  /**
   * Proxy host:port entries from parseProxyList; while this is null or empty, proxy mode opens the
   * socket to host directly.
   */
  public static String[] proxyHosts;
  /**
   * Index of the last proxy tried, -1 before any, so the pre-increment in openConnection starts at
   * entry 0.
   */
  public static byte proxyIndex = (byte)-1;
  /**
   * Link state: 0 new or shut down, 1 waiting to open, 2 opening, 3 open without session, 4
   * session active, 5 given up, 6 closing, 7 closed.
   */
  public byte state;
  /**
   * Poll ticks left before the next open attempt while in state 1.
   */
  private byte retryDelay;
  /**
   * Set to 1 by requestReconnect; checkConnection then forces resends and sends the RmsCache
   * request list.
   */
  private byte pendingAction;
  /**
   * Outgoing bytes from 0 to outLength, waiting for the next flush.
   */
  private byte[] outBuffer;
  private int outOffset;
  private int outLength;
  /**
   * Received bytes waiting to be parsed lie between inStart and inEnd.
   */
  private byte[] inBuffer;
  private int inStart;
  private int inEnd;
  /**
   * Time of the current poll tick; checkConnection compares it with the clock to tell whether the
   * loop still runs, and uses its low bits as a request number.
   */
  private long lastTick;
  /**
   * 1 while a config fetch runs, 0 otherwise.
   */
  public static byte configFetching;
  /**
   * Chooses the fetch a worker thread makes in run: 0 config, 1 proxy list; while it is 1,
   * openConnection starts no second proxy-list fetch.
   */
  public static byte fetchStage;
  /**
   * Time of the last keep-alive check, used as a 10 s gate in run.
   */
  private static long lastConfigTime;

  /**
   * How many ms the poll loop may go without a tick before checkConnection replaces it.
   */
  private int timeoutStep;
  /**
   * Time of the last open attempt or reconnect request, for the 20 s limit in checkConnection.
   */
  private long lastConnectAttempt;
  /**
   * Next header sequence number; see writeHeader.
   */
  private byte sequence = 0;

  /**
   * Serves two roles chosen by the running thread: a thread that is not pollThread makes one HTTP
   * fetch selected by fetchStage and ends, while pollThread loops until it is replaced or cleared.
   * Each loop pass waits one tick, advances the connect states, moves bytes both ways and, at most
   * every 10 s or after 15 s without writes, may queue a keep-alive.
   */
  public final void run() {
    if(pollThread != Thread.currentThread()) {
      if(fetchStage == 0) {
        // configFetching goes back to 0 after the try, whether the fetch succeeded or not.
        configFetching = 1;
        String request = new StringBuffer()
            .append("<config><client type=\"J2ME\" version=\"-1\" platform=\"runtimeEnv\"/><servers version=\"160\"/><service-no version=\"81\"/>")
            .append("<parameters version=\"105\"/><hints version=\"86\"/><client-config version=\"185\"/><http-applications version=\"123\"/></config>")
            .toString();

        try {
          byte[] response;
          // The direct request comes first; a null result or fewer than 20 bytes, which includes
          // the one-byte result httpRequest gives without a 200 status, leads to a second try
          // through the gateway.
          if((response = httpRequest(
                  "http://nav.fetion.com.cn/nav/getsystemconfig.aspx",
                  "POST",
                  request.getBytes("UTF-8"),
                  false
              )) == null || response.length < 20) {
            response = 
                httpRequest(
                    "http://nav.fetion.com.cn/nav/getsystemconfig.aspx",
                    "POST",
                    request.getBytes("UTF-8"),
                    true
                );
          }

          if(response != null && response.length >= 20) {
            String text;
            int start;
            // The value after mobile-no=" runs to the next quote, or to the end of the text when
            // no quote follows; indexOf must return above 0, so an attribute at offset 0 is not
            // taken.
            if((start = (text = new String(response, "UTF-8")).indexOf("mobile-no=\"")) > 0) {
              start += 11;
              int end;
              if((end = text.indexOf("\"", start)) > start) {
                TextUtil.cachedExtra = text.substring(start, end);
              } else {
                TextUtil.cachedExtra = text.substring(start);
              }

              // Values longer than 20 characters are cut to their first 19; a value of exactly 20
              // is kept whole.
              if(TextUtil.cachedExtra.length() > 20) {
                TextUtil.cachedExtra = TextUtil.cachedExtra.substring(0, 19);
              }
            }

            int ispStart;
            if((ispStart = text.indexOf("isp=\"")) > 0) {
              ispStart += 5;
              // Unlike mobile-no, a missing closing quote here makes indexOf return -1, substring
              // throws, and the outer catch ends the parse.
              if((TextUtil.cachedLocale = text.substring(ispStart, text.indexOf("\"", ispStart))).length() > 20) {
                TextUtil.cachedLocale = TextUtil.cachedLocale.substring(0, 19);
              }
            }
          }
        } catch (Exception e) {
        }

        configFetching = 0;
        // The SMSC property is read after every config fetch, including a failed one.
        TextUtil.cachedSecret = TextUtil.readProperty("wireless.messaging.sms.smsc");
      } else if(fetchStage == 1) {
        byte[] response;
        // The proxy list needs at least 5 bytes to count; each line of the response becomes one
        // proxy host, and settings are saved only when a list was parsed.
        if((response = httpRequest("http://203.0.113.10:9090/sword/useraccount/proxyServer.jsp", "GET", null, false)) == null
            || response.length < 5) {
          response = httpRequest("http://203.0.113.10:9090/sword/useraccount/proxyServer.jsp", "GET", null, true);
        }

        if(response != null && response.length >= 5) {
          parseProxyList(response);
          TextUtil.saveSettings();
        }

        // Resetting fetchStage lets openConnection start another proxy-list fetch on a later
        // switch out of proxy mode.
        fetchStage = 0;
      }
    }

    // The loop ends as soon as another thread becomes pollThread, as when checkConnection replaces
    // a stalled one, or shutdown clears it.
    while(pollThread == Thread.currentThread()) {
      int interval;
      if(MenuScreen.cursorMode > 0) {
        interval = 200;
      } else {
        interval = 100;
      }

      long elapsed;
      // Sleeps until a full interval has passed since lastTick, repeating if a sleep wakes early;
      // with a 100 ms interval and 30 ms already gone, it sleeps 70 ms.
      while((elapsed = TextUtil.currentTimeMillis() - this.lastTick) < interval) {
        try {
          Thread.sleep(interval - elapsed);
        } catch (Exception e) {
        }
      }

      this.lastTick = TextUtil.currentTimeMillis();

      pollStep: {
        try {
          if(this.state == 1) {
            // Leftover bytes from the old socket that do not form a complete packet are dropped
            // before reconnecting; hasCompletePacket also consumes a proxy reply at the front.
            if(this.inEnd != this.inStart && !this.hasCompletePacket()) {
              this.clearBuffers(false);
            }

            // retryDelay counts ticks, not ms: requestReconnect(70) waits about 7 s at 100 ms per
            // tick or 14 s at 200 ms. Once connectAttempts exceeds 4 the link stops in state 5,
            // where queuePacket drops everything and getPollInterval returns 0.
            if(this.retryDelay-- <= 0) {
              if(this.connectAttempts > 4) {
                this.closeConnection();
                this.clearBuffers(true);
                this.state = 5;
                break pollStep;
              }

              this.lastConnectAttempt = TextUtil.nowMillis();
              // State 2 marks the open in progress; when it fails, a retry is scheduled only if
              // nothing else changed the state meanwhile and this thread is still pollThread.
              this.state = 2;
              if(this.openConnection()) {
                this.state = 3;
              } else if(this.state == 2 && pollThread == Thread.currentThread()) {
                this.requestReconnect((byte)70);
              }
            }

            // openConnection can block for long; a thread replaced meanwhile stops here without
            // touching the socket.
            if(pollThread != Thread.currentThread()) {
              break pollStep;
            }
          }

          // Each I/O step re-checks pollThread so a replaced thread skips it.
          if((this.state == 3 || this.state == 4) && pollThread == Thread.currentThread()) {
            this.readAvailable();
          }

          if((this.state == 3 || this.state == 4) && pollThread == Thread.currentThread()) {
            this.flushOutput();
          }
        } catch (Exception e) {
          // An I/O error schedules a reconnect after 6 ticks, except in state 1, where the
          // retryDelay already set is kept.
          if(this.state != 1) {
            this.requestReconnect((byte)6);
          }
        }
      }

      // Passes on only when 10 s have gone since the last check or nothing was written for 15 s;
      // with the last check 4 s ago and the last write 16 s ago, the check below runs.
      if(this.lastTick - lastConfigTime <= 10000L && this.lastTick - this.lastWriteTime <= 15000L) {
        continue;
      }

      // keep-alive when the link has been quiet for too long
      if(this.sessionId != null && this.state == 4 && (this.lastTick - this.lastActivity > 10000L || this.lastTick - this.lastWriteTime > 15000L)) {
        // With a player the keep-alive is an urgent route request carrying the player's position,
        // whose flags byte 2 makes queuePacket count it as data; without a player it is an empty
        // type 1000 packet.
        if(MenuScreen.player != null) {
          this.buildRouteRequest(
              MenuScreen.player.posX,
              MenuScreen.player.posY,
              MenuScreen.player.facing,
              MenuScreen.player.stepDistance,
              false,
              true
          );
        } else {
          this.buildEmptyPacket(1000);
        }
      }

      // Stamped after every check, whether or not a keep-alive was queued.
      lastConfigTime = this.lastTick;
    }
  }

  /**
   * Acts only after a read or open has set lastActivity and more than 60 s of
   * MenuScreen.clockMillis passed since then. A poll thread that has not ticked for timeoutStep ms
   * is replaced and the link reset; otherwise the link is reconnected if the last attempt is over
   * 20 s old. In the else branch, a pending reconnect is finished by forcing resends and sending
   * the RmsCache request list.
   */
  public final void checkConnection() {
    if(this.lastActivity != 0L && MenuScreen.clockMillis - this.lastActivity > 60000L) {
      // Each replacement lengthens the next wait by 10 s: 45 s, 55 s and so on, stopping at 105 s
      // because the last raise happens from 95 s.
      if(TextUtil.currentTimeMillis() - this.lastTick > this.timeoutStep) {
        if(this.timeoutStep < 100000) {
          this.timeoutStep += 10000;
        }

        // The new thread becomes pollThread before the reconnect and start, so the old loop sees
        // itself replaced and exits; clearing the buffers drops partial data from the dead link.
        pollThread = new Thread(this);
        this.requestReconnect((byte)20);
        this.clearBuffers(true);
        pollThread.start();
        return;
      }

      if(MenuScreen.clockMillis - this.lastConnectAttempt > 20000L) {
        this.requestReconnect((byte)5);
        return;
      }
    } else if(this.pendingAction > 0) {
      // pendingAction, 1 after requestReconnect, is passed as resendBoost, which makes
      // processPending requeue every stored packet still awaiting an answer.
      this.processPending(null, this.pendingAction);
      byte[] request;
      // The low 20 bits of lastTick go to RmsCache.buildRequestList; a null result or one shorter
      // than 6 bytes is not sent.
      if((request = RmsCache.buildRequestList((int)this.lastTick & 0xfffff, true)) != null && request.length >= 6) {
        this.buildPayloadPacket(1501, request);
      }

      this.pendingAction = 0;
    }
  }

  /**
   * The buffer sizes are fixed here: outSize caps how many bytes can wait between flushes, and
   * inSize is also the largest packet length parsePacketHeader accepts. State 0 means connect has
   * not run yet.
   */
  public PacketConnection(int outSize, int inSize) {
    this.inBuffer = new byte[inSize];
    this.outBuffer = new byte[outSize];
    this.clearBuffers(true);
    this.state = 0;
  }

  /**
   * Splits the UTF-8 text into one trimmed proxy host per line and resets proxyIndex; a decode
   * error leaves the text empty. "a:1\nb:2" counts 2 lines and gives {"a:1", "b:2"}, while a
   * trailing newline adds a final empty entry.
   */
  public static void parseProxyList(byte[] data) {
    String text = "";

    try {
      text = TextUtil.decodeUtf8(data, -1, 0);
    } catch (Exception e) {
    }

    int pos = 0;
    int lineCount = 0;
    while(pos < text.length()) {
      lineCount++;
      if((pos = text.indexOf("\n", pos + 1)) < 0) {
        pos = text.length();
      }
    }

    proxyHosts = new String[lineCount];
    int lineStart = 0;
    int index = 0;

    while(true) {
      int lineEnd;
      if((lineEnd = text.indexOf("\n", lineStart)) < 0) {
        proxyHosts[index] = text.substring(lineStart, text.length()).trim();
        // -1 makes the pre-increment in openConnection pick entry 0 next.
        proxyIndex = (byte)-1;
        return;
      }

      proxyHosts[index++] = text.substring(lineStart, lineEnd).trim();
      lineStart = lineEnd + 1;
    }
  }

  /**
   * Starts a fresh link to host and port: clears pending requests here and in RmsCache, starts the
   * poll thread if none exists, closes an open socket and leaves state 1 for the run loop to open.
   * The port string is parsed with Integer.parseInt.
   */
  public final void connect(String host, String port) {
    RmsCache.clearPending();
    this.clearPending();
    this.pendingRequests = new Vector();
    // Starting at -1 in proxy mode gives one extra open: with proxy on, opens run with counts 0 to
    // 5 and the mode flips at 2 and 4, while direct mode gets five opens, counts 1 to 5.
    if(useProxy) {
      this.connectAttempts = (byte)-1;
    } else {
      this.connectAttempts = 0;
    }

    this.lastTick = TextUtil.currentTimeMillis();
    if(pollThread == null) {
      (pollThread = new Thread(this)).start();
    }

    // Without a session id openConnection sends no resume packet until a session packet arrives.
    this.sessionId = null;
    this.host = host;
    this.port = Integer.parseInt(port);
    if(this.state > 1) {
      this.closeConnection();
    }

    this.clearBuffers(true);
    this.pendingAction = 0;
    this.state = 1;
    this.hostBytes = new byte[4];
    String rest = new StringBuffer().append(host).append('.').toString();

    for(int i = 0; i < 4; ++i) {
      int dot;
      if((dot = rest.indexOf('.')) >= 0) {
        String part = rest.substring(0, dot);
        rest = rest.substring(dot + 1);
        this.hostBytes[i] = (byte)Integer.parseInt(part);
      }
    }

    // lastConfigTime restarts the keep-alive gate, and lastActivity 0 keeps the stall test in
    // checkConnection off until the link first opens or reads.
    lastConfigTime = TextUtil.nowMillis();
    this.timeoutStep = 45000;
    this.lastActivity = 0L;
  }

  /**
   * Closes the socket and returns to state 1 with delay ticks to wait, setting pendingAction so
   * checkConnection forces resends. In states 6 and 7, as after pause or shutdown, nothing happens
   * and false is returned.
   */
  private boolean requestReconnect(byte delay) {
    if(this.state >= 6) {
      return false;
    }

    this.lastConnectAttempt = TextUtil.nowMillis();
    this.closeConnection();
    this.retryDelay = delay;
    this.state = 1;
    this.pendingAction = 1;
    return true;
  }

  /**
   * Gives a value from 0 to 10 by state: 2 while connecting, 0 after giving up, and for an open
   * link 7 to 10 by linkQuality, lower quality giving the higher number. It adds one when
   * lastDataTime is less than 1 s past lastActivity, else subtracts one per 2048 ms of that gap,
   * with 3 as the floor: linkQuality 600 gives 8, and a 5000 ms gap subtracts 5000 >> 11 = 2,
   * giving 6.
   */
  public final int getPollInterval() {
    int interval = 2;
    if(this.state != 3 && this.state != 4) {
      if(this.state == 5) {
        interval = 0;
      }
    } else {
      if(this.linkQuality < 300) {
        interval = 10;
      } else if(this.linkQuality < 500) {
        interval = 9;
      } else if(this.linkQuality < 900) {
        interval = 8;
      } else {
        interval = 7;
      }

      long lag;
      if((lag = this.lastDataTime - this.lastActivity) < 1000L) {
        ++interval;
      } else {
        interval = (int)(interval - (lag >> 11));
      }

      if(interval < 3) {
        interval = 3;
      }
    }

    if(interval > 10) {
      return 10;
    }
    return interval;
  }

  /**
   * Opens one socket, to the next proxy host when useProxy is on and a list exists, else to host
   * directly, then puts a resume packet and a proxy handshake at the front of outBuffer. Any
   * exception returns false and leaves the retry to run. Every second counted attempt flips
   * useProxy, and leaving proxy mode also starts a worker thread that refetches the proxy list
   * when fetchStage is 0.
   */
  private boolean openConnection() {
    try {
      if(this.socket != null) {
        this.socket.close();
      }

      ++this.connectAttempts;
      if(this.connectAttempts > 0 && this.connectAttempts % 2 == 0) {
        if(useProxy && fetchStage == 0) {
          fetchStage = 1;
          (new Thread(this)).start();
        }

        useProxy = !useProxy;
      }

      SocketConnection connection;
      if(useProxy && proxyHosts != null && proxyHosts.length > 0) {
        // Pre-increment and wrap try the entries in turn; after a session packet on a proxy link,
        // receivePackets steps the index back so the next open reuses the same host.
        proxyIndex = (byte)(++proxyIndex % proxyHosts.length);
        // Mode 3 is Connector.READ_WRITE, and true asks for timeout exceptions.
        connection = (SocketConnection)
            Connector.open(
                new StringBuffer().append("socket://").append(proxyHosts[proxyIndex]).toString(),
                3,
                true
            );
      } else {
        connection = (SocketConnection)
            Connector.open(
                new StringBuffer()
                    .append("socket://")
                    .append(this.host)
                    .append(":")
                    .append(Integer.toString(this.port))
                    .toString(),
                3,
                true
            );
      }

      // A thread replaced while blocked in open closes the socket it got instead of installing it
      // over the new thread's.
      if(pollThread != Thread.currentThread()) {
        connection.close();
        return false;
      }

      this.socket = connection;
      this.inputStream = this.socket.openInputStream();
      this.outputStream = this.socket.openOutputStream();

      // The 1102 body is the session id and MenuScreen.flagTable; it is tracked for 10 s with no
      // stored copy, since storePendingRequest keeps one only for timeouts above 32768.
      if(this.sessionId != null) {
        int offset;
        byte[] packet = new byte[(offset = headerSize(1102)) + 8 + 8];
        this.writeHeader(1102, packet);
        java.lang.System.arraycopy(this.sessionId, 0, packet, offset, 8);
        java.lang.System.arraycopy(MenuScreen.flagTable, 0, packet, offset + 8, 8);
        this.prependPacket(packet, 0, packet.length);
        this.storePendingRequest(1102, (byte)0, null, 10000);
      }

      // proxy handshake, placed before anything already queued
      if(useProxy) {
        // Prepended after the resume packet, so the handshake goes out first, then 1102, then
        // older queued data. With hostBytes null the request carries the two marker bytes
        // parsePacketHeader looks for in the reply, a length-prefixed UTF-8 host name and a 2-byte
        // port; otherwise it is 32 bytes with the address at 8 and the port at 12.
        if(this.hostBytes == null) {
          byte[] hostName = TextUtil.encodeUtf8(this.host);
          int nameLength = hostName != null ? hostName.length : 0;
          byte[] request = new byte[nameLength + 3 + 2];
          request[0] = 80;
          request[1] = 88;
          request[2] = (byte)nameLength;
          java.lang.System.arraycopy(hostName, 0, request, 3, hostName.length);
          TextUtil.writeInt(this.port, 2, request, nameLength + 3);
          this.prependPacket(request, 0, request.length);
        } else {
          byte[] request = new byte[32];
          request[1] = 38;
          request[2] = 1;
          request[3] = 3;
          request[4] = (byte)-124;
          java.lang.System.arraycopy(this.hostBytes, 0, request, 8, 4);
          TextUtil.writeInt(this.port, 2, request, 12);
          request[14] = 1;
          request[15] = 1;
          this.prependPacket(request, 0, request.length);
        }
      }

      // Only when something was prepended is it sent at once; otherwise queued data waits for the
      // next flush in the loop.
      if(useProxy || this.sessionId != null) {
        this.flushOutput();
      }

      this.lastActivity = TextUtil.nowMillis();
      // Connection setup is counted as 200 bytes each way in the traffic estimate.
      uplinkBytes += 200;
      downlinkBytes += 200;
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * With false, queued outgoing data is kept, so it can still go out on the next socket.
   */
  private void clearBuffers(boolean includeOutput) {
    if(includeOutput) {
      synchronized (this.outBuffer) {
        this.outOffset = 0;
        this.outLength = 0;
      }
    }

    synchronized (this.inBuffer) {
      this.inStart = 0;
      this.inEnd = 0;
    }
  }

  /**
   * State is 6 while closing and 7 after, values at which requestReconnect does nothing. Each
   * close has its own try so one failure does not stop the others.
   */
  public final void closeConnection() {
    this.state = 6;

    try {
      if(this.socket != null) {
        this.socket.close();
      }
    } catch (Exception e) {
    }

    this.socket = null;

    try {
      if(this.outputStream != null) {
        this.outputStream.close();
      }
    } catch (Exception e) {
    }

    this.outputStream = null;

    try {
      if(this.inputStream != null) {
        this.inputStream.close();
      }
    } catch (Exception e) {
    }

    this.inputStream = null;
    this.state = 7;
  }

  /**
   * Local clock plus the offset set from the last 1606 or 1001 packet; the offset is 0 until one
   * arrives.
   */
  public final long getServerTime() {
    return TextUtil.nowMillis() + this.serverTimeOffset;
  }

  public final long toServerTime(long localTime) {
    return localTime + this.serverTimeOffset;
  }

  /**
   * Appends a finished packet to outBuffer for the next flush. Packets are dropped without a sign
   * in state 5 or when the free space is smaller than the packet. lastWriteTime feeds the
   * keep-alive timing and lastDataTime feeds getPollInterval.
   */
  private void queuePacket(byte[] data, int offset, int length) {
    if(this.state == 5) {
      return;
    }

    synchronized (this.outBuffer) {
      if(this.outBuffer.length - this.outLength < length) {
        if(this.outBuffer.length - this.outLength < length) {
          return;
        }

        this.outLength = this.outLength;
        java.lang.System.arraycopy(this.outBuffer, 0, this.outBuffer, 0, this.outLength);
        this.outOffset = 0;
      }

      java.lang.System.arraycopy(data, offset, this.outBuffer, this.outLength, length);
      this.outLength += length;
    }

    this.lastWriteTime = TextUtil.nowMillis();
    // route requests without flags and timestamped packets do not count as data traffic
    int type;
    // The type is read from header bytes 3 and 4; in a route request the last byte is its flags
    // byte.
    if((type = TextUtil.readInt(data, offset + 3, 2)) != 1510) {
      if(type != 1648) {
        this.lastDataTime = this.lastWriteTime;
        return;
      }
    } else if(data[offset + length - 1] != 0) {
      this.lastDataTime = this.lastWriteTime;
    }
  }

  /**
   * Shifts the queued bytes right and puts the packet at offset 0 so it is flushed first; unlike
   * queuePacket it never updates lastDataTime.
   */
  private void prependPacket(byte[] data, int offset, int length) {
    if(this.state == 5) {
      return;
    }

    synchronized (this.outBuffer) {
      if(this.outBuffer.length - this.outLength < length) {
        return;
      }

      this.outLength = this.outLength;
      java.lang.System.arraycopy(this.outBuffer, 0, this.outBuffer, length, this.outLength);
      this.outOffset = 0;
      this.outLength += length;
      java.lang.System.arraycopy(data, 0, this.outBuffer, 0, length);
    }

    this.lastWriteTime = TextUtil.nowMillis();
  }

  // entry layout: [0] flags, [1] sequence, [2..3] type, [4..11] time sent, [12..14] timeout, [15..] packet to resend
  public final void storePendingRequest(int type, byte seq, byte[] packet, int timeout) {
    // An entry with the same type and sequence is replaced in place; otherwise a new one is
    // appended. The packet is kept for resending only when timeout exceeds 32768 ms, the resend
    // period in processPending, so shorter requests are tracked but never resent. Flags start at
    // 1, so a stored entry never reports status 0.
    long now = MenuScreen.clockMillis;
    int index = -1;
    int i = this.pendingRequests.size();

    while(--i >= 0) {
      byte[] entry = (byte[])this.pendingRequests.elementAt(i);
      if(seq == entry[1] && TextUtil.readInt(entry, 2, 2) == type) {
        index = i;
        break;
      }
    }

    int size = 15;
    if(packet != null && timeout > 32768) {
      size = 15 + packet.length;
    }

    byte[] entry = new byte[size];
    if(index < 0) {
      this.pendingRequests.addElement(entry);
    } else {
      this.pendingRequests.setElementAt(entry, index);
    }

    entry[0] = 1;
    entry[1] = seq;
    TextUtil.writeInt(type, 2, entry, 2);
    // The sent time uses MenuScreen.clockMillis, the clock processPending and getPendingStatus
    // compare against.
    TextUtil.writeInt(now, 8, entry, 4);
    TextUtil.writeInt(timeout, 3, entry, 12);
    if(size > 15) {
      java.lang.System.arraycopy(packet, 0, entry, 15, packet.length);
    }
  }

  /**
   * Returns the flags of the matching entry, or 0 when there is none. An entry neither answered
   * nor expired is marked expired here once clockMillis passes sent time plus timeout: sent at
   * 1000 with timeout 10000, it reads as expired from 11001.
   */
  public final byte getPendingStatus(int type, byte seq) {
    int i = this.pendingRequests.size();

    while(--i >= 0) {
      byte[] entry = (byte[])this.pendingRequests.elementAt(i);
      if(seq == entry[1] && TextUtil.readInt(entry, 2, 2) == type) {
        if((entry[0] & 6) == 0) {
          long sentTime = TextUtil.readLong(entry, 4, 8);
          if(MenuScreen.clockMillis - (sentTime + TextUtil.readInt(entry, 12, 3)) > 0L) {
            entry[0] |= 2;
          }
        }

        return entry[0];
      }
    }

    return 0;
  }

  /**
   * storePendingRequest keeps one entry per type and sequence, so at most one is removed.
   */
  public final void removePendingRequest(int type, byte seq) {
    int i = this.pendingRequests.size();

    while(--i >= 0) {
      byte[] entry = (byte[])this.pendingRequests.elementAt(i);
      if(seq == entry[1] && TextUtil.readInt(entry, 2, 2) == type) {
        this.pendingRequests.removeElementAt(i);
        return;
      }
    }
  }

  /**
   * The null check covers calls before the first connect creates the vector.
   */
  public final void clearPending() {
    if(this.pendingRequests != null) {
      this.pendingRequests.removeAllElements();
    }
  }

  // flag bits: 2 = expired, 4 = answered; the upper nibble counts resends
  private void processPending(byte[] received, int resendBoost) {
    // Walks each entry once: received, which may be null, can mark it answered, an unanswered one
    // expires or is resent, and a just-answered one updates linkQuality once. Answered or expired
    // entries stay until 32768 ms past their timeout, so getPendingStatus still finds them, and
    // are then removed with i stepped back.
    long now = MenuScreen.clockMillis;

    for(int i = 0; i < this.pendingRequests.size(); i++) {
      byte[] entry;
      long sentTime = TextUtil.readLong(entry = (byte[])this.pendingRequests.elementAt(i), 4, 8);
      if((entry[0] & 6) == 0) {
        // An entry is answered when the sequences match, bit 0 of the reply's flags is clear, or
        // the entry's sequence is 0, and also the types match or the entry's type is 0;
        // sendSlotStates stores type 0, so any reply with its sequence settles it.
        if(received != null && ((received[2] & 1) == 0 || entry[1] == 0 || entry[1] == received[5])
            && (entry[2] == 0 && entry[3] == 0 || entry[3] == received[4] && entry[2] == received[3])) {
          entry[0] |= 4;
        }

        if((entry[0] & 4) == 0) {
          int age;
          // An expired request raises linkQuality by 256.
          if((age = (int)(now - sentTime)) - TextUtil.readInt(entry, 12, 3) > 0) {
            entry[0] |= 2;
            this.linkQuality += 256;
          } else {
            // One resend is due per 32768 ms of age, counted in the upper nibble of the flags: age
            // 70000 ms gives 2, so an entry holding 1 is requeued and now holds 2. A positive
            // resendBoost forces the requeue and adds to the count.
            int resends = age >> 15;
            if(resendBoost > 0 || resends < 16 && resends > entry[0] >> 4) {
              entry[0] = (byte)(resends + resendBoost << 4 | entry[0] & 0xf);
              if(entry.length > 15) {
                this.queuePacket(entry, 15, entry.length - 15);
              }
            }
          }
        } else {
          int roundTrip;
          // Half the elapsed time is the delay sample; samples over 2048 ms away move linkQuality
          // by a fixed 256, nearer ones by an eighth of the difference: linkQuality 1000 and a
          // sample of 1400 give 1000 + (400 >> 3) = 1050.
          if((roundTrip = (int)(now - sentTime) >> 1) > this.linkQuality + 2048) {
            this.linkQuality += 256;
          } else if(roundTrip < this.linkQuality - 2048) {
            this.linkQuality -= 256;
          } else {
            this.linkQuality += roundTrip - this.linkQuality >> 3;
          }
        }
      } else if(now - (sentTime + TextUtil.readInt(entry, 12, 3) + 32768L) > 0L) {
        this.pendingRequests.removeElementAt(i);
        i--;
      }
    }
  }

  /**
   * Copies and empties outBuffer under its lock and writes outside it, so builders on other
   * threads are not held up by a slow socket. Write errors reach run, which reconnects. Each flush
   * adds 49 bytes of overhead up and 54 down to the estimate.
   */
  private void flushOutput() throws IOException {
    byte[] data = null;
    synchronized (this.outBuffer) {
      if(this.outLength != 0) {
        uplinkBytes += this.outLength + 49;
        downlinkBytes += 54;
        data = new byte[this.outLength];
        java.lang.System.arraycopy(this.outBuffer, 0, data, 0, data.length);
        this.outLength = 0;
        this.outOffset = 0;
      }
    }

    if(data != null) {
      this.outputStream.write(data, 0, data.length);
      this.outputStream.flush();
    }
  }

  /**
   * Reads what the stream reports available into the free tail of inBuffer, stopping when nothing
   * is available or the tail is full; moving unread bytes to the front is left to receivePackets.
   * Each chunk stamps lastActivity and adds an overhead estimate: 512 bytes adds 573 down and 44
   * up after the 15-byte correction.
   */
  private void readAvailable() throws IOException {
    while(this.inputStream.available() > 0) {
      int available = this.inputStream.available();
      synchronized (this.inBuffer) {
        if(this.inBuffer.length - this.inEnd < available) {
          available = this.inBuffer.length - this.inEnd;
        }

        if(available > 0) {
          TextUtil.readFully(this.inputStream, this.inBuffer, this.inEnd, available);
          this.inEnd += available;
          this.lastActivity = TextUtil.nowMillis();
          downlinkBytes += available + (available >> 5) + (available >> 6) + 52;
          uplinkBytes += (available >> 6) + (available >> 8) + 49;
          if(available == 512) {
            uplinkBytes -= 15;
            downlinkBytes -= 15;
          }
          continue;
        }
      }
      return;
    }
  }

  /**
   * Returns up to count complete packets, or null when none is complete yet, then applies session
   * and time updates and settles pending requests. Packets are stored from the end of the array
   * backward, so the first received sits at index count - 1 and unused slots at the front stay
   * null; the processing loop starts at the top and stops at the first null. A compressed bundle
   * can bring more than count packets.
   */
  public final byte[][] receivePackets(int count) {
    byte[][] packets;
    synchronized (this.inBuffer) {
      if(!this.parsePacketHeader()) {
        // Unread bytes are moved to the front only once data reaches the buffer end: 40 unread
        // bytes at inStart 4056 in a 4096-byte buffer move to 0, leaving inEnd 40.
        if(this.inEnd == this.inBuffer.length) {
          this.inEnd -= this.inStart;
          byte[] remaining = new byte[this.inEnd];
          java.lang.System.arraycopy(this.inBuffer, this.inStart, remaining, 0, this.inEnd);
          java.lang.System.arraycopy(remaining, 0, this.inBuffer, 0, this.inEnd);
          this.inStart = 0;
        }

        return null;
      }

      packets = new byte[count][];
      while(count > 0) {
        int length = TextUtil.readInt(this.inBuffer, this.inStart, 2);
        if((this.inBuffer[this.inStart + 2] & 2) != 0) {
          // compressed bundle of several packets
          int dataStart = this.inStart + 3;
          // The bundle's length includes its 3-byte prefix; a bundle that fails to inflate clears
          // the whole input buffer and ends the batch.
          this.inStart += length;
          byte[] unpacked;
          if((unpacked = TextUtil.inflate(this.inBuffer, dataStart, length - 3)) == null) {
            this.clearBuffers(false);
            break;
          }

          int partLength;
          for(int pos = 0; pos < unpacked.length; pos += partLength) {
            if(pos + 2 > unpacked.length) {
              break;
            }

            partLength = TextUtil.readInt(unpacked, pos, 2);
            // A part shorter than a 6-byte header or running past the inflated data ends the
            // bundle; parts already taken are kept.
            if(partLength < 6 || pos + partLength > unpacked.length) {
              break;
            }

            byte[] part = new byte[partLength];
            java.lang.System.arraycopy(unpacked, pos, part, 0, partLength);
            // When count is used up, the array grows by one slot at index 0 with the existing
            // packets shifted up, keeping earlier packets at higher indexes.
            if(--count < 0) {
              byte[][] grown = new byte[packets.length + 1][];
              java.lang.System.arraycopy(packets, 0, grown, 1, packets.length);
              packets = grown;
              count = 0;
            }

            packets[count] = part;
          }
        } else {
          byte[] packet = new byte[length];
          java.lang.System.arraycopy(this.inBuffer, this.inStart, packet, 0, length);
          count--;
          packets[count] = packet;
          this.inStart += length;
        }

        if(!this.parsePacketHeader()) {
          break;
        }
      }

      // Fully consumed input resets both positions, so the buffer rarely needs the move to the
      // front.
      if(this.inStart >= this.inEnd) {
        this.inEnd = 0;
        this.inStart = 0;
      }
    }

    // The first batch only starts the statistics clock; after that a stats report is queued once
    // both estimates together exceed 1048000 bytes.
    if(this.lastStatsTime == 0L) {
      this.lastStatsTime = TextUtil.nowMillis();
    } else if(uplinkBytes + downlinkBytes > 1048000) {
      this.buildStatsPacket();
    }

    int index = packets.length;
    byte[] packet;
    while(--index >= 0 && (packet = packets[index]) != null) {
      int type = TextUtil.readInt(packet, 3, 2);
      int bodyOffset;
      // Received packets show their header length in bit 0 of the flags byte: 6 bytes when set, 7
      // when clear.
      if((packet[2] & 1) != 0) {
        bodyOffset = 6;
      } else {
        bodyOffset = 7;
      }

      // These five types carry the session id as the first 8 body bytes. One arriving resets
      // connectAttempts to -1 and, on a fresh proxy link, steps proxyIndex back so the next proxy
      // open reuses the working host; state 3 becomes 4.
      if((type == 1102 || type == 1002 || type == 1093 || type == 1606 || type == 1001) && packet.length >= bodyOffset + 8) {
        if(this.sessionId == null) {
          this.sessionId = new byte[8];
        }

        this.connectAttempts = (byte)-1;
        if(this.state == 3 && useProxy && proxyIndex >= 0) {
          --proxyIndex;
        }
        java.lang.System.arraycopy(packet, bodyOffset, this.sessionId, 0, 8);
        if(this.state == 3) {
          this.state = 4;
        }

        if((type == 1606 || type == 1001) && packet.length >= bodyOffset + 16) {
          long serverTime = TextUtil.readLong(packet, bodyOffset + 8, 8);
          long now = TextUtil.nowMillis();
          // The server time is taken to be linkQuality ms old: server 50000, linkQuality 1000 and
          // local 40000 give an offset of 11000.
          this.serverTimeOffset = serverTime + this.linkQuality - now;
        }
      }

      // Every packet, session packets included, is matched against pending requests.
      this.processPending(packet, 0);
    }

    return packets;
  }

  /**
   * parsePacketHeader can move inStart or clear the buffer, so it runs under the lock of inBuffer.
   */
  private boolean hasCompletePacket() {
    boolean complete;
    synchronized (this.inBuffer) {
      complete = this.parsePacketHeader();
    }
    return complete;
  }

  /**
   * True when a whole packet starts at inStart. A proxy reply is consumed first and reports false
   * even when packets follow it, and a nonzero status byte in it reconnects after 40 ticks. A
   * length under 6 or over the buffer size cannot be a packet, so all buffered input is discarded.
   * Fewer than 5 bytes always wait for more.
   */
  private boolean parsePacketHeader() {
    // "PX" reply from the proxy, followed by a status byte
    if(this.inEnd - this.inStart >= 3 && this.inBuffer[this.inStart] == 80 && this.inBuffer[this.inStart + 1] == 88) {
      if(this.inBuffer[this.inStart + 2] != 0) {
        this.requestReconnect((byte)40);
      }

      this.inStart += 3;
      return false;
    }

    if(this.inEnd - this.inStart >= 5) {
      int length;
      if((length = TextUtil.readInt(this.inBuffer, this.inStart, 2)) > this.inBuffer.length || length < 6) {
        this.clearBuffers(false);
        return false;
      }

      if(length <= this.inEnd - this.inStart) {
        return true;
      }
    }

    return false;
  }

  /**
   * pollThread is cleared first so the loop exits at its next check; afterwards both buffers and
   * the session id are null and state is 0.
   */
  public final void shutdown() {
    pollThread = null;
    this.clearPending();
    this.closeConnection();
    this.clearBuffers(true);
    this.inBuffer = null;
    this.outBuffer = null;
    this.sessionId = null;
    this.state = 0;
  }

  /**
   * Makes one HTTP request and returns the body, null when reading the response failed, or the
   * initial one-byte array when no 200 status arrived, which callers reject by its length. With
   * viaGateway the request goes to the fixed gateway address with the original host and port in
   * X-Online-Host.
   */
  private static byte[] httpRequest(String url, String method, byte[] body, boolean viaGateway) {
    InputStream input = null;
    DataOutputStream output = null;
    HttpConnection connection = null;
    byte[] result = new byte[1];
    int status = 0;

    // attempts starts at 1, so the loop makes a single pass; a failed pass sleeps 1000 * (4 - 1) =
    // 3000 ms first.
    for(int attempts = 1; attempts > 0 && status != 200; --attempts) {
      try {
        String target = url;
        String onlineHost = "";
        if(viaGateway) {
          String path;
          // After the 7-character scheme prefix, the text up to the first slash is the host, given
          // :80 when it names no port, and the rest is the path sent to the gateway.
          onlineHost = (path = target.substring(7)).substring(0, path.indexOf("/"));
          target = new StringBuffer().append("http://10.0.0.172").append(path.substring(path.indexOf("/"))).toString();
          if(onlineHost.indexOf(":") == -1) {
            onlineHost = new StringBuffer().append(onlineHost).append(":80").toString();
          }
        }

        (connection = (HttpConnection)Connector.open(target)).setRequestMethod(method);
        if(target.startsWith("http://10.0.0.172")) {
          connection.setRequestProperty("X-Online-Host", onlineHost);
        }

        if(body != null) {
          connection.setRequestProperty("content-type", "application/octet-stream");
          // The body is written only when given; the GET calls pass null and send headers alone.
          connection.setRequestProperty("content-length", new StringBuffer().append("").append(body.length).toString());
          (output = connection.openDataOutputStream()).write(body);
        }

        if((status = connection.getResponseCode()) != 200) {
          switch(status) {
            // A redirect closes the connection and stores its target in url, absolute as given or
            // relative joined to this connection's host and port, for any later pass of the loop;
            // status stays non-200.
            case 301:
            case 302:
            case 303:
            case 307:
              if(connection.getHeaderField("Location").startsWith("http://")) {
                url = connection.getHeaderField("Location");
              } else {
                url = new StringBuffer().append("http://").append(connection.getHost()).append(":")
                    .append(connection.getPort()).append(connection.getHeaderField("Location"))
                    .toString();
              }

              connection.close();
              connection = null;
              break;
            default:
              // Other statuses throw, so the catch closes the stream and connection and sleeps.
              throw new Exception(new StringBuffer().append("code = ").append(status).toString());
          }
        }
      } catch (Exception e) {
        try {
          if(output != null) {
            output.close();
            output = null;
          }
        } catch (Exception closeError) {
        }

        try {
          if(connection != null) {
            connection.close();
            connection = null;
          }

          Thread.sleep(1000 * (4 - attempts));
        } catch (Exception closeError) {
        }
      }
    }

    try {
      if(status == 200) {
        input = connection.openInputStream();
        int length;
        // A known length sizes the array for readFully; otherwise bytes are read one at a time
        // until end of stream.
        if((length = (int)connection.getLength()) > 0) {
          result = new byte[length];
        } else {
          ByteArrayOutputStream buffer = new ByteArrayOutputStream();
          int read;
          while((read = input.read()) != -1) {
            buffer.write(read);
          }

          result = buffer.toByteArray();
          buffer.close();
        }

        TextUtil.readFully(input, result, 0, length);
      }
    } catch (Exception e) {
      result = null;
    }

    try {
      if(input != null) {
        input.close();
      }
    } catch (Exception e) {
    }

    try {
      if(output != null) {
        output.close();
      }
    } catch (Exception e) {
    }

    try {
      if(connection != null) {
        connection.close();
      }
    } catch (Exception e) {
    }

    return result;
  }

  /**
   * Header-only packet; run sends type 1000 as its keep-alive when no player exists. Like the
   * other builders it returns its own array, while queuePacket copies the bytes into outBuffer.
   */
  public final byte[] buildEmptyPacket(int type) {
    byte[] packet = new byte[headerSize(type)];
    this.writeHeader(type, packet);
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * Header, whose size depends on type through headerSize, followed by the 4-byte value.
   */
  public final byte[] buildIntPacket(int type, int value) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(type)) + 4];
    this.writeHeader(type, packet);
    TextUtil.writeInt(value, 4, packet, offset);
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  public final byte[] buildBytePacket(int type, byte value) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(type)) + 1];
    this.writeHeader(type, packet);
    packet[offset] = value;
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * A length below 0 or beyond data sends all of data; null or empty data sends the header alone.
   */
  public final byte[] buildDataPacket(int type, byte[] data, int reserved, int length) {
    int offset = headerSize(type);
    byte[] packet;
    if(data != null && 0 < data.length) {
      if(length < 0 || length > data.length) {
        length = data.length;
      }

      packet = new byte[offset + length];
      this.writeHeader(type, packet);
      java.lang.System.arraycopy(data, 0, packet, offset, length);
    } else {
      packet = new byte[offset];
      this.writeHeader(type, packet);
    }

    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * All of data follows the header, or nothing when data is null; checkConnection and
   * buildActorPacket build on this.
   */
  public final byte[] buildPayloadPacket(int type, byte[] data) {
    int offset = headerSize(type);
    byte[] packet;
    if(data != null) {
      packet = new byte[offset + data.length];
      this.writeHeader(type, packet);
      java.lang.System.arraycopy(data, 0, packet, offset, data.length);
    } else {
      packet = new byte[offset];
      this.writeHeader(type, packet);
    }

    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * The 1001 body holds 3 bytes of MenuScreen.stateOrder, 2 of GameStrings.flagBytes, 8 of
   * MenuScreen.flagTable and TextUtil.capabilityFlags shifted right by 2. It is tracked for 300000
   * ms with a stored copy, so processPending resends it every 32768 ms until a 1001 reply answers
   * it, and that reply also brings the session id and server time.
   */
  public final void sendHandshake() {
    int offset;
    byte[] packet = new byte[(offset = headerSize(1001)) + 3 + 2 + 8 + 1];
    this.writeHeader(1001, packet);
    java.lang.System.arraycopy(MenuScreen.stateOrder, 0, packet, offset, 3);
    java.lang.System.arraycopy(GameStrings.flagBytes, 0, packet, offset + 3, 2);
    java.lang.System.arraycopy(MenuScreen.flagTable, 0, packet, offset + 5, 8);
    packet[packet.length - 1] = (byte)(TextUtil.capabilityFlags >> 2);
    this.queuePacket(packet, 0, packet.length);
    this.storePendingRequest(1001, (byte)0, packet, 300000);
  }

  /**
   * Fields go out in the order first, second, empty, fourth, fifth, empty, extra, each as a
   * one-byte length and its bytes, a null field as a single 0. flag comes just before extra and
   * only when extra is given. With only first, 3 bytes long, the body is 1 + 3 + 6 zero bytes =
   * 10.
   */
  public final byte[] buildMultiFieldPacket(byte[] first, byte[] second, byte[] third, byte[] fourth, byte[] fifth, byte[] sixth, byte flag, byte[] extra) {
    byte[][] fields = new byte[7][];
    fields[0] = extra;
    fields[1] = null;
    fields[2] = fifth;
    fields[3] = fourth;
    fields[4] = null;
    fields[5] = second;
    fields[6] = first;
    int size = 7;
    for(int i = 6; i >= 0; i--) {
      if(fields[i] != null) {
        size += fields[i].length;
      }
    }

    if(fields[0] != null) {
      size++;
    }

    int offset;
    byte[] packet = new byte[(offset = headerSize(1017)) + size];
    this.writeHeader(1017, packet);
    for(int i = 6; i >= 0; i--) {
      if(fields[i] != null) {
        if(i == 0) {
          packet[offset++] = flag;
        }

        packet[offset++] = (byte)fields[i].length;
        java.lang.System.arraycopy(fields[i], 0, packet, offset, fields[i].length);
        offset += fields[i].length;
      } else {
        packet[offset++] = 0;
      }
    }

    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * Two fields, each a one-byte length then its bytes; neither may be null.
   */
  public final byte[] buildPairPacket(byte[] first, byte[] second) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(1005)) + 2 + first.length + second.length];
    this.writeHeader(1005, packet);
    packet[offset++] = (byte)first.length;
    java.lang.System.arraycopy(first, 0, packet, offset, first.length);
    int pos = offset + first.length;
    packet[pos++] = (byte)second.length;
    java.lang.System.arraycopy(second, 0, packet, pos, second.length);
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * 25-byte 1101 body: flagTable 8, key 8, value 4, stateOrder 3 and flagBytes 2.
   */
  public final byte[] buildSessionPacket(byte[] key, int value) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(1101)) + 8 + 8 + 4 + 3 + 2];
    this.writeHeader(1101, packet);
    java.lang.System.arraycopy(MenuScreen.flagTable, 0, packet, offset, 8);
    java.lang.System.arraycopy(key, 0, packet, offset + 8, 8);
    TextUtil.writeInt(value, 4, packet, offset + 16);
    java.lang.System.arraycopy(MenuScreen.stateOrder, 0, packet, offset + 20, 3);
    java.lang.System.arraycopy(GameStrings.flagBytes, 0, packet, offset + 23, 2);
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * data with a one-byte length, then the three bytes.
   */
  public final byte[] buildTriplePacket(byte[] data, byte first, byte second, byte third) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(1614)) + 1 + data.length + 3];
    this.writeHeader(1614, packet);
    packet[offset++] = (byte)data.length;
    java.lang.System.arraycopy(data, 0, packet, offset, data.length);
    int pos = offset + data.length;
    packet[pos++] = first;
    packet[pos++] = second;
    packet[pos] = third;
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * Body: kind, the current server time as 8 bytes, the 4-byte value, then extra with no length of
   * its own.
   */
  public final byte[] buildTimedPacket(int kind, int value, byte[] extra) {
    int size = 13;
    if(extra != null) {
      size = 13 + extra.length;
    }

    int offset;
    byte[] packet = new byte[(offset = headerSize(1516)) + size];
    this.writeHeader(1516, packet);
    packet[offset++] = (byte)kind;
    TextUtil.writeInt(this.getServerTime(), 8, packet, offset);
    offset += 8;
    TextUtil.writeInt(value, 4, packet, offset);
    offset += 4;
    if(extra != null) {
      java.lang.System.arraycopy(extra, 0, packet, offset, extra.length);
    }

    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * 15-byte body: x and y as big-endian shorts, facing, distance cut to its low byte, server time,
   * and a flags byte that is 2 when urgent. queuePacket counts a 1510 packet as data only when
   * that byte is nonzero.
   */
  public final byte[] buildRouteRequest(short x, short y, byte facing, int distance, boolean reserved, boolean urgent) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(1510)) + 2 + 2 + 1 + 1 + 8 + 1];
    this.writeHeader(1510, packet);
    packet[offset++] = (byte)(x >> 8);
    packet[offset++] = (byte)x;
    packet[offset++] = (byte)(y >> 8);
    packet[offset++] = (byte)y;
    packet[offset++] = facing;
    packet[offset++] = (byte)distance;
    TextUtil.writeInt(this.getServerTime(), 8, packet, offset);
    offset += 8;
    packet[offset] = 0;
    if(urgent) {
      packet[offset] |= 2;
    }

    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * Body size follows type: 1522 sends only the 2 key bytes, 1523 adds value and the item's uid (0
   * without an item) for 10 bytes, and any other type key and value for 6.
   */
  public final byte[] buildContactPacket(byte[] key, int value, int type, Item2 item) {
    int size;
    if(type == 1522) {
      size = 2;
    } else if(type == 1523) {
      size = 10;
    } else {
      size = 6;
    }

    int offset;
    byte[] packet = new byte[(offset = headerSize(type)) + size];
    this.writeHeader(type, packet);
    java.lang.System.arraycopy(key, 0, packet, offset, 2);
    if(type != 1522) {
      TextUtil.writeInt(value, 4, packet, offset + 2);
    }

    if(type == 1523) {
      int itemId = 0;
      if(item != null) {
        itemId = item.uid;
      }

      TextUtil.writeInt(itemId, 4, packet, offset + 6);
    }

    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * Two key bytes then a 4-byte value, under the caller's type.
   */
  public final byte[] buildKeyedPacket(byte[] key, int value, int type) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(type)) + 2 + 4];
    this.writeHeader(type, packet);
    java.lang.System.arraycopy(key, 0, packet, offset, 2);
    TextUtil.writeInt(value, 4, packet, offset + 2);
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * Fields of 2, 4 and 4 bytes under type 1561's sibling 1567.
   */
  public final byte[] buildTriIntPacket(int first, int second, int third) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(1567)) + 2 + 4 + 4];
    this.writeHeader(1567, packet);
    TextUtil.writeInt(first, 2, packet, offset);
    offset += 2;
    TextUtil.writeInt(second, 4, packet, offset);
    offset += 4;
    TextUtil.writeInt(third, 4, packet, offset);
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * The three fields of buildTriIntPacket plus a flag byte, under type 1561.
   */
  public final byte[] buildIntBytePacketWithFlag(int first, int second, int third, byte flag) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(1561)) + 2 + 4 + 4 + 1];
    this.writeHeader(1561, packet);
    TextUtil.writeInt(first, 2, packet, offset);
    offset += 2;
    TextUtil.writeInt(second, 4, packet, offset);
    offset += 4;
    TextUtil.writeInt(third, 4, packet, offset);
    offset += 4;
    packet[offset] = flag;
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * data follows with no length of its own; its size is implied by the packet length in the
   * header.
   */
  public final byte[] buildSizedPacket(int first, int second, byte[] data) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(1562)) + 2 + 4 + data.length];
    this.writeHeader(1562, packet);
    TextUtil.writeInt(first, 2, packet, offset);
    offset += 2;
    TextUtil.writeInt(second, 4, packet, offset);
    offset += 4;
    java.lang.System.arraycopy(data, 0, packet, offset, data.length);
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * Same layout as buildSizedPacket but under the caller's type, with null data giving only the 6
   * fixed bytes.
   */
  public final byte[] buildDataBlockPacket(int first, int second, int type, byte[] data) {
    int size = 6;
    if(data != null) {
      size = 6 + data.length;
    }

    int offset;
    byte[] packet = new byte[(offset = headerSize(type)) + size];
    this.writeHeader(type, packet);
    TextUtil.writeInt(first, 2, packet, offset);
    offset += 2;
    TextUtil.writeInt(second, 4, packet, offset);
    offset += 4;
    if(data != null) {
      java.lang.System.arraycopy(data, 0, packet, offset, data.length);
    }

    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * first as 2 bytes, second as 4, then data raw when given.
   */
  public final byte[] buildAddressedPacket(short first, int second, byte[] data, int type) {
    int offset = headerSize(type);
    byte[] packet;
    if(data == null) {
      packet = new byte[offset + 2 + 4];
    } else {
      packet = new byte[offset + 2 + 4 + data.length];
    }

    this.writeHeader(type, packet);
    TextUtil.writeInt(first, 2, packet, offset);
    offset += 2;
    TextUtil.writeInt(second, 4, packet, offset);
    offset += 4;
    if(data != null) {
      java.lang.System.arraycopy(data, 0, packet, offset, data.length);
    }

    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * Text and name go through UTF-8 and then TextUtil.encodeUtf16; a null text result queues
   * nothing and returns null. With a name the target is marker 2 and a one-byte-length name,
   * otherwise marker 1 and the 4-byte targetId; the text follows with a 2-byte length.
   */
  public final byte[] buildMessagePacket(byte kind, int targetId, String targetName, String text) {
    byte[] textBytes = TextUtil.encodeUtf16(TextUtil.encodeUtf8(text), 0, -1);
    byte[] nameBytes = TextUtil.encodeUtf16(TextUtil.encodeUtf8(targetName), 0, -1);
    int offset = headerSize(1201);
    if(textBytes == null) {
      return null;
    }

    byte[] packet;
    if(targetName != null && nameBytes != null) {
      packet = new byte[offset + 2 + 1 + nameBytes.length + 2 + textBytes.length];
    } else {
      packet = new byte[offset + 2 + 4 + 2 + textBytes.length];
    }

    this.writeHeader(1201, packet);
    packet[offset++] = kind;
    if(targetName != null && nameBytes != null) {
      packet[offset++] = 2;
      packet[offset++] = (byte)nameBytes.length;
      java.lang.System.arraycopy(nameBytes, 0, packet, offset, nameBytes.length);
      offset += nameBytes.length;
    } else {
      packet[offset++] = 1;
      TextUtil.writeInt(targetId, 4, packet, offset);
      offset += 4;
    }

    TextUtil.writeInt(textBytes.length, 2, packet, offset);
    offset += 2;
    java.lang.System.arraycopy(textBytes, 0, packet, offset, textBytes.length);
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * Layout: 2-byte key, data with a one-byte length (just 0 when null), flag, then marker 1 with a
   * 2-byte length and extra, or marker 0.
   */
  public final byte[] buildOptionalPacket(short key, byte[] data, byte flag, byte[] extra) {
    int size = 5;
    if(data != null) {
      size = 5 + data.length;
    }

    if(extra != null) {
      size += 3;
      size += extra.length;
    }

    int offset;
    byte[] packet = new byte[(offset = headerSize(1529)) + size];
    this.writeHeader(1529, packet);
    TextUtil.writeInt(key, 2, packet, offset);
    offset += 2;
    if(data != null) {
      packet[offset++] = (byte)data.length;
      java.lang.System.arraycopy(data, 0, packet, offset, data.length);
      offset += data.length;
    } else {
      packet[offset++] = 0;
    }

    packet[offset++] = flag;
    if(extra != null) {
      packet[offset++] = 1;
      TextUtil.writeInt(extra.length, 2, packet, offset);
      offset += 2;
      java.lang.System.arraycopy(extra, 0, packet, offset, extra.length);
    } else {
      packet[offset] = 0;
    }

    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * 4-byte id then one byte; buildIdByteRequest has the same layout under type 1545.
   */
  public final byte[] buildIdBytePacket(int id, byte value) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(1541)) + 5];
    this.writeHeader(1541, packet);
    TextUtil.writeInt(id, 4, packet, offset);
    offset += 4;
    packet[offset] = value;
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  public final byte[] buildIdByteRequest(int id, byte value) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(1545)) + 5];
    this.writeHeader(1545, packet);
    TextUtil.writeInt(id, 4, packet, offset);
    offset += 4;
    packet[offset] = value;
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * The name is converted like message text and sent with a one-byte length, followed by value.
   */
  public final byte[] buildNamePacket(String name, byte value) {
    byte[] nameBytes = TextUtil.encodeUtf16(TextUtil.encodeUtf8(name), 0, -1);
    int offset;
    byte[] packet = new byte[(offset = headerSize(1546)) + nameBytes.length + 2];
    this.writeHeader(1546, packet);
    packet[offset++] = (byte)nameBytes.length;
    java.lang.System.arraycopy(nameBytes, 0, packet, offset, nameBytes.length);
    packet[offset + nameBytes.length] = value;
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * size starts at 5 for the length fields (1 + 1 + 2) and the flag. Fields go out first, second,
   * third, then flag, then tail with no length of its own.
   */
  public final byte[] buildFieldsPacket(byte[] first, byte[] second, byte[] third, byte flag, byte[] tail) {
    int size = 5;
    byte[][] fields = new byte[4][];
    fields[3] = first;
    fields[2] = second;
    fields[1] = third;
    fields[0] = tail;
    for(int i = 3; i >= 0; i--) {
      if(fields[i] != null) {
        size += fields[i].length;
      }
    }

    int offset;
    byte[] packet = new byte[(offset = headerSize(1558)) + size];
    this.writeHeader(1558, packet);
    // the third field carries a two-byte length, the others a single byte
    for(int i = 3; i > 0; i--) {
      if(fields[i] != null) {
        if(i == 1) {
          TextUtil.writeInt(fields[i].length, 2, packet, offset);
          offset += 2;
        } else {
          packet[offset++] = (byte)fields[i].length;
        }

        java.lang.System.arraycopy(fields[i], 0, packet, offset, fields[i].length);
        offset += fields[i].length;
      } else {
        if(i == 1) {
          packet[offset++] = 0;
        }

        packet[offset++] = 0;
      }
    }

    packet[offset++] = flag;
    if(tail != null) {
      java.lang.System.arraycopy(tail, 0, packet, offset, tail.length);
    }

    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * Returns the 6-byte body, not the packet: actor id, actor type and the low byte of value.
   */
  public final byte[] buildActorPacket(Actor actor, int value, int type) {
    byte[] data = new byte[6];
    TextUtil.writeInt(actor.id, 4, data, 0);
    data[4] = actor.type;
    data[5] = (byte)value;
    this.buildPayloadPacket(type, data);
    return data;
  }

  /**
   * The second byte is code passed through MenuScreen.getMappedTypeA.
   */
  public final byte[] buildIndexCodePacket(int index, int code) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(1568)) + 2];
    this.writeHeader(1568, packet);
    packet[offset++] = (byte)index;
    packet[offset] = MenuScreen.getMappedTypeA(code);
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  public final byte[] buildThreeBytePacket(int first, int second, int third) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(1569)) + 3];
    this.writeHeader(1569, packet);
    packet[offset++] = (byte)first;
    packet[offset++] = (byte)second;
    packet[offset] = (byte)third;
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  public final byte[] buildBytesIntShortPacket(byte first, byte second, byte third, int value, int shortValue) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(1571)) + 9];
    this.writeHeader(1571, packet);
    packet[offset++] = first;
    packet[offset++] = second;
    packet[offset++] = third;
    TextUtil.writeInt(value, 4, packet, offset);
    offset += 4;
    TextUtil.writeInt(shortValue, 2, packet, offset);
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * The 1572 form of buildFormPacket, without the prefix fields.
   */
  public final byte[] buildShortFormPacket(byte first, byte second, int value, byte last) {
    return this.buildFormPacket(true, first, second, value, last, 0, (byte)0);
  }

  /**
   * The short form is type 1572 with 7 body bytes: first, second, the 4-byte value and last. The
   * long form is 1771 with 12: a 4-byte prefixValue and prefixByte before the same 7.
   */
  public final byte[] buildFormPacket(boolean shortForm, byte first, byte second, int value, byte last, int prefixValue, byte prefixByte) {
    int offset;
    byte[] packet;
    if(shortForm) {
      packet = new byte[(offset = headerSize(1572)) + 7];
      this.writeHeader(1572, packet);
    } else {
      packet = new byte[(offset = headerSize(1771)) + 12];
      this.writeHeader(1771, packet);
    }

    if(!shortForm) {
      TextUtil.writeInt(prefixValue, 4, packet, offset);
      offset += 4;
      packet[offset++] = prefixByte;
    }

    packet[offset++] = first;
    packet[offset++] = second;
    TextUtil.writeInt(value, 4, packet, offset);
    offset += 4;
    packet[offset] = last;
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * The second byte is code passed through MenuScreen.getMappedTypeB.
   */
  public final byte[] buildByteCodePacket(byte index, byte code) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(1573)) + 2];
    this.writeHeader(1573, packet);
    packet[offset++] = index;
    packet[offset] = MenuScreen.getMappedTypeB(code);
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  public final byte[] buildFourBytePacket(byte first, byte second, byte third, byte fourth) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(1575)) + 4];
    this.writeHeader(1575, packet);
    packet[offset++] = first;
    packet[offset++] = second;
    packet[offset++] = third;
    packet[offset] = fourth;
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * Modes 3 and above send id and mode only; lower modes add the low byte of value.
   */
  public final byte[] buildIdModePacket(int id, byte mode, int value) {
    int offset = headerSize(1604);
    byte[] packet;
    if(mode >= 3) {
      packet = new byte[offset + 4 + 1];
    } else {
      packet = new byte[offset + 4 + 1 + 1];
    }

    this.writeHeader(1604, packet);
    TextUtil.writeInt(id, 4, packet, offset);
    offset += 4;
    packet[offset++] = mode;
    if(packet.length > offset) {
      packet[offset] = (byte)value;
    }

    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * The first byte is -1 when unranked, else item.type - 1; then value, item.slot as a byte and
   * the 4-byte uid.
   */
  public final byte[] buildItemPacket(Item2 item, byte value, boolean unranked) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(1750)) + 7];
    this.writeHeader(1750, packet);
    if(unranked) {
      packet[offset++] = -1;
    } else {
      packet[offset++] = (byte)(item.type - 1);
    }

    packet[offset++] = value;
    packet[offset++] = (byte)item.slot;
    TextUtil.writeInt(item.uid, 4, packet, offset);
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * The id is followed by a fixed -1 byte.
   */
  public final byte[] buildIdEndPacket(int id, int reserved) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(1621)) + 5];
    this.writeHeader(1621, packet);
    TextUtil.writeInt(id, 4, packet, offset);
    offset += 4;
    packet[offset] = -1;
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  public final byte[] buildIdDataPacket(int id, byte[] data, int type) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(type)) + 4 + data.length];
    this.writeHeader(type, packet);
    TextUtil.writeInt(id, 4, packet, offset);
    offset += 4;
    java.lang.System.arraycopy(data, 0, packet, offset, data.length);
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * The array is sized for 6 bytes per slot, then cut: only pos bytes are queued and the header
   * length is rewritten. Null slots and modes 0, 50 and 51 are skipped; each other slot sends its
   * index and mode, then a 4-byte index for mode 1, a 4-byte uid for mode 2, a one-byte index for
   * modes 4 and 5, and nothing more otherwise. Slot 0 in mode 2 and slot 3 in mode 4 give count 2
   * and 6 + 3 bytes after it. With no slots nothing is sent, though writeHeader has used a
   * sequence number.
   */
  public final void sendSlotStates(SelectionCursor[] slots) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(1610)) + 1 + slots.length * 6];
    byte seq = this.writeHeader(1610, packet);
    int pos = offset + 1;
    byte count = 0;
    for(int i = 0; i < slots.length; i++) {
      if(slots[i] != null && slots[i].mode != 50 && slots[i].mode != 51 && slots[i].mode != 0) {
        count++;
        packet[pos++] = (byte)i;
        packet[pos++] = slots[i].mode;
        if(slots[i].mode == 1) {
          TextUtil.writeInt(slots[i].index, 4, packet, pos);
          pos += 4;
        } else if(slots[i].mode == 2) {
          TextUtil.writeInt(slots[i].uid, 4, packet, pos);
          pos += 4;
        } else if(slots[i].mode == 4) {
          packet[pos++] = (byte)slots[i].index;
        } else if(slots[i].mode == 5) {
          packet[pos++] = (byte)slots[i].index;
        }
      }
    }

    if(count == 0) {
      return;
    }

    packet[offset] = count;
    // the real length is only known now
    packet[0] = (byte)(pos >> 8);
    packet[1] = (byte)pos;
    this.queuePacket(packet, 0, pos);
    byte[] sent = new byte[pos];
    java.lang.System.arraycopy(packet, 0, sent, 0, pos);
    // The trimmed copy is tracked under type 0 for 180000 ms and resent, so any reply with its
    // sequence settles it.
    this.storePendingRequest(0, seq, sent, 180000);
  }

  /**
   * data with a one-byte length under type 1736.
   */
  public final byte[] buildLengthPrefixedPacket(byte[] data) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(1736)) + 1 + data.length];
    this.writeHeader(1736, packet);
    packet[offset++] = (byte)data.length;
    java.lang.System.arraycopy(data, 0, packet, offset, data.length);
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * data raw, then the 4-byte value.
   */
  public final byte[] buildDataIntPacket(byte[] data, int value) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(1596)) + data.length + 4];
    this.writeHeader(1596, packet);
    java.lang.System.arraycopy(data, 0, packet, offset, data.length);
    TextUtil.writeInt(value, 4, packet, offset + data.length);
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  public final byte[] buildIntShortIntPacket(int first, int second, int third) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(1598)) + 4 + 2 + 4];
    this.writeHeader(1598, packet);
    TextUtil.writeInt(first, 4, packet, offset);
    offset += 4;
    TextUtil.writeInt(second, 2, packet, offset);
    offset += 2;
    TextUtil.writeInt(third, 4, packet, offset);
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  public final byte[] buildShortIntShortPacket(int first, int second, int third) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(1637)) + 2 + 4 + 2];
    this.writeHeader(1637, packet);
    TextUtil.writeInt(first, 2, packet, offset);
    offset += 2;
    TextUtil.writeInt(second, 4, packet, offset);
    offset += 4;
    TextUtil.writeInt(third, 2, packet, offset);
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  public final byte[] buildByteIntPacket(byte first, int value) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(1649)) + 1 + 4];
    this.writeHeader(1649, packet);
    packet[offset++] = first;
    TextUtil.writeInt(value, 4, packet, offset);
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * Null data sends nothing and returns null; the body is the current server time as 8 bytes, then
   * data. queuePacket never counts type 1648 as data traffic.
   */
  public final byte[] buildTimestampedPacket(byte[] data) {
    if(data == null) {
      return null;
    }

    int offset;
    byte[] packet = new byte[(offset = headerSize(1648)) + data.length + 8];
    this.writeHeader(1648, packet);
    TextUtil.writeInt(this.getServerTime(), 8, packet, offset);
    offset += 8;
    java.lang.System.arraycopy(data, 0, packet, offset, data.length);
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  public final byte[] buildIndexedPacket(int index, int value) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(1403)) + 1 + 4];
    this.writeHeader(1403, packet);
    packet[offset++] = (byte)index;
    TextUtil.writeInt(value, 4, packet, offset);
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * The flag becomes 1 or 0 after fields of 2, 4 and 2 bytes.
   */
  public final byte[] buildFlaggedPacket(int first, int second, int third, boolean flag) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(1633)) + 2 + 4 + 2 + 1];
    this.writeHeader(1633, packet);
    TextUtil.writeInt(first, 2, packet, offset);
    offset += 2;
    TextUtil.writeInt(second, 4, packet, offset);
    offset += 4;
    TextUtil.writeInt(third, 2, packet, offset);
    offset += 2;
    packet[offset] = flag ? (byte)1 : (byte)0;
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * Body: 4-byte id, the first item as three bytes and its uid, then for type 1659 a 0 and the
   * second item (19 bytes), otherwise 1, a withSecond byte and the second item only when
   * withSecond (13 or 20 bytes). With ownActor the first two item bytes are -1 and the player's
   * type instead of item.type - 1 and firstValue, so MenuScreen.player must be set.
   */
  public final byte[] buildDualRoutePacket(int id, byte firstValue, Item2 first, boolean ownActor, boolean reserved, boolean withSecond, byte unusedValue, byte secondValue, Item2 second, int type) {
    int offset = headerSize(type);
    int size = 11;
    if(type == 1659) {
      size += 8;
    } else {
      size += 2;
      if(withSecond) {
        size += 7;
      }
    }

    byte[] packet = new byte[offset + size];
    this.writeHeader(type, packet);
    TextUtil.writeInt(id, 4, packet, offset);
    offset += 4;
    if(ownActor) {
      packet[offset++] = -1;
      packet[offset++] = MenuScreen.player.type;
      packet[offset++] = (byte)first.slot;
    } else {
      packet[offset++] = (byte)(first.type - 1);
      packet[offset++] = firstValue;
      packet[offset++] = (byte)first.slot;
    }

    TextUtil.writeInt(first.uid, 4, packet, offset);
    offset += 4;
    if(type != 1659) {
      packet[offset++] = 1;
      packet[offset++] = (byte)(withSecond ? 1 : 0);
    } else {
      packet[offset++] = 0;
    }

    if(withSecond || type == 1659) {
      packet[offset++] = (byte)(second.type - 1);
      packet[offset++] = secondValue;
      packet[offset++] = (byte)second.slot;
      TextUtil.writeInt(second.uid, 4, packet, offset);
    }

    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * The first 2 bytes of key, then the 4-byte value.
   */
  public final byte[] buildAckPacket(byte[] key, int value) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(1716)) + 4 + 2];
    this.writeHeader(1716, packet);
    java.lang.System.arraycopy(key, 0, packet, offset, 2);
    offset += 2;
    TextUtil.writeInt(value, 4, packet, offset);
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * Fields of 2, 4 and 2 bytes under the caller's type.
   */
  public final byte[] buildTypedPacket(int first, int second, int third, int type) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(type)) + 2 + 4 + 2];
    this.writeHeader(type, packet);
    TextUtil.writeInt(first, 2, packet, offset);
    offset += 2;
    TextUtil.writeInt(second, 4, packet, offset);
    offset += 4;
    TextUtil.writeInt(third, 2, packet, offset);
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  public final byte[] buildShortIntPacket(int first, int second) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(1726)) + 2 + 4];
    this.writeHeader(1726, packet);
    TextUtil.writeInt(first, 2, packet, offset);
    offset += 2;
    TextUtil.writeInt(second, 4, packet, offset);
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * The player's id, its flags as 2 bytes and the low byte of value.
   */
  public final byte[] buildRecordPacket(Player element, int value) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(1836)) + 7];
    this.writeHeader(1836, packet);
    TextUtil.writeInt(element.id, 4, packet, offset);
    offset += 4;
    TextUtil.writeInt(element.flags, 2, packet, offset);
    offset += 2;
    packet[offset] = (byte)value;
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * Header length for an outgoing type: 7 for types from 1105 up except 1605 and for 1005, 1011,
   * 1015, 1017 and 1019 to 1025, else 6; 1102 gives 6, 1510 gives 7, 1605 gives 6. Builders use it
   * as the body offset, and writeHeader fills byte 6 only when the packet has one.
   */
  private static int headerSize(int type) {
    if(type >= 1105 && type != 1605 || type == 1017 || type == 1005 || type == 1011 || type == 1015 || type >= 1019 && type <= 1025) {
      return 7;
    }
    return 6;
  }

  // header: [0..1] length, [2] flags, [3..4] type, [5] sequence, [6] reserved
  private byte writeHeader(int type, byte[] packet) {
    // Sequence numbers skip 0: after 127 the byte wraps to -128 and counts up to 0, which is then
    // replaced by 1. Pending entries with sequence 0 match replies of any sequence, so no sent
    // packet carries it.
    if(this.sequence == 0) {
      this.sequence = 1;
    }

    // The length is the whole array, header included; sendSlotStates rewrites it when it sends
    // fewer bytes.
    packet[0] = (byte)(packet.length >> 8);
    packet[1] = (byte)packet.length;
    packet[2] = (byte)1;
    packet[3] = (byte)(type >> 8);
    packet[4] = (byte)type;
    packet[5] = this.sequence++;
    if(packet.length > 6) {
      packet[6] = (byte)0;
    }

    // The sequence used is returned so a caller can track the packet as pending.
    return packet[5];
  }

  /**
   * code, then the 4-byte value.
   */
  public final byte[] buildCodedPacket(byte code, int value) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(1748)) + 1 + 4];
    this.writeHeader(1748, packet);
    packet[offset++] = code;
    TextUtil.writeInt(value, 4, packet, offset);
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * Queues 32 slot reports from RmsCache, slot 31 down to 0, as type 1500, and returns null. When
   * outBuffer lacks room it yields until flushOutput on the poll thread frees space.
   */
  public final byte[] sendStatistics() {
    TextUtil.timeStampA = MenuScreen.clockMillis;

    for(int slot = 31; slot >= 0; --slot) {
      byte[] data = RmsCache.encodeSlot(slot);
      int offset;
      byte[] packet = new byte[(offset = headerSize(1500)) + data.length];
      this.writeHeader(1500, packet);
      java.lang.System.arraycopy(data, 0, packet, offset, data.length);

      // Waits for strictly more free bytes than the packet, one more than queuePacket needs.
      while(this.outBuffer.length - this.outLength <= packet.length) {
        Thread.yield();
      }

      this.queuePacket(packet, 0, packet.length);
    }

    return null;
  }

  /**
   * Reports the traffic estimate and resets it. Body: uplink bytes plus this packet plus 50,
   * downlink bytes, seconds since the last report, the status text
   * "globalState,mode2.lastError,hintText" with a 2-byte length (0 when hintText is null),
   * RmsCache.getRecordBytes() and lastError, which is then cleared. The header is written last, as
   * writeHeader only touches the first bytes and takes the length from the array.
   */
  public final byte[] buildStatsPacket() {
    int offset;
    int size = (offset = headerSize(1863)) + 30;
    byte[] messageBytes = null;
    if(MenuScreen.hintText != null) {
      messageBytes = TextUtil.encodeUtf8(new StringBuffer()
          .append("")
          .append(MenuScreen.globalState)
          .append(",")
          .append(MenuScreen.mode2)
          .append(".")
          .append(MenuScreen.lastError)
          .append(",")
          .append(MenuScreen.hintText)
          .toString());
      size += messageBytes.length;
    }

    byte[] packet = new byte[size];
    TextUtil.writeInt(uplinkBytes + size + 50, 4, packet, offset);
    offset += 4;
    TextUtil.writeInt(downlinkBytes, 4, packet, offset);
    offset += 4;
    uplinkBytes = 1;
    downlinkBytes = 1;
    TextUtil.writeInt((TextUtil.nowMillis() - this.lastStatsTime) / 1000L, 4, packet, offset);
    offset += 4;
    this.lastStatsTime = TextUtil.nowMillis();
    if(messageBytes != null) {
      packet[offset] = (byte)(messageBytes.length >> 8);
      packet[offset + 1] = (byte)messageBytes.length;
      java.lang.System.arraycopy(messageBytes, 0, packet, offset + 2, messageBytes.length);
      offset += 2 + messageBytes.length;
    } else {
      offset += 2;
    }

    TextUtil.writeInt(RmsCache.getRecordBytes(), 4, packet, offset);
    offset += 4;
    TextUtil.writeInt(MenuScreen.lastError, 4, packet, offset);
    MenuScreen.lastError = 0;
    this.writeHeader(1863, packet);
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * 22 fixed body bytes plus strings: platform with a one-byte length, six 2-byte values from
   * TextUtil and MenuScreen, the mobile-no value from the config fetch, frame rate, linkQuality,
   * the status text with a 2-byte length, capabilityFlags, the isp value and the SMSC property. A
   * missing string leaves only its zero length byte.
   */
  public final byte[] buildClientInfoPacket() {
    int offset;
    int size = (offset = headerSize(1847)) + 22;
    String platform;
    // The platform property is cut to 200 characters.
    if((platform = TextUtil.readProperty("microedition.platform")) != null && platform.length() > 200) {
      platform = platform.substring(0, 200);
    }

    byte[] platformBytes;
    if((platformBytes = TextUtil.encodeUtf8(platform)) != null) {
      size += platformBytes.length;
    }

    byte[] mobileBytes;
    if((mobileBytes = TextUtil.encodeUtf8(TextUtil.cachedExtra)) != null && mobileBytes.length > 0) {
      size += mobileBytes.length;
      // A known mobile-no value sets globalState to 110 when it was 0, which also makes the status
      // text below include the record dump.
      if(MenuScreen.globalState == 0) {
        MenuScreen.globalState = 110;
      }
    }

    byte[] messageBytes = null;
    String message;
    if((message = MenuScreen.hintText) != null) {
      // With a nonzero globalState the text gains ":|" and a debug rendering of record 5, limited
      // by the 50 passed to bytesToDebugString.
      if(MenuScreen.globalState != 0) {
        message = new StringBuffer()
            .append(message)
            .append(":|")
            .append(TextUtil.bytesToDebugString(TextUtil.readRecord((byte)5), 50))
            .toString();
      }

      messageBytes = TextUtil.encodeUtf8(new StringBuffer()
          .append("")
          .append(MenuScreen.globalState)
          .append(",")
          .append(MenuScreen.mode2)
          .append(".")
          .append(MenuScreen.lastError)
          .append(",")
          .append(message)
          .toString());
      size += messageBytes.length;
      // Record 3 is overwritten with an empty array once the text is built.
      TextUtil.writeRecord(new byte[0], 0, (byte)3);
    }

    byte[] ispBytes;
    if((ispBytes = TextUtil.encodeUtf8(TextUtil.cachedLocale)) != null) {
      size += ispBytes.length;
    }

    byte[] smscBytes;
    if((smscBytes = TextUtil.encodeUtf8(TextUtil.cachedSecret)) != null) {
      size += smscBytes.length;
    }

    byte[] packet = new byte[size];
    if(platformBytes != null) {
      packet[offset] = (byte)platformBytes.length;
      java.lang.System.arraycopy(platformBytes, 0, packet, offset + 1, platformBytes.length);
      offset += 1 + platformBytes.length;
    } else {
      offset++;
    }

    packet[offset++] = (byte)(TextUtil.memoryMb >> 8);
    packet[offset++] = (byte)TextUtil.memoryMb;
    packet[offset++] = (byte)(TextUtil.textTime >> 8);
    packet[offset++] = (byte)TextUtil.textTime;
    packet[offset++] = (byte)(TextUtil.imageScore >> 8);
    packet[offset++] = (byte)TextUtil.imageScore;
    packet[offset++] = (byte)(MenuScreen.screenHeight >> 8);
    packet[offset++] = (byte)MenuScreen.screenHeight;
    packet[offset++] = (byte)(MenuScreen.screenWidth >> 8);
    packet[offset++] = (byte)MenuScreen.screenWidth;
    packet[offset++] = (byte)(TextUtil.calibrateTime >> 8);
    packet[offset++] = (byte)TextUtil.calibrateTime;
    if(mobileBytes != null) {
      packet[offset] = (byte)mobileBytes.length;
      java.lang.System.arraycopy(mobileBytes, 0, packet, offset + 1, mobileBytes.length);
      offset += 1 + mobileBytes.length;
    } else {
      offset++;
    }

    packet[offset++] = (byte)IxviLix.GameCanvas.frameRate;
    packet[offset++] = (byte)(this.linkQuality >> 8);
    packet[offset++] = (byte)this.linkQuality;
    if(messageBytes != null) {
      packet[offset] = (byte)(messageBytes.length >> 8);
      packet[offset + 1] = (byte)messageBytes.length;
      java.lang.System.arraycopy(messageBytes, 0, packet, offset + 2, messageBytes.length);
      offset += 2 + messageBytes.length;
    } else {
      offset += 2;
    }

    packet[offset++] = TextUtil.capabilityFlags;
    if(ispBytes != null) {
      packet[offset] = (byte)ispBytes.length;
      java.lang.System.arraycopy(ispBytes, 0, packet, offset + 1, ispBytes.length);
      offset += 1 + ispBytes.length;
    } else {
      offset++;
    }

    // The SMSC field is last; without it its length byte stays 0 from allocation.
    if(smscBytes != null) {
      packet[offset] = (byte)smscBytes.length;
      java.lang.System.arraycopy(smscBytes, 0, packet, offset + 1, smscBytes.length);
    }

    this.writeHeader(1847, packet);
    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * Type 1857 with a leading 1, then 0, then 0 for status 0 and -1 for any other.
   */
  public final byte[] buildStatusPacket(byte status) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(1857)) + 3];
    this.writeHeader(1857, packet);
    packet[offset++] = (byte)1;
    packet[offset++] = (byte)0;
    if(status == 0) {
      packet[offset] = (byte)0;
    } else {
      packet[offset] = (byte)-1;
    }

    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * Same type as buildStatusPacket but leading 2, then 5, first as 1 or 0, 9, and second as 1 or
   * 0.
   */
  public final byte[] buildFlagsPacket(boolean first, boolean second) {
    int offset;
    byte[] packet = new byte[(offset = headerSize(1857)) + 5];
    this.writeHeader(1857, packet);
    packet[offset++] = (byte)2;
    packet[offset++] = (byte)5;
    if(first) {
      packet[offset++] = (byte)1;
    } else {
      packet[offset++] = (byte)0;
    }

    packet[offset++] = (byte)9;
    if(second) {
      packet[offset] = (byte)1;
    } else {
      packet[offset] = (byte)0;
    }

    this.queuePacket(packet, 0, packet.length);
    return packet;
  }

  /**
   * Network test counters the engine checks once per keep-alive pass: while testCount is above 0
   * a config fetch is started again after SwordMIDlet.TestMinTime and testResult is cleared.
   */
  public static int testCount;
  public static int testResult;

  /**
   * Server command 301: drops the link until resume() (command 302) opens it again.
   */
  public final void pause() {
    // closeConnection leaves state 7, where requestReconnect does nothing, so the reconnect calls
    // in checkConnection have no effect until resume.
    this.closeConnection();
  }

  /**
   * Goes through connect with the stored host and port, which resets attempts, clears pending
   * requests and drops the session id, so the new socket gets no 1102 resume packet.
   */
  public final void resume() {
    this.connect(this.host, String.valueOf(this.port));
  }
}
