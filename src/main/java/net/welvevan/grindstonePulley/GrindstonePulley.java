/*
 * Plugin entry point: when enabled it registers one pulley listener with the server so grindstone
 * pulley events are handled, and it logs enable and disable.
 */
package net.welvevan.grindstonePulley;

import net.welvevan.grindstonePulley.listener.PulleyListener;

import org.bukkit.plugin.java.JavaPlugin;

public final class GrindstonePulley extends JavaPlugin {

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(new PulleyListener(this), this);
        getLogger().info("GrindstonePulley enabled.");
    }

    @Override
    public void onDisable() {
        getLogger().info("GrindstonePulley disabled.");
    }
}
