// Stand-in for the Paper API's org.bukkit.Registry: lookup by key; only the sound registry is used.
package org.bukkit;

public interface Registry<T> {
    Registry<Sound> SOUNDS = key -> {
        for (Sound s : Sound.values()) {
            if (s.getKey().equals(key)) return s;
        }
        return null;
    };

    T get(NamespacedKey key);
}
