// Stand-in for the Paper API's org.bukkit.plugin.PluginDescriptionFile: a plug-in's plugin.yml (main
// class, name, version, depend, softdepend, commands, permissions); the rest is ignored.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final List<String> depend;
    private final List<String> softDepend;
    private final Map<String, Map<String, Object>> commands;
    private final Map<String, Map<String, Object>> permissions;

    /** Read as plain YAML maps, not a configuration: permission names contain dots. */
    public PluginDescriptionFile(Reader reader) {
        Map<?, ?> yml = (Map<?, ?>) new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
        // A missing name or main becomes the text "null" here, and a missing version becomes
        // empty; Bukkit rejects such a plugin.yml with InvalidDescriptionException.
        this.name = String.valueOf(yml.get("name"));
        this.version = yml.get("version") == null ? "" : String.valueOf(yml.get("version"));
        this.main = String.valueOf(yml.get("main"));
        this.depend = names(yml.get("depend"));
        this.softDepend = names(yml.get("softdepend"));
        this.commands = entries(yml.get("commands"));
        this.permissions = entries(yml.get("permissions"));
    }

    /** A list node's names; a single name counts as a list of one. */
    private static List<String> names(Object node) {
        List<String> out = new ArrayList<>();
        if (node instanceof List<?> list) list.forEach(n -> out.add(String.valueOf(n)));
        else if (node != null) out.add(String.valueOf(node));
        return out;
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
    public List<String> getDepend() { return depend; }
    public List<String> getSoftDepend() { return softDepend; }
    public String getFullName() { return name + " v" + version; }
    public Map<String, Map<String, Object>> getCommands() { return commands; }
    public Map<String, Map<String, Object>> getPermissions() { return permissions; }
}
