/*
 * Records where each player dies, keyed by UUID, so that /back can find the spot later.
 */
package com.quavevel.skydeathback.listeners;

import com.quavevel.skydeathback.SkyDeathBack;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

/**
 * Handles player death events
 * Records where each player died
 */
public class DeathListener implements Listener {

    private final SkyDeathBack plugin;

    public DeathListener(SkyDeathBack plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR priority runs after all other handlers; this handler only reads the event and never
     * changes it.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        plugin.getDeathLocationManager().setDeathLocation(player.getUniqueId(), player.getLocation());
    }
}
