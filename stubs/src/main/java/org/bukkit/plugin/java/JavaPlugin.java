package org.bukkit.plugin.java;

import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

/**
 * Stand-in for the Bukkit server API: the base of a plug-in's main class, which the server creates
 * from plugin.yml, hands itself and a logger, then enables.
 */
public abstract class JavaPlugin implements Plugin {

    private Server server;
    private Logger logger;

    /** Called by the server once, right after it creates the plug-in. */
    public final void init(Server server, Logger logger) {
        this.server = server;
        this.logger = logger;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final Server getServer() {
        return server;
    }

    public final Logger getLogger() {
        return logger;
    }
}
