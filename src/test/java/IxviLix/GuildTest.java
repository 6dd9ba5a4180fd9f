package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MenuScreen;
import unnamed.ObjectList;
import unnamed.PlayerState;

/**
 * Job 34: guild. At the guild steward the hero sees the other player's guild and asks to join it
 * (1801, 1796), founds a guild (1794; the attribute page names the hero's rank in it), opens its
 * warehouse (1818) and gives it money and a sword (1829, 1830), takes the week's salary (1862,
 * 1824), carries its guild skill on the carry page and saves it (1883, 1881), declares war on the other guild (1826), whose leader takes it up (1828; the hero is
 * told), and reads that guild's declaration (1803, 1804); on the guild screen (its leader's name
 * shown) the hero sets its notice (1813), takes up a declared war (1828), raises its level (1858,
 * 1817), takes one applicant in and refuses another from the same list (1798), promotes a member (1805) and expels
 * another (1808), reads this and last week's contributions (1925, 1924), raises the guild to level
 * 6, sets a rank's salary (1820), sets the guild to break up and back (1833, 1835), hands it over
 * (1885) and leaves it (1807).
 */
public class GuildTest
{
    static final int STEWARD = 0x30000010;

    @Test
    public void foundsAndRunsAGuild() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorld("guildhero", "Hero");
        OtherPlayer mate = new OtherPlayer("guildmate", "Mate", 1);
        mate.send(1794, OtherPlayer.concat(OtherPlayer.int4(mate.roleId), OtherPlayer.str("Mates")));
        mate.await(1795);
        mate.send(1815, OtherPlayer.str2("Brave"));
        mate.await(1816);

        // The steward's list: row 1 the guilds, Mates among them; its menu: "ask to join".
        steward(1);
        assertTrue("guild list", Emulator.waitForState(1189, 5000));
        assertTrue(Emulator.waitFor(() -> Emulator.field(Emulator.game(), "guildList") != null, 5000));
        Social.menu(1);
        assertEquals("You asked to join Mates.", Social.tip("You asked to join Mates."));
        Emulator.key(Emulator.RIGHT_SOFT);

        // Row 0: found a guild (50 money go to its funds).
        steward(0);
        Emulator.submit(0, "Heroes");
        assertTrue("own guild", Emulator.waitFor(() -> MenuScreen.player.playerState != null && "Heroes".equals(Emulator.field(MenuScreen.player.playerState, "name")), 5000));
        int guildId = (Integer) Emulator.field(MenuScreen.player.playerState, "recordId");
        // The attribute page (main menu, character, attributes) names the hero's rank in it.
        CharacterSteps.openMenu(2, 0, 1131);
        assertTrue("rank (1642 list 5)", Emulator.waitFor(() -> Emulator.texts().contains("\u804c\u52a1\uff1aLeader\n"), 5000));
        Emulator.backToWorld();

        // Row 2: the guild's warehouse (1818 -> 1819, screen 1195). Its menu: money (1, the amount
        // typed in -> 1829) and the sword from the bag (0, "choose" -> 1830, worth 40) go to the funds.
        steward(2);
        assertTrue("warehouse", Emulator.waitForState(1195, 5000));
        Social.menu(1);
        Items.amount("50");
        assertEquals("You gave 50 money to Heroes.", Social.tip("You gave 50 money to Heroes."));
        Social.menu(0);
        assertTrue("bag", Emulator.waitForState(1126, 5000));
        Emulator.key(Emulator.FIRE);
        Emulator.choose(2);
        assertEquals("You gave Iron Sword*1 to Heroes.", Social.tip("You gave Iron Sword*1 to Heroes."));
        assertTrue("the sword left the bag", Emulator.waitFor(() -> MenuScreen.player.itemGrid[0][0] == null, 5000));
        assertTrue("funds", Emulator.waitFor(() -> (Long) Emulator.field(MenuScreen.player.playerState, "totalPoints") == 50 + 50 + 40, 5000));
        Emulator.key(Emulator.RIGHT_SOFT);
        assertTrue("back to the warehouse", Emulator.waitForState(1195, 5000));
        Emulator.key(Emulator.RIGHT_SOFT);

