package org.bukkit.block.data;

import org.bukkit.Material;

/**
 * Stand-in for the Bukkit server API: a block that holds a fluid from level 1 up to a maximum.
 */
public class Levelled extends BlockData {

    private int level;
    private final int maximumLevel;

    public Levelled(Material material, int level, int maximumLevel) {
        super(material);
        this.level = level;
        this.maximumLevel = maximumLevel;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        // No range check here; Bukkit rejects levels outside its range.
        this.level = level;
    }

    public int getMaximumLevel() {
        return maximumLevel;
    }
}
