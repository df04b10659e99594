// Stand-in for another server plug-in (Vault, PlaceholderAPI, DecentHolograms, PlotSquared...): present
// and enabled under its name, so isPluginEnabled/getPlugin answer.
package standin;

import org.bukkit.plugin.Plugin;

public class StandInPlugin implements Plugin {
    private final String name;
    private boolean enabled = true;

    public StandInPlugin(String name) {
        this.name = name;
    }

    @Override
    public String getName() { return name; }

    @Override
    public boolean isEnabled() { return enabled; }

    void setEnabled(boolean enabled) { this.enabled = enabled; }
}
