// Stand-in for DecentHolograms' eu.decentsoftware.holograms.api.holograms.Hologram: a named hologram.
package eu.decentsoftware.holograms.api.holograms;

import java.util.List;

import org.bukkit.Location;

import standin.StandInServer;

public class Hologram {
    private final String name;
    private final Location location;
    private final List<String> lines;

    public Hologram(String name, Location location, List<String> lines) {
        this.name = name;
        this.location = location;
        this.lines = List.copyOf(lines);
    }

    public String getName() { return name; }
    public Location getLocation() { return location; }
    public List<String> getLines() { return lines; }

    public void delete() {
        StandInServer.get().removeHologram(this);
    }
}
