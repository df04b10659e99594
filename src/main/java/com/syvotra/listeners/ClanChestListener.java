package com.syvotra.listeners;

import com.syvotra.model.Clan;
import com.syvotra.model.ClanChestHolder;
import com.syvotra.service.ClanManager;
import com.syvotra.service.LanguageService;
import com.syvotra.utils.ItemSerializer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;

/**
 * Stores a clan chest's contents when it is closed, in the form /clan chest reads back when it
 * opens it again.
 */
public class ClanChestListener implements Listener {

    private final ClanManager manager;
    private final LanguageService lang;

    public ClanChestListener(ClanManager manager, LanguageService lang) {
        this.manager = manager;
        this.lang = lang;
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        // Only inventories opened by /clan chest carry this holder.
        if (!(event.getInventory().getHolder() instanceof ClanChestHolder)) return;

        // The write goes to the clan the chest was opened for, whichever clan the closing player
        // is in now.
        Clan clan = ((ClanChestHolder) event.getInventory().getHolder()).getClan();
        // The stored data is replaced whole on every close, even when nothing changed.
        clan.setChestData(ItemSerializer.toBase64(event.getInventory()));
        manager.saveClan(clan);
        // Only the closing player is told, not the other members.
        lang.sendMessage(event.getPlayer(), "chest.saved");
    }
}
