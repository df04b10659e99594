package com.syvotra.service;

import com.syvotra.ClansPlugin;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Player messages by key from lang/<code>.yml in the data folder. Messages use & colour codes and
 * {name} placeholders.
 */
public class LanguageService {

    private final ClansPlugin plugin;
    private YamlConfiguration messages;

    public LanguageService(ClansPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Must run before any lookup: messages stays null until then, so getMessageString would throw.
     */
    public void loadLanguage(String code) {
        String path = "lang/" + code + ".yml";
        File file = new File(plugin.getDataFolder(), path);
        // A code with neither a saved file nor a bundled one falls back to English.
        if (!file.exists() && plugin.getResource(path) == null) {
            path = "lang/en.yml";
            file = new File(plugin.getDataFolder(), path);
        }
        // Like levels.yml, the bundled file is copied only when missing, so edits are kept.
        if (!file.exists()) {
            plugin.saveResource(path, false);
        }
        // A file with broken YAML loads as an empty configuration, so every key then comes from
        // the defaults below.
        messages = YamlConfiguration.loadConfiguration(file);
        // The jar's copy backs the saved file, so a key added since it was saved still resolves; a
        // language the jar doesn't ship leans on English.
        InputStream bundled = plugin.getResource(path);
        if (bundled == null) {
            bundled = plugin.getResource("lang/en.yml");
        }
        // Defaults are only consulted on lookup; the saved file on disk is never rewritten here.
        messages.setDefaults(YamlConfiguration.loadConfiguration(
                new InputStreamReader(bundled, StandardCharsets.UTF_8)));
    }

    public void sendMessage(CommandSender sender, String key) {
        sender.sendMessage(getMessage(key));
    }

    public void sendMessage(CommandSender sender, String key, Map<String, String> placeholders) {
        sender.sendMessage(getMessage(key, placeholders));
    }

    public void sendMessage(CommandSender sender, Component message) {
        sender.sendMessage(message);
    }

    /**
     * With no placeholders, any {name} in the text is shown as written.
     */
    public Component getMessage(String key) {
        return getMessage(key, Collections.emptyMap());
    }

    public Component getMessage(String key, Map<String, String> placeholders) {
        String text = getMessageString(key);
        // A missing key shows the key itself, so the gap is visible rather than silent.
        if (text == null) {
            return Component.text(key);
        }
        // String.replace swaps every occurrence of a placeholder, and one missing from the map
        // stays in the text as {name}.
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            text = text.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return LegacyComponentSerializer.legacyAmpersand().deserialize(text);
    }

    /**
     * The raw text with its & codes, or null for a missing key.
     */
    public String getMessageString(String key) {
        return messages.getString(key);
    }
}
