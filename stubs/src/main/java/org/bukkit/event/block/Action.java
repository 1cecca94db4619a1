package org.bukkit.event.block;

/**
 * Stand-in for the Bukkit server API: what a player's click was.
 */
public enum Action {
    LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK, RIGHT_CLICK_AIR
}
