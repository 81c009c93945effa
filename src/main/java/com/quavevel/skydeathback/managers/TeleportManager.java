package com.quavevel.skydeathback.managers;

import com.quavevel.skydeathback.SkyDeathBack;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Manages pending teleports and cooldowns
 * Handles teleport delays and cancellation logic
 */
public class TeleportManager {

    private final SkyDeathBack plugin;
    private final Map<UUID, BukkitTask> pendingTeleports;
    private final Map<UUID, Long> cooldowns;

    public TeleportManager(SkyDeathBack plugin) {
        this.plugin = plugin;
        this.pendingTeleports = new HashMap<>();
        this.cooldowns = new HashMap<>();
    }

    /**
     * Start a teleport for player to location
     * Respects the configured delay
     *
     * @param player The player to teleport
     * @param destination The destination location
     * @param instant Whether to bypass the teleport delay
     */
    public void startTeleport(Player player, Location destination, boolean instant) {
        UUID playerId = player.getUniqueId();

        // Cancel existing teleport if any
        if (pendingTeleports.containsKey(playerId)) {
            // Cancel the earlier task so two delayed teleports cannot both fire for one player.
            pendingTeleports.remove(playerId).cancel();
        }

        // Check if bypass delay
        if (instant) {
            executeTeleport(player, destination);
            return;
        }

        // Get teleport delay from config
        int delay = plugin.getConfig().getInt("settings.teleport-delay-seconds", 5);

        // Send start message
        plugin.getMessageUtil().send(player, "teleport-started", "%delay%", String.valueOf(delay));
        playSound(player, "teleport-start-sound");

        // Schedule teleport
        BukkitTask task = new BukkitRunnable() {
            @Override
            public void run() {
                executeTeleport(player, destination);
                // Drop the entry once the task has run, so hasPendingTeleport reports false
                // afterwards.
                pendingTeleports.remove(playerId);
            }
        }.runTaskLater(plugin, delay * 20L);

        // Store the task so that movement, damage or a later /back can cancel it.
        pendingTeleports.put(playerId, task);
    }

    /**
     * Execute the actual teleportation
     */
    private void executeTeleport(Player player, Location destination) {
        player.teleport(destination);
        plugin.getMessageUtil().send(player, "teleport-success");
        playSound(player, "teleport-success-sound");
        spawnParticles(player.getLocation());

        // Set cooldown
        setCooldown(player.getUniqueId());
    }

    /**
     * Cancel pending teleport for player
     *
     * @param playerId The player's UUID
     * @param reason The reason for cancellation ("move" or "damage")
     */
    public void cancelTeleport(UUID playerId, String reason) {
        // remove returns null when nothing is pending. Cancelling twice, or for a player with no
        // teleport, does nothing and sends no message.
        BukkitTask task = pendingTeleports.remove(playerId);
        if (task != null) {
            task.cancel();

            // The player may have gone offline, so the lookup can be null. Only the task is
            // cancelled in that case.
            Player player = plugin.getServer().getPlayer(playerId);
            if (player != null) {
                // A reason other than "move" or "damage" sends no text, but the cancel sound still
                // plays.
                if (reason.equals("move")) {
                    plugin.getMessageUtil().send(player, "teleport-cancelled-move");
                } else if (reason.equals("damage")) {
                    plugin.getMessageUtil().send(player, "teleport-cancelled-damage");
                }
                playSound(player, "teleport-cancelled-sound");
            }
        }
    }

    /**
     * Cancel all pending teleports (used on plugin disable)
     */
    public void cancelAllTeleports() {
        for (BukkitTask task : pendingTeleports.values()) {
            task.cancel();
        }
        pendingTeleports.clear();
    }

    /**
     * Check if player has a pending teleport
     *
     * @param playerId The player's UUID
     * @return True if player has pending teleport
     */
    public boolean hasPendingTeleport(UUID playerId) {
        return pendingTeleports.containsKey(playerId);
    }

    /**
     * Check if player is on cooldown
     *
     * @param playerId The player's UUID
     * @return Remaining cooldown in seconds, or 0 if not on cooldown
     */
    public long getCooldownRemaining(UUID playerId) {
        if (!cooldowns.containsKey(playerId)) {
            return 0;
        }

        // The stored value is the end time in ms, and the division rounds down. An end 90,500 ms
        // away gives 90. Under 1,000 ms left gives 0, and the entry is removed.
        long remaining = (cooldowns.get(playerId) - System.currentTimeMillis()) / 1000;

        if (remaining <= 0) {
            cooldowns.remove(playerId);
            return 0;
        }

        return remaining;
    }

    /**
     * Set cooldown for player
     */
    private void setCooldown(UUID playerId) {
        int cooldownSeconds = plugin.getConfig().getInt("settings.cooldown-seconds", 60);
        // A cooldown of zero or less stores nothing, so no cooldown is ever active.
        if (cooldownSeconds > 0) {
            // 1000L keeps the multiplication in long. For example, 60 seconds gives now plus
            // 60,000 ms.
            long cooldownEnd = System.currentTimeMillis() + (cooldownSeconds * 1000L);
            cooldowns.put(playerId, cooldownEnd);
        }
    }

    /**
     * Play sound effect for player
     */
    private void playSound(Player player, String configPath) {
        // A missing boolean key reads as false, so sounds stay off unless the config turns them
        // on.
        if (!plugin.getConfig().getBoolean("settings.play-sounds")) {
            return;
        }

        String path = "effects." + configPath;
        if (!plugin.getConfig().getBoolean(path + ".enabled")) {
            return;
        }

        try {
            // Sound.valueOf throws IllegalArgumentException for an unknown name. That is caught
            // below, and no sound plays.
            Sound sound = Sound.valueOf(plugin.getConfig().getString(path + ".sound"));
            float volume = (float) plugin.getConfig().getDouble(path + ".volume");
            float pitch = (float) plugin.getConfig().getDouble(path + ".pitch");
            player.playSound(player.getLocation(), sound, volume, pitch);
        } catch (IllegalArgumentException e) {
            // Invalid sound in config, ignore
        }
    }

    /**
     * Spawn particle effect at location
     */
    private void spawnParticles(Location location) {
        if (!plugin.getConfig().getBoolean("settings.show-particles")) {
            return;
        }

        // Both the global switch and the particle section must be true for particles to show.
        if (!plugin.getConfig().getBoolean("effects.particles.enabled")) {
            return;
        }

        try {
            // An unknown particle name makes valueOf throw IllegalArgumentException, which is
            // caught below.
            Particle particle = Particle.valueOf(plugin.getConfig().getString("effects.particles.type"));
            int count = plugin.getConfig().getInt("effects.particles.count");
            double offsetX = plugin.getConfig().getDouble("effects.particles.offset-x");
            double offsetY = plugin.getConfig().getDouble("effects.particles.offset-y");
            double offsetZ = plugin.getConfig().getDouble("effects.particles.offset-z");
            double speed = plugin.getConfig().getDouble("effects.particles.speed");

            location.getWorld().spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, speed);
        } catch (IllegalArgumentException e) {
            // Invalid particle in config, ignore
        }
    }
}
