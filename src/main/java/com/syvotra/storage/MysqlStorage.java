/*
 * Persists clans and wars in a MySQL database through a HikariCP connection pool, and reads them
 * back into model objects. init builds the pool from the plugin config and then runs setupSchema,
 * which reads the stored schema version and applies migrate steps until it reaches SCHEMA_VERSION;
 * every other method needs init to have succeeded first. saveClan writes the clans row and then
 * rewrites each child table (members, bases, claims, allies, rivals, ranks, permissions, mails) in
 * one transaction, and loadClanByName rebuilds the same object from those tables. Quests,
 * completed quests and banned players are packed into text columns by the encode and decode
 * helpers at the bottom.
 */
package com.syvotra.storage;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;
import com.syvotra.model.Clan;
import com.syvotra.model.ClanMail;
import com.syvotra.model.ClanType;
import com.syvotra.model.Rank;
import com.syvotra.model.War;

import java.sql.Connection;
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

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Every public method opens its own pooled connection and closes it before returning, so no
 * connection is shared between calls.
 */
public class MysqlStorage implements Storage {
    private final JavaPlugin plugin;
    /**
     * Stays null until init runs; getConnection relies on that to refuse use before
     * initialisation.
     */
    private HikariDataSource dataSource;
    /**
     * Number of migration steps: steps 0, 1 and 2 in migrate take a database from version 0 to
     * version 3, so a new step needs a new case and this value raised by one.
     */
    private static final int SCHEMA_VERSION = 3;

    public MysqlStorage(JavaPlugin plugin) { this.plugin = plugin; }

    @Override
    public void init() throws Exception {
        String host = plugin.getConfig().getString("database.mysql.host", "localhost");
        int port = plugin.getConfig().getInt("database.mysql.port", 3306);
        String database = plugin.getConfig().getString("database.mysql.database", "clans");
        String user = plugin.getConfig().getString("database.mysql.user", "root");
        String password = plugin.getConfig().getString("database.mysql.password", "");
        boolean useSSL = plugin.getConfig().getBoolean("database.mysql.useSSL", true);

        HikariConfig config = new HikariConfig();
        config.setJdbcUrl("jdbc:mysql://" + host + ":" + port + "/" + database + "?useSSL=" + useSSL + "&serverTimezone=UTC&autoReconnect=true&useUnicode=true&characterEncoding=utf8");
        config.setUsername(user);
        config.setPassword(password);
        // The pool holds at most the configured size (8 by default) and keeps at least one idle
        // connection; a borrow waits up to 10 seconds, and a connection is retired after 30
        // minutes.
        config.setMaximumPoolSize(plugin.getConfig().getInt("database.mysql.pool-size", 8));
        config.setMinimumIdle(1);
        config.setConnectionTimeout(10000);
        config.setMaxLifetime(1800000);
        config.setPoolName("ClanForge-MySQL");
        config.setAutoCommit(true);

        dataSource = new HikariDataSource(config);
        // Borrowing one connection here means a wrong host or bad credentials make init throw
        // before any schema work starts.
        try (Connection conn = getConnection()) { conn.setAutoCommit(false); }
        // The schema must be current before any save or load, because saveClan and loadClanByName
        // name columns that only later migration steps add.
        setupSchema();

        plugin.getLogger().info("MySQL storage initialized for DB '" + database + "' at " + host + ":" + port);
    }

    private Connection getConnection() throws SQLException {
        // Guards every query path, so calling a storage method before init, or after init failed,
        // gives an SQLException instead of a NullPointerException.
        if (dataSource == null) throw new SQLException("MySQL storage is not initialized");
        return dataSource.getConnection();
    }

    @Override
    public void shutdown() {
        // Guarded so a second shutdown, or one after a failed init, does nothing.
        if (dataSource != null && !dataSource.isClosed()) dataSource.close();
    }

    /**
     * The version table holds a single row; on a fresh database it is created here and seeded with
     * 0, so setupSchema then runs every migration step from the first.
     */
    private int getSchemaVersion() throws SQLException {
        try (Connection conn = getConnection()) {
            try (Statement st = conn.createStatement()) {
                st.executeUpdate("CREATE TABLE IF NOT EXISTS clanforge_schema (version INT NOT NULL) ENGINE=InnoDB");
            }
            try (Statement st = conn.createStatement();
                 ResultSet rs = st.executeQuery("SELECT version FROM clanforge_schema LIMIT 1")) {
                // Only the first row counts; the LIMIT makes the result defined even if more than
                // one row exists.
                if (rs.next()) return rs.getInt(1);
            }
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO clanforge_schema (version) VALUES (0)")) { ps.executeUpdate(); }
            return 0;
        }
    }

