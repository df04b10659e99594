package com.syvotra.commands;

import java.util.ArrayList;
import java.util.List;

import com.syvotra.ServerTestBase;
import com.syvotra.api.ClanForge;
import com.syvotra.model.Clan;

/** Console steps the command tests share. */
abstract class CommandTestBase extends ServerTestBase {

    /** The owner joins and creates the clan; each member joins the server, is invited and joins it. */
    protected List<String> found(String owner, String clan, String... members) {
        List<String> lines = new ArrayList<>(List.of("join " + owner, owner + " /clan create " + clan));
        for (String m : members) {
            lines.addAll(List.of("join " + m, owner + " /clan invite " + m, m + " /clan join"));
        }
        return run(lines.toArray(new String[0]));
    }

    protected static Clan clan(String name) {
        return ClanForge.getInstance().getClan(name);
    }
}
