package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Levelled;
import org.bukkit.block.data.Waterlogged;

/**
 * Stand-in for the Bukkit server API: holds each position's block data, air where nothing was
 * set. Fluids don't flow here, so the physics flag of a change does nothing.
 */
public class World {

    private final Map<List<Integer>, BlockData> blocks = new HashMap<>();

    /**
     * Any y works here, unlike a real world with build height limits.
     */
    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    /** A copy, so that changing it leaves the world alone until it is set back. */
    public BlockData getBlockData(int x, int y, int z) {
        BlockData data = blocks.get(List.of(x, y, z));
        return data == null ? new BlockData(Material.AIR) : data.clone();
    }

    public void setBlockData(int x, int y, int z, BlockData data) {
        blocks.put(List.of(x, y, z), data.clone());
    }

    /** Places the material's fresh data: a cauldron holding fluid at level 1, a dry chain or fence. */
    public void setType(int x, int y, int z, Material material) {
        String name = material.name();
        BlockData data;
        if (material == Material.WATER_CAULDRON || material == Material.POWDER_SNOW_CAULDRON) {
            data = new Levelled(material, 1, 3);
        } else if (name.endsWith("_CHAIN") || name.endsWith("_BARS")
                || Tag.WALLS.isTagged(material) || Tag.FENCES.isTagged(material)) {
            data = new Waterlogged(material);
        } else {
            data = new BlockData(material);
        }
        blocks.put(List.of(x, y, z), data);
    }
}
