/*
 * The dispatcher checks the permanent permission; this code only needs a clan name. It flips the
 * flag in memory and calls saveClan, then reports the new state to the sender. Tab completion
 * suggests every clan name for the single argument.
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
 * /aclan permanent <clan>
 *
 * Toggles the PERMANENT attribute of a clan and saves it.
 */
public class AdminPermanentCommand implements SubCommand {

    private final ClanManager    clanManager;
    private final LanguageService lang;

    public AdminPermanentCommand(ClanManager clanManager, LanguageService lang) {
        this.clanManager = clanManager;
        this.lang        = lang;
    }

    @Override public String getName()        { return "permanent"; }
    @Override public String getDescription() { return "Toggle protection from disbanding for a clan"; }
    @Override public String getSyntax()      { return "/aclan permanent <clan>"; }
    @Override public String getPermission()  { return "clanforge.admin.permanent"; }

    @Override
    public void perform(CommandSender sender, String[] args) {
        // args[0] is "permanent", so the clan name must be at index 1.
        if (args.length < 2) {
            lang.sendMessage(sender, "usage_admin_permanent");
            return;
        }

        // The lookup uses the typed name; the not-found reply echoes it back in the name
        // placeholder.
        Clan clan = clanManager.getClanByName(args[1]);
        if (clan == null) {
            lang.sendMessage(sender, "clan_not_found", Collections.singletonMap("name", args[1]));
            return;
        }

        // The new state is the inverse of the current one. Running the command twice puts the clan
        // back where it started.
        boolean newState = !clan.isPermanent();
        clan.setPermanent(newState);
        // The change is made on the Clan object first; saveClan is what makes it persist.
        clanManager.saveClan(clan);

        // The placeholder joins the stored clan name with a colored tag, for example "Knights
        // §a[PERMANENT]" after turning the flag on and "Knights §c[mortal]" after turning it off.
        lang.sendMessage(sender, "admin_permanent_done",
                Collections.singletonMap("name", clan.getName()
                        + (newState ? " §a[PERMANENT]" : " §c[mortal]")));
    }

    @Override
    public List<String> getSubcommandArguments(CommandSender sender, String[] args) {
        // Using the same indexing as perform, length 2 means the clan name is being typed. Every
        // clan is listed without filtering by what has been typed so far.
        if (args.length == 2) {
            List<String> names = new ArrayList<>();
            clanManager.getAllClans().forEach(c -> names.add(c.getName()));
            return names;
        }
        return Collections.emptyList();
    }
}
