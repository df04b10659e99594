package com.syvotra.service;

import com.syvotra.model.Clan;
import com.syvotra.model.War;
import com.syvotra.storage.Storage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Runs clan wars: kill and territory-capture scoring, timed and score-limited ends, invites and
 * async persistence.
 */
public class WarService implements Listener {

    private final JavaPlugin plugin;
    private final ClanManager clanManager;
    private final Storage storage;
    private final List<War> activeWars = new ArrayList<>();
    private final Map<UUID, UUID> pendingInvites = new ConcurrentHashMap<>();
    private final Map<String, Integer> captureProgress = new HashMap<>();
    private final Map<String, UUID> captureOwner = new HashMap<>();

    public WarService(JavaPlugin plugin, ClanManager clanManager, Storage storage) {
        this.plugin = plugin;
        this.clanManager = clanManager;
        this.storage = storage;
        loadWars();
        Bukkit.getPluginManager().registerEvents(this, plugin);
        // Both timers fire every 20 ticks, so one capture step is counted per second of
        // occupation.
        Bukkit.getScheduler().runTaskTimer(plugin, this::processCaptures, 20L, 20L);
        Bukkit.getScheduler().runTaskTimer(plugin, this::checkEndConditions, 20L, 20L);
    }

    private int getDurationMinutes() {
        // Clamped to at least one minute so a zero or negative config value cannot end wars at
        // once.
        return Math.max(1, plugin.getConfig().getInt("war.duration-minutes", 30));
    }

    private int getScoreLimit() {
        return Math.max(1, plugin.getConfig().getInt("war.score-limit", 25));
    }

