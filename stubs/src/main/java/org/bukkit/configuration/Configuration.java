// Stand-in for the Paper API's org.bukkit.configuration.Configuration: a root section that can fall
// back to a second configuration holding the defaults.
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {
    void setDefaults(Configuration defaults);
    Configuration getDefaults();
}
