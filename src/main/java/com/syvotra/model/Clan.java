package com.syvotra.model;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.bukkit.Location;

/**
 * A clan with everything the storage backends save for it. Collections are returned live, so
 * callers that change them change the clan.
 */
public class Clan {
    /** Owner of system clans. It is stored like any owner, so it must never change. */
    public static final UUID CONSOLE_OWNER = new UUID(0L, 0L);

    private final String name;
    private final UUID id;
    private final UUID owner;
    /**
     * New clans are player clans; a system clan is set to SYSTEM after construction.
     */
    private ClanType type = ClanType.PLAYER;

    /**
     * Join order is kept, and adding a member twice leaves one entry.
     */
    private final Set<UUID> members = new LinkedHashSet<>();
    /**
     * Only members given a rank explicitly have an entry; getMemberRank fills in the rest.
     */
    private final Map<UUID, String> memberRanks = new HashMap<>();
    /**
     * Keyed by the rank's name as given, so getRank is case-sensitive.
     */
    private final Map<String, Rank> ranks = new LinkedHashMap<>();

    private String tag;
    private String color;
    private boolean friendlyFire;
    private double balance;
    private String chestData;
    private String banner;
    private String nickname;
    /**
     * Description and bulletin start empty rather than null.
     */
    private String description = "";
    private String bulletin = "";

    private int kills;
    private int deaths;
    /**
     * Clans start at level 1.
     */
    private int level = 1;
    private double experience;
    private int votes;
    private boolean verified;
    private boolean permanent;

    private final Set<String> claims = new LinkedHashSet<>();
    private final Map<String, Location> bases = new LinkedHashMap<>();
    // Relation names are compared without case, as ClanManager treats clan names: the SQL backends
    // reload the clans' own names lower-cased while relations keep the case they were given.
    private final Set<String> allies = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    private final Set<String> rivals = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    private final Set<UUID> bannedPlayers = new LinkedHashSet<>();
    private final List<ClanMail> mails = new ArrayList<>();
    private final Map<String, Double> questProgress = new HashMap<>();
    private final Set<String> completedQuests = new LinkedHashSet<>();