    private void setSchemaVersion(int version) throws SQLException {
        // The UPDATE has no WHERE clause and rewrites every row of the version table, which holds
        // the single row that getSchemaVersion inserted.
        try (Connection conn = getConnection();
             PreparedStatement ps = conn.prepareStatement("UPDATE clanforge_schema SET version=?")) {
            ps.setInt(1, version); ps.executeUpdate();
        }
    }

    /**
     * Looks the column up in information_schema for the database the connection is currently
     * using, so a same-named table in another schema does not count.
     */
    private boolean hasColumn(Connection conn, String table, String column) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT COUNT(*) FROM information_schema.COLUMNS WHERE TABLE_SCHEMA=DATABASE() AND TABLE_NAME=? AND COLUMN_NAME=?")) {
            ps.setString(1, table);
            ps.setString(2, column);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() && rs.getInt(1) > 0;
            }
        }
    }

    private void addColumnIfMissing(Connection conn, String table, String definition) throws SQLException {
        // The column name is the first whitespace-separated word of the definition, so "votes INT
        // DEFAULT 0" checks for a column named votes.
        String column = definition.split("\\s+")[0];
        // Only adds when absent, which lets a migration step run again on a table that already has
        // the column without failing.
        if (!hasColumn(conn, table, column)) {
            try (Statement st = conn.createStatement()) {
                st.executeUpdate("ALTER TABLE " + table + " ADD COLUMN " + definition);
            }
        }
    }

    /**
     * Applies the single step that takes the schema from the given version to the next one;
     * setupSchema calls it once per step in ascending order.
     */
    private void migrate(Connection conn, int version) throws SQLException {
        Statement st = conn.createStatement();
        try {
            switch (version) {
                // Step 0 creates the base tables and also adds each later clans column if missing,
                // so a clans table that predates those columns is brought up to the same shape as
                // a fresh one.
                case 0:
                    st.executeUpdate("CREATE TABLE IF NOT EXISTS clans (" +
                            "name VARCHAR(64) PRIMARY KEY, owner VARCHAR(36) NOT NULL, type VARCHAR(16) DEFAULT 'PLAYER', " +
                            "tag VARCHAR(64), color VARCHAR(32), friendly_fire TINYINT(1) DEFAULT 0, chest_data LONGTEXT, " +
                            "kills INT DEFAULT 0, deaths INT DEFAULT 0, level INT DEFAULT 1, experience DOUBLE DEFAULT 0, " +
                            "balance DOUBLE DEFAULT 0, description TEXT, nickname VARCHAR(64), banner TEXT) ENGINE=InnoDB");
                    // Every child table references clans(name) with ON DELETE CASCADE, which is
                    // what lets deleteClan remove a clan's children by deleting only its clans
                    // row.
                    st.executeUpdate("CREATE TABLE IF NOT EXISTS clan_members (clan_name VARCHAR(64) NOT NULL, uuid VARCHAR(36) NOT NULL, rank VARCHAR(64) DEFAULT 'Member', PRIMARY KEY (clan_name, uuid), FOREIGN KEY (clan_name) REFERENCES clans(name) ON DELETE CASCADE) ENGINE=InnoDB");
                    st.executeUpdate("CREATE TABLE IF NOT EXISTS clan_bases (clan_name VARCHAR(64) NOT NULL, base_name VARCHAR(64) NOT NULL, world VARCHAR(64), x DOUBLE, y DOUBLE, z DOUBLE, yaw DOUBLE, pitch DOUBLE, PRIMARY KEY (clan_name, base_name), FOREIGN KEY (clan_name) REFERENCES clans(name) ON DELETE CASCADE) ENGINE=InnoDB");
                    // chunk_id alone is the primary key, so a chunk can belong to only one clan;
                    // inserting a chunk already held by another clan fails with a duplicate key
                    // error.
                    st.executeUpdate("CREATE TABLE IF NOT EXISTS clan_claims (clan_name VARCHAR(64) NOT NULL, chunk_id VARCHAR(64) NOT NULL, PRIMARY KEY (chunk_id), INDEX (clan_name), FOREIGN KEY (clan_name) REFERENCES clans(name) ON DELETE CASCADE) ENGINE=InnoDB");
                    st.executeUpdate("CREATE TABLE IF NOT EXISTS clan_allies (clan_name VARCHAR(64) NOT NULL, ally_name VARCHAR(64) NOT NULL, PRIMARY KEY (clan_name, ally_name), FOREIGN KEY (clan_name) REFERENCES clans(name) ON DELETE CASCADE) ENGINE=InnoDB");
                    st.executeUpdate("CREATE TABLE IF NOT EXISTS clan_rivals (clan_name VARCHAR(64) NOT NULL, rival_name VARCHAR(64) NOT NULL, PRIMARY KEY (clan_name, rival_name), FOREIGN KEY (clan_name) REFERENCES clans(name) ON DELETE CASCADE) ENGINE=InnoDB");
                    st.executeUpdate("CREATE TABLE IF NOT EXISTS clan_ranks (clan_name VARCHAR(64) NOT NULL, rank_name VARCHAR(64) NOT NULL, priority INT DEFAULT 0, PRIMARY KEY (clan_name, rank_name), FOREIGN KEY (clan_name) REFERENCES clans(name) ON DELETE CASCADE) ENGINE=InnoDB");
                    st.executeUpdate("CREATE TABLE IF NOT EXISTS clan_rank_permissions (clan_name VARCHAR(64) NOT NULL, rank_name VARCHAR(64) NOT NULL, permission VARCHAR(128) NOT NULL, PRIMARY KEY (clan_name, rank_name, permission), FOREIGN KEY (clan_name) REFERENCES clans(name) ON DELETE CASCADE) ENGINE=InnoDB");
                    addColumnIfMissing(conn, "clans", "chest_data LONGTEXT");
                    addColumnIfMissing(conn, "clans", "kills INT DEFAULT 0");
                    addColumnIfMissing(conn, "clans", "deaths INT DEFAULT 0");
                    addColumnIfMissing(conn, "clans", "level INT DEFAULT 1");
                    addColumnIfMissing(conn, "clans", "experience DOUBLE DEFAULT 0");
                    addColumnIfMissing(conn, "clans", "balance DOUBLE DEFAULT 0");
                    addColumnIfMissing(conn, "clans", "type VARCHAR(16) DEFAULT 'PLAYER'");
                    addColumnIfMissing(conn, "clans", "description TEXT");
                    addColumnIfMissing(conn, "clans", "nickname VARCHAR(64)");
                    addColumnIfMissing(conn, "clans", "banner TEXT");
                    addColumnIfMissing(conn, "clan_members", "rank VARCHAR(64) DEFAULT 'Member'");
                    break;
                case 1:
                    addColumnIfMissing(conn, "clans", "quest_progress TEXT");
                    addColumnIfMissing(conn, "clans", "completed_quests TEXT");
                    addColumnIfMissing(conn, "clans", "banned_players TEXT");
                    break;
                case 2:
                    addColumnIfMissing(conn, "clans", "bulletin TEXT");
                    addColumnIfMissing(conn, "clans", "votes INT DEFAULT 0");
                    addColumnIfMissing(conn, "clans", "verified TINYINT(1) DEFAULT 0");
                    addColumnIfMissing(conn, "clans", "permanent TINYINT(1) DEFAULT 0");
                    // clan_mails has no primary key, so identical mails can be stored side by
                    // side; saveClan depends on that when it rewrites the whole mailbox.
                    st.executeUpdate("CREATE TABLE IF NOT EXISTS clan_mails (clan_name VARCHAR(64) NOT NULL, sender_id VARCHAR(36) NOT NULL, sender_name VARCHAR(64), content TEXT NOT NULL, timestamp BIGINT NOT NULL, is_read TINYINT(1) DEFAULT 0, INDEX (clan_name), FOREIGN KEY (clan_name) REFERENCES clans(name) ON DELETE CASCADE) ENGINE=InnoDB");
                    // clan_wars has no foreign key to clans, so wars stay in place when a clan is
                    // deleted and are removed only through deleteWar.
                    st.executeUpdate("CREATE TABLE IF NOT EXISTS clan_wars (id VARCHAR(36) PRIMARY KEY, clan1 VARCHAR(36) NOT NULL, clan2 VARCHAR(36) NOT NULL, clan1_name VARCHAR(64) NOT NULL, clan2_name VARCHAR(64) NOT NULL, start_time BIGINT NOT NULL, end_time BIGINT DEFAULT 0, clan1_score INT DEFAULT 0, clan2_score INT DEFAULT 0, active TINYINT(1) DEFAULT 1) ENGINE=InnoDB");
                    break;
                default:
                    // A version with no matching case stops setupSchema here rather than recording
                    // a version whose tables were never created.
                    throw new SQLException("Unknown schema migration step: " + version);
            }
        } finally {
            st.close();
        }
    }

    /**
     * Example: a stored version of 1 runs steps 1 and 2 and records versions 2 and then 3.
     */
    private void setupSchema() throws Exception {
        int version = getSchemaVersion();
        while (version < SCHEMA_VERSION) {
            try (Connection conn = getConnection()) {
                conn.setAutoCommit(false);
                migrate(conn, version);
                conn.commit();
                conn.setAutoCommit(true);
            }
            // The version is recorded only after a step commits, so a step that throws leaves the
            // old version stored and runs again at the next start; the IF NOT EXISTS tables and
            // addColumnIfMissing let that repeat without failing on what already exists.
            version++;
            setSchemaVersion(version);
            plugin.getLogger().info("MySQL schema migrated to version " + version);
        }
    }

    @Override
    public boolean saveClan(Clan clan) throws Exception {
        // Clan names are stored in lower case, so "Knights" and "knights" share one row; every
        // loader and deleteClan lowercases the same way.
        String cname = clan.getName().toLowerCase(Locale.ROOT);
        try (Connection conn = getConnection()) {
            // All writes below go into one transaction that is committed only at the end, so
            // nothing of the clan is committed unless every step succeeds.
            conn.setAutoCommit(false);

            // Inserts a new clan or overwrites every column of an existing one; the name, as
            // primary key, is the conflict that triggers the update.
            String q = "INSERT INTO clans (name, owner, type, tag, color, friendly_fire, chest_data, kills, deaths, level, experience, balance, description, nickname, banner, quest_progress, completed_quests, banned_players, bulletin, votes, verified, permanent) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) " +
                    "ON DUPLICATE KEY UPDATE owner=VALUES(owner), type=VALUES(type), tag=VALUES(tag), color=VALUES(color), friendly_fire=VALUES(friendly_fire), " +
                    "chest_data=VALUES(chest_data), kills=VALUES(kills), deaths=VALUES(deaths), level=VALUES(level), experience=VALUES(experience), " +
                    "balance=VALUES(balance), description=VALUES(description), nickname=VALUES(nickname), banner=VALUES(banner), " +
                    "quest_progress=VALUES(quest_progress), completed_quests=VALUES(completed_quests), banned_players=VALUES(banned_players), " +
                    "bulletin=VALUES(bulletin), votes=VALUES(votes), verified=VALUES(verified), permanent=VALUES(permanent)";
            try (PreparedStatement ps = conn.prepareStatement(q)) {
                ps.setString(1, cname);
                ps.setString(2, clan.getOwner().toString());
                ps.setString(3, clan.getType().name());
                ps.setString(4, clan.getTag());
                ps.setString(5, clan.getColor());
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
                // Quests and banned players are packed into text columns by the helpers below;
                // empty collections are written as NULL.
                ps.setString(16, encodeMap(clan.getQuestProgress()));
                ps.setString(17, encodeList(new ArrayList<>(clan.getCompletedQuests())));
                ps.setString(18, encodeUuids(clan.getBannedPlayers()));
                ps.setString(19, clan.getBulletin());
                ps.setInt(20, clan.getVotes());
                ps.setInt(21, clan.isVerified() ? 1 : 0);
                ps.setInt(22, clan.isPermanent() ? 1 : 0);
                ps.executeUpdate();
            }

            // Each child table is handled the same way: all rows of the clan are deleted and the
            // current collection is inserted again, so entries removed from the clan object
            // disappear from the database.
            try (PreparedStatement pd = conn.prepareStatement("DELETE FROM clan_members WHERE clan_name=?")) {
                pd.setString(1, cname); pd.executeUpdate();
            }
            try (PreparedStatement pi = conn.prepareStatement(
                    "INSERT INTO clan_members (clan_name, uuid, rank) VALUES (?, ?, ?)")) {
                for (UUID uid : clan.getMembers()) {
                    pi.setString(1, cname); pi.setString(2, uid.toString());
                    // The rank stored is whatever getMemberRank returns for the member at save
                    // time.
                    pi.setString(3, clan.getMemberRank(uid)); pi.addBatch();
                }
                pi.executeBatch();
            }

            // The stored worlds are read first, so a base whose world is not loaded now keeps the
            // world it was stored under.
            Map<String, String> storedWorlds = new HashMap<>();
            try (PreparedStatement ps = conn.prepareStatement("SELECT base_name, world FROM clan_bases WHERE clan_name=?")) {
                ps.setString(1, cname);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) storedWorlds.put(rs.getString(1), rs.getString(2));
                }
            }
            try (PreparedStatement pd = conn.prepareStatement("DELETE FROM clan_bases WHERE clan_name=?")) {
                pd.setString(1, cname); pd.executeUpdate();
            }
            try (PreparedStatement pi = conn.prepareStatement(
                    "INSERT INTO clan_bases (clan_name, base_name, world, x, y, z, yaw, pitch) VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
                // A base is keyed by clan and base name, so the map key is the stored base name.
                for (Map.Entry<String, org.bukkit.Location> entry : clan.getBases().entrySet()) {
                    org.bukkit.Location loc = entry.getValue();
                    pi.setString(1, cname); pi.setString(2, entry.getKey());
                    // A base with no world keeps its stored world, else it is saved under "world".
                    pi.setString(3, loc.getWorld() != null ? loc.getWorld().getName() : storedWorlds.getOrDefault(entry.getKey(), "world"));
                    pi.setDouble(4, loc.getX()); pi.setDouble(5, loc.getY()); pi.setDouble(6, loc.getZ());
                    // Yaw and pitch are floats in the Location but sit in DOUBLE columns;
                    // loadClanByName casts them back to float.
                    pi.setFloat(7, loc.getYaw()); pi.setFloat(8, loc.getPitch()); pi.addBatch();
                }
                pi.executeBatch();
            }

            try (PreparedStatement pd = conn.prepareStatement("DELETE FROM clan_claims WHERE clan_name=?")) {
                pd.setString(1, cname); pd.executeUpdate();
            }
            try (PreparedStatement pi = conn.prepareStatement(
                    "INSERT INTO clan_claims (clan_name, chunk_id) VALUES (?, ?)")) {
                for (String chunkId : clan.getClaims()) {
                    pi.setString(1, cname); pi.setString(2, chunkId); pi.addBatch();
                }
                pi.executeBatch();
            }

            try (PreparedStatement pd = conn.prepareStatement("DELETE FROM clan_allies WHERE clan_name=?")) {
                pd.setString(1, cname); pd.executeUpdate();
            }
            try (PreparedStatement pi = conn.prepareStatement(
                    "INSERT INTO clan_allies (clan_name, ally_name) VALUES (?, ?)")) {
                for (String ally : clan.getAllies()) {
                    pi.setString(1, cname); pi.setString(2, ally); pi.addBatch();
                }
                pi.executeBatch();
            }

            try (PreparedStatement pd = conn.prepareStatement("DELETE FROM clan_rivals WHERE clan_name=?")) {
                pd.setString(1, cname); pd.executeUpdate();
            }
            try (PreparedStatement pi = conn.prepareStatement(
                    "INSERT INTO clan_rivals (clan_name, rival_name) VALUES (?, ?)")) {
                for (String rival : clan.getRivals()) {
                    pi.setString(1, cname); pi.setString(2, rival); pi.addBatch();
                }
                pi.executeBatch();
            }

            // Both rank tables are cleared before either is refilled; permissions are keyed by
            // clan and rank name, with no link to the ranks table.
            try (PreparedStatement pd = conn.prepareStatement("DELETE FROM clan_ranks WHERE clan_name=?")) {
                pd.setString(1, cname); pd.executeUpdate();
            }
            try (PreparedStatement pd = conn.prepareStatement("DELETE FROM clan_rank_permissions WHERE clan_name=?")) {
                pd.setString(1, cname); pd.executeUpdate();
            }
            try (PreparedStatement pi = conn.prepareStatement(
                    "INSERT INTO clan_ranks (clan_name, rank_name, priority) VALUES (?, ?, ?)")) {
                for (Rank r : clan.getRanks().values()) {
                    pi.setString(1, cname); pi.setString(2, r.getName()); pi.setInt(3, r.getPriority()); pi.addBatch();
                }
                pi.executeBatch();
            }
            try (PreparedStatement pi = conn.prepareStatement(
                    "INSERT INTO clan_rank_permissions (clan_name, rank_name, permission) VALUES (?, ?, ?)")) {
                // One permission row is written per rank and permission pair; a rank with no
                // permissions gets only its row in clan_ranks.
                for (Rank r : clan.getRanks().values()) {
                    for (String perm : r.getPermissions()) {
                        pi.setString(1, cname); pi.setString(2, r.getName()); pi.setString(3, perm); pi.addBatch();
                    }
                }
                pi.executeBatch();
            }

            // The whole mailbox is rewritten, so read flags and deleted mails are stored exactly
            // as the clan object holds them.
            try (PreparedStatement pd = conn.prepareStatement("DELETE FROM clan_mails WHERE clan_name=?")) {
                pd.setString(1, cname); pd.executeUpdate();
            }
            try (PreparedStatement pi = conn.prepareStatement(
                    "INSERT INTO clan_mails (clan_name, sender_id, sender_name, content, timestamp, is_read) VALUES (?, ?, ?, ?, ?, ?)")) {
                for (ClanMail m : clan.getMails()) {
                    pi.setString(1, cname); pi.setString(2, m.getSenderId().toString());
                    pi.setString(3, m.getSenderName()); pi.setString(4, m.getContent());
                    pi.setLong(5, m.getTimestamp()); pi.setInt(6, m.isRead() ? 1 : 0); pi.addBatch();
                }
                pi.executeBatch();
            }

            conn.commit();
            conn.setAutoCommit(true);
        }
        // Returns true whenever no exception was thrown; every failure reaches the caller as an
        // exception instead of a false result.
        return true;
    }

    @Override
    public Clan loadClanByName(String name) throws Exception {
        String key = name.toLowerCase(Locale.ROOT);
        try (Connection conn = getConnection();
             PreparedStatement ps = conn.prepareStatement(
                     "SELECT owner, type, tag, color, friendly_fire, chest_data, kills, deaths, level, experience, " +
                     "balance, description, nickname, banner, quest_progress, completed_quests, banned_players, " +
                     "bulletin, votes, verified, permanent " +
                     "FROM clans WHERE name=? LIMIT 1")) {
            ps.setString(1, key);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) return null;
                Clan clan = new Clan(name, UUID.fromString(rs.getString(1)));
                // An unknown or NULL type falls back to PLAYER: valueOf throws on both, and the
                // catch swallows either exception.
                try { clan.setType(ClanType.valueOf(rs.getString(2))); } catch (Exception ignored) { clan.setType(ClanType.PLAYER); }
                clan.setTag(rs.getString(3));
                clan.setColor(rs.getString(4));
                clan.setFriendlyFire(rs.getInt(5) == 1);
                clan.setChestData(rs.getString(6));
                clan.setKills(rs.getInt(7));
                clan.setDeaths(rs.getInt(8));
                // The stored level is raised to at least 1, so a stored 0 or a negative value
                // loads as level 1.
                clan.setLevel(Math.max(1, rs.getInt(9)));
                clan.setExperience(rs.getDouble(10));
                clan.setBalance(rs.getDouble(11));
                // A NULL description, and below a NULL bulletin, load as an empty string, so
                // callers never see null for these two fields.
                clan.setDescription(rs.getString(12) != null ? rs.getString(12) : "");
                clan.setNickname(rs.getString(13));
                clan.setBanner(rs.getString(14));

                String questProgress = rs.getString(15);
                if (questProgress != null) {
                    // Entries whose value is not a number were already dropped by decodeMap, so
                    // only parsed entries reach setQuestProgress.
                    for (Map.Entry<String, Double> e : decodeMap(questProgress).entrySet())
                        clan.setQuestProgress(e.getKey(), e.getValue());
                }

                for (String qid : decodeList(rs.getString(16))) clan.completeQuest(qid);

                // Malformed UUIDs in the banned list are skipped by decodeUuids instead of failing
                // the load.
                for (UUID uid : decodeUuids(rs.getString(17))) clan.addBannedPlayer(uid);

                clan.setBulletin(rs.getString(18) != null ? rs.getString(18) : "");
                clan.setVotes(rs.getInt(19));
                clan.setVerified(rs.getInt(20) == 1);
                clan.setPermanent(rs.getInt(21) == 1);

                try (PreparedStatement pm = conn.prepareStatement(
                        "SELECT uuid, rank FROM clan_members WHERE clan_name=?")) {
                    pm.setString(1, key);
                    try (ResultSet rm = pm.executeQuery()) {
                        while (rm.next()) {
                            UUID uid = UUID.fromString(rm.getString(1));
                            String rank = rm.getString(2);
                            clan.addMember(uid);
                            // A member row with a NULL rank is still added, but gets no rank from
                            // the database.
                            if (rank != null) clan.setMemberRank(uid, rank);
                        }
                    }
                }

                try (PreparedStatement pb = conn.prepareStatement(
                        "SELECT base_name, world, x, y, z, yaw, pitch FROM clan_bases WHERE clan_name=?")) {
                    pb.setString(1, key);
                    try (ResultSet rb = pb.executeQuery()) {
                        while (rb.next()) {
                            String worldName = rb.getString(2);
                            // getWorld returns null for a world that is not loaded, so such a base
                            // gets a Location with no world; saveClan then keeps the stored world
                            // name for it.
                            org.bukkit.World world = org.bukkit.Bukkit.getWorld(worldName);
                            org.bukkit.Location loc = new org.bukkit.Location(world,
                                    rb.getDouble(3), rb.getDouble(4), rb.getDouble(5),
                                    (float) rb.getDouble(6), (float) rb.getDouble(7));
                            clan.setBase(rb.getString(1), loc);
                        }
                    }
                }

                try (PreparedStatement pc = conn.prepareStatement(
                        "SELECT chunk_id FROM clan_claims WHERE clan_name=?")) {
                    pc.setString(1, key);
                    try (ResultSet rc = pc.executeQuery()) {
                        while (rc.next()) clan.addClaim(rc.getString(1));
                    }
                }

                try (PreparedStatement pa = conn.prepareStatement(
                        "SELECT ally_name FROM clan_allies WHERE clan_name=?")) {
                    pa.setString(1, key);
                    try (ResultSet ra = pa.executeQuery()) {
                        while (ra.next()) clan.addAlly(ra.getString(1));
                    }
                }

                try (PreparedStatement pr = conn.prepareStatement(
                        "SELECT rival_name FROM clan_rivals WHERE clan_name=?")) {
                    pr.setString(1, key);
                    try (ResultSet rr = pr.executeQuery()) {
                        while (rr.next()) clan.addRival(rr.getString(1));
                    }
                }

                try (PreparedStatement prk = conn.prepareStatement(
                        "SELECT rank_name, priority FROM clan_ranks WHERE clan_name=?")) {
                    prk.setString(1, key);
                    try (ResultSet rk = prk.executeQuery()) {
                        while (rk.next()) clan.addRank(new Rank(rk.getString(1), rk.getInt(2)));
                    }
                }

                try (PreparedStatement prp = conn.prepareStatement(
                        "SELECT rank_name, permission FROM clan_rank_permissions WHERE clan_name=?")) {
                    prp.setString(1, key);
                    try (ResultSet rp = prp.executeQuery()) {
                        while (rp.next()) {
                            // A permission row whose rank name matches no loaded rank is dropped.
                            Rank r = clan.getRank(rp.getString(1));
                            if (r != null) r.addPermission(rp.getString(2));
                        }
                    }
                }

                // Rows come newest first, so each mail goes in front: the order added comes back. A
                // row with a malformed sender UUID is skipped, and the rest of the clan still loads.
                try (PreparedStatement pmail = conn.prepareStatement(
                        "SELECT sender_id, sender_name, content, timestamp, is_read " +
                        "FROM clan_mails WHERE clan_name=? ORDER BY timestamp DESC")) {
                    pmail.setString(1, key);
                    try (ResultSet rm = pmail.executeQuery()) {
                        while (rm.next()) {
                            try {
                                ClanMail mail = new ClanMail(
                                        UUID.fromString(rm.getString(1)),
                                        rm.getString(2), rm.getString(3), rm.getLong(4));
                                mail.setRead(rm.getInt(5) == 1);
                                // Example: timestamps 30, 20 and 10 arrive in that order and each
                                // goes to index 0, leaving the list as 10, 20, 30.
                                clan.getMails().add(0, mail);
                            } catch (IllegalArgumentException ignored) {}
                        }
                    }
                }

                return clan;
            }
        }
    }

    @Override
    public Clan loadClanByMember(UUID playerId) throws Exception {
        String pid = playerId.toString();
        try (Connection conn = getConnection()) {
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT clan_name FROM clan_members WHERE uuid=? LIMIT 1")) {
                ps.setString(1, pid);
                try (ResultSet rs = ps.executeQuery()) {
                    // The clan is loaded through loadClanByName, which borrows a second connection
                    // while this one is still open.
                    if (rs.next()) return loadClanByName(rs.getString(1));
                }
            }
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT name FROM clans WHERE owner=? LIMIT 1")) {
                ps.setString(1, pid);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) return loadClanByName(rs.getString(1));
                }
            }
        }
        return null;
    }

    @Override
    public boolean deleteClan(String name) throws Exception {
        String key = name.toLowerCase(Locale.ROOT);
        try (Connection conn = getConnection();
             PreparedStatement ps = conn.prepareStatement("DELETE FROM clans WHERE name=?")) {
            ps.setString(1, key);
            return ps.executeUpdate() > 0;
        }
    }

    @Override
    public List<Clan> listClans() throws Exception {
        List<Clan> list = new ArrayList<>();
        try (Connection conn = getConnection();
             Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery("SELECT name FROM clans")) {
            while (rs.next()) {
                Clan c = loadClanByName(rs.getString(1));
                // A clan deleted between the name query and its own load returns null and is left
                // out.
                if (c != null) list.add(c);
            }
        }
        return list;
    }

    @Override
    public void saveWar(War war) throws Exception {
        try (Connection conn = getConnection()) {
            String q = "INSERT INTO clan_wars (id, clan1, clan2, clan1_name, clan2_name, start_time, end_time, " +
                    "clan1_score, clan2_score, active) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) " +
                    "ON DUPLICATE KEY UPDATE clan1=VALUES(clan1), clan2=VALUES(clan2), clan1_name=VALUES(clan1_name), " +
                    "clan2_name=VALUES(clan2_name), start_time=VALUES(start_time), end_time=VALUES(end_time), " +
                    "clan1_score=VALUES(clan1_score), clan2_score=VALUES(clan2_score), active=VALUES(active)";
            try (PreparedStatement ps = conn.prepareStatement(q)) {
                ps.setString(1, war.getId().toString());
                ps.setString(2, war.getClan1().toString());
                ps.setString(3, war.getClan2().toString());
                ps.setString(4, war.getClan1Name());
                ps.setString(5, war.getClan2Name());
                ps.setLong(6, war.getStartTime());
                ps.setLong(7, war.getEndTime());
                ps.setInt(8, war.getClan1Score());
                ps.setInt(9, war.getClan2Score());
                ps.setInt(10, war.isActive() ? 1 : 0);
                ps.executeUpdate();
            }
        }
    }

    @Override
    public List<War> loadWars() throws Exception {
        List<War> wars = new ArrayList<>();
        try (Connection conn = getConnection();
             Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery("SELECT id, clan1, clan2, clan1_name, clan2_name, start_time, end_time, " +
                     "clan1_score, clan2_score, active FROM clan_wars")) {
            // A row with a malformed id or clan UUID is skipped, and the remaining wars still
            // load.
            while (rs.next()) {
                try {
                    War war = new War(
                            UUID.fromString(rs.getString(1)),
                            UUID.fromString(rs.getString(2)),
                            UUID.fromString(rs.getString(3)),
                            rs.getString(4),
                            rs.getString(5),
                            rs.getLong(6),
                            rs.getInt(8), rs.getInt(9),
                            rs.getInt(10) == 1);
                    // The end time is not a constructor argument, so it is applied after
                    // construction; a stored 0 is the column default for a war with no end
                    // recorded.
                    war.setEndTime(rs.getLong(7));
                    wars.add(war);
                } catch (IllegalArgumentException ignored) {}
            }
        }
        return wars;
    }

    @Override
    public void deleteWar(UUID warId) throws Exception {
        try (Connection conn = getConnection();
             PreparedStatement ps = conn.prepareStatement("DELETE FROM clan_wars WHERE id=?")) {
            ps.setString(1, warId.toString());
            ps.executeUpdate();
        }
    }

    // Stored as comma-separated "key:value" pairs; an empty map is stored as NULL.
    private static String encodeMap(Map<String, Double> map) {
        // Example: a map of q1 to 2.5 and q2 to 1.0 gives "q1:2.5,q2:1.0", with entries in the
        // map's own iteration order.
        if (map.isEmpty()) return null;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Double> e : map.entrySet()) {
            if (sb.length() > 0) sb.append(',');
            sb.append(e.getKey()).append(':').append(e.getValue());
        }
        return sb.toString();
    }

    /**
     * Reverses encodeMap: each comma-separated part is split at its first colon; a part with no
     * colon, an empty key or a value that does not parse is skipped, so ":3" and "q1:abc" are both
     * dropped.
     */
    private static Map<String, Double> decodeMap(String data) {
        Map<String, Double> map = new HashMap<>();
        if (data == null || data.isEmpty()) return map;
        for (String part : data.split(",")) {
            int idx = part.indexOf(':');
            if (idx > 0) {
                try { map.put(part.substring(0, idx), Double.parseDouble(part.substring(idx + 1))); }
                catch (NumberFormatException ignored) {}
            }
        }
        return map;
    }

    /**
     * An empty list becomes NULL rather than an empty string; decodeList reads both of those back
     * as an empty list.
     */
    private static String encodeList(List<String> items) {
        if (items.isEmpty()) return null;
        return String.join(",", items);
    }

    /**
     * Empty parts are dropped, so "a,,b" decodes to a and b, and NULL or an empty string gives an
     * empty list.
     */
    private static List<String> decodeList(String data) {
        List<String> list = new ArrayList<>();
        if (data == null || data.isEmpty()) return list;
        for (String part : data.split(",")) {
            if (!part.isEmpty()) list.add(part);
        }
        return list;
    }

    /**
     * Goes through encodeList, so an empty set is stored as NULL.
     */
    private static String encodeUuids(Set<UUID> uuids) {
        List<String> list = new ArrayList<>();
        for (UUID u : uuids) list.add(u.toString());
        return encodeList(list);
    }

    /**
     * Entries that are not valid UUIDs are skipped, so one bad entry does not stop the others from
     * loading.
     */
    private static List<UUID> decodeUuids(String data) {
        List<UUID> list = new ArrayList<>();
        for (String part : decodeList(data)) {
            try { list.add(UUID.fromString(part)); } catch (IllegalArgumentException ignored) {}
        }
        return list;
    }
}
