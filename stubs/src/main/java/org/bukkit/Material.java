package org.bukkit;

/**
 * Stand-in for the Bukkit server API: the block materials the plug-in names, plus stone, a wall
 * and a fence to build scenes with.
 */
public enum Material {
    AIR, WATER, LAVA, POWDER_SNOW, STONE, GRINDSTONE, COBBLESTONE_WALL, OAK_FENCE,
    CAULDRON, WATER_CAULDRON, LAVA_CAULDRON, POWDER_SNOW_CAULDRON,
    IRON_CHAIN, COPPER_CHAIN, EXPOSED_COPPER_CHAIN, WEATHERED_COPPER_CHAIN, OXIDIZED_COPPER_CHAIN,
    WAXED_COPPER_CHAIN, WAXED_EXPOSED_COPPER_CHAIN, WAXED_WEATHERED_COPPER_CHAIN, WAXED_OXIDIZED_COPPER_CHAIN,
    IRON_BARS, COPPER_BARS, EXPOSED_COPPER_BARS, WEATHERED_COPPER_BARS, OXIDIZED_COPPER_BARS,
    WAXED_COPPER_BARS, WAXED_EXPOSED_COPPER_BARS, WAXED_WEATHERED_COPPER_BARS, WAXED_OXIDIZED_COPPER_BARS;

    public boolean isAir() {
        return this == AIR;
    }

    /** Everything with a body is solid: air and the three fluids are not. */
    public boolean isSolid() {
        return !isAir() && this != WATER && this != LAVA && this != POWDER_SNOW;
    }
}