        // Row 3: this week's salary (rank 6: 12), taken with the left key (1862, 1824).
        steward(3);
        assertTrue("salary screen", Emulator.waitForState(1197, 5000));
        Emulator.key(Emulator.LEFT_SOFT);
        assertTrue("salary paid", Emulator.waitFor(() -> MenuScreen.player.getAttribute(191) == 100 - 50 - 50 + 12, 5000));

        // Row 4: the guild-skill carry page (1883 -> 1884, screen 1208): Guild Banner, not carried;
        // its menu carries it (0) and saves (3, 1881): it joins the active skills, its load 4 (1882).
        Emulator.key(Emulator.RIGHT_SOFT);
        steward(4);
        assertTrue("carry page", Emulator.waitFor(() -> MenuScreen.phase == 1208 && Emulator.game().currentList != null, 5000));
        assertEquals("not carried", false, Emulator.field(Emulator.game().currentList.items[0], "enabled"));
        Social.menu(0);
        Social.menu(3);
        assertTrue("carried, load 4", Emulator.waitFor(() -> MenuScreen.player.findAction(31, (byte) 1) != null
                && (Short) Emulator.field(MenuScreen.player.findAction(31, (byte) 1), "stackLimit") == 4, 5000));
        Emulator.key(Emulator.RIGHT_SOFT);
        steward(4);
        assertTrue("carried on reopening", Emulator.waitFor(() -> MenuScreen.phase == 1208 && Emulator.game().currentList != null
                && (Boolean) Emulator.field(Emulator.game().currentList.items[0], "enabled")
                && (Boolean) Emulator.field(Emulator.game().currentList.items[0], "hasIcon"), 5000));
        Emulator.key(Emulator.RIGHT_SOFT);

        // Row 1 again: Mates' menu, "declare war" (form 23, 1826); Mates' leader takes it up (1828).
        steward(1);
        assertTrue(Emulator.waitFor(() -> Emulator.field(Emulator.game(), "guildList") != null, 5000));
        Social.row(0);
        Social.menu(2);
        Emulator.submit(0, "Fight!");
        assertEquals("War declared on Mates.", Social.tip("War declared on Mates."));
        mate.send(1828, new byte[0]);
        mate.await(1303, "War with Heroes begins.");
        assertEquals("told too", "War with Mates begins.", Social.tip("War with Mates begins."));
        // Mates' menu, "details" (1803 -> 1804, screen 1191): its declaration.
        Social.menu(0);
        assertTrue("declaration", Emulator.waitFor(() -> MenuScreen.phase == 1191 && Emulator.texts().contains("Brave"), 5000));
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.key(Emulator.RIGHT_SOFT);

        // Main menu, social (6), guild (6): the leader's name; admin (5): notice (7).
        Emulator.backToWorld();
        Social.open(6, 6, 1190);
        assertTrue("leader", Emulator.waitFor(() -> Emulator.texts().contains("\u5e2e\u4e3b\uff1aHero\n"), 5000));
        admin(7);
        Emulator.submit(0, "Meet at dawn");
        assertTrue("notice", Emulator.waitFor(() -> "Meet at dawn".equals(Emulator.field(MenuScreen.player.playerState, "description")), 5000));

        // Mates declares war; admin: take it up (9).
        mate.send(1826, OtherPlayer.concat(OtherPlayer.int4(STEWARD), OtherPlayer.int4(guildId), OtherPlayer.str("Fight!")));
        Social.tip("Mates declares war on your guild.");
        admin(9);
        assertEquals("War with Mates begins.", Social.tip("War with Mates begins."));

        // Admin: level (10) shows what the next level needs; the left key raises it (1858, 1817).
        admin(10);
        assertTrue("level screen", Emulator.waitForState(1196, 5000));
        Emulator.key(Emulator.LEFT_SOFT);
        assertTrue("level 2", Emulator.waitFor(() -> (Byte) Emulator.field(MenuScreen.player.playerState, "kind") == 2, 5000));

