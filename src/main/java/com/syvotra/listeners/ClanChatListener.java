package com.syvotra.listeners;

import com.syvotra.model.Clan;
import com.syvotra.service.ChatService;
import com.syvotra.service.ClanManager;
import com.syvotra.service.LanguageService;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Takes chat lines for pending menu prompts, and routes clan and ally chat to their members (and
 * to spies) instead of the public chat.
 */
public class ClanChatListener implements Listener {

    private final JavaPlugin plugin;
    private final ClanManager manager;
    private final ChatService chatService;
    private final LanguageService lang;

    public ClanChatListener(JavaPlugin plugin, ClanManager manager, ChatService chatService, LanguageService lang) {
        this.plugin = plugin;
        this.manager = manager;
        this.chatService = chatService;
        this.lang = lang;
    }

    @EventHandler
    public void onChat(AsyncChatEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // Plain text drops the component's formatting; the line is rebuilt through the language
        // formats below.
        String text = PlainTextComponentSerializer.plainText().serialize(event.message());

        // A pending menu prompt takes the line first; an expired one polls as null and the line
        // is chatted normally.
        Consumer<String> action = manager.pollPendingInput(uuid);
        if (action != null) {
            // Cancelled so the prompt answer never shows in public chat.
            event.setCancelled(true);
            // Chat arrives off the server thread, and the prompt actions touch clans and players.
            Bukkit.getScheduler().runTask(plugin, () -> action.accept(text));
            return;
        }

        boolean clanChat = chatService.isClanChat(uuid);
        boolean allyChat = chatService.isAllyChat(uuid);
        // With both toggles on, ally chat wins: the line also goes to allies and uses the ally
        // format.
        if (!clanChat && !allyChat) return;

        // With no clan there is no one to route to, so the line stays public chat.
        Clan clan = manager.getClanOf(uuid);
        if (clan == null) return;

        // From here the line is delivered by hand to the chosen recipients instead of the normal
        // ones.
        event.setCancelled(true);

        // The message goes in last, so braces a player types are never taken as placeholders.
        Map<String, String> placeholders = new LinkedHashMap<>();
        placeholders.put("clan", clan.getName());
        placeholders.put("player", player.getName());
        placeholders.put("message", text);

        // Copied, as the sets belong to clans the server thread may change meanwhile.
        Set<UUID> recipients = new HashSet<>(clan.getMembers());
        if (allyChat) {
            for (String allyName : new HashSet<>(clan.getAllies())) {
                // An ally name that no longer resolves to a clan is skipped.
                Clan ally = manager.getClanByName(allyName);
                if (ally != null) recipients.addAll(ally.getMembers());
            }
        }

        Component line = lang.getMessage(allyChat ? "chat.ally-format" : "chat.clan-format", placeholders);
        for (UUID id : recipients) {
            // Offline members are skipped, as getPlayer returns null for them; the sender is a
            // member, so they see their own line.
            Player target = Bukkit.getPlayer(id);
            if (target != null) target.sendMessage(line);
        }

        // Spies who already got the line as members are not sent it twice.
        Component spyLine = lang.getMessage("chat.spy-format", placeholders);
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (chatService.isSpy(online.getUniqueId()) && !recipients.contains(online.getUniqueId())) {
                online.sendMessage(spyLine);
            }
        }
    }
}
