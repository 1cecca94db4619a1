package org.bukkit.block.data;

import org.bukkit.Material;

/**
 * Stand-in for the Bukkit server API: a block that can stand in water.
 */
public class Waterlogged extends BlockData {

    private boolean waterlogged;

    public Waterlogged(Material material) {
        super(material);
    }

    public boolean isWaterlogged() {
        return waterlogged;
    }

    public void setWaterlogged(boolean waterlogged) {
        this.waterlogged = waterlogged;
    }
}
