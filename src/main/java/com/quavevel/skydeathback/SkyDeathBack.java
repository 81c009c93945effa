/*
 * Plugin entry point that, on enable, writes the default config if it is absent, builds the three
 * shared services, and then wires the /back command and the death and cancellation listeners to
 * them. On disable, it cancels any scheduled teleports. Commands and listeners receive this plugin
 * and reach the services only through its getters, so the services must exist before registration;
 * that is why they are constructed first.
 */
package com.quavevel.skydeathback;

import com.quavevel.skydeathback.commands.BackCommand;
import com.quavevel.skydeathback.listeners.CancellationListener;
import com.quavevel.skydeathback.listeners.DeathListener;
import com.quavevel.skydeathback.managers.DeathLocationManager;
import com.quavevel.skydeathback.managers.TeleportManager;
import com.quavevel.skydeathback.utils.MessageUtil;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class for SkyDeathBack
 */
public class SkyDeathBack extends JavaPlugin {

    private DeathLocationManager deathLocationManager;
    private TeleportManager teleportManager;
    private MessageUtil messageUtil;

    @Override
    public void onEnable() {
        // Save default config
        saveDefaultConfig();

        // Initialize managers
        this.messageUtil = new MessageUtil(this);
        this.deathLocationManager = new DeathLocationManager();
        this.teleportManager = new TeleportManager(this);

        // Register commands
        registerCommands();

        // Register listeners
        registerListeners();

        getLogger().info("SkyDeathBack by ExampleDev has been enabled!");
    }

    @Override
    public void onDisable() {
        // Cancel all pending teleports
        if (teleportManager != null) {
            teleportManager.cancelAllTeleports();
        }

        getLogger().info("SkyDeathBack by ExampleDev has been disabled!");
    }

    /**
     * Register all plugin commands
     */
    private void registerCommands() {
        // getCommand returns null when "back" is not declared in the plugin descriptor, so this
        // line would throw without that declaration.
        getCommand("back").setExecutor(new BackCommand(this));
    }

    /**
     * Register all event listeners
     */
    private void registerListeners() {
        getServer().getPluginManager().registerEvents(new DeathListener(this), this);
        getServer().getPluginManager().registerEvents(new CancellationListener(this), this);
    }

    // Getters for managers
    public DeathLocationManager getDeathLocationManager() {
        return deathLocationManager;
    }

    public TeleportManager getTeleportManager() {
        return teleportManager;
    }

    public MessageUtil getMessageUtil() {
        return messageUtil;
    }
}
