package com.syvotra.model;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A clan rank: a name, a priority (higher outranks lower) and the clan permissions it grants.
 */
public class Rank {
    private final String name;
    private final int priority;
    // Insertion order keeps the permissions in the order ranks.yml lists them for the menu.
    private Set<String> permissions = new LinkedHashSet<>();

    public Rank(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    /**
     * Copies a template from ranks.yml; the permission set is copied too, so editing one clan's
     * rank never changes the template or another clan.
     */
    public Rank(Rank other) {
        this(other.name, other.priority);
        this.permissions.addAll(other.permissions);
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Returns the live set, not a copy, so adding to it changes this rank directly.
     */
    public Set<String> getPermissions() {
        return permissions;
    }

    /**
     * Keeps the given set itself, so the caller shares it, and it keeps insertion order only if
     * that set does.
     */
    public void setPermissions(Set<String> permissions) {
        this.permissions = permissions;
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }
}
