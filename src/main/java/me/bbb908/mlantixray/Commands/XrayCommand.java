package me.bbb908.mlantixray.Commands;

import me.bbb908.mlantixray.MLAntiXray;
import me.bbb908.mlantixray.Managers.ConfigHandler;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /xray: toggles the xray alerts of the player who types it.
 */
public class XrayCommand implements CommandExecutor {
    private final MLAntiXray plugin;

    // Alerts need no setting; configHandler is taken as MLAntiXray hands it on.
    public XrayCommand(MLAntiXray plugin, ConfigHandler configHandler) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("Only players can toggle xray alerts.");
            return true;
        }
        boolean enabled = plugin.getAlertsManager().toggleAlerts(((Player) sender).getUniqueId());
        sender.sendMessage(enabled ? "§aXray alerts enabled." : "§cXray alerts disabled.");
        return true;
    }
}
