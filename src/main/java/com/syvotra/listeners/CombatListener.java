/*
 * Stops players from hurting their own clan mates, and stops them from hurting tamed pets owned by
 * their own or an allied clan. Both handlers listen to EntityDamageByEntityEvent at HIGH priority
 * and skip events that are already cancelled. Each looks up both sides' clans through
 * ClanManager.getClanOf. When a handler cancels the hit, it sends the attacker the
 * "friendly_fire_denied" message through LanguageService.
 */
package com.syvotra.listeners;

import com.syvotra.model.Clan;
import com.syvotra.service.ClanManager;
import com.syvotra.service.LanguageService;

import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class CombatListener implements Listener {

    private final JavaPlugin plugin;
    private final ClanManager manager;
    private final LanguageService lang;

    public CombatListener(JavaPlugin plugin, ClanManager manager, LanguageService lang) {
        this.plugin = plugin;
        this.manager = manager;
        this.lang = lang;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player))
            return;

        Player victim;
        Player attacker;

        // Only a Player as the direct damager counts, so any other damager returns here without a
        // clan check.
        if (event.getDamager() instanceof Player) {
            attacker = (Player) event.getDamager();
            victim = (Player) event.getEntity();
        } else {
            return;
        }

        // A player damaging themselves is never blocked.
        if (victim.getUniqueId().equals(attacker.getUniqueId()))
            return;

        Clan clanVictim = manager.getClanOf(victim.getUniqueId());
        Clan clanAttacker = manager.getClanOf(attacker.getUniqueId());

        // Only applies when both are in the same clan
        if (clanVictim != null && clanAttacker != null) {
            // Clans are matched by name, ignoring case, so two players in different clans are left
            // alone.
            if (!clanVictim.getName().equalsIgnoreCase(clanAttacker.getName()))
                return;

            // Check if Friendly Fire is allowed
            boolean globalFF = plugin.getConfig().getBoolean("features.friendly_fire", false);
            boolean clanFF = clanVictim.isFriendlyFire();

            // Friendly fire goes through only when both the config flag (false if missing) and the
            // clan's own flag are true. For example, a global true and a clan false still cancels
            // the hit.
            if (!globalFF || !clanFF) {
                event.setCancelled(true);
                lang.sendMessage(attacker, "friendly_fire_denied");
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onTameableDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Tameable))
            return;
        if (!(event.getDamager() instanceof Player))
            return;

        Tameable pet = (Tameable) event.getEntity();
        if (pet.getOwner() == null)
            return;

        Player attacker = (Player) event.getDamager();
        // An owner hitting their own pet is left alone.
        if (pet.getOwner().getUniqueId().equals(attacker.getUniqueId()))
            return;

        // Check if owner is in the same or an allied clan as the attacker
        Clan clanAttacker = manager.getClanOf(attacker.getUniqueId());
        Clan clanOwner = manager.getClanOf(pet.getOwner().getUniqueId());

        // The ally test looks up the attacker's clan name in the owner clan's allies. Unlike
        // player hits, no friendly-fire setting can allow this damage.
        if (clanOwner != null && clanAttacker != null &&
                (clanOwner.getName().equalsIgnoreCase(clanAttacker.getName()) || clanOwner.getAllies().contains(clanAttacker.getName()))) {
            event.setCancelled(true);
            lang.sendMessage(attacker, "friendly_fire_denied");
        }
    }
}