        // Mate leaves Mates (it ends); Mate, Ann and Bob ask to join. Guild menu, applicants (1):
        // the member menu takes Mate in (1), refuses Bob (2) and takes Ann in (1798 -> 1799).
        mate.send(1807, new byte[0]);
        mate.await(1795);
        OtherPlayer ann = new OtherPlayer("guildann", "Ann", 1);
        OtherPlayer bob = new OtherPlayer("guildbob", "Bob", 1);
        for (OtherPlayer p : new OtherPlayer[] {mate, ann, bob})
        {
            p.send(1796, OtherPlayer.int4(guildId));
            p.await(1303, "You asked to join Heroes.");
        }
        member(1, "altNames", "Mate", 1);
        mate.await(1795, "Heroes");
        // On the same list, Mate's row gone (1799), Bob's row refused.
        assertTrue("Mate's row gone", Emulator.waitFor(() -> rowOf((ObjectList) Emulator.field(MenuScreen.player.playerState, "altNames"), "Mate") < 0, 5000));
        Social.row(rowOf((ObjectList) Emulator.field(MenuScreen.player.playerState, "altNames"), "Bob"));
        Social.menu(2);
        assertTrue("Bob's row gone", Emulator.waitFor(() -> rowOf((ObjectList) Emulator.field(MenuScreen.player.playerState, "altNames"), "Bob") < 0
                && rowOf((ObjectList) Emulator.field(MenuScreen.player.playerState, "altNames"), "Ann") >= 0, 5000));
        member(1, "altNames", "Ann", 1);
        ann.await(1795, "Heroes");

