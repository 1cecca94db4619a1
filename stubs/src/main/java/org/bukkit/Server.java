package org.bukkit;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the Bukkit server API: loads plug-ins the way a server does and delivers their
 * events; it is not a game server.
 */
public class Server {

    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * Reads plugin.yml from the classpath, creates its main class, gives it this server and a
     * logger named after the plug-in, and enables it.
     */
    public JavaPlugin loadPlugin() throws IOException, ReflectiveOperationException {
        // A plain plugin.yml has only top-level "key: value" lines, which Properties reads as they are.
        Properties description = new Properties();
        // Reads the single plugin.yml on the classpath; a server reads one from each plug-in jar.
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IOException("No plugin.yml on the classpath");
            description.load(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getProperty("main"))
                .getDeclaredConstructor().newInstance();
        plugin.init(this, Logger.getLogger(description.getProperty("name")));
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    /** Disables every loaded plug-in, as a server does when it stops. */
    public void shutdown() {
        for (JavaPlugin plugin : plugins) {
            plugin.onDisable();
        }
        plugins.clear();
    }
}
