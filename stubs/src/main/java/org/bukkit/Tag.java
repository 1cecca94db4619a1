package org.bukkit;

/**
 * Stand-in for the Bukkit server API: a tag holds the materials whose names end alike.
 */
public final class Tag {

    public static final Tag WALLS = new Tag("_WALL");
    public static final Tag FENCES = new Tag("_FENCE");

    private final String suffix;

    private Tag(String suffix) {
        this.suffix = suffix;
    }

    public boolean isTagged(Material material) {
        // By name ending here; Bukkit tags list materials.
        return material.name().endsWith(suffix);
    }
}
