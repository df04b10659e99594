// Stand-in for the Paper API's org.bukkit.plugin.PluginDescriptionFile: a plug-in's plugin.yml (main
// class, name, version, commands, permissions); softdepend and the rest are ignored.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final Map<String, Map<String, Object>> commands;
    private final Map<String, Map<String, Object>> permissions;

    /** Read as plain YAML maps, not a configuration: permission names contain dots. */
    public PluginDescriptionFile(Reader reader) {
        Map<?, ?> yml = (Map<?, ?>) new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
        this.name = String.valueOf(yml.get("name"));
        this.version = yml.get("version") == null ? "" : String.valueOf(yml.get("version"));
        this.main = String.valueOf(yml.get("main"));
        this.commands = entries(yml.get("commands"));
        this.permissions = entries(yml.get("permissions"));
    }

    /** Each key of a map node with its own map of details (empty when it has none). */
    private static Map<String, Map<String, Object>> entries(Object node) {
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        if (node instanceof Map<?, ?> map) {
            map.forEach((k, v) -> {
                Map<String, Object> details = new LinkedHashMap<>();
                if (v instanceof Map<?, ?> d) d.forEach((dk, dv) -> details.put(String.valueOf(dk), dv));
                out.put(String.valueOf(k), details);
            });
        }
        return out;
    }
    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
    public String getFullName() { return name + " v" + version; }
    public Map<String, Map<String, Object>> getCommands() { return commands; }
    public Map<String, Map<String, Object>> getPermissions() { return permissions; }
}
