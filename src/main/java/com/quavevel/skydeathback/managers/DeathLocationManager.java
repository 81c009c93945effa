package com.quavevel.skydeathback.managers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;

/**
 * Keeps each player's last death location in memory
 */
public class DeathLocationManager {

    private final Map<UUID, Location> deathLocations = new HashMap<>();

    public void setDeathLocation(UUID playerId, Location location) {
        // One entry per player: a new death replaces the earlier location, and no method here
        // removes entries.
        deathLocations.put(playerId, location);
    }

    /**
     * @return The last death location, or null if none was recorded
     */
    public Location getDeathLocation(UUID playerId) {
        return deathLocations.get(playerId);
    }
}
