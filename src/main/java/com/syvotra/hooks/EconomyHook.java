package com.syvotra.hooks;

import com.syvotra.ClansPlugin;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Finds the economy that an economy plug-in registers through Vault; without one, the bank and
 * fees run without charging players.
 */
public class EconomyHook {

    private final ClansPlugin plugin;
    /**
     * Null until hook finds a provider, and stays null without Vault or a registered economy.
     */
    private Economy economy;

    public EconomyHook(ClansPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Providers register with Vault's services manager when they enable, so this must run after
     * they have; called earlier, it finds none.
     */
    public void hook() {
        // Vault is a soft dependency; its classes are only touched once it is known to be there.
        if (plugin.getServer().getPluginManager().isPluginEnabled("Vault")) {
            RegisteredServiceProvider<Economy> registration =
                    plugin.getServer().getServicesManager().getRegistration(Economy.class);
            if (registration != null) {
                economy = registration.getProvider();
            }
        }
        if (economy != null) {
            plugin.getLogger().info("Vault economy hooked.");
        } else {
            plugin.getLogger().info("No Vault economy found; clan banking will not charge players.");
        }
    }

    public boolean hasEconomy() {
        return economy != null;
    }

    /**
     * Null whenever hasEconomy is false.
     */
    public Economy getEconomy() {
        return economy;
    }
}
