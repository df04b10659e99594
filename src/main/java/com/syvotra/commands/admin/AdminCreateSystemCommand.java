/*
 * Creates a system clan from a name and a mandatory flag. The edition check runs first, and the
 * dispatcher checks the permission before that. Only the boolean from ClanManager.createSystemClan
 * decides whether success or failure is reported.
 */
package com.syvotra.commands.admin;

import com.syvotra.Edition;
import com.syvotra.commands.SubCommand;
import com.syvotra.service.ClanManager;
import com.syvotra.service.LanguageService;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;

public class AdminCreateSystemCommand implements SubCommand {
    private final ClanManager clanManager;
    private final LanguageService lang;

    public AdminCreateSystemCommand(ClanManager clanManager, LanguageService lang) {
        this.clanManager = clanManager;
        this.lang = lang;
    }

    @Override
    public String getName() {
        return "create";
    }

    @Override
    public String getDescription() {
        return "Create a system clan";
    }

    @Override
    public String getSyntax() {
        return "/aclan create <name> --system";
    }

    @Override
    public String getPermission() {
        return "clanforge.admin.create.system";
    }

    @Override
    public void perform(CommandSender sender, String[] args) {
        // This check runs before argument parsing, so a non-Pro server answers feature_pro_only
        // even when the arguments are malformed.
        if (!Edition.isPro()) {
            lang.sendMessage(sender, "feature_pro_only");
            return;
        }
        
        // args[0] is "create". The flag must be at index 2 and matches in any case: "create Guards
        // --SYSTEM" passes, while "create Guards" or "create --system Guards" shows the usage.
        // Anything after index 2 is ignored.
        if (args.length < 3 || !"--system".equalsIgnoreCase(args[2])) {
            lang.sendMessage(sender, "usage_create_system");
            return;
        }

        String name = args[1];
        // The name is passed exactly as typed. The same text fills the name placeholder in the
        // success message.
        boolean ok = clanManager.createSystemClan(name);
        if (ok) {
            Map<String, String> ph = new HashMap<>();
            ph.put("name", name);
            lang.sendMessage(sender, "system_create_success", ph);
        } else {
            lang.sendMessage(sender, "system_create_fail");
        }
    }

    @Override
    public List<String> getSubcommandArguments(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }
}
