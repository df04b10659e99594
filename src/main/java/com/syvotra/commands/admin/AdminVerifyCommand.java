/*
 * Flips a clan's verified flag, looked up by name, and calls saveClan. The reply shows the new
 * state. It follows the same steps as the permanent toggle but works on a different attribute and
 * uses different messages. Tab completion lists every clan name.
 */
package com.syvotra.commands.admin;

import com.syvotra.commands.SubCommand;
import com.syvotra.model.Clan;
import com.syvotra.service.ClanManager;
import com.syvotra.service.LanguageService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * /aclan verify <clan>
 *
 * Toggles the VERIFIED attribute of a clan. Only senders with the
 * clanforge.admin.verify permission can apply or remove verification.
 *
 * If the target clan is already verified this command removes verification;
 * run it again to re-apply.
 */
public class AdminVerifyCommand implements SubCommand {

    private final ClanManager    clanManager;
    private final LanguageService lang;

    public AdminVerifyCommand(ClanManager clanManager, LanguageService lang) {
        this.clanManager = clanManager;
        this.lang        = lang;
    }

    @Override public String getName()        { return "verify"; }
    @Override public String getDescription() { return "Mark a clan as verified"; }
    @Override public String getSyntax()      { return "/aclan verify <clan>"; }
    @Override public String getPermission()  { return "clanforge.admin.verify"; }

    @Override
    public void perform(CommandSender sender, String[] args) {
        // args[0] is "verify"; without a name at index 1 the usage message is sent.
        if (args.length < 2) {
            lang.sendMessage(sender, "usage_admin_verify");
            return;
        }

        // The lookup uses the typed text, and the not-found reply echoes it in the name
        // placeholder.
        Clan clan = clanManager.getClanByName(args[1]);
        if (clan == null) {
            lang.sendMessage(sender, "clan_not_found", Collections.singletonMap("name", args[1]));
            return;
        }

        // The state is always inverted from what is stored; the command never sets a fixed value.
        boolean newState = !clan.isVerified();
        clan.setVerified(newState);
        // The clan is saved on every run, whichever direction the toggle went.
        clanManager.saveClan(clan);

        // For example, a clan named Knights that was unverified gets "Knights §a[VERIFIED]", and
        // running it again gives "Knights §c[unverified]".
        lang.sendMessage(sender, "admin_verify_done",
                Collections.singletonMap("name", clan.getName()
                        + (newState ? " §a[VERIFIED]" : " §c[unverified]")));
    }

    @Override
    public List<String> getSubcommandArguments(CommandSender sender, String[] args) {
        // Length 2 matches perform's indexing, where the clan name is at index 1. All clan names
        // are returned unfiltered.
        if (args.length == 2) {
            List<String> names = new ArrayList<>();
            clanManager.getAllClans().forEach(c -> names.add(c.getName()));
            return names;
        }
        return Collections.emptyList();
    }
}
