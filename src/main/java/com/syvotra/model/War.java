/*
 * Holds a war between two clans: their ids and names, a start time, running kill scores, an end
 * time and an active flag. The short constructor starts a new war with a random id, the current
 * time, zero scores and the active flag set. The full constructor rebuilds a war from stored
 * values. Scores change through the kill counters or setScores. end() only clears the active flag
 * and does not touch endTime, which must be set separately with setEndTime.
 */
package com.syvotra.model;

import java.util.UUID;

public class War {

    private final UUID id;
    private final UUID clan1;
    private final UUID clan2;
    private final String clan1Name;
    private final String clan2Name;
    private final long startTime;
    /**
     * Holds 0 until setEndTime is called, because neither constructor assigns it.
     */
    private long endTime;
    private int clan1Score;
    private int clan2Score;
    private boolean active;

    public War(UUID clan1, UUID clan2, String clan1Name, String clan2Name) {
        this(UUID.randomUUID(), clan1, clan2, clan1Name, clan2Name, System.currentTimeMillis(), 0, 0, true);
    }

    public War(UUID id, UUID clan1, UUID clan2, String clan1Name, String clan2Name,
            long startTime, int clan1Score, int clan2Score, boolean active) {
        this.id = id;
        this.clan1 = clan1;
        this.clan2 = clan2;
        this.clan1Name = clan1Name;
        this.clan2Name = clan2Name;
        this.startTime = startTime;
        this.clan1Score = clan1Score;
        this.clan2Score = clan2Score;
        this.active = active;
    }

    public UUID getId() {
        return id;
    }

    public UUID getClan1() {
        return clan1;
    }

    public UUID getClan2() {
        return clan2;
    }

    public String getClan1Name() {
        return clan1Name;
    }

    public String getClan2Name() {
        return clan2Name;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getClan1Score() {
        return clan1Score;
    }

    public int getClan2Score() {
        return clan2Score;
    }

    public void setScores(int clan1Score, int clan2Score) {
        this.clan1Score = clan1Score;
        this.clan2Score = clan2Score;
    }

    public void addClan1Kill() {
        this.clan1Score++;
    }

    public void addClan2Kill() {
        this.clan2Score++;
    }

    public boolean isActive() {
        return active;
    }

    public void end() {
        this.active = false;
    }

    /**
     * Returns true when the id equals either side's clan id.
     */
    public boolean involves(UUID clanId) {
        return clan1.equals(clanId) || clan2.equals(clanId);
    }

    /**
     * A tied score returns null. Otherwise the higher scorer wins, so 3-3 gives null and 5-2 gives
     * clan1.
     */
    public UUID getWinner() {
        if (clan1Score == clan2Score)
            return null;
        return clan1Score > clan2Score ? clan1 : clan2;
    }

    /**
     * For example, "Red 5 - 2 Blue", with clan1 always on the left.
     */
    public String getScoreSummary() {
        return clan1Name + " " + clan1Score + " - " + clan2Score + " " + clan2Name;
    }
}
