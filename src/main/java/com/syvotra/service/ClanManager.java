/*
 * Keeps every clan in memory and handles clan actions: creating and disbanding, invites, ranks,
 * the clan bank, alliances and rivalries, chunk claims, levels, votes and cooldowns. Two side
 * indexes map players and chunk ids to a clan's lower-cased name. Code that changes membership or
 * claims has to update them together with the Clan objects, as createClan, kickMember, claimChunk
 * and loadFromStorage do. Clan changes are saved through persistClan, which queues the write on
 * one background thread and counts it in pendingWrites; saveAllClans and shutdown wait on that
 * count. Per-level limits come from levels.yml and default ranks from ranks.yml.
 */
package com.syvotra.service;

import com.syvotra.Edition;
import com.syvotra.api.events.ClanAllyEvent;
import com.syvotra.api.events.ClanCreateEvent;
import com.syvotra.api.events.ClanDemoteEvent;
import com.syvotra.api.events.ClanDisbandEvent;
import com.syvotra.api.events.ClanForceJoinEvent;
import com.syvotra.api.events.ClanInviteEvent;
import com.syvotra.api.events.ClanJoinEvent;
import com.syvotra.api.events.ClanKickEvent;
import com.syvotra.api.events.ClanLandClaimEvent;
import com.syvotra.api.events.ClanLandUnclaimEvent;
import com.syvotra.api.events.ClanLeaveEvent;
import com.syvotra.api.events.ClanLevelUpEvent;
import com.syvotra.api.events.ClanPromoteEvent;
import com.syvotra.api.events.ClanRivalEvent;
import com.syvotra.api.events.ClanSystemCreateEvent;
import com.syvotra.hooks.EconomyHook;
import com.syvotra.model.Clan;
import com.syvotra.model.ClanType;
import com.syvotra.model.Rank;
import com.syvotra.storage.Storage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.stream.Collectors;

