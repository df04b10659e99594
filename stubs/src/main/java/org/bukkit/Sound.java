// Stand-in for the Paper API's org.bukkit.Sound: the sounds the plug-in and its config name.
package org.bukkit;

import java.util.Locale;

public enum Sound {
    BLOCK_ANVIL_USE,
    BLOCK_BEACON_ACTIVATE,
    BLOCK_CHEST_LOCKED,
    BLOCK_NOTE_BLOCK_BASS,
    BLOCK_NOTE_BLOCK_CHIME,
    BLOCK_NOTE_BLOCK_PLING,
    ENTITY_ENDERMAN_TELEPORT,
    ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_PLAYER_LEVELUP,
    ENTITY_VILLAGER_NO,
    ENTITY_VILLAGER_YES,
    ENTITY_WITHER_SPAWN,
    EVENT_RAID_HORN,
    UI_TOAST_CHALLENGE_COMPLETE;

    /** Registry key in the vanilla dotted style, e.g. minecraft:entity.enderman.teleport. */
    public NamespacedKey getKey() {
        // BLOCK_NOTE_BLOCK_BASS gives block.note.block.bass; vanilla uses block.note_block.bass.
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT).replace('_', '.'));
    }
}
