package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/**
 * Stand-in for the Bukkit server API: a position in a world; two blocks of the same world and
 * coordinates are equal. The physics flags do nothing, as fluids don't flow in the stand-in.
 */
public record Block(World world, int x, int y, int z) {

    public Material getType() {
        return getBlockData().getMaterial();
    }

    public Block getRelative(BlockFace face) {
        return new Block(world, x + face.x, y + face.y, z + face.z);
    }

    public BlockData getBlockData() {
        return world.getBlockData(x, y, z);
    }

    public void setBlockData(BlockData data, boolean applyPhysics) {
        world.setBlockData(x, y, z, data);
    }

    public void setType(Material type, boolean applyPhysics) {
        world.setType(x, y, z, type);
    }

    public int getY() {
        return y;
    }
}
