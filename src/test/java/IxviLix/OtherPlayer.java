package IxviLix;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A second player for the social tests: a small raw-socket client of the stand-in speaking the
 * wire of PROTOCOL.md (handshake 1001, register 1017, 1101, create 1614, select 1607, 1515/1504),
 * so the client under test has somebody to chat, mail, team and found guilds with. It keeps every
 * packet the stand-in sends it.
 */
final class OtherPlayer implements Runnable
{
    /** A packet the stand-in sent: its id and body. */
    static final class Packet
    {
        final int id;
        final byte[] body;

        Packet(int id, byte[] body)
        {
            this.id = id;
            this.body = body;
        }

        int u32(int at)
        {
            return (body[at] & 0xFF) << 24 | (body[at + 1] & 0xFF) << 16 | (body[at + 2] & 0xFF) << 8 | body[at + 3] & 0xFF;
        }

        /** True when the body holds the text (UTF-16BE, as the stand-in writes strings). */
        boolean holds(String text)
        {
            byte[] b = text.getBytes(StandardCharsets.UTF_16BE);
            for (int i = 0; i + b.length <= body.length; i++)
            {
                int j = 0;
                while (j < b.length && body[i + j] == b[j])
                {
                    j++;
                }
                if (j == b.length)
                {
                    return true;
                }
            }
            return false;
        }
    }

    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;
    private final List<Packet> received = new ArrayList<>();
    private int seq;
    int roleId;

    /**
     * Registers the account, creates the role and enters the world with it. 1614's first byte, the
     * faction here, is also the sex the create screen shows (1 male, 2 female); the type byte after
     * it is the profession.
     */
    OtherPlayer(String account, String name, int faction) throws Exception
    {
        socket = new Socket("127.0.0.1", 8014);
        in = new DataInputStream(socket.getInputStream());
        out = socket.getOutputStream();
        Thread reader = new Thread(this);
        reader.setDaemon(true);
        reader.start();
        send(1001, new byte[] {1, 0, 0, 1, 0x21, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        await(1001);
        send(1017, concat(str(account), str("secret"), new byte[] {0, 0, 0, 0, 0}));
        Packet servers = await(1010);
        byte[] key = new byte[8];
        System.arraycopy(servers.body, 0, key, 0, 8);
        byte[] enter = new byte[8 + 8 + 4 + 5];
        System.arraycopy(key, 0, enter, 8, 8);
        int accountId = await(1012).u32(0);
        for (int i = 0; i < 4; i++)
        {
            enter[16 + i] = (byte) (accountId >> (24 - 8 * i));
        }
        send(1101, enter);
        await(1606);
        send(1614, concat(str(name), new byte[] {(byte) faction, 101, 0}));
        roleId = await(1615).u32(0);
        send(1607, int4(roleId));
        await(1850);
        send(1515, new byte[0]);
        await(1503);
        send(1504, new byte[0]);
        await(1504);
    }

    /** Sends a request: len(2) flags(1) id(2) seq(1), a 0 for the 7-byte headers, then the body. */
    synchronized void send(int id, byte[] body) throws IOException
    {
        boolean longHeader = id >= 1105 && id != 1605 || id == 1017 || id == 1005 || id == 1011 || id == 1015
                || id >= 1019 && id <= 1025;
        int head = longHeader ? 7 : 6;
        seq = seq % 255 + 1;
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        int length = head + body.length;
        packet.write(length >> 8);
        packet.write(length);
        packet.write(1);
        packet.write(id >> 8);
        packet.write(id);
        packet.write(seq);
        if (longHeader)
        {
            packet.write(0);
        }
        packet.write(body);
        out.write(packet.toByteArray());
        out.flush();
    }

    public void run()
    {
        try
        {
            while (true)
            {
                int length = in.readUnsignedShort();
                byte[] rest = new byte[length - 2];
                in.readFully(rest);
                int id = (rest[1] & 0xFF) << 8 | rest[2] & 0xFF;
                int bodyAt = (rest[0] & 1) != 0 ? 4 : 5;
                byte[] body = new byte[rest.length - bodyAt];
                System.arraycopy(rest, bodyAt, body, 0, body.length);
                synchronized (received)
                {
                    received.add(new Packet(id, body));
                    received.notifyAll();
                }
            }
        }
        catch (IOException e)
        {
            // closed
        }
    }

    /** Waits for the next packet of the id not yet taken, and takes it. */
    Packet await(int id) throws InterruptedException
    {
        return await(id, null);
    }

    /** Waits for a packet of the id holding the text (any when null), and takes it. */
    Packet await(int id, String text) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        synchronized (received)
        {
            while (true)
            {
                for (int i = 0; i < received.size(); i++)
                {
                    if (received.get(i).id == id && (text == null || received.get(i).holds(text)))
                    {
                        return received.remove(i);
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0)
                {
                    throw new AssertionError("the other player got no " + id + (text == null ? "" : " with " + text));
                }
                received.wait(left);
            }
        }
    }

    /** Signs up at the marshal for the open battlefield (1720), enters it on the prompt (1529) and loads it. */
    void enterBattlefield(int marshal) throws Exception
    {
        send(1720, concat(new byte[] {0, 1}, int4(marshal), new byte[] {0, 1}));
        await(1528);
        send(1529, new byte[] {0, 2, 0, 1});
        await(1503);
        send(1504, new byte[0]);
        await(1504);
    }

    /**
     * Steps (1510) to 480,400, where three wolves and two boars are in reach, and strikes them
     * down (1516): 130 exp fill the first bar (1611, level 2).
     */
    void fightToLevel2() throws Exception
    {
        send(1510, concat(new byte[] {1, (byte) 0xE0, 1, (byte) 0x90, 0, 0}, new byte[9]));
        int[] strikes = {3, 3, 3, 5, 5};
        for (int i = 0; i < strikes.length; i++)
        {
            for (int n = 0; n < strikes[i]; n++)
            {
                send(1516, concat(new byte[] {3}, new byte[8], int4(0x20000001 + i)));
            }
        }
        await(1611);
    }

    /** A line on a chat channel (1201 by role id 0: the channel itself). */
    void say(int kind, String text) throws IOException
    {
        send(1201, concat(new byte[] {(byte) kind, 1, 0, 0, 0, 0}, str2(text)));
    }

    void close() throws IOException
    {
        socket.close();
    }

    static byte[] int4(int v)
    {
        return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    static byte[] utf16(String s)
    {
        return concat(new byte[] {(byte) 0xFE, (byte) 0xFF}, s.getBytes(StandardCharsets.UTF_16BE));
    }

    /** A length byte, then the text as UTF-16 with FE FF. */
    static byte[] str(String s)
    {
        byte[] b = utf16(s);
        return concat(new byte[] {(byte) b.length}, b);
    }

    /** A two-byte length, then the text as UTF-16 with FE FF (chat lines, mail texts). */
    static byte[] str2(String s)
    {
        byte[] b = utf16(s);
        return concat(new byte[] {(byte) (b.length >> 8), (byte) b.length}, b);
    }

    static byte[] concat(byte[]... parts)
    {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] part : parts)
        {
            all.write(part, 0, part.length);
        }
        return all.toByteArray();
    }
}
