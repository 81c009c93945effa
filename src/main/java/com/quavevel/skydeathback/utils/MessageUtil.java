/*
 * Both methods read messages.<key> from the plugin's config at each call and turn &-prefixed codes
 * into § colour codes before sending the text to the one player.
 */
package com.quavevel.skydeathback.utils;

import com.quavevel.skydeathback.SkyDeathBack;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Sends the messages set under "messages" in config.yml
 * Translates & colour codes
 */
public class MessageUtil {

    private final SkyDeathBack plugin;

    public MessageUtil(SkyDeathBack plugin) {
        this.plugin = plugin;
    }

    public void send(Player player, String key) {
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("messages." + key)));
    }

    public void send(Player player, String key, String placeholder, String value) {
        // Replacement runs before colour translation, so & codes inside the value are coloured
        // too.
        String message = plugin.getConfig().getString("messages." + key).replace(placeholder, value);
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
    }
}
