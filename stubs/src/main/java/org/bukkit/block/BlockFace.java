package org.bukkit.block;

/**
 * Stand-in for the Bukkit server API: the six faces of a block and the step each one takes.
 */
public enum BlockFace {
    NORTH(0, 0, -1), SOUTH(0, 0, 1), EAST(1, 0, 0), WEST(-1, 0, 0), UP(0, 1, 0), DOWN(0, -1, 0);

    final int x;
    final int y;
    final int z;

    BlockFace(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
