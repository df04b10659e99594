/*
 * Keeps per-player chat mode flags in memory: clan chat, ally chat and a spy flag. Clan and ally
 * chat exclude each other, so switching one on clears the other. Spy is independent of both. Each
 * toggle returns the new state.
 */
package com.syvotra.service;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class ChatService {

    private final Set<UUID> clanChatToggled = new HashSet<>();
    private final Set<UUID> allyChatToggled = new HashSet<>();
    private final Set<UUID> spyToggled = new HashSet<>();

    public boolean toggleClanChat(UUID playerId) {
        if (clanChatToggled.contains(playerId)) {
            clanChatToggled.remove(playerId);
            return false;
        }
        clanChatToggled.add(playerId);
        // Clan chat and ally chat are mutually exclusive, so enabling clan chat drops ally chat.
        allyChatToggled.remove(playerId);
        return true;
    }

    public boolean toggleAllyChat(UUID playerId) {
        if (allyChatToggled.contains(playerId)) {
            allyChatToggled.remove(playerId);
            return false;
        }
        allyChatToggled.add(playerId);
        clanChatToggled.remove(playerId);
        return true;
    }

    public boolean isClanChat(UUID playerId) {
        return clanChatToggled.contains(playerId);
    }

    public boolean isAllyChat(UUID playerId) {
        return allyChatToggled.contains(playerId);
    }

    /**
     * Clears both chat modes but leaves the spy flag as it is.
     */
    public void disableAll(UUID playerId) {
        clanChatToggled.remove(playerId);
        allyChatToggled.remove(playerId);
    }

    public boolean toggleSpy(UUID playerId) {
        if (spyToggled.contains(playerId)) {
            spyToggled.remove(playerId);
            return false;
        }
        spyToggled.add(playerId);
        return true;
    }

    public boolean isSpy(UUID playerId) {
        return spyToggled.contains(playerId);
    }
}
