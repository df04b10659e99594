/*
 * Checks that each storage backend (YAML, SQLite, MySQL) keeps every clan field and active wars
 * across a restart. It also covers a MySQL setting that cannot connect falling back to YAML,
 * claims freed by a deleted clan, a failed SQLite save being rolled back, a base whose world is
 * not loaded keeping that world, and a disband just before shutdown. Backends are switched by
 * rewriting config.yml and restarting. Clans and wars are compared through describe, which
 * flattens every stored field into one string taken before and after the restart.
 */
package com.syvotra.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.syvotra.ServerTestBase;
import com.syvotra.model.Clan;
import com.syvotra.model.ClanMail;
import com.syvotra.model.ClanType;
import com.syvotra.model.Rank;
import com.syvotra.model.War;
import com.syvotra.service.ClanManager;

/** Job 32: every backend keeps every clan field and wars across a restart. */
class StorageTest extends ServerTestBase {
    /**
     * Host and port come from the environment when set, otherwise the local MySQL defaults.
     */
    private static final String HOST = System.getenv().getOrDefault("CLANFORGE_MYSQL_HOST", "127.0.0.1");
    private static final String PORT = System.getenv().getOrDefault("CLANFORGE_MYSQL_PORT", "3306");

    /** Writes the backend into config.yml and restarts onto it; MySQL starts with no tables. */
    private void useBackend(String type, String port) throws Exception {
        // The tables are dropped before switching, so the restart has the plugin create its schema
        // afresh.
        if (type.equals("mysql")) {
            dropMysqlTables();
        }
        File file = new File(serverDir, "plugins/ClanForge/config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set("database.type", type);
        config.set("database.mysql.host", HOST);
        // The port is stored as a number. The fallback test passes "1" here, while dropMysqlTables
        // always uses PORT.
        config.set("database.mysql.port", Integer.parseInt(port));
        config.set("database.mysql.database", "clanforge_test");
        config.set("database.mysql.user", "clanforge");
        config.set("database.mysql.password", "clanforge");
        config.set("database.mysql.useSSL", false);
        config.save(file);
        restart();
    }

    /** So runs don't see each other's rows. */
    private static void dropMysqlTables() throws Exception {
        // The database name and credentials match those written into config.yml below.
        try (Connection c = DriverManager.getConnection("jdbc:mysql://" + HOST + ":" + PORT
                + "/clanforge_test?useSSL=false&allowPublicKeyRetrieval=true", "clanforge", "clanforge");
             Statement st = c.createStatement()) {
            // Foreign key checks are turned off so the tables that reference clans can be dropped
            // in one statement, in any order.
            st.execute("SET FOREIGN_KEY_CHECKS=0");
            st.execute("DROP TABLE IF EXISTS clans, clan_members, clan_bases, clan_claims, clan_allies, clan_rivals,"
                    + " clan_ranks, clan_rank_permissions, clan_mails, clan_wars, clanforge_schema");
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"yaml", "sqlite", "mysql"})
    void clanAndWarComeBackAfterARestart(String type) throws Exception {
        useBackend(type, PORT);
        run("join alice", "join bob", "alice /clan create Wolves", "bob /clan create Bears",
                "alice /clan war invite Bears", "bob /clan war accept Wolves", "kill alice bob", "tick 1");
        // The fields below are all set to non-default values, so the restored clan proves each one
        // is stored. carol and dave are random IDs, not online players.
        Clan wolves = clan("Wolves");
        UUID carol = UUID.randomUUID();
        UUID dave = UUID.randomUUID();
        wolves.addMember(carol);
        wolves.setMemberRank(carol, "Officer");
        wolves.addMember(dave);
        Rank scout = new Rank("Scout", 10);
        scout.addPermission("claim");
        wolves.addRank(scout);
        wolves.setType(ClanType.SYSTEM);
        wolves.setTag("WLF");
        wolves.setColor("dark_red");
        wolves.setFriendlyFire(true);
        wolves.setBalance(1234.5);
        wolves.setChestData("chest-data");
        wolves.setBanner("banner-data");
        wolves.setNickname("The Pack");
        wolves.setDescription("We howl");
        wolves.setBulletin("Meet at dawn");
        wolves.setKills(7);
        wolves.setDeaths(2);
        wolves.setLevel(3);
        wolves.setExperience(77.25);
        wolves.setVotes(4);
        wolves.setVerified(true);
        wolves.setPermanent(true);
        wolves.addClaim("world:0:0");
        wolves.addClaim("world_nether:-3:5");
        wolves.setBase("home", new Location(Bukkit.getWorld("world"), 10.5, 64, -3.25, 90f, 45f));
        wolves.setBase("camp", new Location(Bukkit.getWorld("world_nether"), -100, 70, 8, 0f, 0f));
        wolves.addAlly("Bears");
        wolves.addRival("Crows");
        wolves.addBannedPlayer(UUID.randomUUID());
        wolves.addMail(new ClanMail(carol, "carol", "first", 1_000L));
        wolves.addMail(new ClanMail(dave, "dave", "second", 2_000L));
        // Only the first mail is marked read, so the check also shows that the read flag is stored
        // per mail and in order.
        wolves.getMails().get(0).setRead(true);
        wolves.setQuestProgress("mine_iron", 12);
        wolves.setQuestProgress("kill_zombies", 3.5);
        wolves.completeQuest("mine_stone");
        // The snapshots are taken before the restart, from the live clan and war.
        String clan = describe(wolves);
        String war = describe(plugin.getWarService().getActiveWars().get(0));

        restart();
        // After the restart, the war loaded from storage is expected to be announced as resumed
        // within two ticks.
        assertPrinted(run("tick 2"), "[WAR] Wolves vs Bears resumed!");
        Clan loaded = clan("Wolves");
        // SQLite and MySQL key clans by the lower-cased name and give that name back.
        assertEquals(type.equals("yaml") ? "Wolves" : "wolves", loaded.getName());
        // The whole snapshot must match, apart from the name, which is checked separately above.
        assertEquals(clan, describe(loaded));
        assertEquals(war, describe(plugin.getWarService().getActiveWars().get(0)));
    }

    @Test
    void aMysqlSettingThatCannotConnectFallsBackToYaml() throws Exception {
        // Port 1 is expected to refuse the connection, so startup must fall back.
        useBackend("mysql", "1");
        assertPrinted(server.output(), "Falling back to YAML storage to preserve clan data.");
        assertInstanceOf(YamlStorage.class, plugin.getStorage());
        run("join alice", "alice /clan create Wolves");
        restart();
        // After a restart the clan is still found, so the fallback YAML storage really kept it.
        assertPrinted(run("join alice", "alice /clan info"), "Clan: Wolves");
    }

    @Test
    void aDisbandedClansLandCanBeClaimedAgainAtOnceAndKept() {
        // SQLite removes a clan's claims only through ON DELETE CASCADE; a claim row left behind
        // would make the next owner's save fail, so its claim would be gone after a restart.
        run("join alice", "join bob", "alice /clan create Wolves", "alice /clan claim", "bob /clan create Bears",
                "console /aclan delete Wolves");
        // The claim must succeed right after the delete, with no restart in between.
        assertPrinted(run("bob /clan claim"), "Chunk claimed for your clan.");
        restart();
        // Unclaiming after the restart proves that bob's claim was saved and reloaded.
        assertPrinted(run("join bob", "bob /clan unclaim"), "Chunk unclaimed.");
    }

    @Test
    void aFailedSqliteSaveCommitsNoneOfItsRows() throws Exception {
        run("join alice", "join bob", "alice /clan create Wolves", "alice /clan claim", "tp bob 40 64 0",
                "bob /clan create Bears", "bob /clan claim");
        // Everything is saved first, so storage holds both clans' claim rows.
        plugin.getClanManager().saveAllClans();
        Storage storage = plugin.getStorage();
        // A copy loaded from storage is edited, so the live Bears clan stays untouched.
        Clan bears = storage.loadClanByName("Bears");
        // The claims are copied first, because removing them while iterating the clan's own set
        // would change it mid-loop.
        Set<String> claims = Set.copyOf(bears.getClaims());
        claims.forEach(bears::removeClaim);
        // Wolves' chunk: the claim insert fails after Bears' claim rows were deleted.
        bears.addClaim(clan("Wolves").getClaims().iterator().next());
        assertThrows(SQLException.class, () -> storage.saveClan(bears));
        storage.deleteClan("nobody");
        // Bears' original claims must come back, so the claim rows deleted earlier in the failed
        // save must not have been committed.
        assertEquals(claims, storage.loadClanByName("Bears").getClaims());
    }

    @ParameterizedTest
    @ValueSource(strings = {"yaml", "sqlite", "mysql"})
    void aBaseInAWorldNotLoadedKeepsItsWorld(String type) throws Exception {
        useBackend(type, PORT);
        run("join alice", "alice /clan create Wolves", "alice /clan setbase home");
        // The server is stopped so the stored world can be changed while nothing holds the data.
        server.stop();
        // "mining" is a world the test server does not create, so the next start loads the base
        // with no world.
        baseWorld(type, "mining");
        // Loaded with no world, then saved again at the stop.
        start();
        server.stop();
        // After a load and a save at the stop, the stored world name must still be "mining".
        assertEquals("mining", baseWorld(type, null));
    }

    /** Reads the stored world of Wolves' base, after setting it where a world is given. */
    private String baseWorld(String type, String world) throws Exception {
        // YAML keys clans by the lower-cased name, hence clans.wolves.
        if (type.equals("yaml")) {
            File file = new File(serverDir, "plugins/ClanForge/clans.yml");
            YamlConfiguration data = YamlConfiguration.loadConfiguration(file);
            if (world != null) {
                data.set("clans.wolves.bases.home.world", world);
                data.save(file);
            }
            return data.getString("clans.wolves.bases.home.world");
        }
        // SQLite reads the data.db file in the plugin folder, and MySQL uses the same test
        // database as useBackend.
        String url = type.equals("sqlite") ? "jdbc:sqlite:" + new File(serverDir, "plugins/ClanForge/data.db")
                : "jdbc:mysql://" + HOST + ":" + PORT + "/clanforge_test?useSSL=false&allowPublicKeyRetrieval=true";
        try (Connection c = DriverManager.getConnection(url, "clanforge", "clanforge")) {
            if (world != null) {
                // The UPDATE has no WHERE clause, so it changes every base row. The test has
                // created only alice's home base.
                try (PreparedStatement ps = c.prepareStatement("UPDATE clan_bases SET world=?")) {
                    ps.setString(1, world);
                    ps.executeUpdate();
                }
            }
            try (ResultSet rs = c.createStatement().executeQuery("SELECT world FROM clan_bases")) {
                // The first row's world is returned. With no row at all, getString would throw
                // instead.
                rs.next();
                return rs.getString(1);
            }
        }
    }

    @Test
    void aDisbandJustBeforeTheStopIsDeleted() throws Exception {
        run("join alice");
        // deleteClan sleeps 300 ms before deleting, so the delete is still running when shutdown
        // is called right after the disband.
        YamlStorage slow = new YamlStorage(plugin) {
            @Override
            public boolean deleteClan(String name) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return super.deleteClan(name);
            }
        };
        // init must run before the manager below uses this storage.
        slow.init();
        // A separate manager wraps the slow storage and shares the plugin's economy hook.
        ClanManager manager = new ClanManager(plugin, slow, plugin.getEconomyHook());
        manager.createClan("Wolves", Bukkit.getPlayerExact("alice"));
        manager.disbandClan(Bukkit.getPlayerExact("alice").getUniqueId());
        manager.shutdown();
        // Null is expected, so shutdown must not return before the delayed delete has removed the
        // clan.
        assertNull(slow.loadClanByName("Wolves"));
    }

