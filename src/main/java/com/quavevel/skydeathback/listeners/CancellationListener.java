package com.quavevel.skydeathback.listeners;

import com.quavevel.skydeathback.SkyDeathBack;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Handles movement and damage events
 * Cancels a pending teleport when the player moves to another block or takes damage
 */
public class CancellationListener implements Listener {

    private final SkyDeathBack plugin;

    public CancellationListener(SkyDeathBack plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR handlers run after those of every other priority.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        if (!plugin.getTeleportManager().hasPendingTeleport(player.getUniqueId())) {
            return;
        }

        // Turning, or a step within the same block, leaves the teleport pending.
        Location from = event.getFrom();
        Location to = event.getTo();
        // Block coordinates are floored, e.g. 0.9 64.5 0.2 is still block 0 64 0, while 3 64 0 is
        // another block and cancels.
        if (from.getBlockX() != to.getBlockX() || from.getBlockY() != to.getBlockY() || from.getBlockZ() != to.getBlockZ()) {
            plugin.getTeleportManager().cancelTeleport(player.getUniqueId(), "move");
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onEntityDamage(EntityDamageEvent event) {
        // Damage to any entity arrives here; only a player with a pending teleport is cancelled.
        if (event.getEntity() instanceof Player player && plugin.getTeleportManager().hasPendingTeleport(player.getUniqueId())) {
            plugin.getTeleportManager().cancelTeleport(player.getUniqueId(), "damage");
        }
    }
}