        // Members (2): Mate promoted (7, 1805 -> 1806: the second rank); Ann expelled (11, confirm: 1808 -> 1809).
        member(2, "nameList", "Mate", 7);
        assertTrue("promoted", Emulator.waitFor(() -> Emulator.texts().contains(PlayerState.rankNames[2] + "\n"), 5000));
        mate.await(1795, "Elite");
        ann.send(1829, OtherPlayer.concat(OtherPlayer.int4(STEWARD), OtherPlayer.int4(100)));
        ann.await(1303, "You gave 100 money to Heroes.");
        member(2, "nameList", "Ann", 11);
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.FIRE);
        ann.await(1303, "You were expelled from Heroes.");
        assertTrue("Ann's row gone", Emulator.waitFor(() -> ((ObjectList) Emulator.field(MenuScreen.player.playerState, "nameList")).size == 2, 5000));

        // Mate gives 50 too: the funds 140 - 12 - 10 + 100 + 50. On the guild screen this week's
        // (4, 1925) and last week's (3, 1924) contribution (1926).
        mate.send(1829, OtherPlayer.concat(OtherPlayer.int4(STEWARD), OtherPlayer.int4(50)));
        mate.await(1303, "You gave 50 money to Heroes.");
        assertTrue("funds", Emulator.waitFor(() -> (Long) Emulator.field(MenuScreen.player.playerState, "totalPoints") == 268, 5000));
        Emulator.key(Emulator.RIGHT_SOFT);
        Social.menu(4);
        assertEquals("this week", "Hero 90, Mate 50, ", contributions(1233, 4));
        Emulator.key(Emulator.RIGHT_SOFT);
        Social.menu(3);
        assertEquals("last week", "Hero 0, Mate 0, ", contributions(1232, 0));
        Emulator.key(Emulator.RIGHT_SOFT);

        // Admin, level (10), four times: level 6 (funds 268 - 20 - 30 - 40 - 50).
        for (int level = 3; level <= 6; level++)
        {
            final int next = level;
            admin(10);
            assertTrue("level screen", Emulator.waitForState(1196, 5000));
            Emulator.key(Emulator.LEFT_SOFT);
            assertTrue("level " + next, Emulator.waitFor(() -> (Byte) Emulator.field(MenuScreen.player.playerState, "kind") == next, 5000));
        }
        // Admin: salaries (11, form 18, shown from level 6): a member's (the last field) 9 (1820 -> 1821).
        admin(11);
        Emulator.submit(7, "9");
        assertTrue("salary set", Emulator.waitFor(() -> ((short[]) Emulator.field(MenuScreen.player.playerState, "secondaryValues"))[0] == 9, 5000));

        // Admin: break up (12), stay (13).
        admin(12);
        assertEquals("Heroes will break up when you leave it.", Social.tip("Heroes will break up when you leave it."));
        admin(13);
        assertEquals("Heroes stays together.", Social.tip("Heroes stays together."));
        // Members: hand the guild over to Mate (9, 1885): the hero steps down to the fifth rank.
        member(2, "nameList", "Mate", 9);
        assertEquals("Mate leads Heroes now.", Social.tip("Mate leads Heroes now."));
        assertTrue("stepped down", Emulator.waitFor(() -> (Integer) Emulator.field(MenuScreen.player.playerState, "rank") == 5 && "Mate".equals(Emulator.field(MenuScreen.player.playerState, "title")), 5000));
        // Leave (6) and confirm: the hero, no longer its leader, leaves Heroes.
        Emulator.key(Emulator.RIGHT_SOFT);
        Social.menu(6);
        assertTrue("confirm", Emulator.waitForState(32, 5000));
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.FIRE);
        assertTrue("no guild", Emulator.waitFor(() -> MenuScreen.player.playerState == null, 5000));
        mate.close();
        ann.close();
        bob.close();
    }

    /** Targets the steward (*), talks to him (unless his list is open) and picks the row of his list. */
    private static void steward(int row) throws Exception
    {
        if (MenuScreen.phase != 1119)
        {
            talk();
        }
        Social.row(row);
        Emulator.key(Emulator.FIRE);
    }

    private static void talk() throws Exception
    {
        for (int i = 0; i < 30 && MenuScreen.player.currentTarget != STEWARD; i++)
        {
            Emulator.key('*');
        }
        assertEquals(STEWARD, MenuScreen.player.currentTarget);
        Emulator.key(Emulator.FIRE);
        assertTrue("steward", Emulator.waitForState(1119, 10000));
    }

    /** The guild screen's list (menu row 1 applicants, 2 members), the named row, its member menu entry. */
    private static void member(int list, String names, String name, int entry) throws Exception
    {
        if (MenuScreen.phase != 1190)
        {
            Emulator.key(Emulator.RIGHT_SOFT);
        }
        Social.menu(list);
        assertTrue(name + " listed", Emulator.waitFor(() -> MenuScreen.player.playerState != null
                && Emulator.field(MenuScreen.player.playerState, names) != null
                && rowOf((ObjectList) Emulator.field(MenuScreen.player.playerState, names), name) >= 0, 5000));
        Social.row(rowOf((ObjectList) Emulator.field(MenuScreen.player.playerState, names), name));
        Social.menu(entry);
    }

    private static int rowOf(ObjectList names, String name)
    {
        for (int i = 0; names != null && i < names.size; i++)
        {
            if (name.equals(names.items[i]))
            {
                return i;
            }
        }
        return -1;
    }

    /** The contribution list on screen: each member's name and the points the page reads (at 0 or 4). */
    private static String contributions(int state, int at) throws Exception
    {
        assertTrue("list", Emulator.waitForState(state, 5000));
        assertTrue(Emulator.waitFor(() -> Emulator.field(MenuScreen.player.playerState, "extraBlocks") != null, 5000));
        PlayerState guild = MenuScreen.player.playerState;
        ObjectList points = (ObjectList) Emulator.field(guild, "extraBlocks");
        ObjectList names = (ObjectList) Emulator.field(guild, "nameList");
        java.util.TreeMap<String, Integer> rows = new java.util.TreeMap<>();
        for (int i = 0; i < names.size; i++)
        {
            byte[] b = (byte[]) points.items[i];
            rows.put((String) names.items[i], (b[at] & 0xFF) << 24 | (b[at + 1] & 0xFF) << 16 | (b[at + 2] & 0xFF) << 8 | b[at + 3] & 0xFF);
        }
        StringBuilder text = new StringBuilder();
        for (java.util.Map.Entry<String, Integer> row : rows.entrySet())
        {
            text.append(row.getKey()).append(' ').append(row.getValue()).append(", ");
        }
        return text.toString();
    }

    /** The guild screen's menu, "admin", then the entry. */
    private static void admin(int entry) throws Exception
    {
        Social.menu(5);
        Emulator.choose(entry);
    }
}
