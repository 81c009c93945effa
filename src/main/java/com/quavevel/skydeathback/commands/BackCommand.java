/*
 * Runs /back: it rejects non-players, checks the use permission, looks up the stored death
 * location, and applies the cooldown unless the sender may bypass it. It then hands the location
 * to TeleportManager.startTeleport, skipping the delay when the delay-bypass permission is held.
 * Each refusal sends a keyed message through MessageUtil and still returns true, so Bukkit never
 * prints the command's usage text.
 */
package com.quavevel.skydeathback.commands;

import com.quavevel.skydeathback.SkyDeathBack;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /back command
 * Teleports player to their last death location
 */
public class BackCommand implements CommandExecutor {

    private final SkyDeathBack plugin;

    public BackCommand(SkyDeathBack plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Check if sender is a player
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command can only be used by players!");
            return true;
        }

        // Check permission
        if (!player.hasPermission("skydeathback.use")) {
            plugin.getMessageUtil().send(player, "no-permission");
            return true;
        }

        // Check if player has death location
        Location deathLoc = plugin.getDeathLocationManager().getDeathLocation(player.getUniqueId());
        if (deathLoc == null) {
            plugin.getMessageUtil().send(player, "no-death-location");
            return true;
        }

        // Check cooldown
        long remainingCooldown = plugin.getTeleportManager().getCooldownRemaining(player.getUniqueId());
        // The remaining time is whole seconds rounded down, so 59.8 s left gives 59. With 0.8 s
        // left it gives 0, the entry is dropped and the command proceeds.
        if (remainingCooldown > 0 && !player.hasPermission("skydeathback.bypass.cooldown")) {
            plugin.getMessageUtil().send(player, "cooldown-active", "%time%", String.valueOf(remainingCooldown));
            return true;
        }

        // If bypassing cooldown, notify them
        if (remainingCooldown > 0 && player.hasPermission("skydeathback.bypass.cooldown")) {
            plugin.getMessageUtil().send(player, "bypass-cooldown");
        }

        // Start teleport
        boolean instant = player.hasPermission("skydeathback.bypass.delay");
        if (instant) {
            plugin.getMessageUtil().send(player, "bypass-delay");
        }

        // startTeleport first cancels any pending teleport for this player, so repeating /back
        // restarts the delay instead of stacking tasks.
        plugin.getTeleportManager().startTeleport(player, deathLoc, instant);

        return true;
    }
}
