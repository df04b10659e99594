/*
 * Produces ranked clan lists for leaderboards. Each method reads every clan from ClanManager,
 * sorts them by one statistic from highest to lowest, and keeps the first limit entries. A
 * negative limit makes Stream.limit throw IllegalArgumentException. A limit of zero gives an empty
 * list.
 */
package com.syvotra.service;

import com.syvotra.model.Clan;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class LeaderboardService {

    private final ClanManager clanManager;

    public LeaderboardService(ClanManager clanManager) {
        this.clanManager = clanManager;
    }

    public List<Clan> getTopClansByKills(int limit) {
        return clanManager.getAllClans().stream()
                .sorted(Comparator.comparingInt(Clan::getKills).reversed())
                .limit(limit)
                .collect(Collectors.toList());
    }

    public List<Clan> getTopClansByLevel(int limit) {
        return clanManager.getAllClans().stream()
                .sorted(Comparator.comparingInt(Clan::getLevel).reversed())
                .limit(limit)
                .collect(Collectors.toList());
    }

    public List<Clan> getTopClansByBalance(int limit) {
        // Balance is a double, so comparingDouble is used instead of comparingInt.
        return clanManager.getAllClans().stream()
                .sorted(Comparator.comparingDouble(Clan::getBalance).reversed())
                .limit(limit)
                .collect(Collectors.toList());
    }
    
    public List<Clan> getTopClansByDeaths(int limit) {
        // This ranks by the most deaths, so the clan that has died most heads the list.
        return clanManager.getAllClans().stream()
                .sorted(Comparator.comparingInt(Clan::getDeaths).reversed())
                .limit(limit)
                .collect(Collectors.toList());
    }
    
    public List<Clan> getTopClansByKDR(int limit) {
        return clanManager.getAllClans().stream()
                .sorted((c1, c2) -> Double.compare(c2.getKDR(), c1.getKDR()))
                .limit(limit)
                .collect(Collectors.toList());
    }
}
