/*
 * Declares the persistence contract that each clan backend implements: init before use, then
 * saving, lookup, deletion and listing of clans by name or member and of wars by id, and shutdown
 * at the end.
 */
package com.syvotra.storage;

import com.syvotra.model.Clan;
import com.syvotra.model.War;

import java.util.List;
import java.util.UUID;

public interface Storage {
    void init() throws Exception;
    void shutdown();

    boolean saveClan(Clan clan) throws Exception;
    Clan loadClanByName(String name) throws Exception;
    Clan loadClanByMember(UUID playerId) throws Exception;
    boolean deleteClan(String name) throws Exception;
    List<Clan> listClans() throws Exception;

    void saveWar(War war) throws Exception;
    List<War> loadWars() throws Exception;
    void deleteWar(UUID warId) throws Exception;
}
