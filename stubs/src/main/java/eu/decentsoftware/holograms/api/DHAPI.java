// Stand-in for DecentHolograms' eu.decentsoftware.holograms.api.DHAPI: create and find holograms by name.
package eu.decentsoftware.holograms.api;

import java.util.List;

import eu.decentsoftware.holograms.api.holograms.Hologram;

import org.bukkit.Location;

import standin.StandInServer;

public final class DHAPI {
    private DHAPI() {
    }

    /** Fails like DecentHolograms when the name is taken. */
    public static Hologram createHologram(String name, Location location, List<String> lines) {
        if (StandInServer.get().getHologram(name) != null) {
            throw new IllegalArgumentException("Hologram with that name already exists!");
        }
        Hologram hologram = new Hologram(name, location, lines);
        StandInServer.get().addHologram(hologram);
        return hologram;
    }

    public static Hologram getHologram(String name) {
        return StandInServer.get().getHologram(name);
    }
}
