package org.bukkit.block.data;

import org.bukkit.Material;

/**
 * Stand-in for the Bukkit server API: the state of one block, at its plainest only its material.
 */
public class BlockData implements Cloneable {

    private final Material material;

    public BlockData(Material material) {
        this.material = material;
    }

    public Material getMaterial() {
        return material;
    }

    @Override
    public BlockData clone() {
        try {
            return (BlockData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
