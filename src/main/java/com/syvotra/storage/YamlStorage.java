/*
 * Keeps all clan and war data in one YAML document held in memory and writes the whole file back
 * after each change. init must run first: it resolves the path from config, creates missing
 * directories and the file, loads the document and makes sure a "clans" section exists. Clans live
 * under "clans.<lower-cased name>" and wars under "wars.<id>". saveClan and loadClanByName map
 * each clan field to a key and back, and listClans and loadClanByMember rebuild clans by loading
 * every stored key. The clan and war methods and save are synchronized on the instance, which
 * guards the shared document and file fields.
 */
package com.syvotra.storage;

import com.syvotra.model.Clan;
import com.syvotra.model.ClanMail;
import com.syvotra.model.ClanType;
import com.syvotra.model.Rank;
import com.syvotra.model.War;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * YAML-based storage backend for ClanForge.
 * <p>
 * All clan and war data is stored in a single configured file (default: plugins/ClanForge/clans.yml).
 * </p>
 */
public class YamlStorage implements Storage {

    private final JavaPlugin plugin;
    /**
     * file and data stay null until init runs; save writes nothing while either is null, and the
     * clan and war methods read data without a null check.
     */
    private File file;
    private FileConfiguration data;

    public YamlStorage(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void init() throws Exception {
        // A relative path such as the default resolves against the server's working directory.
        String path = plugin.getConfig().getString("database.yaml.file", "plugins/ClanForge/clans.yml");
        file = new File(path);
        File parent = file.getParentFile();
        // getParentFile is null for a bare name like "clans.yml", which then needs no directory.
        if (parent != null && !parent.exists()) {
            //noinspection ResultOfMethodCallIgnored
            parent.mkdirs();
        }
        if (!file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.createNewFile();
        }
        data = YamlConfiguration.loadConfiguration(file);
        // A freshly created empty file loads as an empty document, so the section is created and
        // written at once.
        if (data.getConfigurationSection("clans") == null) {
            data.createSection("clans");
            save();
        }
        plugin.getLogger().info("YAML storage initialized at: " + file.getAbsolutePath());
    }

    @Override
    public void shutdown() {
        save();
    }

    /**
     * I/O failures are logged and reported as false, so saveClan and deleteClan report a write to
     * disk that failed.
     */
    private synchronized boolean save() {
        try {
            // Before init this writes nothing and still returns true.
            if (data != null && file != null) {
                data.save(file);
            }
            return true;
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save YAML storage: " + e.getMessage());
            return false;
        }
    }

    @Override
    public synchronized boolean saveClan(Clan clan) {
        // Names are lower-cased with Locale.ROOT, so "Red" and "RED" share one section and the
        // later save overwrites the earlier; loadClanByName and deleteClan use the same key rule.
        String key = clan.getName().toLowerCase(Locale.ROOT);
        ConfigurationSection clansSec = data.getConfigurationSection("clans");
        if (clansSec == null) {
            clansSec = data.createSection("clans");
        }
        // An existing section is reused, so any key this method does not set stays in the file.
        ConfigurationSection csec = clansSec.getConfigurationSection(key);
        if (csec == null) {
            csec = clansSec.createSection(key);
        }

        // Store basic fields
        csec.set("name", clan.getName());
        csec.set("type", clan.getType().name());
        csec.set("owner", clan.getOwner().toString());

        // Store member list
        List<String> members = new ArrayList<>();
        // The owner goes first and LinkedHashSet drops repeats while keeping first-seen order,
        // e.g. owner A with members [B, A] stores [A, B].
        members.add(clan.getOwner().toString());
        members.addAll(clan.getMembers().stream().map(UUID::toString).collect(Collectors.toList()));
        // ensure unique
        List<String> unique = new ArrayList<>(new LinkedHashSet<>(members));
        csec.set("members", unique);

        csec.set("tag", clan.getTag());
        csec.set("color", clan.getColor());
        csec.set("friendly_fire", clan.isFriendlyFire());
        csec.set("balance", clan.getBalance());
        csec.set("chest_data", clan.getChestData());
        csec.set("kills", clan.getKills());
        csec.set("deaths", clan.getDeaths());
        csec.set("level", clan.getLevel());
        csec.set("experience", clan.getExperience());

        csec.set("claims", new ArrayList<>(clan.getClaims()));
        csec.set("description", clan.getDescription());
        csec.set("nickname", clan.getNickname());
        csec.set("banner", clan.getBanner());

        List<String> banned = clan.getBannedPlayers().stream().map(UUID::toString).collect(Collectors.toList());
        csec.set("banned_players", banned);

        // Each mail becomes a plain map whose keys are the ones loadClanByName reads back.
        List<Map<String, Object>> mailList = new ArrayList<>();
        for (ClanMail m : clan.getMails()) {
            Map<String, Object> map = new HashMap<>();
            map.put("senderId", m.getSenderId().toString());
            map.put("senderName", m.getSenderName());
            map.put("content", m.getContent());
            map.put("timestamp", m.getTimestamp());
            map.put("read", m.isRead());
            mailList.add(map);
        }
        csec.set("mails", mailList);

        csec.set("allies", new ArrayList<>(clan.getAllies()));
        csec.set("rivals", new ArrayList<>(clan.getRivals()));

        // Save ranks
        ConfigurationSection ranksMapSec = csec.createSection("member_ranks");
        for (UUID memberId : clan.getMembers()) {
            ranksMapSec.set(memberId.toString(), clan.getMemberRank(memberId));
        }
        ConfigurationSection ranksDefSec = csec.createSection("ranks_def");
        for (Rank r : clan.getRanks().values()) {
            // Rank sections are keyed by rank name, so two ranks sharing a name end up as one
            // entry.
            ConfigurationSection rsec = ranksDefSec.createSection(r.getName());
            rsec.set("priority", r.getPriority());
            rsec.set("permissions", new ArrayList<>(r.getPermissions()));
        }

        // Save bases (Map<String, Location>)
        ConfigurationSection basesSec = csec.getConfigurationSection("bases");
        if (basesSec == null) {
            basesSec = csec.createSection("bases");
        }
        // Clear existing subkeys, keeping each base's stored world for a base whose world is not
        // loaded now.
        Map<String, String> storedWorlds = new HashMap<>();
        // Keys are copied before the loop because the section is modified while iterating, and
        // each old world name is kept for the step below.
        for (String baseKey : new ArrayList<>(basesSec.getKeys(false))) {
            storedWorlds.put(baseKey, basesSec.getString(baseKey + ".world"));
            basesSec.set(baseKey, null);
        }
        for (Map.Entry<String, Location> entry : clan.getBases().entrySet()) {
            String baseName = entry.getKey();
            org.bukkit.Location loc = entry.getValue();
            ConfigurationSection bsec = basesSec.createSection(baseName);
            // A location whose world is unloaded keeps its stored world, else "world".
            bsec.set("world", loc.getWorld() != null ? loc.getWorld().getName() : storedWorlds.getOrDefault(baseName, "world"));
            bsec.set("x", loc.getX());
            bsec.set("y", loc.getY());
            bsec.set("z", loc.getZ());
            bsec.set("yaw", loc.getYaw());
            bsec.set("pitch", loc.getPitch());
        }

        // Quest progress
        Map<String, Double> questProgress = clan.getQuestProgress();
        ConfigurationSection questSec = csec.getConfigurationSection("quest_progress");
        if (questSec == null) {
            questSec = csec.createSection("quest_progress");
        }
        // Clear old
        for (String questKey : new ArrayList<>(questSec.getKeys(false))) {
            questSec.set(questKey, null);
        }
        for (Map.Entry<String, Double> e : questProgress.entrySet()) {
            questSec.set(e.getKey(), e.getValue());
        }
        csec.set("completed_quests", new ArrayList<>(clan.getCompletedQuests()));

        csec.set("bulletin", clan.getBulletin());
        csec.set("votes", clan.getVotes());
        csec.set("verified", clan.isVerified());
        csec.set("permanent", clan.isPermanent());

        // A false result means the in-memory document changed but the file write failed.
        return save();
    }

    @Override
    public synchronized Clan loadClanByName(String name) {
        // Callers may pass any casing; the lookup key is lower-cased the same way saveClan stores
        // it.
        String key = name.toLowerCase(Locale.ROOT);
        ConfigurationSection csec = data.getConfigurationSection("clans." + key);
        if (csec == null) {
            return null;
        }
        // The stored name keeps the original casing; the argument is used only when no name key
        // exists.
        String storedName = csec.getString("name", name);
        String ownerStr = csec.getString("owner");
        // A section without an owner counts as no clan, and listClans skips it.
        if (ownerStr == null) return null;
        // A malformed owner string makes fromString throw IllegalArgumentException, which is not
        // caught here and propagates to listClans and loadClanByMember.
        UUID owner = UUID.fromString(ownerStr);
        Clan clan = new Clan(storedName, owner);

        // Type
        String typeStr = csec.getString("type", "PLAYER");
        // An unrecognised type name falls back to PLAYER.
        try {
            clan.setType(ClanType.valueOf(typeStr));
        } catch (IllegalArgumentException ignored) {
            clan.setType(ClanType.PLAYER);
        }

        // Members
        List<String> members = csec.getStringList("members");
        // The owner is listed first by saveClan and is added here like any member; unparsable
        // entries are skipped.
        for (String m : members) {
            try {
                clan.addMember(UUID.fromString(m));
            } catch (IllegalArgumentException ignored) { }
        }

        String tag = csec.getString("tag", null);
        String color = csec.getString("color", null);
        // When tag or color is absent, the values the Clan constructor set are kept.
        if (tag != null) clan.setTag(tag);
        if (color != null) clan.setColor(color);

        clan.setFriendlyFire(csec.getBoolean("friendly_fire", false));
        clan.setBalance(csec.getDouble("balance", 0));
        // Missing numeric keys read as 0, except level, which defaults to 1.
        clan.setChestData(csec.getString("chest_data"));
        clan.setKills(csec.getInt("kills", 0));
        clan.setDeaths(csec.getInt("deaths", 0));
        clan.setLevel(csec.getInt("level", 1));
        clan.setExperience(csec.getDouble("experience", 0));

        // Claims
        List<String> claims = csec.getStringList("claims");
        for (String c : claims) {
            clan.addClaim(c);
        }

        // description and bulletin default to an empty string, while chest_data, nickname and
        // banner read as null when absent.
        clan.setDescription(csec.getString("description", ""));
        clan.setNickname(csec.getString("nickname"));
        clan.setBanner(csec.getString("banner"));

        // Banned
        List<String> banned = csec.getStringList("banned_players");
        for (String b : banned) {
            try {
                clan.addBannedPlayer(UUID.fromString(b));
            } catch (Exception ignored) { }
        }

        // Mails
        List<Map<?, ?>> mailList = csec.getMapList("mails");
        // Any mail with a missing or wrongly typed field, such as a null read flag, throws and is
        // skipped by the broad catch.
        for (Map<?, ?> map : mailList) {
            try {
                UUID senderId = UUID.fromString((String) map.get("senderId"));
                String senderName = (String) map.get("senderName");
                String content = (String) map.get("content");
                long timestamp = ((Number) map.get("timestamp")).longValue();
                boolean read = (Boolean) map.get("read");
                ClanMail m = new ClanMail(senderId, senderName, content, timestamp);
                m.setRead(read);
                clan.addMail(m);
            } catch (Exception ignored) { }
        }

        // Allies / Rivals
        List<String> allies = csec.getStringList("allies");
        for (String a : allies) clan.addAlly(a);
        List<String> rivals = csec.getStringList("rivals");
        for (String r : rivals) clan.addRival(r);

        // Ranks
        ConfigurationSection ranksDefSec = csec.getConfigurationSection("ranks_def");
        // Rank definitions are added before the member assignments below, which refer to ranks by
        // name.
        if (ranksDefSec != null) {
            for (String rName : ranksDefSec.getKeys(false)) {
                ConfigurationSection rsec = ranksDefSec.getConfigurationSection(rName);
                if (rsec == null) continue;
                int prio = rsec.getInt("priority", 0);
                Rank r = new Rank(rName, prio);
                List<String> perms = rsec.getStringList("permissions");
                r.setPermissions(new HashSet<>(perms));
                clan.addRank(r);
            }
        }
        ConfigurationSection ranksMapSec = csec.getConfigurationSection("member_ranks");
        if (ranksMapSec != null) {
            // Keys that are not valid UUIDs are skipped.
            for (String uuidStr : ranksMapSec.getKeys(false)) {
                try {
                    UUID uid = UUID.fromString(uuidStr);
                    String rName = ranksMapSec.getString(uuidStr);
                    clan.setMemberRank(uid, rName);
                } catch (Exception ignored) { }
            }
        }

        // Bases (Map<String, Location>)
        ConfigurationSection basesSec = csec.getConfigurationSection("bases");
        if (basesSec != null) {
            for (String baseName : basesSec.getKeys(false)) {
                ConfigurationSection bsec = basesSec.getConfigurationSection(baseName);
                if (bsec == null) continue;
                String worldName = bsec.getString("world", "world");
                // Missing coordinates read as 0.
                double x = bsec.getDouble("x");
                double y = bsec.getDouble("y");
                double z = bsec.getDouble("z");
                float yaw = (float) bsec.getDouble("yaw", 0d);
                float pitch = (float) bsec.getDouble("pitch", 0d);
                // getWorld returns null for an unloaded world, so the Location can have no world;
                // saveClan then writes back the world name stored earlier.
                World world = Bukkit.getWorld(worldName);
                org.bukkit.Location loc = new org.bukkit.Location(world, x, y, z, yaw, pitch);
                clan.setBase(baseName, loc);
            }
        }

        // Quest progress
        ConfigurationSection questSec = csec.getConfigurationSection("quest_progress");
        if (questSec != null) {
            for (String questId : questSec.getKeys(false)) {
                // A non-numeric value reads as 0.
                clan.setQuestProgress(questId, questSec.getDouble(questId));
            }
        }
        List<String> completedQuests = csec.getStringList("completed_quests");
        for (String qid : completedQuests) {
            clan.completeQuest(qid);
        }

        clan.setBulletin(csec.getString("bulletin", ""));
        clan.setVotes(csec.getInt("votes", 0));
        clan.setVerified(csec.getBoolean("verified", false));
        clan.setPermanent(csec.getBoolean("permanent", false));

        return clan;
    }

    @Override
    public synchronized Clan loadClanByMember(UUID playerId) {
        // Every call parses every stored clan, so the cost grows with the number of clans; the
        // first match in key order is returned.
        List<Clan> all = listClans();
        for (Clan c : all) {
            if (c.getOwner().equals(playerId) || c.getMembers().contains(playerId)) {
                return c;
            }
        }
        return null;
    }

    @Override
    public synchronized boolean deleteClan(String name) {
        // Returns true whenever the "clans" section exists and the file is written, whether or not
        // the named clan was present.
        String key = name.toLowerCase(Locale.ROOT);
        ConfigurationSection clansSec = data.getConfigurationSection("clans");
        // Returns false only when there is no "clans" section; otherwise the result is that of the
        // file write.
        if (clansSec == null) return false;
        clansSec.set(key, null);
        return save();
    }

    @Override
    public synchronized List<Clan> listClans() {
        ConfigurationSection clansSec = data.getConfigurationSection("clans");
        if (clansSec == null) return Collections.emptyList();
        List<Clan> result = new ArrayList<>();
        // Keys are the stored lower-case names, so loadClanByName finds each one directly; null
        // results (no owner) are left out.
        for (String key : clansSec.getKeys(false)) {
            Clan c = loadClanByName(key);
            if (c != null) {
                result.add(c);
            }
        }
        return result;
    }

    @Override
    public synchronized void saveWar(War war) {
        ConfigurationSection warsSec = data.getConfigurationSection("wars");
        if (warsSec == null) {
            warsSec = data.createSection("wars");
        }
        // Keyed by the war id string, so saving the same war again overwrites its fields in place.
        ConfigurationSection wsec = warsSec.getConfigurationSection(war.getId().toString());
        if (wsec == null) {
            wsec = warsSec.createSection(war.getId().toString());
        }
        wsec.set("clan1", war.getClan1().toString());
        wsec.set("clan2", war.getClan2().toString());
        wsec.set("clan1_name", war.getClan1Name());
        wsec.set("clan2_name", war.getClan2Name());
        wsec.set("start_time", war.getStartTime());
        wsec.set("end_time", war.getEndTime());
        wsec.set("clan1_score", war.getClan1Score());
        wsec.set("clan2_score", war.getClan2Score());
        wsec.set("active", war.isActive());

        // The save result is discarded; a failed write is only logged.
        save();
    }

    @Override
    public synchronized List<War> loadWars() {
        List<War> wars = new ArrayList<>();
        ConfigurationSection warsSec = data.getConfigurationSection("wars");
        if (warsSec == null) return wars;
        for (String id : warsSec.getKeys(false)) {
            ConfigurationSection wsec = warsSec.getConfigurationSection(id);
            if (wsec == null) continue;
            // An id or clan value that is not a valid UUID throws IllegalArgumentException and
            // that war is skipped; missing scores and start time read as 0, and active defaults to
            // true.
            try {
                War war = new War(
                        UUID.fromString(id),
                        UUID.fromString(wsec.getString("clan1")),
                        UUID.fromString(wsec.getString("clan2")),
                        wsec.getString("clan1_name"),
                        wsec.getString("clan2_name"),
                        wsec.getLong("start_time"),
                        wsec.getInt("clan1_score"),
                        wsec.getInt("clan2_score"),
                        wsec.getBoolean("active", true)
                );
                // The end time is not a constructor argument, so it is set afterwards and reads as
                // 0 when missing.
                war.setEndTime(wsec.getLong("end_time"));
                wars.add(war);
            } catch (IllegalArgumentException ignored) { }
        }
        return wars;
    }

    @Override
    public synchronized void deleteWar(UUID warId) {
        ConfigurationSection warsSec = data.getConfigurationSection("wars");
        // Without a "wars" section there is nothing to remove and nothing is written.
        if (warsSec == null) return;
        warsSec.set(warId.toString(), null);
        save();
    }
}