import net.kyori.adventure.text.format.NamedTextColor;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ClanManager {
    /**
     * Keyed by the lower-cased clan name, so lookups ignore case while the Clan keeps its display
     * name. Every other index that points at a clan stores this same lower-cased key.
     */
    private final Map<String, Clan> clans = new HashMap<>();
    /**
     * getClanOf reads only this index, so it has to be changed whenever a player is added to or
     * removed from a clan's member list. Otherwise the player would still resolve to their old
     * clan.
     */
    private final Map<UUID, String> playerClan = new HashMap<>(); // player -> clan name lower-case
    /**
     * Claims are filled in by claimChunk and loadFromStorage and removed by unclaimChunk and
     * forceDisband. getClanAt answers from this map alone, not from the clans' own claim lists.
     */
    private final Map<String, String> claimCache = new HashMap<>(); // chunkId -> clanName lower-case
    /**
     * Each player holds at most one invite, so a second invite replaces the first. The value is
     * the clan's display name, and acceptInvite lower-cases it before storing membership.
     */
    private final Map<UUID, String> invites = new HashMap<>(); // player -> clan name

    // Ally requests: targetClan (lower) -> requesting clan (lower)
    private final Map<String, Set<String>> allyRequests = new HashMap<>();
    // Rival requests: targetClan (lower) -> requesting clan (lower)
    private final Map<String, Set<String>> rivalRequests = new HashMap<>();

    // Pending chat inputs with their registration times; an input expires after INPUT_TTL_MILLIS.
    private static final long INPUT_TTL_MILLIS = 60000;
    /**
     * Concurrent maps, unlike the other maps here, which rely on the manager's own lock. The
     * action stored here is read back through pollPendingInput, which also checks the time
     * recorded in the map below.
     */
    public final Map<UUID, Consumer<String>> pendingInputs = new ConcurrentHashMap<>();
    private final Map<UUID, Long> pendingInputTimes = new ConcurrentHashMap<>();

    /**
     * Replaces any action already waiting for the player and restarts the 60-second window for it.
     */
    public void registerPendingInput(UUID playerId, Consumer<String> action) {
        pendingInputs.put(playerId, action);
        pendingInputTimes.put(playerId, System.currentTimeMillis());
    }

    /**
     * Hands out the action at most once. Example: an action registered at t=0 and polled at t=45s
     * is returned and removed; polled at t=61s it is discarded and null is returned. It also
     * returns null when nothing was registered.
     */
    public Consumer<String> pollPendingInput(UUID playerId) {
        Long started = pendingInputTimes.get(playerId);
        if (started == null) return null;
        if (System.currentTimeMillis() - started > INPUT_TTL_MILLIS) {
            // Expired, silently clean up
            pendingInputs.remove(playerId);
            pendingInputTimes.remove(playerId);
            return null;
        }
        pendingInputTimes.remove(playerId);
        return pendingInputs.remove(playerId);
    }

    /**
     * Drops the waiting action without running it; nothing happens if none was registered.
     */
    public void cancelPendingInput(UUID playerId) {
        pendingInputs.remove(playerId);
        pendingInputTimes.remove(playerId);
    }

    /**
     * Null when the no-argument constructor is used; persistClan, saveAllClans, loadFromStorage
     * and forceDisband then skip every storage call.
     */
    private final Storage storage;
    private final JavaPlugin plugin;
    private final EconomyHook economyHook;
    /**
     * Rank templates read from ranks.yml, keyed by their section name. Each new clan gets its own
     * Rank objects built from these through new Rank(r).
     */
    private final Map<String, Rank> defaultRanks = new HashMap<>();
    /**
     * Stays null when there is no plugin; the level getters below fall back to fixed values in
     * that case.
     */
    private FileConfiguration levelsConfig;

    // Single-thread executor for non-blocking saves,
    // plus a counter used to block until all in-flight writes flush.
    private final ExecutorService persistenceExecutor = Executors
            .newSingleThreadExecutor(r -> {
                // A daemon thread, so it does not keep the JVM alive. Work still queued at exit is
                // drained by shutdown, which waits on pendingWrites.
                Thread t = new Thread(r, "ClanForge-Persistence");
                t.setDaemon(true);
                return t;
            });

    // Cooldowns: voting and fee charges
    private final Map<UUID, Long> lastVote = new HashMap<>(); // player -> epoch millis of last vote
    // Region Regroup cooldowns: clanLower -> epoch millis of last regroup
    private final Map<String, Long> regroupCooldowns = new HashMap<>();
    /**
     * Lives only in memory and is keyed by the clan's UUID. Nothing here writes it to storage.
     */
    private final Map<UUID, Long> feeCharges = new HashMap<>(); // clanId -> last fee charge timestamp

    /**
     * A clan that has never been charged reads as 0. The time elapsed since then is therefore
     * larger than any realistic charge interval.
     */
    public long getLastFeeCharge(UUID clanId) {
        return feeCharges.getOrDefault(clanId, 0L);
    }

    public void setLastFeeCharge(UUID clanId, long time) {
        feeCharges.put(clanId, time);
    }

    /** Unconditionally disbands a clan. */
    public synchronized void forceDisband(Clan clan) {
        // Iterates over a snapshot of the member list. Only the playerClan index is changed here;
        // the Clan object itself keeps its members.
        for (UUID member : new ArrayList<>(clan.getMembers())) {
            playerClan.remove(member);
        }
        // The clan's land is freed at once, so other clans can claim it.
        claimCache.values().removeIf(clan.getName().toLowerCase(Locale.ROOT)::equals);
        // The clan is removed by its lower-cased key, the same key createClan and loadFromStorage
        // used when they stored it.
        clans.remove(clan.getName().toLowerCase(Locale.ROOT));
        if (storage != null) {
            String name = clan.getName();
            // The delete is queued on the same single thread as the saves, so it runs after any
            // save already queued for this clan. It counts in pendingWrites like a save, so
            // flushPersistence waits for it at shutdown.
            pendingWrites.incrementAndGet();
            persistenceExecutor.execute(() -> {
                try {
                    storage.deleteClan(name);
                } catch (Exception e) {
                    plugin.getLogger().log(Level.WARNING, "Failed to delete clan '" + name + "'", e);
                } finally {
                    pendingWrites.decrementAndGet();
                }
            });
        }
        // Fired after the clan has left every index, so listeners no longer find it through
        // getClanByName or getClanAt.
        Bukkit.getPluginManager().callEvent(new ClanDisbandEvent(clan));
    }

    /**
     * Loads ranks.yml and then levels.yml. A missing file is first copied out of the plugin's
     * bundled resources, so the defaults there take effect on first start.
     */
    public ClanManager(JavaPlugin plugin, Storage storage, EconomyHook economyHook) {
        this.plugin = plugin;
        this.storage = storage;
        this.economyHook = economyHook;
        loadRanksConfig();
        loadLevelsConfig();
    }

    private void loadLevelsConfig() {
        if (plugin == null)
            return;
        File file = new File(plugin.getDataFolder(), "levels.yml");
        if (!file.exists()) {
            // Passing false to saveResource leaves an existing file alone; the check above already
            // ensures it is missing.
            plugin.saveResource("levels.yml", false);
        }
        levelsConfig = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * The cost is paid from the clan's balance, not from the player's. Example: at level 2 with a
     * balance of 500 and levels.3.cost set to 400, the balance drops to 100 and the level becomes
     * 3. If levels.3 is absent the clan is treated as maxed. A level section without a cost reads
     * as 0 and is free.
     */
    public boolean levelUp(Clan clan, Player player) {
        int nextLevel = clan.getLevel() + 1;
        if (!levelsConfig.contains("levels." + nextLevel)) {
            return false; // maxed
        }
        double cost = levelsConfig.getDouble("levels." + nextLevel + ".cost");
        if (clan.getBalance() < cost) {
            return false;
        }

        clan.withdraw(cost);
        clan.setLevel(nextLevel);
        persistClan(clan);
        Bukkit.getPluginManager().callEvent(new ClanLevelUpEvent(clan, nextLevel, cost));
        return true;
    }

    /**
     * Falls back to 10 when levels.yml is not loaded or the level has no max_members entry.
     * acceptInvite uses this as the clan's capacity.
     */
    public int getMaxMembers(int level) {
        if (levelsConfig == null)
            return 10;
        return levelsConfig.getInt("levels." + level + ".max_members", 10);
    }

    /**
     * Falls back to 5 when nothing is configured; claimChunk compares the clan's claim count
     * against it.
     */
    public int getMaxClaims(int level) {
        if (levelsConfig == null)
            return 5;
        return levelsConfig.getInt("levels." + level + ".max_claims", 5);
    }

    /**
     * Falls back to 1 when nothing is configured; addBase compares the clan's base count against
     * it.
     */
    public int getMaxBases(int level) {
        if (levelsConfig == null)
            return 1;
        return levelsConfig.getInt("levels." + level + ".max_bases", 1);
    }

    public double getLevelCost(int level) {
        if (levelsConfig == null)
            return 0.0;
        return levelsConfig.getDouble("levels." + level + ".cost", 0.0);
    }

    /**
     * Returns an empty list when the configuration is not loaded, and also for a level that lists
     * no perks.
     */
    public List<String> getLevelPerks(int level) {
        if (levelsConfig == null)
            return Collections.emptyList();
        return levelsConfig.getStringList("levels." + level + ".perks");
    }

    /**
     * Perks add up across levels. A level-3 clan checks the perk lists of levels 1, 2 and 3, while
     * a clan at level 0 or below checks none and always gets false.
     */
    public boolean hasPerk(Clan clan, String perk) {
        if (clan == null)
            return false;
        // Check if perk is unlocked at CURRENT or LOWER levels
        for (int i = 1; i <= clan.getLevel(); i++) {
            if (getLevelPerks(i).contains(perk)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Incremented before a task is queued and decremented in the task's finally block. Zero
     * therefore means no save or delete is queued or running.
     */
    private final AtomicInteger pendingWrites = new AtomicInteger();

    /** Optional predicate that gates new chunk claims. */
    private Predicate<Location> claimGuard = null;

    /**
     * Passing null turns the check off. claimChunk calls the predicate with a probe location
     * inside the chunk.
     */
    public void setClaimGuard(Predicate<Location> guard) {
        this.claimGuard = guard;
    }

    public void saveClan(Clan clan) {
        persistClan(clan);
    }

    /**
     * Saves run on the single-thread background executor.
     */
    private void persistClan(Clan clan) {
        // The queued task holds the live Clan object, so it writes the clan's state as it is when
        // the task runs, not as it was when this was called. A failed save is only logged. It is
        // written again by the next persistClan for that clan or by the final pass in shutdown.
        if (storage == null)
            return;
        pendingWrites.incrementAndGet();
        persistenceExecutor.execute(() -> {
            try {
                storage.saveClan(clan);
            } catch (Exception e) {
                if (plugin != null) {
                    plugin.getLogger().log(Level.WARNING,
                            "Failed to persist clan '" + clan.getName() + "'", e);
                }
            } finally {
                pendingWrites.decrementAndGet();
            }
        });
    }

    /**
     * Queues a save of every clan and waits for the writes to complete before returning.
     */
    public synchronized void saveAllClans() {
        if (storage == null)
            return;
        for (Clan clan : clans.values()) {
            persistClan(clan);
        }
        flushPersistence();
    }

    /**
     * Blocks the current thread until all async write-behind saves complete.
     */
    private void flushPersistence() {
        // Polls every 10 ms. If the thread is interrupted, the flag is restored and the method
        // returns without waiting for the remaining writes.
        while (pendingWrites.get() > 0) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Order matters here: queued saves and deletes drain first, then the executor stops taking
     * work, then every clan is written again on the caller's thread. That last pass covers saves
     * that failed.
     */
    public void shutdown() {
        flushPersistence();
        if (persistenceExecutor != null) {
            persistenceExecutor.shutdown();
        }
        // Final forced synchronous write of every clan as a safety net.
        if (storage != null) {
            // Works on a copy of the clan list. Each clan's failure is logged on its own, so one
            // bad save does not stop the rest.
            for (Clan clan : new ArrayList<>(clans.values())) {
                try {
                    storage.saveClan(clan);
                } catch (Exception e) {
                    if (plugin != null) {
                        plugin.getLogger().log(Level.WARNING,
                                "Final save failed for '" + clan.getName() + "'", e);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds defaultRanks from scratch. A rank with no priority gets 0, and a rank with no
     * permissions list gets none.
     */
    private void loadRanksConfig() {
        if (plugin == null)
            return; // No plugin available
        File file = new File(plugin.getDataFolder(), "ranks.yml");
        if (!file.exists()) {
            plugin.saveResource("ranks.yml", false);
        }
        YamlConfiguration config = YamlConfiguration
                .loadConfiguration(file);
        defaultRanks.clear();
        if (config.contains("ranks")) {
            for (String key : config.getConfigurationSection("ranks").getKeys(false)) {
                String path = "ranks." + key;
                int priority = config.getInt(path + ".priority", 0);
                Rank rank = new Rank(key, priority);
                for (String perm : config.getStringList(path + ".permissions")) {
                    rank.addPermission(perm);
                }
                defaultRanks.put(key, rank);
            }
        }
    }

    // Constructor without plugin, storage or economy
    public ClanManager() {
        this.storage = null;
        this.plugin = null;
        this.economyHook = null;
    }

    /**
     * Fails if the name is already taken in any letter case (for example "Wolves" when "wolves"
     * exists) or if the owner already belongs to a clan. The owner is added as a member and
     * indexed, then the clan is saved and announced.
     */
    public synchronized boolean createClan(String name, Player owner) {
        String key = name.toLowerCase(Locale.ROOT);
        if (clans.containsKey(key))
            return false;
        UUID ownerId = owner.getUniqueId();
        if (playerClan.containsKey(ownerId))
            return false;
        Clan clan = new Clan(name, ownerId);
        // Add default ranks to new clan
        if (!defaultRanks.isEmpty()) {
            for (Rank r : defaultRanks.values()) {
                clan.addRank(new Rank(r));
            }
        }
        clan.addMember(ownerId);
        clans.put(key, clan);
        playerClan.put(ownerId, key);
        persistClan(clan);
        Bukkit.getPluginManager().callEvent(new ClanCreateEvent(clan, owner));
        return true;
    }

    /**
     * Returns null for a player in no clan, and also when the stored key no longer matches a clan.
     */
    public synchronized Clan getClanOf(UUID playerId) {
        String key = playerClan.get(playerId);
        if (key == null)
            return null;
        return clans.get(key);
    }

    public synchronized List<Clan> listClans() {
        return new ArrayList<>(clans.values());
    }

    public synchronized Clan getClanByName(String name) {
        return clans.get(name.toLowerCase(Locale.ROOT));
    }

    /**
     * Only the owner can change the tag, and only once the clan has reached level 3.
     */
    public synchronized boolean setTag(UUID playerId, String tag) {
        Clan clan = getClanOf(playerId);
        if (clan == null || !clan.getOwner().equals(playerId))
            return false;
        if (clan.getLevel() < 3)
            return false; // Tag unlocked at level 3

        clan.setTag(tag);
        persistClan(clan);
        return true;
    }

    /**
     * Only the owner can change the colour, from level 2. A name found in NamedTextColor.NAMES
     * (looked up in lower case) is stored as that colour's upper-cased toString(). Any other input
     * is stored exactly as given.
     */
    public synchronized boolean setColor(UUID playerId, String color) {
        Clan clan = getClanOf(playerId);
        if (clan == null || !clan.getOwner().equals(playerId))
            return false;
        if (clan.getLevel() < 2)
            return false; // Color unlocked at level 2
        String normalized = color;
        try {
            NamedTextColor cc = NamedTextColor.NAMES
                    .value(color.toLowerCase(Locale.ROOT));
            if (cc != null)
                normalized = cc.toString().toUpperCase(Locale.ROOT);
        } catch (IllegalArgumentException ignored) {
            // keep the raw value
        }
        clan.setColor(normalized);
        persistClan(clan);
        return true;
    }

    /**
     * The limit counts the bases that already exist, but replacing a base that already has this
     * name is always allowed. Example: with max_bases 1 and a base "home", setting "home" again
     * succeeds while adding "farm" fails.
     */
    public synchronized boolean addBase(UUID playerId, String name, Location location) {
        Clan clan = getClanOf(playerId);
        if (clan == null || !clan.getOwner().equals(playerId))
            return false;

        int max = getMaxBases(clan.getLevel());
        if (clan.getBases().size() >= max && clan.getBase(name) == null)
            return false; // Limit reached

        clan.setBase(name, location);
        persistClan(clan);
        return true;
    }

    public synchronized boolean removeBase(UUID playerId, String name) {
        Clan clan = getClanOf(playerId);
        if (clan == null || !clan.getOwner().equals(playerId))
            return false;

        boolean removed = clan.removeBase(name);
        if (removed)
            persistClan(clan);
        return removed;
    }

    public synchronized Location getBase(UUID playerId, String name) {
        Clan clan = getClanOf(playerId);
        return clan != null ? clan.getBase(name) : null;
    }

    public synchronized List<String> listBases(UUID playerId) {
        Clan clan = getClanOf(playerId);
        if (clan == null)
            return Collections.emptyList();
        return new ArrayList<>(clan.getBases().keySet());
    }

    /**
     * The kick permission comes from hasPermission, and the owner can never be kicked. An actor
     * other than the owner needs a strictly higher rank priority than the target; two members at
     * priority 40 cannot kick each other. The owner counts as 999.
     */
    public synchronized boolean kickMember(UUID actorId, UUID targetId) {
        Clan clan = getClanOf(actorId);
        if (clan == null)
            return false;
        if (!hasPermission(clan, actorId, "kick"))
            return false;
        if (targetId.equals(clan.getOwner()))
            return false;

        // Anti-kick-abuse: cannot kick a member with equal or higher rank,
        // unless the actor is the owner.
        if (!clan.getOwner().equals(actorId)) {
            int actorPrio = getRankPriority(clan, actorId);
            int targetPrio = getRankPriority(clan, targetId);
            if (targetPrio >= actorPrio)
                return false;
        }

        // Membership is checked after the rank checks, so a target outside the clan reaches this
        // point with priority 0 and is only rejected here.
        boolean present = clan.getMembers().contains(targetId);
        if (!present)
            return false;

        // Bukkit.getPlayer returns null for offline players, so the event can carry null for
        // either side.
        ClanKickEvent event = new ClanKickEvent(
                clan, Bukkit.getPlayer(actorId), Bukkit.getPlayer(targetId));
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled())
            return false;

        clan.removeMember(targetId);
        playerClan.remove(targetId);
        persistClan(clan);
        Bukkit.getPluginManager().callEvent(
                new ClanLeaveEvent(clan, Bukkit.getPlayer(targetId), true));
        return true;
    }

    /**
     * A system clan can be left only if system-clans.allow-leave is true (default false); with no
     * plugin the check is skipped. The owner cannot leave at all.
     */
    public synchronized boolean leaveClan(UUID playerId) {
        Clan clan = getClanOf(playerId);
        if (clan == null)
            return false;

        // System Clan check: Leavable only if config allows
        if (clan.isSystem()) {
            if (plugin != null && !plugin.getConfig().getBoolean("system-clans.allow-leave", false))
                return false;
        }

        // Owner cannot 'leave'. They must disband instead.
        if (clan.getOwner().equals(playerId))
            return false;

        // The leave event is fired before the member is removed from the clan and from the index.
        ClanLeaveEvent event = new ClanLeaveEvent(clan,
                Bukkit.getPlayer(playerId), false);
        Bukkit.getPluginManager().callEvent(event);

        clan.removeMember(playerId);
        playerClan.remove(playerId);
        persistClan(clan);
        return true;
    }

    /**
     * Only the owner can disband. System clans are protected unless system-clans.immune-to-disband
     * is set to false, and permanent clans can never be disbanded this way.
     */
    public synchronized boolean disbandClan(UUID ownerId) {
        Clan clan = getClanOf(ownerId);
        if (clan == null || !clan.getOwner().equals(ownerId))
            return false;

        // System Clan check: Immune if config says so
        if (clan.isSystem()) {
            if (plugin != null && plugin.getConfig().getBoolean("system-clans.immune-to-disband", true))
                return false;
        }
        if (clan.isPermanent()) return false;

        // Past the owner's checks, the disband itself is the same as an unconditional one.
        forceDisband(clan);
        return true;
    }

    /**
     * Get a clan that a player has been invited to.
     */
    public Clan getInvite(UUID playerId) {
        // Returns null when there is no invite, and also when the inviting clan has since been
        // disbanded.
        String cName = invites.get(playerId);
        if (cName == null)
            return null;
        return getClanByName(cName);
    }

    /**
     * Remove a player's pending invite.
     */
    public void removeInvite(UUID playerId) {
        invites.remove(playerId);
    }

    /**
     * Get all clans managed by this manager.
     */
    public List<Clan> getAllClans() {
        return listClans();
    }

    /**
     * Needs the invite permission, and the target must not already be in a clan. The invite is
     * stored even when a player is offline; only the event is skipped then.
     */
    public synchronized boolean invitePlayer(UUID inviterId, UUID targetId) {
        Clan clan = getClanOf(inviterId);
        if (clan == null)
            return false;
        if (!hasPermission(clan, inviterId, "invite"))
            return false;
        if (playerClan.containsKey(targetId))
            return false;
        invites.put(targetId, clan.getName());
        Player inviter = Bukkit.getPlayer(inviterId);
        Player target = Bukkit.getPlayer(targetId);
        if (inviter != null && target != null) {
            Bukkit.getPluginManager().callEvent(new ClanInviteEvent(clan, inviter, target));
        }
        return true;
    }

    /**
     * The invite is removed before the other checks. An accept that fails because the clan is full
     * (for example 10 members at a level allowing 10), or because the player has joined another
     * clan, still uses up the invite.
     */
    public synchronized boolean acceptInvite(UUID playerId) {
        if (!invites.containsKey(playerId))
            return false;
        String clanName = invites.remove(playerId);
        Clan clan = getClanByName(clanName);
        if (clan == null)
            return false;
        if (clan.getMembers().size() >= getMaxMembers(clan.getLevel())) {
            return false; // Clan is full
        }
        if (playerClan.containsKey(playerId)) {
            return false; // Player already in a clan
        }
        clan.addMember(playerId);
        playerClan.put(playerId, clanName.toLowerCase(Locale.ROOT));
        persistClan(clan);
        Player p = Bukkit.getPlayer(playerId);
        if (p != null) {
            Bukkit.getPluginManager().callEvent(new ClanJoinEvent(clan, p));
        }
        return true;
    }

    public synchronized boolean joinClan(UUID playerId) {
        // Joining works the same as accepting an invite; there is no open join without one.
        return acceptInvite(playerId);
    }

    /**
     * Sorts the clan's ranks by ascending priority and steps one place up or down from the rank
     * whose name matches, ignoring case. Example with ranks at priorities 10, 50 and 100: up from
     * the 10 rank gives the 50 rank, and down from the 10 rank gives null. The method also returns
     * null when the current name is not found. Ranks with equal priority keep their map order,
     * because List.sort is stable.
     */
    private String getNextRank(Clan clan, String currentRankName, boolean up) {
        List<Rank> sorted = new ArrayList<>(clan.getRanks().values());
        sorted.sort(Comparator.comparingInt(Rank::getPriority));

        int currentIndex = -1;
        for (int i = 0; i < sorted.size(); i++) {
            if (sorted.get(i).getName().equalsIgnoreCase(currentRankName)) {
                currentIndex = i;
                break;
            }
        }

        if (currentIndex == -1)
            return null;

        if (up) {
            if (currentIndex + 1 < sorted.size()) {
                return sorted.get(currentIndex + 1).getName();
            }
        } else {
            if (currentIndex - 1 >= 0) {
                return sorted.get(currentIndex - 1).getName();
            }
        }
        return null;
    }

    /**
     * Actor and target must be in the same clan, compared by id. The actor needs the promote
     * permission and a higher priority than the target. The new rank must also stay below the
     * actor's own. Example: an actor at 50 cannot move a target from 10 to a rank at 50. The owner
     * counts as 999 and can promote to any rank below that.
     */
    public boolean promoteMember(UUID actorId, UUID targetId) {
        Clan clan = getClanOf(actorId);
        if (clan == null)
            return false;
        Clan targetClan = getClanOf(targetId);
        if (targetClan == null || !targetClan.getId().equals(clan.getId()))
            return false;

        if (!hasPermission(clan, actorId, "promote"))
            return false;
        int actorPrio = getRankPriority(clan, actorId);
        int targetPrio = getRankPriority(clan, targetId);
        if (actorPrio <= targetPrio)
            return false; // Cannot promote equal or higher

        String currentRank = clan.getMemberRank(targetId);
        String nextRank = getNextRank(clan, currentRank, true);
        if (nextRank == null)
            return false; // Max rank

        Rank nextR = clan.getRank(nextRank);
        if (nextR.getPriority() >= actorPrio)
            return false; // Cannot promote to your own rank or higher

        ClanPromoteEvent event = new ClanPromoteEvent(
                clan, Bukkit.getPlayer(actorId), Bukkit.getPlayer(targetId), currentRank, nextRank);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled())
            return false;

        clan.setMemberRank(targetId, nextRank);
        persistClan(clan);
        return true;
    }

    /**
     * The gates are the same as for promoting, except that there is no limit on the rank moved to,
     * since it is always lower than the current one.
     */
    public boolean demoteMember(UUID actorId, UUID targetId) {
        Clan clan = getClanOf(actorId);
        if (clan == null)
            return false;
        Clan targetClan = getClanOf(targetId);
        if (targetClan == null || !targetClan.getId().equals(clan.getId()))
            return false;

        if (!hasPermission(clan, actorId, "demote"))
            return false;
        int actorPrio = getRankPriority(clan, actorId);
        int targetPrio = getRankPriority(clan, targetId);
        if (actorPrio <= targetPrio)
            return false; // Cannot demote equal or higher

        String currentRank = clan.getMemberRank(targetId);
        String prevRank = getNextRank(clan, currentRank, false);
        if (prevRank == null)
            return false; // Min rank

        // Demotions, like promotions, fire a cancellable event.
        ClanDemoteEvent event = new ClanDemoteEvent(
                clan, Bukkit.getPlayer(actorId), Bukkit.getPlayer(targetId), currentRank, prevRank);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled())
            return false;

        clan.setMemberRank(targetId, prevRank);
        persistClan(clan);
        return true;
    }

    /**
     * The owner has every permission. For anyone else the answer comes from their rank, and a
     * member whose rank name matches no rank has none.
     */
    public boolean hasPermission(Clan clan, UUID playerId, String permission) {
        if (clan.getOwner().equals(playerId))
            return true;
        String rankName = clan.getMemberRank(playerId);
        Rank rank = clan.getRank(rankName);
        return rank != null && rank.hasPermission(permission);
    }

    /**
     * The owner counts as 999 and a missing rank as 0; kick, promote, demote, claim and unclaim
     * all compare these numbers.
     */
    private int getRankPriority(Clan clan, UUID playerId) {
        if (clan.getOwner().equals(playerId))
            return 999;
        String rankName = clan.getMemberRank(playerId);
        Rank rank = clan.getRank(rankName);
        return rank != null ? rank.getPriority() : 0;
    }

    /**
     * With an economy present, the money is first checked and then taken from the player. The clan
     * is credited only if that withdrawal succeeds. Without an economy hook, the clan balance
     * grows without charging anyone.
     */
    public boolean deposit(UUID playerId, double amount) {
        if (!isValidAmount(amount))
            return false;
        Clan clan = getClanOf(playerId);
        if (clan == null)
            return false;
        if (economyHook != null && economyHook.hasEconomy()) {
            Economy eco = economyHook.getEconomy();
            OfflinePlayer p = Bukkit.getOfflinePlayer(playerId);
            if (!eco.has(p, amount))
                return false;
            EconomyResponse r = eco.withdrawPlayer(p, amount);
            if (!r.transactionSuccess())
                return false;
        }
        clan.deposit(amount);
        persistClan(clan);
        return true;
    }

    /**
     * Rejects zero, negative numbers, NaN and both infinities before any balance is touched.
     */
    private static boolean isValidAmount(double amount) {
        return amount > 0 && Double.isFinite(amount);
    }

    /**
     * Needs the withdraw permission and enough clan balance. The player is paid first and the clan
     * debited only if that payment succeeds, so a failed payment leaves the clan balance as it
     * was.
     */
    public boolean withdraw(UUID playerId, double amount) {
        if (!isValidAmount(amount))
            return false;
        Clan clan = getClanOf(playerId);
        if (clan == null || !hasPermission(clan, playerId, "withdraw")) {
            return false;
        }
        if (clan.getBalance() < amount)
            return false;
        if (economyHook != null && economyHook.hasEconomy()) {
            Economy eco = economyHook.getEconomy();
            OfflinePlayer p = Bukkit.getOfflinePlayer(playerId);
            EconomyResponse r = eco.depositPlayer(p, amount);
            if (!r.transactionSuccess())
                return false;
        }
        clan.withdraw(amount);
        persistClan(clan);
        return true;
    }

    // --- ALLIES & RIVALS ---

    public boolean requestAlly(UUID playerId, String targetClanName) {
        // Only owners can send requests; the target must exist, must not already be an ally
        // (checked by display name) and must not be the sender's own clan. The request is filed
        // under the target's lower-cased name. Because the requests are kept in a set, repeating a
        // request adds nothing.
        Clan clan = getClanOf(playerId);
        if (clan == null)
            return false;
        if (!clan.getOwner().equals(playerId))
            return false; // Only owner

        Clan target = getClanByName(targetClanName);
        if (target == null)
            return false;
        if (clan.getAllies().contains(target.getName()))
            return false;
        if (clan.getName().equalsIgnoreCase(target.getName()))
            return false;

        String targetKey = target.getName().toLowerCase(Locale.ROOT);
        String senderKey = clan.getName().toLowerCase(Locale.ROOT);
        allyRequests.computeIfAbsent(targetKey, k -> new HashSet<>()).add(senderKey);
        return true;
    }

    /**
     * Called by the owner of the clan that received the request, naming the clan that sent it. A
     * request from a clan that no longer exists is dropped. On success both clans record each
     * other by display name, both are saved, and the ally event fires.
     */
    public boolean acceptAlly(UUID playerId, String targetClanName) {
        Clan clan = getClanOf(playerId);
        if (clan == null)
            return false;
        if (!clan.getOwner().equals(playerId))
            return false;

        String myKey = clan.getName().toLowerCase(Locale.ROOT);
        Set<String> requests = allyRequests.get(myKey);
        if (requests == null || !requests.contains(targetClanName.toLowerCase(Locale.ROOT)))
            return false;

        Clan target = getClanByName(targetClanName);
        if (target == null) {
            requests.remove(targetClanName.toLowerCase(Locale.ROOT));
            return false;
        }

        clan.addAlly(target.getName());
        target.addAlly(clan.getName());

        requests.remove(targetClanName.toLowerCase(Locale.ROOT));
        persistClan(clan);
        persistClan(target);
        Bukkit.getPluginManager().callEvent(new ClanAllyEvent(clan, Bukkit.getPlayer(playerId), target));
        return true;
    }

    /**
     * Returns true only when a request from that clan was actually pending.
     */
    public boolean denyAlly(UUID playerId, String targetClanName) {
        Clan clan = getClanOf(playerId);
        if (clan == null)
            return false;
        if (!clan.getOwner().equals(playerId))
            return false;

        String myKey = clan.getName().toLowerCase(Locale.ROOT);
        Set<String> requests = allyRequests.get(myKey);
        if (requests != null) {
            return requests.remove(targetClanName.toLowerCase(Locale.ROOT));
        }
        return false;
    }

    /**
     * Returns true whenever the caller is an owner, even if the two clans were not allied. Both
     * sides are saved.
     */
    public boolean removeAlly(UUID playerId, String targetClanName) {
        Clan clan = getClanOf(playerId);
        if (clan == null || !clan.getOwner().equals(playerId))
            return false;
        Clan target = getClanByName(targetClanName);

        // The name passed in is removed in any case it is typed. The target side uses the clan's
        // own name.
        clan.removeAlly(targetClanName);
        if (target != null)
            target.removeAlly(clan.getName());

        persistClan(clan);
        if (target != null)
            persistClan(target);
        return true;
    }

    /**
     * Works like requestAlly, but files the request in rivalRequests and checks the existing rival
     * list.
     */
    public boolean requestRival(UUID playerId, String targetClanName) {
        Clan clan = getClanOf(playerId);
        if (clan == null)
            return false;
        if (!clan.getOwner().equals(playerId))
            return false; // Only owner

        Clan target = getClanByName(targetClanName);
        if (target == null)
            return false;
        if (clan.getRivals().contains(target.getName()))
            return false;
        if (clan.getName().equalsIgnoreCase(target.getName()))
            return false;

        String targetKey = target.getName().toLowerCase(Locale.ROOT);
        String senderKey = clan.getName().toLowerCase(Locale.ROOT);
        rivalRequests.computeIfAbsent(targetKey, k -> new HashSet<>()).add(senderKey);
        return true;
    }

    /**
     * Works like acceptAlly: a request from a clan that no longer exists is dropped, both sides
     * record the rivalry by display name, and both are saved.
     */
    public boolean acceptRival(UUID playerId, String targetClanName) {
        Clan clan = getClanOf(playerId);
        if (clan == null)
            return false;
        if (!clan.getOwner().equals(playerId))
            return false;

        String myKey = clan.getName().toLowerCase(Locale.ROOT);
        Set<String> requests = rivalRequests.get(myKey);
        if (requests == null || !requests.contains(targetClanName.toLowerCase(Locale.ROOT)))
            return false;

        Clan target = getClanByName(targetClanName);
        if (target == null) {
            requests.remove(targetClanName.toLowerCase(Locale.ROOT));
            return false;
        }

        clan.addRival(target.getName());
        target.addRival(clan.getName());

        requests.remove(targetClanName.toLowerCase(Locale.ROOT));
        persistClan(clan);
        persistClan(target);
        Bukkit.getPluginManager().callEvent(new ClanRivalEvent(clan, Bukkit.getPlayer(playerId), target));
        return true;
    }

    /**
     * Returns true only when a rival request from that clan was pending.
     */
    public boolean denyRival(UUID playerId, String targetClanName) {
        Clan clan = getClanOf(playerId);
        if (clan == null)
            return false;
        if (!clan.getOwner().equals(playerId))
            return false;

        String myKey = clan.getName().toLowerCase(Locale.ROOT);
        Set<String> requests = rivalRequests.get(myKey);
        if (requests != null) {
            return requests.remove(targetClanName.toLowerCase(Locale.ROOT));
        }
        return false;
    }

    /**
     * Like removeAlly, returns true for any owner and saves both sides whether or not the clans
     * were rivals.
     */
    public boolean removeRival(UUID playerId, String targetClanName) {
        Clan clan = getClanOf(playerId);
        if (clan == null || !clan.getOwner().equals(playerId))
            return false;
        Clan target = getClanByName(targetClanName);

        clan.removeRival(targetClanName);
        if (target != null)
            target.removeRival(clan.getName());

        persistClan(clan);
        if (target != null)
            persistClan(target);
        return true;
    }

    /**
     * getOrDefault hands back the set stored in the map itself, or an immutable empty set when
     * there are no requests.
     */
    public Set<String> getAllyRequests(String clanName) {
        return allyRequests.getOrDefault(clanName.toLowerCase(Locale.ROOT), Collections.emptySet());
    }

    public Set<String> getRivalRequests(String clanName) {
        return rivalRequests.getOrDefault(clanName.toLowerCase(Locale.ROOT), Collections.emptySet());
    }

    /**
     * Only the owner can change this setting.
     */
    public synchronized boolean setFriendlyFire(UUID actorId, boolean value) {
        Clan clan = getClanOf(actorId);
        if (clan == null)
            return false;
        if (!clan.getOwner().equals(actorId))
            return false;
        clan.setFriendlyFire(value);
        persistClan(clan);
        return true;
    }

    /**
     * Bulk-load clans from storage, rebuilding all in-memory indexes
     * (playerClan, claimCache). Replaces any previously loaded state.
     */
    public synchronized void loadFromStorage() {
        // storage.listClans() runs before the maps are cleared. If it throws, the state that was
        // already loaded stays as it was and only the error is logged.
        if (storage == null)
            return;
        try {
            List<Clan> all = storage.listClans();
            clans.clear();
            playerClan.clear();
            claimCache.clear();
            for (Clan c : all) {
                // Populate default ranks if the clan has none
                if (c.getRanks().isEmpty() && !defaultRanks.isEmpty()) {
                    for (Rank r : defaultRanks.values()) {
                        c.addRank(new Rank(r));
                    }
                }
                String key = c.getName().toLowerCase(Locale.ROOT);
                clans.put(key, c);
                // The owner is indexed separately from the member list, so an owner missing from
                // getMembers still resolves to the clan.
                playerClan.put(c.getOwner(), key);
                for (UUID m : c.getMembers()) {
                    playerClan.put(m, key);
                }
                // Rebuild claim cache
                for (String chunkId : c.getClaims()) {
                    claimCache.put(chunkId, key);
                }
            }
        } catch (Exception e) {
            if (plugin != null) {
                plugin.getLogger().log(Level.SEVERE,
                        "Failed to load clans from storage.", e);
            }
        }
    }

    // --- TERRITORIES ---

    /**
     * Returns the relation between a player and a clan at a specific location.
     * 
     * @param player The player viewing
     * @param targetClan The clan at the location
     * @return "Wilderness", "Neutral", "Your Territory", "Ally Territory",
     *         "Enemy Territory" or "Neutral Territory"
     */
    public String getRelation(Player player, Clan targetClan) {
        // A player's own clan is matched ignoring case. Allies and rivals are matched by exact
        // display name, the form acceptAlly and acceptRival store.
        if (targetClan == null) return "Wilderness";
        Clan playerClan = getClanOf(player.getUniqueId());
        if (playerClan == null) return "Neutral";
        
        if (playerClan.getName().equalsIgnoreCase(targetClan.getName())) return "Your Territory";
        if (playerClan.getAllies().contains(targetClan.getName())) return "Ally Territory";
        if (playerClan.getRivals().contains(targetClan.getName())) return "Enemy Territory";
        
        return "Neutral Territory";
    }

    private String getChunkId(Chunk chunk) {
        // Yields world name, chunk x and chunk z joined by colons, for example "world:3:-2". These
        // ids are the keys of claimCache and of each clan's claim list.
        return chunk.getWorld().getName() + ":" + chunk.getX() + ":" + chunk.getZ();
    }

    public synchronized boolean claimChunk(UUID playerId, Chunk chunk) {
        Clan clan = getClanOf(playerId);
        // Java reads this as clan == null || (!hasPermission && priority < 50). A member therefore
        // needs either the claim permission or a rank priority of at least 50; a priority-50
        // member without the permission may still claim.
        if (clan == null || !hasPermission(clan, playerId, "claim") && getRankPriority(clan, playerId) < 50) {
            return false;
        }

        // A chunk can belong to only one clan across the whole server, since every clan's claims
        // share claimCache.
        String chunkId = getChunkId(chunk);
        // Check if already claimed
        if (claimCache.containsKey(chunkId))
            return false;

        // Optional guard, probed at the chunk's centre block at y=64.
        if (claimGuard != null) {
            // Chunk coordinates times 16, plus 8, give the centre block. Chunk (3, -2) is probed
            // at block (56, 64, -24).
            Location probe = chunk.getWorld()
                    .getBlockAt(chunk.getX() * 16 + 8, 64, chunk.getZ() * 16 + 8)
                    .getLocation();
            if (!claimGuard.test(probe)) {
                return false;
            }
        }

        // Check claim limits based on level
        if (clan.getClaims().size() >= getMaxClaims(clan.getLevel())) {
            return false;
        }

        ClanLandClaimEvent event = new ClanLandClaimEvent(clan, Bukkit.getPlayer(playerId), chunk);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled())
            return false;

        // The clan's own list and the cache are updated together, so getClanAt sees the claim at
        // once.
        clan.addClaim(chunkId);
        claimCache.put(chunkId, clan.getName().toLowerCase(Locale.ROOT));
        persistClan(clan);
        return true;
    }

    public synchronized boolean unclaimChunk(UUID playerId, Chunk chunk) {
        Clan clan = getClanOf(playerId);
        // Unclaiming needs rank priority 50 or more; the claim permission alone is not enough
        // here. The owner, at 999, always passes.
        if (clan == null || getRankPriority(clan, playerId) < 50) {
            return false; // Rank priority 50+ only
        }

        String chunkId = getChunkId(chunk);
        if (!clan.hasClaim(chunkId))
            return false;

        ClanLandUnclaimEvent event = new ClanLandUnclaimEvent(clan, Bukkit.getPlayer(playerId), chunk);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled())
            return false;

        clan.removeClaim(chunkId);
        claimCache.remove(chunkId);
        persistClan(clan);
        return true;
    }

    /**
     * Answers from claimCache only; null means unclaimed land.
     */
    public synchronized Clan getClanAt(Chunk chunk) {
        String chunkId = getChunkId(chunk);
        String clanName = claimCache.get(chunkId);
        if (clanName == null)
            return null;
        return clans.get(clanName);
    }

    /**
     * Returns null for a missing location or world instead of asking for a chunk.
     */
    public synchronized Clan getClanAt(Location loc) {
        if (loc == null || loc.getWorld() == null)
            return null;
        return getClanAt(loc.getChunk());
    }

    /**
     * Forces a player into a clan (Pro Feature).
     * Removes player from their current clan if they have one.
     * 
     * @param playerId       The target player
     * @param targetClanName The clan to join
     * @return true if successful
     */
    public synchronized boolean forceJoin(UUID playerId, String targetClanName) {
        // Does nothing unless Edition.isPro() is true.
        if (!Edition.isPro())
            return false;

        Clan target = getClanByName(targetClanName);
        if (target == null)
            return false;

        Clan current = getClanOf(playerId);
        // Null when the player is offline; the event is fired with that null.
        Player player = Bukkit.getPlayer(playerId);

        // Invite, capacity and permission checks are all skipped. The event fires before any
        // change, so cancelling it leaves the player where they were.
        ClanForceJoinEvent event = new ClanForceJoinEvent(target, player, current);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled())
            return false;

        // Remove from current clan if exists
        if (current != null) {
            // The player leaves their old clan and its index entry before joining the new one, so
            // they are never indexed in two clans.
            current.removeMember(playerId);
            playerClan.remove(playerId);
            persistClan(current);
        }

        // Add to target clan
        target.addMember(playerId);
        playerClan.put(playerId, target.getName().toLowerCase(Locale.ROOT));
        persistClan(target);

        return true;
    }

    /**
     * Forces creation of a system clan (Pro Feature).
     * Ownership is assigned to CONSOLE.
     * 
     * @param name The name of the system clan
     * @return true if successful
     */
    public synchronized boolean createSystemClan(String name) {
        // Does nothing unless Edition.isPro() is true.
        if (!Edition.isPro())
            return false;
        String key = name.toLowerCase(Locale.ROOT);
        if (clans.containsKey(key))
            return false;

        // The clan is owned by Clan.CONSOLE_OWNER and has no player members. Nothing is put in
        // playerClan, so no player resolves to it until someone joins.
        Clan clan = new Clan(name, Clan.CONSOLE_OWNER);
        clan.setType(ClanType.SYSTEM);

        // Add default ranks
        if (!defaultRanks.isEmpty()) {
            for (Rank r : defaultRanks.values()) {
                clan.addRank(new Rank(r));
            }
        }

        clans.put(key, clan);
        persistClan(clan);
        Bukkit.getPluginManager().callEvent(new ClanSystemCreateEvent(clan));
        return true;
    }

    /**
     * Forces a player to leave their clan (Pro Feature).
     * Fires a ClanLeaveEvent marked as kicked if the player is online.
     * 
     * @param playerId The target player
     * @return true if successful
     */
    public synchronized boolean forceLeave(UUID playerId) {
        // Rank, owner and system-clan checks are all skipped, and there is no event that could
        // stop the removal.
        if (!Edition.isPro())
            return false;
        Clan clan = getClanOf(playerId);
        if (clan == null)
            return false;

        clan.removeMember(playerId);
        playerClan.remove(playerId);
        persistClan(clan);

        Player p = Bukkit.getPlayer(playerId);
        if (p != null) {
            // The leave event is only fired for online players and is marked as a kick.
            Bukkit.getPluginManager().callEvent(new ClanLeaveEvent(clan, p, true));
        }
        return true;
    }

    /**
     * Adds experience and saves; levels are not changed here, since levelUp is a separate, paid
     * step.
     */
    public synchronized void addExperience(Clan clan, double amount) {
        if (clan == null)
            return;
        clan.addExperience(amount);
        persistClan(clan);
    }

    // --- LEADERBOARDS & BULLETIN ---

    public List<Clan> getTopClans(Comparator<Clan> comparator, int limit) {
        // Sorts a stream over all clans with the given comparator. Stream.limit throws
        // IllegalArgumentException for a negative limit, and 0 gives an empty list.
        return clans.values().stream()
                .sorted(comparator)
                .limit(limit)
                .collect(Collectors.toList());
    }

    public synchronized boolean setBulletin(UUID actorId, String bulletin) {
        Clan clan = getClanOf(actorId);
        if (clan == null) return false;
        if (!clan.getOwner().equals(actorId)) return false; // Owner only
        // A null bulletin is stored as an empty string, so readers never see null from this path.
        clan.setBulletin(bulletin == null ? "" : bulletin);
        persistClan(clan);
        return true;
    }

    /**
     * Voting for one's own clan is refused. The cooldown comes from voting.cooldown-hours (default
     * 24) converted to milliseconds; 1.5 hours gives 5,400,000 ms. The vote time is stored in
     * lastVote, which lives only in memory.
     */
    public synchronized boolean voteForClan(UUID voterId, String targetClanName) {
        Clan target = getClanByName(targetClanName);
        if (target == null) return false;
        // Cannot vote for own clan
        if (getClanOf(voterId) != null && getClanOf(voterId).getName().equalsIgnoreCase(target.getName())) return false;
        // Cooldown from config
        long intervalMs = (long) (plugin != null
                ? plugin.getConfig().getDouble("voting.cooldown-hours", 24d) * 3_600_000
                : 24 * 3_600_000);
        Long last = lastVote.get(voterId);
        if (last != null && (System.currentTimeMillis() - last) < intervalMs) return false;
        // The time is recorded before the vote is counted, and the whole method holds the lock, so
        // a second call cannot slip in between.
        lastVote.put(voterId, System.currentTimeMillis());
        target.addVote();
        persistClan(target);
        return true;
    }

    /**
     * Uses the same configured interval as voteForClan. Division by 1000 truncates, so 1,500 ms
     * remaining shows as 1 second, and a finished cooldown shows as 0.
     */
    public long getVoteRemainingSeconds(UUID voterId) {
        Long last = lastVote.get(voterId);
        if (last == null) return 0;
        long intervalMs = (long) (plugin != null
                ? plugin.getConfig().getDouble("voting.cooldown-hours", 24d) * 3_600_000
                : 24 * 3_600_000);
        long remaining = intervalMs - (System.currentTimeMillis() - last);
        return Math.max(0, remaining / 1000);
    }

    // --- REGION REGROUP COOLDOWN ---

    public synchronized boolean canRegroup(String clanName) {
        // Without a plugin there is no cooldown. Otherwise regroup.cooldown-seconds is used,
        // default 600, so a clan that regrouped 599 seconds ago must still wait.
        if (plugin == null) return true;
        long cooldownMs = (long) (plugin.getConfig().getDouble("regroup.cooldown-seconds", 600d) * 1000);
        Long last = regroupCooldowns.get(clanName.toLowerCase(Locale.ROOT));
        if (last == null) return true;
        return (System.currentTimeMillis() - last) >= cooldownMs;
    }

    /**
     * Returns 0 when the clan has never regrouped or there is no plugin, matching canRegroup,
     * which allows a regroup in both cases.
     */
    public long getRegroupRemainingSeconds(String clanName) {
        Long last = regroupCooldowns.get(clanName.toLowerCase(Locale.ROOT));
        if (last == null || plugin == null) return 0;
        long cooldownMs = (long) (plugin.getConfig().getDouble("regroup.cooldown-seconds", 600d) * 1000);
        return Math.max(0, (cooldownMs - (System.currentTimeMillis() - last)) / 1000);
    }

    /**
     * canRegroup only checks and records nothing. The cooldown begins only when this is called
     * after a regroup has actually happened.
     */
    public synchronized void markRegrouped(String clanName) {
        regroupCooldowns.put(clanName.toLowerCase(Locale.ROOT), System.currentTimeMillis());
    }
}
