/*
 * The opening paragraph is absent; this comment describes the class. A timer runs every minute and
 * charges two optional fees, each switched on in config. Upkeep takes the configured amount from a
 * clan's bank. A clan that cannot pay is disbanded once it has been unable to pay for the grace
 * period. The member fee takes money from each member through the economy hook and kicks members
 * who cannot pay. Upkeep timing is stored through ClanManager. Member-fee timing and insolvency
 * start times live only in this object's maps.
 */
package com.syvotra.service;

import com.syvotra.hooks.EconomyHook;
import com.syvotra.model.Clan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Charges clans periodically for "upkeep fee" (money from the clan's balance)
 * and members a periodic "member fee" (kicking them if they can't pay).
 */
public class EconomyTask {

	private final JavaPlugin plugin;
	private final ClanManager clanManager;
	private final EconomyHook economyHook;
	/**
	 * Clan id to the millisecond time upkeep first failed; it is removed when the clan pays or is
	 * disbanded.
	 */
	private final Map<UUID, Long> insolventSince = new HashMap<>();
	private final Map<UUID, Long> memberFeeCharges = new HashMap<>(); // clanId -> last member fee charge

	public EconomyTask(JavaPlugin plugin, ClanManager clanManager, EconomyHook economyHook) {
		this.plugin = plugin;
		this.clanManager = clanManager;
		this.economyHook = economyHook;
	}

	/** Every minute, checks if charges are pending. */
	public void start() {
		// 20 * 60 ticks is 1200 ticks, so the first check comes one minute after start and the
		// checks repeat every minute.
		Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 20 * 60L, 20 * 60L);
	}

	private void tick() {
		if (plugin.getConfig().getBoolean("features.upkeep_fee", false)) {
			tickUpkeep();
		}
		if (plugin.getConfig().getBoolean("features.member_fee", false)) {
			tickMemberFee();
		}
	}

	private void tickUpkeep() {
		// With the defaults, 24 hours becomes 86,400,000 ms between upkeep charges.
		long intervalMillis = hoursToMillis(plugin.getConfig().getDouble("economy.upkeep.interval-hours", 24));
		double amount = plugin.getConfig().getDouble("economy.upkeep.amount", 100);
		int graceDays = plugin.getConfig().getInt("economy.upkeep.grace-days", 3);
		if (amount <= 0) return;

		long now = System.currentTimeMillis();
		for (Clan clan : clanManager.getAllClans()) {
			// System and permanent clans pay no upkeep
			if (clan.isSystem() || clan.isPermanent()) continue;
			long lastCharge = lastCharge(clan);
			// A clan is charged at most once per interval, however often tick runs.
			if (now - lastCharge < intervalMillis) continue; // not due yet

			boolean paid = clan.getBalance() >= amount;
			if (paid) {
				clan.withdraw(amount);
				insolventSince.remove(clan.getId());
				for (UUID member : clan.getMembers()) {
					Player p = Bukkit.getPlayer(member);
					if (p != null) p.sendMessage("§c[Clan] Upkeep of §e" + amount + "§c was charged from the clan bank.");
				}
			} else {
				// The first failure records now, and later failures keep that first time, so
				// daysInsolvent grows from that point.
				long since = insolventSince.getOrDefault(clan.getId(), now);
				insolventSince.put(clan.getId(), since);
				// With a 24-hour interval and 3 grace days, the failures read 0, 1 and 2 days and
				// warn of 3, 2 and 1 days left. On the fourth failure, 3 days in, the clan is
				// disbanded.
				long daysInsolvent = (now - since) / MS_PER_DAY;
				Player owner = Bukkit.getPlayer(clan.getOwner());
				if (owner != null) {
					owner.sendMessage("§c[Clan] Your clan bank cannot cover the §e" + amount
							+ "§c upkeep. The clan will be disbanded in §e"
							+ (graceDays - daysInsolvent) + "§c day(s).");
				}
				if (daysInsolvent >= graceDays) {
					insolventSince.remove(clan.getId());
					disbandForUpkeep(clan);
					// Skipping markCharged here means no charge time is written for a clan that
					// has just been disbanded.
					continue;
				}
			}
			// The time is stamped on failure as well, so the next attempt waits a full interval
			// instead of coming once a minute.
			markCharged(clan, now);
		}
	}

	private void disbandForUpkeep(Clan clan) {
		Bukkit.broadcastMessage("§c[Clan] Clan §e" + clan.getName() + "§c was disbanded for failing to pay upkeep.");
		clanManager.forceDisband(clan);
	}

	private void tickMemberFee() {
		long intervalMillis = hoursToMillis(plugin.getConfig().getDouble("economy.member-fee.interval-hours", 168));
		double amount = plugin.getConfig().getDouble("economy.member-fee.amount", 500);
		boolean exemptOwner = plugin.getConfig().getBoolean("economy.member-fee.exempt-owner", true);
		if (amount <= 0) return;

		long now = System.currentTimeMillis();
		for (Clan clan : clanManager.getAllClans()) {
			// System clans do not charge member fees
			if (clan.isSystem()) continue;
			// Kept apart from upkeep's last-charge time, so each fee comes due on its own interval.
			long lastCharge = memberFeeCharges.getOrDefault(clan.getId(), 0L);
			if (now - lastCharge < intervalMillis) continue;

			// Walks a copy, so any change kickMember makes to the member list does not disturb
			// this loop.
			for (UUID member : new ArrayList<>(clan.getMembers())) {
				if (exemptOwner && member.equals(clan.getOwner())) continue;
				// Without an economy the whole tick stops here. The clan's charge time is then not
				// recorded, so the fee is tried again on the next minute.
				if (!economyHook.hasEconomy()) return;
				OfflinePlayer op = Bukkit.getOfflinePlayer(member);
				if (economyHook.getEconomy().has(op, amount)) {
					economyHook.getEconomy().withdrawPlayer(op, amount);
					Player p = op.getPlayer();
					if (p != null) {
						p.sendMessage("§c[Clan] Member fee of §e" + amount + "§c was charged from your balance.");
					}
				} else {
					Player p = op.getPlayer();
					if (p != null) {
						p.sendMessage("§c[Clan] You could not pay the §e" + amount + "§c member fee and were kicked from the clan.");
					}
					// The kick is issued in the owner's name.
					clanManager.kickMember(clan.getOwner(), member);
				}
			}
			memberFeeCharges.put(clan.getId(), now);
		}
	}

	/**
	 * Only tickUpkeep calls this, and only while upkeep_fee is on, so in practice it always reads
	 * the stored time from ClanManager.
	 */
	private long lastCharge(Clan clan) {
		// Last charge time is kept by the ClanManager; without any fee feature it counts as never charged
		return (plugin.getConfig().getBoolean("features.upkeep_fee", false)
				|| plugin.getConfig().getBoolean("features.member_fee", false))
				? clanManager.getLastFeeCharge(clan.getId()) : 0L;
	}

	private void markCharged(Clan clan, long now) {
		clanManager.setLastFeeCharge(clan.getId(), now);
	}

	private static final long MS_PER_DAY = 86_400_000L;

	private static long hoursToMillis(double hours) {
		// The cast truncates toward zero: 1.5 hours gives 5,400,000 ms.
		return (long) (hours * 3_600_000L);
	}
}
