package com.syvotra.listeners;

import com.syvotra.hooks.ProtectionManager;
import com.syvotra.model.Clan;
import com.syvotra.service.ClanManager;
import com.syvotra.service.EffectService;
import com.syvotra.service.LanguageService;

import java.util.Collections;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps players who aren't members of the claiming clan from breaking or placing blocks in its
 * land.
 */
public class ClanClaimListener implements Listener {

    private final ClanManager manager;
    private final LanguageService lang;
    private final EffectService effectService;

    // The plug-in and the protection manager are taken as ClansPlugin passes them; the guard
    // needs neither, since third-party land is refused at claim time.
    public ClanClaimListener(JavaPlugin plugin, ClanManager manager, LanguageService lang,
            EffectService effectService, ProtectionManager protectionManager) {
        this.manager = manager;
        this.lang = lang;
        this.effectService = effectService;
    }

    /**
     * ignoreCancelled skips events already refused elsewhere, so no second deny message or effect
     * is shown for them.
     */
    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        if (isDenied(event.getPlayer(), event.getBlock().getLocation())) event.setCancelled(true);
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        if (isDenied(event.getPlayer(), event.getBlock().getLocation())) event.setCancelled(true);
    }

    /** Tells a player who may not build here so, and returns whether the event must be cancelled. */
    private boolean isDenied(Player player, Location location) {
        // The block's chunk decides, not where the player stands.
        Clan owner = manager.getClanAt(location);
        // Wilderness and the clan's own members pass.
        if (owner == null || owner.getMembers().contains(player.getUniqueId())) return false;

        // Allies count as outsiders here, and no permission lets anyone past; the message and
        // effect fire for each refused block.
        lang.sendMessage(player, "claim.protected", Collections.singletonMap("clan", owner.getName()));
        effectService.playDenyEffect(player, location);
        return true;
    }
}
