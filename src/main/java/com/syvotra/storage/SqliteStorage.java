package com.syvotra.storage;

import com.syvotra.model.Clan;
import com.syvotra.model.ClanMail;
import com.syvotra.model.ClanType;
import com.syvotra.model.Rank;
import com.syvotra.model.War;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Each public data method is synchronized on the instance, so threads take turns on the one
 * connection and its open transaction. Java monitors are reentrant, so listClans and
 * loadClanByMember can call loadClanByName while already holding the lock.
 */
public class SqliteStorage implements Storage {

    /**
     * Gives access to the plugin config, which supplies the database path, and to the logger.
     */
    private final JavaPlugin plugin;
    /**
     * Set by init from the config and used to build the JDBC URL.
     */
    private String filePath;
    /**
     * Null until init runs. After init it is in manual-commit mode, so a write only becomes
     * durable once one of the methods commits.
     */
    private Connection conn;

    /**
     * Only keeps the plugin. No file is touched and no connection is opened until init.
     */
    public SqliteStorage(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void init() throws Exception {
        // Ensure the database file's parent folder exists
        filePath = plugin.getConfig().getString("database.sqlite.file", "plugins/ClanForge/data.db");
        // A relative path is resolved against the process working directory, not the plugin
        // folder.
        File f = new File(filePath);
        File parent = f.getParentFile();
        // getParentFile is null for a bare file name such as "data.db". In that case the file goes
        // into the working directory and no folder is created.
        if (parent != null && !parent.exists()) parent.mkdirs();
        // Load driver and open connection
        Class.forName("org.sqlite.JDBC");
        // SQLite creates the file if it does not exist. A new file has user_version 0, so
        // setupSchema then runs every migration step.
        conn = DriverManager.getConnection("jdbc:sqlite:" + filePath);
        // SQLite applies ON DELETE CASCADE only with foreign keys on, and the pragma has no
        // effect inside a transaction, so it is set before auto-commit is turned off.
        try (Statement st = conn.createStatement()) { st.execute("PRAGMA foreign_keys = ON"); }
        // From here on, every change needs an explicit commit. setupSchema and each write method
        // below call commit themselves.
        conn.setAutoCommit(false);
        setupSchema();
        // Reached only if the connection and every migration step succeeded. Any earlier exception
        // propagates out of init.
        plugin.getLogger().info("SQLite storage initialized at: " + filePath);
    }

    @Override
    public void shutdown() {
        // Commits any pending transaction before closing. Any SQLException is swallowed, so
        // shutdown never throws. conn is null if init never ran.
        try {
            if (conn != null && !conn.isClosed()) {
                conn.commit();
                conn.close();
            }
        } catch (SQLException ignored) {}
    }

    // ---- Schema versioning & migrations ----
    private static final int SCHEMA_VERSION = 3;

    /**
     * Exposes the raw connection to tests in the same package.
     */
    Connection getConnectionForTest() { return conn; }

    /**
     * Returns the version last written by setSchemaVersion. A new database reports 0.
     */
    private int getSchemaVersion() throws SQLException {
        try (Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery("PRAGMA user_version")) {
            return rs.getInt(1);
        }
    }

    /**
     * v is an int, so the concatenated statement always carries a plain number. setupSchema
     * commits separately after this call.
     */
    private void setSchemaVersion(int v) throws SQLException {
        try (Statement st = conn.createStatement()) {
            st.executeUpdate("PRAGMA user_version = " + v);
        }
    }

    private boolean hasColumn(String table, String column) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("PRAGMA table_info(" + table + ")")) {
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    if (column.equalsIgnoreCase(rs.getString(2))) return true;
                }
            }
        }
        return false;
    }

    /**
     * Takes the column name as the first whitespace-separated token of the definition. For
     * example, "kills INTEGER DEFAULT 0" is checked as "kills", and the full definition is added
     * only when that column is absent.
     */
    private void addColumnIfMissing(String table, String columnDef) throws SQLException {
        String column = columnDef.split("\\s+")[0];
        if (!hasColumn(table, column)) {
            try (Statement st = conn.createStatement()) {
                // SQLite appends the column and gives existing rows its DEFAULT value. Old clans
                // therefore read level 1 and kills 0 after "level INTEGER DEFAULT 1" and "kills
                // INTEGER DEFAULT 0" are added.
                st.executeUpdate("ALTER TABLE " + table + " ADD COLUMN " + columnDef);
            }
        }
    }

    /** Applies the single migration step that upgrades the schema from version {@code version}. */
    private void migrate(Statement st, int version) throws SQLException {
        // Each case moves the schema from version to version + 1. setupSchema calls it with 0, 1
        // and 2 in order.
        switch (version) {
            case 0: // baseline tables + original additive columns
                // A fresh database gets every base column here. IF NOT EXISTS leaves an older
                // clans table untouched, which is why the addColumnIfMissing calls below follow.
                st.executeUpdate("CREATE TABLE IF NOT EXISTS clans (name TEXT PRIMARY KEY, owner TEXT NOT NULL, type TEXT DEFAULT 'PLAYER', tag TEXT, color TEXT, friendly_fire INTEGER DEFAULT 0, chest_data TEXT, kills INTEGER DEFAULT 0, deaths INTEGER DEFAULT 0, level INTEGER DEFAULT 1, experience REAL DEFAULT 0, balance REAL DEFAULT 0, description TEXT, nickname TEXT, banner TEXT)");
                st.executeUpdate("CREATE TABLE IF NOT EXISTS clan_members (clan_name TEXT NOT NULL, uuid TEXT NOT NULL, rank TEXT, PRIMARY KEY (clan_name, uuid), FOREIGN KEY (clan_name) REFERENCES clans(name) ON DELETE CASCADE)");
                st.executeUpdate("CREATE TABLE IF NOT EXISTS clan_bases (clan_name TEXT NOT NULL, base_name TEXT NOT NULL, world TEXT, x REAL, y REAL, z REAL, yaw REAL, pitch REAL, PRIMARY KEY (clan_name, base_name), FOREIGN KEY (clan_name) REFERENCES clans(name) ON DELETE CASCADE)");
                // The key is chunk_id alone, so a chunk can be held by at most one clan across the
                // whole table.
                st.executeUpdate("CREATE TABLE IF NOT EXISTS clan_claims (clan_name TEXT NOT NULL, chunk_id TEXT NOT NULL, PRIMARY KEY (chunk_id), FOREIGN KEY (clan_name) REFERENCES clans(name) ON DELETE CASCADE)");
                // Only clan_name is a foreign key here. ally_name, and rival_name in the next
                // table, are plain text that need not match any clan.
                st.executeUpdate("CREATE TABLE IF NOT EXISTS clan_allies (clan_name TEXT NOT NULL, ally_name TEXT NOT NULL, PRIMARY KEY (clan_name, ally_name), FOREIGN KEY (clan_name) REFERENCES clans(name) ON DELETE CASCADE)");
                st.executeUpdate("CREATE TABLE IF NOT EXISTS clan_rivals (clan_name TEXT NOT NULL, rival_name TEXT NOT NULL, PRIMARY KEY (clan_name, rival_name), FOREIGN KEY (clan_name) REFERENCES clans(name) ON DELETE CASCADE)");
                st.executeUpdate("CREATE TABLE IF NOT EXISTS clan_ranks (clan_name TEXT NOT NULL, rank_name TEXT NOT NULL, priority INTEGER DEFAULT 0, PRIMARY KEY (clan_name, rank_name), FOREIGN KEY (clan_name) REFERENCES clans(name) ON DELETE CASCADE)");
                // Permissions are tied to ranks only by a matching rank_name, with no foreign key
                // to clan_ranks. loadClanByName drops rows whose rank it did not load.
                st.executeUpdate("CREATE TABLE IF NOT EXISTS clan_rank_permissions (clan_name TEXT NOT NULL, rank_name TEXT NOT NULL, permission TEXT NOT NULL, PRIMARY KEY (clan_name, rank_name, permission), FOREIGN KEY (clan_name) REFERENCES clans(name) ON DELETE CASCADE)");
                // Columns that pre-date user_version tracking (old installs may lack them).
                addColumnIfMissing("clans", "chest_data TEXT");
                // On a database just created by the statement above, each of these finds its
                // column already present and does nothing.
                addColumnIfMissing("clans", "kills INTEGER DEFAULT 0");
                addColumnIfMissing("clans", "deaths INTEGER DEFAULT 0");
                addColumnIfMissing("clans", "level INTEGER DEFAULT 1");
                addColumnIfMissing("clans", "experience REAL DEFAULT 0");
                addColumnIfMissing("clans", "balance REAL DEFAULT 0");
                addColumnIfMissing("clans", "type TEXT DEFAULT 'PLAYER'");
                addColumnIfMissing("clans", "description TEXT");
                addColumnIfMissing("clans", "nickname TEXT");
                addColumnIfMissing("clans", "banner TEXT");
                // Adds the member rank column, which loadClanByName reads and may find NULL.
                addColumnIfMissing("clan_members", "rank TEXT");
                break;
            case 1: // quest progress, completed quests, banned players
                // These text columns hold the comma-separated strings produced by the encoding
                // helpers. NULL stands for an empty collection.
                addColumnIfMissing("clans", "quest_progress TEXT");
                addColumnIfMissing("clans", "completed_quests TEXT");
                addColumnIfMissing("clans", "banned_players TEXT");
                break;
            case 2: // bulletin/votes/verified/permanent + mail + wars
                addColumnIfMissing("clans", "bulletin TEXT");
                // Integer flags and counters default to 0, so clans saved before this step read as
                // not verified, not permanent and with no votes.
                addColumnIfMissing("clans", "votes INTEGER DEFAULT 0");
                addColumnIfMissing("clans", "verified INTEGER DEFAULT 0");
                addColumnIfMissing("clans", "permanent INTEGER DEFAULT 0");
                // clan_mails has no primary key, so no single mail can be addressed for an update.
                // saveClan deletes and rewrites all of a clan's mails instead.
                st.executeUpdate("CREATE TABLE IF NOT EXISTS clan_mails (clan_name TEXT NOT NULL, sender_id TEXT NOT NULL, sender_name TEXT, content TEXT NOT NULL, timestamp INTEGER NOT NULL, is_read INTEGER DEFAULT 0, FOREIGN KEY (clan_name) REFERENCES clans(name) ON DELETE CASCADE)");
                // Wars are keyed by their own id and have no foreign key to clans. clan1 and clan2
                // hold UUID strings, and the names are kept beside them.
                st.executeUpdate("CREATE TABLE IF NOT EXISTS clan_wars (id TEXT PRIMARY KEY, clan1 TEXT NOT NULL, clan2 TEXT NOT NULL, clan1_name TEXT NOT NULL, clan2_name TEXT NOT NULL, start_time INTEGER NOT NULL, end_time INTEGER DEFAULT 0, clan1_score INTEGER DEFAULT 0, clan2_score INTEGER DEFAULT 0, active INTEGER DEFAULT 1)");
                break;
            default:
                // setupSchema passes only 0 to SCHEMA_VERSION - 1, so this is reached only by a
                // call outside that range.
                throw new SQLException("Unknown schema migration step: " + version);
        }
    }

    /**
     * Runs each missing step in order. For example, a stored version of 1 runs migrate(1) and then
     * migrate(2), ending at 3. A stored version of 3 or more runs nothing.
     */
    private void setupSchema() throws SQLException {
        final int current = getSchemaVersion();
        try (Statement st = conn.createStatement()) {
            for (int v = current; v < SCHEMA_VERSION; v++) {
                migrate(st, v);
                // The step's changes are committed before the version is raised. If the process
                // stops between the two commits, the next start repeats the step. That is harmless
                // because every statement in migrate uses IF NOT EXISTS or addColumnIfMissing.
                conn.commit();
                setSchemaVersion(v + 1);
                conn.commit();
                // The log line follows the second commit, so a logged version is already stored.
                plugin.getLogger().info("SQLite schema migrated to version " + (v + 1));
            }
        }
    }

    @Override
    public synchronized boolean saveClan(Clan clan) throws Exception {
        // ON CONFLICT DO UPDATE changes the existing row in place. The clans row is never deleted,
        // so ON DELETE CASCADE never clears the child tables during a save.
        String upsert = "INSERT INTO clans(name, owner, type, tag, color, friendly_fire, chest_data, kills, deaths, level, experience, balance, description, nickname, banner, quest_progress, completed_quests, banned_players, bulletin, votes, verified, permanent) " +
                "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) " +
                "ON CONFLICT(name) DO UPDATE SET owner=excluded.owner, type=excluded.type, tag=excluded.tag, color=excluded.color, friendly_fire=excluded.friendly_fire, chest_data=excluded.chest_data, kills=excluded.kills, deaths=excluded.deaths, level=excluded.level, experience=excluded.experience, balance=excluded.balance, description=excluded.description, nickname=excluded.nickname, banner=excluded.banner, quest_progress=excluded.quest_progress, completed_quests=excluded.completed_quests, banned_players=excluded.banned_players, bulletin=excluded.bulletin, votes=excluded.votes, verified=excluded.verified, permanent=excluded.permanent";
        try {
            try (PreparedStatement ps = conn.prepareStatement(upsert)) {
                // The name is stored lowercased, so "Dragons" is saved as "dragons".
                // loadClanByName and deleteClan lowercase their argument too, so lookups ignore
                // case. Every child table below uses the same lowercased key.
                ps.setString(1, clan.getName().toLowerCase(Locale.ROOT));
                ps.setString(2, clan.getOwner().toString());
                ps.setString(3, clan.getType().name());
                ps.setString(4, clan.getTag());
                ps.setString(5, clan.getColor());
                // Booleans are stored as 1 or 0, and the loader treats only 1 as true.
                ps.setInt(6, clan.isFriendlyFire() ? 1 : 0);
                ps.setString(7, clan.getChestData());
                ps.setInt(8, clan.getKills());
                ps.setInt(9, clan.getDeaths());
                ps.setInt(10, clan.getLevel());
                ps.setDouble(11, clan.getExperience());
                ps.setDouble(12, clan.getBalance());
                ps.setString(13, clan.getDescription());
                ps.setString(14, clan.getNickname());
                ps.setString(15, clan.getBanner());
                // encodeMap returns null for an empty map, so a clan with no quest progress stores
                // NULL.
                ps.setString(16, encodeMap(clan.getQuestProgress()));
                // The completed quests are copied into a list because encodeList takes a List.
                ps.setString(17, encodeList(new ArrayList<>(clan.getCompletedQuests())));
                ps.setString(18, encodeUuids(clan.getBannedPlayers()));
                ps.setString(19, clan.getBulletin());
                ps.setInt(20, clan.getVotes());
                ps.setInt(21, clan.isVerified() ? 1 : 0);
                ps.setInt(22, clan.isPermanent() ? 1 : 0);
                ps.executeUpdate();
            }
            // Members (with role)
            String cname = clan.getName().toLowerCase(Locale.ROOT);
            // Each child table is rewritten by deleting all of the clan's rows and inserting the
            // current ones. Members no longer in the Clan therefore disappear from the table.
            try (PreparedStatement del = conn.prepareStatement("DELETE FROM clan_members WHERE clan_name=?")) {
                del.setString(1, cname);
                del.executeUpdate();
            }
            try (PreparedStatement ins = conn.prepareStatement("INSERT INTO clan_members(clan_name, uuid, rank) VALUES(?,?,?)")) {
                for (UUID u : clan.getMembers()) {
                    ins.setString(1, cname);
                    ins.setString(2, u.toString());
                    // A member without a rank stores NULL, and loadClanByName then skips
                    // setMemberRank for that member.
                    ins.setString(3, clan.getMemberRank(u));
                    ins.addBatch();
                }
                // An empty batch writes nothing, so a clan with no members leaves no rows.
                ins.executeBatch();
            }
            // Bases. The stored worlds are read first, so a base whose world is not loaded now keeps
            // the world it was stored under.
            Map<String, String> storedWorlds = new HashMap<>();
            // The stored worlds must be read before the delete below removes the rows that hold
            // them.
            try (PreparedStatement selb = conn.prepareStatement("SELECT base_name, world FROM clan_bases WHERE clan_name=?")) {
                selb.setString(1, cname);
                try (ResultSet rs = selb.executeQuery()) {
                    while (rs.next()) storedWorlds.put(rs.getString(1), rs.getString(2));
                }
            }
            try (PreparedStatement delb = conn.prepareStatement("DELETE FROM clan_bases WHERE clan_name=?")) {
                delb.setString(1, cname);
                delb.executeUpdate();
            }
            try (PreparedStatement insb = conn.prepareStatement("INSERT INTO clan_bases(clan_name, base_name, world, x, y, z, yaw, pitch) VALUES(?,?,?,?,?,?,?,?)")) {
                for (Map.Entry<String, Location> e : clan.getBases().entrySet()) {
                    Location loc = e.getValue();
                    insb.setString(1, cname);
                    insb.setString(2, e.getKey());
                    // A location with no world keeps its stored world, else "world", so the world
                    // column is never null.
                    insb.setString(3, loc.getWorld() != null ? loc.getWorld().getName() : storedWorlds.getOrDefault(e.getKey(), "world"));
                    insb.setDouble(4, loc.getX());
                    insb.setDouble(5, loc.getY());
                    insb.setDouble(6, loc.getZ());
                    insb.setDouble(7, loc.getYaw());
                    // Yaw and pitch are floats widened to double here. The loader casts them back
                    // to float.
                    insb.setDouble(8, loc.getPitch());
                    insb.addBatch();
                }
                insb.executeBatch();
            }
            // Claims
            try (PreparedStatement delc = conn.prepareStatement("DELETE FROM clan_claims WHERE clan_name=?")) {
                delc.setString(1, cname);
                delc.executeUpdate();
            }
            try (PreparedStatement insc = conn.prepareStatement("INSERT INTO clan_claims(clan_name, chunk_id) VALUES(?,?)")) {
                // Because chunk_id is the table's key, a chunk already held by another clan makes
                // this batch fail. The catch below then rolls back the entire save.
                for (String chunkId : clan.getClaims()) {
                    insc.setString(1, cname);
                    insc.setString(2, chunkId);
                    insc.addBatch();
                }
                insc.executeBatch();
            }
            // Allies
            try (PreparedStatement dela = conn.prepareStatement("DELETE FROM clan_allies WHERE clan_name=?")) {
                dela.setString(1, cname);
                dela.executeUpdate();
            }
            try (PreparedStatement insa = conn.prepareStatement("INSERT INTO clan_allies(clan_name, ally_name) VALUES(?,?)")) {
                // Ally and rival names are written as the Clan holds them, without lowercasing.
                for (String ally : clan.getAllies()) {
                    insa.setString(1, cname);
                    insa.setString(2, ally);
                    insa.addBatch();
                }
                insa.executeBatch();
            }
            // Rivals
            try (PreparedStatement delr = conn.prepareStatement("DELETE FROM clan_rivals WHERE clan_name=?")) {
                delr.setString(1, cname);
                delr.executeUpdate();
            }
            try (PreparedStatement insr = conn.prepareStatement("INSERT INTO clan_rivals(clan_name, rival_name) VALUES(?,?)")) {
                for (String rival : clan.getRivals()) {
                    insr.setString(1, cname);
                    insr.setString(2, rival);
                    insr.addBatch();
                }
                insr.executeBatch();
            }
            // Ranks
            try (PreparedStatement delk = conn.prepareStatement("DELETE FROM clan_ranks WHERE clan_name=?")) {
                delk.setString(1, cname);
                delk.executeUpdate();
            }
            // Permissions are cleared together with ranks, so a rank removed from the Clan leaves
            // no permission rows behind.
            try (PreparedStatement delp = conn.prepareStatement("DELETE FROM clan_rank_permissions WHERE clan_name=?")) {
                delp.setString(1, cname);
                delp.executeUpdate();
            }
            try (PreparedStatement insk = conn.prepareStatement("INSERT INTO clan_ranks(clan_name, rank_name, priority) VALUES(?,?,?)")) {
                // The stored rank_name comes from Rank.getName, not from the map key.
                for (Rank r : clan.getRanks().values()) {
                    insk.setString(1, cname);
                    insk.setString(2, r.getName());
                    insk.setInt(3, r.getPriority());
                    insk.addBatch();
                }
                insk.executeBatch();
            }
            // One row is written per rank and permission pair. A rank with no permissions writes
            // none.
            try (PreparedStatement insp = conn.prepareStatement("INSERT INTO clan_rank_permissions(clan_name, rank_name, permission) VALUES(?,?,?)")) {
                for (Rank r : clan.getRanks().values()) {
                    for (String perm : r.getPermissions()) {
                        insp.setString(1, cname);
                        insp.setString(2, r.getName());
                        insp.setString(3, perm);
                        insp.addBatch();
                    }
                }
                insp.executeBatch();
            }

            // Mails
            try (PreparedStatement delm = conn.prepareStatement("DELETE FROM clan_mails WHERE clan_name=?")) {
                delm.setString(1, cname);
                delm.executeUpdate();
            }
            try (PreparedStatement insm = conn.prepareStatement("INSERT INTO clan_mails(clan_name, sender_id, sender_name, content, timestamp, is_read) VALUES(?,?,?,?,?,?)")) {
                // The order of these inserts does not matter, because loadClanByName sorts mails
                // by timestamp.
                for (ClanMail m : clan.getMails()) {
                    insm.setString(1, cname);
                    insm.setString(2, m.getSenderId().toString());
                    insm.setString(3, m.getSenderName());
                    insm.setString(4, m.getContent());
                    insm.setLong(5, m.getTimestamp());
                    insm.setInt(6, m.isRead() ? 1 : 0);
                    insm.addBatch();
                }
                insm.executeBatch();
            }

            // This is the only commit for the clan row and all child tables; if any step above throws,
            // the work is rolled back below, so no later write on the shared connection commits it.
            conn.commit();
            return true;
        } catch (Exception e) {
            // Discards every delete and insert made above for this clan, then rethrows so the
            // caller sees the failure.
            conn.rollback();
            throw e;
        }
    }

    @Override
    public synchronized Clan loadClanByName(String name) throws Exception {
        // Lowercased to match the key saveClan writes. A null name throws NullPointerException
        // here.
        String key = name.toLowerCase(Locale.ROOT);
        String q = "SELECT name, owner, type, tag, color, friendly_fire, chest_data, kills, deaths, level, experience, balance, description, nickname, banner, quest_progress, completed_quests, banned_players, bulletin, votes, verified, permanent FROM clans WHERE name=?";
        try (PreparedStatement ps = conn.prepareStatement(q)) {
            ps.setString(1, key);
            try (ResultSet rs = ps.executeQuery()) {
                // A name with no clans row yields null, and none of the child tables is read.
                if (!rs.next()) return null;
                String cname = rs.getString(1);
                // The owner column must hold a valid UUID string, or UUID.fromString throws and
                // the load fails.
                UUID owner = UUID.fromString(rs.getString(2));
                String type = rs.getString(3);
                String chestData = rs.getString(7);
                int kills = rs.getInt(8);
                int deaths = rs.getInt(9);
                int level = rs.getInt(10);
                double exp = rs.getDouble(11);
                double balance = rs.getDouble(12);
                String desc = rs.getString(13);
                String nick = rs.getString(14);
                String banner = rs.getString(15);
                String questProgress = rs.getString(16);
                String completedQuests = rs.getString(17);
                String bannedPlayers = rs.getString(18);
                String bulletin = rs.getString(19);
                int votes = rs.getInt(20);
                // JDBC getInt returns 0 for SQL NULL, so NULL flags read as false and NULL
                // counters as 0.
                boolean verified = rs.getInt(21) == 1;
                boolean permanent = rs.getInt(22) == 1;

                Clan clan = new Clan(cname, owner);
                // An unknown or NULL type falls back to PLAYER. valueOf(null) throws
                // NullPointerException, which the catch also takes.
                try { clan.setType(ClanType.valueOf(type)); } catch (Exception e) { clan.setType(ClanType.PLAYER); }
                clan.setTag(rs.getString(4));
                clan.setColor(rs.getString(5));
                clan.setFriendlyFire(rs.getInt(6) == 1);
                clan.setChestData(chestData);
                clan.setKills(kills);
                clan.setDeaths(deaths);
                // A NULL level reads as 0 and is raised to 1. A stored 5 stays 5.
                clan.setLevel(Math.max(1, level));
                clan.setExperience(exp);
                clan.setBalance(balance);
                // A NULL description becomes an empty string; the bulletin below gets the same
                // treatment.
                clan.setDescription(desc != null ? desc : "");
                clan.setNickname(nick);
                clan.setBanner(banner);
                if (questProgress != null) {
                    // decodeMap drops malformed entries, so only well-formed key:number pairs
                    // reach the clan.
                    for (Map.Entry<String, Double> e : decodeMap(questProgress).entrySet()) {
                        clan.setQuestProgress(e.getKey(), e.getValue());
                    }
                }
                // decodeList returns an empty list for NULL, so no null check is needed here or
                // for the banned players.
                for (String qid : decodeList(completedQuests)) {
                    clan.completeQuest(qid);
                }
                for (UUID uid : decodeUuids(bannedPlayers)) {
                    clan.addBannedPlayer(uid);
                }
                clan.setBulletin(bulletin != null ? bulletin : "");
                clan.setVotes(votes);
                clan.setVerified(verified);
                clan.setPermanent(permanent);
                // Members
                try (PreparedStatement pm = conn.prepareStatement("SELECT uuid, rank FROM clan_members WHERE clan_name=?")) {
                    // Child rows are looked up by the lowercased key, which is the same value
                    // saveClan wrote into clan_name.
                    pm.setString(1, key);
                    try (ResultSet rm = pm.executeQuery()) {
                        while (rm.next()) {
                            try {
                                UUID uid = UUID.fromString(rm.getString(1));
                                String rank = rm.getString(2);
                                clan.addMember(uid);
                                // A member row with an invalid UUID is skipped rather than failing
                                // the whole load.
                                if (rank != null) clan.setMemberRank(uid, rank);
                            } catch (IllegalArgumentException e) { /* skip invalid UUID */ }
                        }
                    }
                }
                // Bases
                try (PreparedStatement pb = conn.prepareStatement("SELECT base_name, world, x, y, z, yaw, pitch FROM clan_bases WHERE clan_name=?")) {
                    pb.setString(1, key);
                    try (ResultSet rb = pb.executeQuery()) {
                        while (rb.next()) {
                            String baseName = rb.getString(1);
                            String worldName = rb.getString(2);
                            double x = rb.getDouble(3);
                            double y = rb.getDouble(4);
                            double z = rb.getDouble(5);
                            float yaw = (float) rb.getDouble(6);
                            float pitch = (float) rb.getDouble(7);
                            // Bukkit.getWorld returns null for a world that is not loaded. The
                            // base is kept with a null world, and saveClan then keeps its stored
                            // world name.
                            World world = Bukkit.getWorld(worldName);
                            clan.setBase(baseName, new Location(world, x, y, z, yaw, pitch));
                        }
                    }
                }
                // Claims
                try (PreparedStatement pc = conn.prepareStatement("SELECT chunk_id FROM clan_claims WHERE clan_name=?")) {
                    pc.setString(1, key);
                    try (ResultSet rc = pc.executeQuery()) {
                        while (rc.next()) clan.addClaim(rc.getString(1));
                    }
                }
                // Allies
                try (PreparedStatement pa = conn.prepareStatement("SELECT ally_name FROM clan_allies WHERE clan_name=?")) {
                    pa.setString(1, key);
                    try (ResultSet ra = pa.executeQuery()) {
                        while (ra.next()) clan.addAlly(ra.getString(1));
                    }
                }
                // Rivals
                try (PreparedStatement pr = conn.prepareStatement("SELECT rival_name FROM clan_rivals WHERE clan_name=?")) {
                    pr.setString(1, key);
                    try (ResultSet rr = pr.executeQuery()) {
                        while (rr.next()) clan.addRival(rr.getString(1));
                    }
                }
                // Ranks
                try (PreparedStatement prk = conn.prepareStatement("SELECT rank_name, priority FROM clan_ranks WHERE clan_name=?")) {
                    prk.setString(1, key);
                    try (ResultSet rk = prk.executeQuery()) {
                        while (rk.next()) {
                            // Each rank is created from its name and priority. Its permissions are
                            // attached by the next query.
                            clan.addRank(new Rank(rk.getString(1), rk.getInt(2)));
                        }
                    }
                }
                try (PreparedStatement prp = conn.prepareStatement("SELECT rank_name, permission FROM clan_rank_permissions WHERE clan_name=?")) {
                    prp.setString(1, key);
                    try (ResultSet rp = prp.executeQuery()) {
                        while (rp.next()) {
                            // A permission whose rank_name matches no loaded rank is dropped.
                            Rank r = clan.getRank(rp.getString(1));
                            if (r != null) r.addPermission(rp.getString(2));
                        }
                    }
                }
                // Mails
                try (PreparedStatement pmail = conn.prepareStatement("SELECT sender_id, sender_name, content, timestamp, is_read FROM clan_mails WHERE clan_name=? ORDER BY timestamp DESC")) {
                    pmail.setString(1, key);
                    try (ResultSet rm = pmail.executeQuery()) {
                        while (rm.next()) {
                            try {
                                // Example: rows with timestamps 300, 200 and 100 arrive in that
                                // order. Inserting each at index 0 leaves the list as 100, 200,
                                // 300, oldest first. A row with an invalid sender UUID is skipped.
                                ClanMail mail = new ClanMail(UUID.fromString(rm.getString(1)), rm.getString(2), rm.getString(3), rm.getLong(4));
                                mail.setRead(rm.getInt(5) == 1);
                                // Rows come newest first; each goes in front, giving back the order added.
                                clan.getMails().add(0, mail);
                            } catch (IllegalArgumentException e) { /* skip invalid UUID */ }
                        }
                    }
                }
                // The returned Clan has all child tables applied. Nothing is cached, so every call
                // reads the database again.
                return clan;
            }
        }
    }

    @Override
    public synchronized Clan loadClanByMember(UUID playerId) throws Exception {
        String pid = playerId.toString();
        // Find clan via membership table
        try (PreparedStatement ps = conn.prepareStatement("SELECT clan_name FROM clan_members WHERE uuid=? LIMIT 1")) {
            ps.setString(1, pid);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return loadClanByName(rs.getString(1));
                }
            }
        }
        // Fallback: find by owner
        try (PreparedStatement ps = conn.prepareStatement("SELECT name FROM clans WHERE owner=? LIMIT 1")) {
            ps.setString(1, pid);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return loadClanByName(rs.getString(1));
                }
            }
        }
        // The player is neither a member nor an owner of any stored clan.
        return null;
    }

    @Override
    public synchronized boolean deleteClan(String name) throws Exception {
        String key = name.toLowerCase(Locale.ROOT);
        try (PreparedStatement ps = conn.prepareStatement("DELETE FROM clans WHERE name=?")) {
            ps.setString(1, key);
            boolean ok = ps.executeUpdate() > 0;
            conn.commit();
            return ok;
        }
    }

    @Override
    public synchronized List<Clan> listClans() throws Exception {
        List<Clan> list = new ArrayList<>();
        try (Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery("SELECT name FROM clans")) {
            while (rs.next()) {
                // The nested queries run on the same connection while this result set is open.
                // Names come straight from the table, so they are already lowercased.
                Clan c = loadClanByName(rs.getString(1));
                // The null check keeps the list free of nulls if loadClanByName finds no row for a
                // name.
                if (c != null) list.add(c);
            }
        }
        return list;
    }

    @Override
    public synchronized void saveWar(War war) throws Exception {
        String upsert = "INSERT INTO clan_wars(id, clan1, clan2, clan1_name, clan2_name, start_time, end_time, clan1_score, clan2_score, active) VALUES(?,?,?,?,?,?,?,?,?,?) " +
                "ON CONFLICT(id) DO UPDATE SET clan1=excluded.clan1, clan2=excluded.clan2, clan1_name=excluded.clan1_name, clan2_name=excluded.clan2_name, start_time=excluded.start_time, end_time=excluded.end_time, clan1_score=excluded.clan1_score, clan2_score=excluded.clan2_score, active=excluded.active";
        try (PreparedStatement ps = conn.prepareStatement(upsert)) {
            ps.setString(1, war.getId().toString());
            ps.setString(2, war.getClan1().toString());
            ps.setString(3, war.getClan2().toString());
            ps.setString(4, war.getClan1Name());
            ps.setString(5, war.getClan2Name());
            ps.setLong(6, war.getStartTime());
            ps.setLong(7, war.getEndTime());
            ps.setInt(8, war.getClan1Score());
            ps.setInt(9, war.getClan2Score());
            // active is stored as 1 or 0, and loadWars treats only 1 as true.
            ps.setInt(10, war.isActive() ? 1 : 0);
            ps.executeUpdate();
        }
        conn.commit();
    }

    @Override
    public synchronized List<War> loadWars() throws Exception {
        List<War> wars = new ArrayList<>();
        try (Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery("SELECT id, clan1, clan2, clan1_name, clan2_name, start_time, end_time, clan1_score, clan2_score, active FROM clan_wars")) {
            while (rs.next()) {
                try {
                    // The constructor takes the scores and active flag but not the end time, which
                    // is set right after.
                    War war = new War(
                            UUID.fromString(rs.getString(1)),
                            UUID.fromString(rs.getString(2)),
                            UUID.fromString(rs.getString(3)),
                            rs.getString(4),
                            rs.getString(5),
                            rs.getLong(6),
                            rs.getInt(8),
                            rs.getInt(9),
                            rs.getInt(10) == 1
                    );
                    // A NULL end_time reads as 0, which matches the column default.
                    war.setEndTime(rs.getLong(7));
                    wars.add(war);
                } catch (IllegalArgumentException e) { /* skip invalid UUID */ }
            }
        }
        return wars;
    }

    @Override
    public synchronized void deleteWar(UUID warId) throws Exception {
        // Deleting an id that does not exist changes nothing, and the commit still runs.
        try (PreparedStatement ps = conn.prepareStatement("DELETE FROM clan_wars WHERE id=?")) {
            ps.setString(1, warId.toString());
            ps.executeUpdate();
        }
        conn.commit();
    }

    // ---- Encoding helpers ----
    private static String encodeMap(Map<String, Double> map) {
        // An empty map becomes null so the column stores NULL. For example, {mine=3.0, kill=12.5}
        // becomes "mine:3.0,kill:12.5" in the map's iteration order.
        if (map.isEmpty()) return null;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Double> e : map.entrySet()) {
            // A comma is placed before every entry except the first.
            if (sb.length() > 0) sb.append(',');
            // Values use Double's string form, so 3 is written as "3.0".
            sb.append(e.getKey()).append(':').append(e.getValue());
        }
        return sb.toString();
    }

    private static Map<String, Double> decodeMap(String data) {
        Map<String, Double> map = new HashMap<>();
        // NULL or empty data yields an empty map.
        if (data == null || data.isEmpty()) return map;
        for (String part : data.split(",")) {
            int idx = part.indexOf(':');
            // Only the first ':' splits an entry, and an entry with no key is skipped. For
            // example, "a:1.0,:2,b:x" decodes to {a=1.0}: ":2" has no key and "x" fails to parse.
            if (idx > 0) {
                try {
                    map.put(part.substring(0, idx), Double.parseDouble(part.substring(idx + 1)));
                } catch (NumberFormatException ignored) {}
            }
        }
        return map;
    }

    private static String encodeList(List<String> items) {
        // An empty list becomes null so the column stores NULL, and decodeList turns NULL back
        // into an empty list.
        if (items.isEmpty()) return null;
        return String.join(",", items);
    }

    private static List<String> decodeList(String data) {
        List<String> list = new ArrayList<>();
        if (data == null || data.isEmpty()) return list;
        // Empty pieces are dropped, so "q1,,q2" decodes to [q1, q2].
        for (String part : data.split(",")) {
            if (!part.isEmpty()) list.add(part);
        }
        return list;
    }

    private static String encodeUuids(Set<UUID> uuids) {
        // Each UUID is turned into its string form and joined by encodeList, so an empty set also
        // stores NULL.
        List<String> list = new ArrayList<>();
        for (UUID u : uuids) {
            list.add(u.toString());
        }
        return encodeList(list);
    }

    /**
     * Parses each piece produced by decodeList and skips any that is not a valid UUID string, so
     * one bad entry does not stop the rest from loading.
     */
    private static List<UUID> decodeUuids(String data) {
        List<UUID> list = new ArrayList<>();
        for (String part : decodeList(data)) {
            try {
                list.add(UUID.fromString(part));
            } catch (IllegalArgumentException ignored) {}
        }
        return list;
    }
}
