package org.bukkit.entity;

/**
 * Stand-in for the Bukkit server API: a player, crouching or standing.
 */
public class Player {

    private final boolean sneaking;

    public Player(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public boolean isSneaking() {
        return sneaking;
    }
}
