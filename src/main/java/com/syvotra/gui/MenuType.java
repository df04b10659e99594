/*
 * Enumerates the menu kinds a ClanMenuHolder can be tagged with; ConfirmMenu uses CONFIRM.
 */
package com.syvotra.gui;

public enum MenuType {
    MAIN, COLOR, BASES, MEMBERS, RANKS, BANK, RELATIONS, SETTINGS, PERKS, HELP, ACTION, CONFIRM, STATS, NONE
}