    /**
     * name must not be null, since the id is derived from it.
     */
    public Clan(String name, UUID owner) {
        this.name = name;
        this.owner = owner;
        // No backend stores the id, and wars refer to clans by it, so it is derived from the
        // lower-cased name to come out the same after every restart.
        this.id = UUID.nameUUIDFromBytes(name.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public UUID getId() {
        return id;
    }

    public UUID getOwner() {
        return owner;
    }

    public ClanType getType() {
        return type;
    }

    public void setType(ClanType type) {
        this.type = type;
    }

    public boolean isSystem() {
        return type == ClanType.SYSTEM;
    }

    // --- Members and ranks ---

    public Set<UUID> getMembers() {
        return members;
    }

    public void addMember(UUID memberId) {
        members.add(memberId);
    }

    public void removeMember(UUID memberId) {
        members.remove(memberId);
        // A player who leaves and is invited back starts again at the lowest rank.
        memberRanks.remove(memberId);
    }

    /**
     * A member with no rank set holds the lowest-priority rank; a clan without ranks answers
     * "Member", the MySQL column default.
     */
    public String getMemberRank(UUID memberId) {
        String rank = memberRanks.get(memberId);
        if (rank != null)
            return rank;
        Rank lowest = null;
        // On equal priorities the first rank in insertion order wins, since only a strictly lower
        // priority replaces it.
        for (Rank r : ranks.values()) {
            if (lowest == null || r.getPriority() < lowest.getPriority())
                lowest = r;
        }
        return lowest != null ? lowest.getName() : "Member";
    }

    /** The name is kept as given; the SQL backends load members before the ranks themselves. */
    public void setMemberRank(UUID memberId, String rankName) {
        // Neither the rank's existence nor the member's membership is checked.
        memberRanks.put(memberId, rankName);
    }

    public Map<String, Rank> getRanks() {
        return ranks;
    }

    public Rank getRank(String rankName) {
        return ranks.get(rankName);
    }

    public void addRank(Rank rank) {
        // A rank with a name already present replaces the old one.
        ranks.put(rank.getName(), rank);
    }

    public Set<UUID> getBannedPlayers() {
        return bannedPlayers;
    }

    public void addBannedPlayer(UUID playerId) {
        bannedPlayers.add(playerId);
    }

    // --- Appearance and text ---

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /** Base64 item data from ItemSerializer, or null when no banner was uploaded. */
    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBulletin() {
        return bulletin;
    }

    public void setBulletin(String bulletin) {
        this.bulletin = bulletin;
    }

    // --- Settings and admin flags ---

    public boolean isFriendlyFire() {
        return friendlyFire;
    }

    public void setFriendlyFire(boolean friendlyFire) {
        this.friendlyFire = friendlyFire;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isPermanent() {
        return permanent;
    }

    public void setPermanent(boolean permanent) {
        this.permanent = permanent;
    }

    // --- Bank, chest, level ---

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void deposit(double amount) {
        // Neither method checks the amount; withdrawing more than the balance leaves it negative.
        balance += amount;
    }

    public void withdraw(double amount) {
        balance -= amount;
    }

    /** Base64 inventory data from ItemSerializer, or null for a chest never saved. */
    public String getChestData() {
        return chestData;
    }

    public void setChestData(String chestData) {
        this.chestData = chestData;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public double getExperience() {
        return experience;
    }

    public void setExperience(double experience) {
        this.experience = experience;
    }

    public void addExperience(double amount) {
        // Only the experience grows here; the level is never changed by it.
        experience += amount;
    }

    // --- Combat and votes ---

    public int getKills() {
        return kills;
    }

    public void setKills(int kills) {
        this.kills = kills;
    }

    public int getDeaths() {
        return deaths;
    }

    public void setDeaths(int deaths) {
        this.deaths = deaths;
    }

    /** With no deaths the ratio is the kill count, as the kdr placeholder shows it. */
    public double getKDR() {
        // For example 7 kills and 2 deaths give 3.5; 7 kills and 0 deaths give 7.0.
        return deaths == 0 ? kills : (double) kills / deaths;
    }

    public int getVotes() {
        return votes;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    public void addVote() {
        votes++;
    }

    // --- Land and bases ---

    /** Chunk ids in ClanManager's "world:x:z" form. */
    public Set<String> getClaims() {
        return claims;
    }

    public void addClaim(String chunkId) {
        // Claim ids are compared exactly, case included, so they must be built in the same form
        // each time; a duplicate is ignored.
        claims.add(chunkId);
    }

    public void removeClaim(String chunkId) {
        claims.remove(chunkId);
    }

    public boolean hasClaim(String chunkId) {
        return claims.contains(chunkId);
    }

    public Map<String, Location> getBases() {
        return bases;
    }

    public Location getBase(String baseName) {
        // Base names are matched exactly, case included.
        return bases.get(baseName);
    }

    public void setBase(String baseName, Location location) {
        bases.put(baseName, location);
    }

    public boolean removeBase(String baseName) {
        // True only when a base by that name existed and was removed.
        return bases.remove(baseName) != null;
    }

    // --- Relations (clan names as given, matched in any case) ---

    public Set<String> getAllies() {
        return allies;
    }

    public void addAlly(String clanName) {
        // Adding "red" while "Red" is present keeps "Red" and adds nothing.
        allies.add(clanName);
    }

    public void removeAlly(String clanName) {
        // Removes the matching entry in any case: removeAlly("RED") drops "Red".
        allies.remove(clanName);
    }

    public Set<String> getRivals() {
        return rivals;
    }

    public void addRival(String clanName) {
        rivals.add(clanName);
    }

    public void removeRival(String clanName) {
        rivals.remove(clanName);
    }

    // --- Mail ---

    /** In the order added, so MailCommand's last ten are the newest. */
    public List<ClanMail> getMails() {
        return mails;
    }

    public void addMail(ClanMail mail) {
        mails.add(mail);
    }

    public void clearMails() {
        // Removes every mail at once; there is no removal of single mails.
        mails.clear();
    }

    // --- Quests ---

    public Map<String, Double> getQuestProgress() {
        return questProgress;
    }

    public void setQuestProgress(String questId, double progress) {
        // Replaces the stored value, where addQuestProgress adds to it.
        questProgress.put(questId, progress);
    }

    public void addQuestProgress(String questId, double amount) {
        // A quest with no entry starts from the amount; 2.5 stored plus 1.0 gives 3.5.
        questProgress.merge(questId, amount, Double::sum);
    }

    public Set<String> getCompletedQuests() {
        return completedQuests;
    }

    public void completeQuest(String questId) {
        // Marking a quest done leaves its progress entry in place.
        completedQuests.add(questId);
    }
}