    /** Every stored field in one line; sets and maps sorted where a backend does not keep their order. */
    private static String describe(Clan c) {
        // TreeMap and TreeSet sort ranks, members, bases, claims and the other sets, so a backend
        // that reorders them still yields an equal string.
        Map<String, Object> ranks = new TreeMap<>();
        for (Rank r : c.getRanks().values()) {
            // Each rank's priority and sorted permissions are kept in one value.
            ranks.put(r.getName(), r.getPriority() + " " + new TreeSet<>(r.getPermissions()));
        }
        Map<UUID, String> members = new TreeMap<>();
        for (UUID m : c.getMembers()) {
            members.put(m, c.getMemberRank(m));
        }
        Map<String, String> bases = new TreeMap<>();
        for (Map.Entry<String, Location> e : c.getBases().entrySet()) {
            Location l = e.getValue();
            // A base is reduced to its world name, coordinates, yaw and pitch.
            bases.put(e.getKey(), l.getWorld().getName() + " " + l.getX() + " " + l.getY() + " " + l.getZ()
                    + " " + l.getYaw() + " " + l.getPitch());
        }
        // Mails stay in list order, because their order and each read flag are part of what must
        // survive.
        List<String> mails = c.getMails().stream()
                .map(m -> m.getSenderId() + " " + m.getSenderName() + " " + m.getContent() + " " + m.getTimestamp() + " " + m.isRead())
                .toList();
        // The clan's name is left out of the list, since SQL backends give it back lower-cased.
        return Arrays.asList(c.getOwner(), c.getType(), members, ranks, c.getTag(), c.getColor(), c.isFriendlyFire(),
                c.getBalance(), c.getChestData(), c.getBanner(), c.getNickname(), c.getDescription(), c.getBulletin(),
                c.getKills(), c.getDeaths(), c.getLevel(), c.getExperience(), c.getVotes(), c.isVerified(),
                c.isPermanent(), new TreeSet<>(c.getClaims()), bases, new TreeSet<>(c.getAllies()),
                new TreeSet<>(c.getRivals()), new TreeSet<>(c.getBannedPlayers()), mails,
                new TreeMap<>(c.getQuestProgress()), new TreeSet<>(c.getCompletedQuests())).toString();
    }

    private static String describe(War w) {
        // Every War field goes into the one string, including the start and end times, scores and
        // active flag.
        return Arrays.asList(w.getId(), w.getClan1(), w.getClan2(), w.getClan1Name(), w.getClan2Name(),
                w.getStartTime(), w.getEndTime(), w.getClan1Score(), w.getClan2Score(), w.isActive()).toString();
    }
}