    private void loadWars() {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                List<War> stored = storage.loadWars();
                // Storage is read off the main thread, then activeWars is only changed back on the
                // main thread, because that list is not synchronized.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    long now = System.currentTimeMillis();
                    for (War war : stored) {
                        if (!war.isActive()) continue;
                        // Wars that ran past their duration while the server was down are ended at
                        // load instead of resumed.
                        if ((now - war.getStartTime()) > (getDurationMinutes() * 60_000L)) {
                            endWar(war);
                            continue;
                        }
                        if (clanManager.getClanByName(war.getClan1Name()) == null
                                || clanManager.getClanByName(war.getClan2Name()) == null) {
                            // A war whose clan no longer exists is dropped from storage without
                            // announcing a result.
                            deleteWar(war);
                            continue;
                        }
                        activeWars.add(war);
                        Bukkit.broadcastMessage("§c[WAR] " + war.getClan1Name() + " vs " + war.getClan2Name() + " resumed!");
                    }
                });
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to load wars from storage: " + e.getMessage());
            }
        });
    }

    private void persist(War war) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                storage.saveWar(war);
                // An ended war is deleted in the same task, right after its final save, so the
                // delete always lands last and the war does not stay in storage.
                if (!war.isActive()) storage.deleteWar(war.getId());
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to persist war: " + e.getMessage());
            }
        });
    }

    private void deleteWar(War war) {
        // The id is copied before the async delete, so storage removal does not depend on the war
        // object after this point.
        activeWars.remove(war);
        UUID id = war.getId();
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                storage.deleteWar(id);
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to delete war: " + e.getMessage());
            }
        });
    }

    private void processCaptures() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            Clan pClan = clanManager.getClanOf(p.getUniqueId());
            if (pClan == null) continue;

            War war = getWar(pClan);
            if (war == null || !war.isActive()) continue;

            Clan enemyClan = clanManager.getClanAt(p.getLocation());
            if (enemyClan != null && war.involves(enemyClan.getId()) && !enemyClan.getId().equals(pClan.getId())) {
                // Capture progress is keyed by chunk coordinates only, so chunks at the same x,z
                // in different worlds share one counter.
                String chunkKey = p.getLocation().getChunk().getX() + "," + p.getLocation().getChunk().getZ();
                int progress = captureProgress.getOrDefault(chunkKey, 0) + 1;
                // The last clan to tick a chunk becomes its owner, so contested chunks keep one
                // shared counter.
                captureOwner.put(chunkKey, pClan.getId());
                captureProgress.put(chunkKey, progress);

                // Sixty one-second ticks make a capture, worth one point on the same counter as a
                // kill. The percentage at 30 ticks shows as 30 * 100 / 60 = 50%.
                if (progress >= 60) {
                    captureProgress.remove(chunkKey);
                    captureOwner.remove(chunkKey);
                    if (pClan.getId().equals(war.getClan1())) war.addClan1Kill();
                    else war.addClan2Kill();
                    persist(war);
                    Bukkit.broadcastMessage("§6§l" + pClan.getName() + " §ecaptured territory from §c" +
                            enemyClan.getName() + " §7(" + war.getScoreSummary() + ")");
                    p.playSound(p.getLocation(), Sound.ENTITY_WITHER_SPAWN, 1f, 1f);
                } else if (progress % 10 == 0) {
                    p.sendActionBar(Component.text("§6Capturing Territory: " + (progress * 100 / 60) + "%"));
                }
            }
        }
        // Drop progress for chunks no longer occupied by a member of the capturing clan
        captureProgress.entrySet().removeIf(e -> {
            // Progress survives only while a member of the owning clan stands in that chunk;
            // leaving for one tick resets it.
            boolean occupied = false;
            for (Player p : Bukkit.getOnlinePlayers()) {
                String key = p.getLocation().getChunk().getX() + "," + p.getLocation().getChunk().getZ();
                if (key.equals(e.getKey()) && captureOwner.containsKey(e.getKey())) {
                    if (clanManager.getClanOf(p.getUniqueId()) != null &&
                            clanManager.getClanOf(p.getUniqueId()).getId().equals(captureOwner.get(e.getKey()))) {
                        occupied = true;
                        break;
                    }
                }
            }
            return !occupied;
        });
    }

    private void checkEndConditions() {
        long now = System.currentTimeMillis();
        // The loop iterates over a copy, because endWar removes entries from activeWars during the
        // pass.
        Iterator<War> it = new ArrayList<>(activeWars).iterator();
        while (it.hasNext()) {
            War w = it.next();
            if (!w.isActive()) {
                activeWars.remove(w);
                continue;
            }
            int scoreLimit = getScoreLimit();
            boolean scoreReached = w.getClan1Score() >= scoreLimit || w.getClan2Score() >= scoreLimit;
            // Both limits are read on every pass, so config changes apply to wars already running.
            boolean timeUp = (now - w.getStartTime()) > (getDurationMinutes() * 60_000L);
            if (scoreReached || timeUp) {
                endWar(w);
            }
        }
    }

    public void sendInvite(Clan sender, Clan target) {
        pendingInvites.put(target.getId(), sender.getId());
        // The invite expires after 1200 ticks, about one minute. It is only cleared if it still
        // comes from the same sender, so a newer invite is not removed.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (pendingInvites.get(target.getId()) != null && pendingInvites.get(target.getId()).equals(sender.getId())) {
                pendingInvites.remove(target.getId());
            }
        }, 1200L);
    }

    public boolean acceptInvite(Clan target, Clan sender) {
        if (pendingInvites.containsKey(target.getId()) && pendingInvites.get(target.getId()).equals(sender.getId())) {
            pendingInvites.remove(target.getId());
            startWar(sender, target);
            return true;
        }
        return false;
    }

    public void startWar(Clan c1, Clan c2) {
        War war = new War(c1.getId(), c2.getId(), c1.getName(), c2.getName());
        activeWars.add(war);
        persist(war);
    }

    public void endWar(War war) {
        // Ending an inactive war only removes it from the list, so a war is never announced twice.
        if (!war.isActive()) {
            activeWars.remove(war);
            return;
        }
        war.end();
        war.setEndTime(System.currentTimeMillis());
        // persist deletes the ended war right after saving it.
        persist(war);
        activeWars.remove(war);

        UUID winnerId = war.getWinner();
        if (winnerId != null) {
            String winnerName = winnerId.equals(war.getClan1()) ? war.getClan1Name() : war.getClan2Name();
            Bukkit.broadcastMessage("§6§l[WAR] §e" + winnerName + " §7won the war! §fFinal: §e" + war.getScoreSummary());
        } else {
            Bukkit.broadcastMessage("§6§l[WAR] §7The war ended in a draw! §fFinal: §e" + war.getScoreSummary());
        }
    }

    public War getWar(Clan clan) {
        for (War w : activeWars) {
            // Returns the first matching war, so a clan with several wars only ever scores against
            // the first one.
            if (w.involves(clan.getId())) return w;
        }
        return null;
    }

    public List<War> getActiveWars() { return Collections.unmodifiableList(activeWars); }
    public UUID getInviteSender(UUID targetId) { return pendingInvites.get(targetId); }

    @EventHandler
    public void onKill(PlayerDeathEvent e) {
        Player victim = e.getEntity();
        Player killer = victim.getKiller();
        if (killer == null) return;

        Clan vClan = clanManager.getClanOf(victim.getUniqueId());
        Clan kClan = clanManager.getClanOf(killer.getUniqueId());
        if (vClan == null || kClan == null) return;

        War war = getWar(kClan);
        if (war == null || !war.isActive()) return;

        // Points count only when the killer's and victim's clans are the two sides of the same
        // war; other kills are ignored.
        if (war.getClan1().equals(kClan.getId()) && war.getClan2().equals(vClan.getId())) {
            war.addClan1Kill();
        } else if (war.getClan2().equals(kClan.getId()) && war.getClan1().equals(vClan.getId())) {
            war.addClan2Kill();
        } else {
            return;
        }
        persist(war);
        killer.sendMessage("§aYour clan scores! §7(" + war.getScoreSummary() + ")");
    }
}
