// Stand-in for Bukkit's PluginCommand: a command declared in plugin.yml.
package org.bukkit.command;

import java.util.Map;

public class PluginCommand extends Command {
    private final Map<String, Object> properties;
    private CommandExecutor executor;

    public PluginCommand(Map<String, Object> properties) {
        this.properties = properties;
    }

    public String getUsage() {
        return (String) properties.getOrDefault("usage", "/<command>");
    }

    public String getPermission() {
        return (String) properties.get("permission");
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor.onCommand(sender, this, label, args);
    }
}
