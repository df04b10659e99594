/*
 * Starts the clan system when the server enables the plugin: it reads the config and language,
 * hooks the optional economy, hologram and region-protection plugins, opens a storage backend,
 * then builds the clan manager and every service that depends on it before wiring commands and
 * event listeners. Order matters here, because ClanForge copies getClanManager() in its
 * constructor and so must come after the manager exists and has loaded. Commands and listeners all
 * receive the same manager and service instances. If no storage backend can be created, the plugin
 * disables itself and skips every later step, and onDisable copes with the fields that were never
 * set.
 */
package com.syvotra;

import com.syvotra.api.ClanForge;
import com.syvotra.commands.AdminCommand;
import com.syvotra.commands.ClanCommand;
import com.syvotra.commands.ClanTabCompleter;
import com.syvotra.gui.ClanMenu;
import com.syvotra.hooks.EconomyHook;
import com.syvotra.hooks.HologramHook;
import com.syvotra.hooks.ProtectionManager;
import com.syvotra.listeners.ClanChatListener;
import com.syvotra.listeners.ClanChestListener;
import com.syvotra.listeners.ClanClaimListener;
import com.syvotra.listeners.ClanGUIListener;
import com.syvotra.listeners.CombatListener;
import com.syvotra.listeners.DeathListener;
import com.syvotra.listeners.PerkListener;
import com.syvotra.papi.ClansExpansion;
import com.syvotra.service.AbilityService;
import com.syvotra.service.BorderService;
import com.syvotra.service.ChatService;
import com.syvotra.service.ClanManager;
import com.syvotra.service.EconomyTask;
import com.syvotra.service.EffectService;
import com.syvotra.service.LanguageService;
import com.syvotra.service.LeaderboardService;
import com.syvotra.service.QuestService;
import com.syvotra.service.WarService;
import com.syvotra.storage.Storage;
import com.syvotra.storage.StorageProvider;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class ClansPlugin extends JavaPlugin {

    private ClanManager clanManager;
    private Storage storage;
    private EconomyHook economyHook;
    private HologramHook hologramHook;
    private ChatService chatService;
    private LanguageService languageService;
    private EffectService effectService;
    private WarService warService;
    private LeaderboardService leaderboardService;
    private BorderService borderService;
    private QuestService questService;
    private AbilityService abilityService;

    @Override
    public void onEnable() {
        // Config
        saveDefaultConfig();

        languageService = new LanguageService(this);
        // The language code comes from plugin.language and falls back to "en" when that key is
        // absent.
        languageService.loadLanguage(getConfig().getString("plugin.language", "en"));

        effectService = new EffectService(this);

        // Optional economy hook
        economyHook = new EconomyHook(this);
        // hook() runs whether or not an economy plugin is installed; hasEconomy() is checked
        // further down before any fees are scheduled.
        economyHook.hook();

        // Optional hologram hook
        hologramHook = new HologramHook(this);
        hologramHook.hook();

        // Optional region-protection hooks
        ProtectionManager protectionManager = new ProtectionManager();
        // protectionManager is a local variable: it is captured by the claim-guard lambda and
        // handed to the claim listener, and no getter exposes it.
        protectionManager.hook(this);

        // Storage
        storage = StorageProvider.create(this);
        // A null result means no backend could be set up; disablePlugin makes Bukkit call
        // onDisable, where storage is null and clanManager has not been created yet.
        if (storage == null) {
            getLogger().severe("Plugin could not initialize a storage backend. Disabling plugin.");
            getServer().getPluginManager().disablePlugin(this);
            // Returning here is needed, since every later step assumes a non-null storage and a
            // plugin that is still enabled.
            return;
        }

        // The guard set just below allows a claim when no protection hook is active; when hooks
        // exist, it allows a claim only if isClaimedElsewhere returns false for that location.
        clanManager = new ClanManager(this, storage, economyHook);
        // Route land claiming through region protection so clans can't claim over
        // protected / claimed territory.
        clanManager.setClaimGuard(loc -> !protectionManager.hasHooks()
                || !protectionManager.isClaimedElsewhere(loc));
        // The guard is installed before loading. ClanForge is built only after this line, because
        // a ClanForge built earlier would copy a null manager.
        clanManager.loadFromStorage();
        // The constructor stores itself as the static instance behind ClanForge.getInstance(), so
        // the result is not kept here.
        new ClanForge(this);

        // War system
        warService = new WarService(this, clanManager, storage);

        // Leaderboard and territory border services
        leaderboardService = new LeaderboardService(clanManager);
        borderService = new BorderService(this, clanManager);

        // Optional gameplay systems (quests, abilities)
        questService = new QuestService(this, clanManager);
        abilityService = new AbilityService(this, clanManager);

        // Clan chat service
        chatService = new ChatService();

        // Periodic upkeep / member fees
        if (economyHook.hasEconomy() && (getConfig().getBoolean("features.upkeep_fee", false)
                || getConfig().getBoolean("features.member_fee", false))) {
            // Fees run only when an economy is hooked and at least one of features.upkeep_fee or
            // features.member_fee is true. Both default to false, so a config without them
            // schedules nothing.
            new EconomyTask(this, clanManager, economyHook).start();
            getLogger().info("Clan economy fees enabled (upkeep=" + getConfig().getBoolean("features.upkeep_fee", false)
                    + ", member-fee=" + getConfig().getBoolean("features.member_fee", false) + ").");
        }

        // Optional PlaceholderAPI expansion
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")
                && getConfig().getBoolean("features.placeholderapi", true)) {
            // The expansion is registered only if the PlaceholderAPI plugin is enabled and
            // features.placeholderapi is true, which is its default.
            new ClansExpansion(this).register();
        }

        // Building a menu writes the bundled menus.yml into the data folder at start, beside
        // levels.yml and ranks.yml, so it can be edited before anyone opens a menu.
        new ClanMenu(this, clanManager, languageService);

        // Commands
        if (getCommand("clan") != null) {
            // The null check above matters: if the command were missing from plugin.yml,
            // getCommand would return null and these calls would throw.
            getCommand("clan").setExecutor(new ClanCommand(this, clanManager, chatService, languageService,
                    effectService, warService, leaderboardService, borderService, questService, abilityService));
            getCommand("clan").setTabCompleter(new ClanTabCompleter(clanManager));
        } else {
            getLogger().warning("Command 'clan' not found in plugin.yml");
        }
        if (getCommand("aclan") != null) {
            // The admin command shares the same war and chat service instances as the player
            // command.
            getCommand("aclan").setExecutor(new AdminCommand(this, clanManager, languageService, warService, chatService));
        } else {
            getLogger().warning("Command 'aclan' not found in plugin.yml");
        }

        // Listeners
        if (getConfig().getBoolean("features.gui", true)) {
            // The GUI, chat, chest and claims listeners are each gated by a features flag that
            // defaults to true; the death, perk and combat listeners below are always registered.
            getServer().getPluginManager().registerEvents(
                    new ClanGUIListener(this, clanManager, languageService, leaderboardService, questService, abilityService), this);
        }
        if (getConfig().getBoolean("features.clan_chat", true)) {
            getServer().getPluginManager().registerEvents(
                    new ClanChatListener(this, clanManager, chatService, languageService), this);
        }
        if (getConfig().getBoolean("features.chest", true)) {
            getServer().getPluginManager().registerEvents(new ClanChestListener(clanManager, languageService), this);
        }
        if (getConfig().getBoolean("features.claims", true)) {
            // The claim listener receives the same protectionManager that backs the claim guard
            // set on the manager.
            getServer().getPluginManager().registerEvents(
                    new ClanClaimListener(this, clanManager, languageService, effectService, protectionManager), this);
        }
        getServer().getPluginManager().registerEvents(
                new DeathListener(this, clanManager, languageService), this);

        // Perk listener
        getServer().getPluginManager().registerEvents(new PerkListener(this, clanManager), this);

        // Combat listener
        getServer().getPluginManager().registerEvents(
                new CombatListener(this, clanManager, languageService), this);

        getLogger().info("Clans plugin enabled.");
    }

    @Override
    public void onDisable() {
        // These null checks cover an early return from onEnable after a storage failure. The
        // manager shuts down before the storage it was built on.
        if (clanManager != null) {
            clanManager.shutdown();
        }
        if (storage != null) {
            storage.shutdown();
        }
        getLogger().info("Clans plugin disabled.");
    }

    /**
     * If onEnable stopped at the storage check, this getter returns null, and so does
     * getWarService.
     */
    public ClanManager getClanManager() {
        return clanManager;
    }

    public Storage getStorage() {
        return storage;
    }

    public EconomyHook getEconomyHook() {
        return economyHook;
    }

    public HologramHook getHologramHook() {
        return hologramHook;
    }

    public LanguageService getLanguageService() {
        return languageService;
    }

    public WarService getWarService() {
        return warService;
    }

    public LeaderboardService getLeaderboardService() {
        return leaderboardService;
    }
}
