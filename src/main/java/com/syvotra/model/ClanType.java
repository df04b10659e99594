package com.syvotra.model;

/**
 * Defines the type/category of a clan.
 */
public enum ClanType {
    /** Player-created clans */
    PLAYER,

    /** System clans */
    SYSTEM
}
