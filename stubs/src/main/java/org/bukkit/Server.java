// Stand-in for a Bukkit server: loads plug-in jars, keeps one world and the players, reads console lines.
package org.bukkit;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    final Map<String, Player> players = new LinkedHashMap<>();
    final BukkitScheduler scheduler = new BukkitScheduler();
    private final File pluginsFolder;
    private final World world = new World("world");
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            System.out.println("[console] " + message);
        }

        public boolean hasPermission(String permission) {
            return true;
        }
    };

    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"));
        for (String jar : args) {
            server.loadPlugin(new URLClassLoader(new URL[]{new File(jar).toURI().toURL()}, Server.class.getClassLoader()));
        }
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine() && server.handle(in.nextLine())) {
        }
        System.exit(0);
    }

    // Loads, registers and enables the plug-in whose plugin.yml the class loader holds.
    public JavaPlugin loadPlugin(ClassLoader loader) throws ReflectiveOperationException {
        PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(pluginsFolder, description.getName()));
        description.getCommands().forEach((name, properties) -> commands.put(name, new PluginCommand(properties)));
        plugins.add(plugin);
        plugin.getLogger().info("Enabling " + description.getName() + " v" + description.getVersion());
        plugin.setEnabled(true);
        return plugin;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    // Carries out one console line; returns false once the line was "stop".
    public boolean handle(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (words[0].equals("stop")) {
                plugins.forEach(plugin -> plugin.setEnabled(false));
                return false;
            } else if (words[0].equals("join")) {
                Player player = new Player(words[1], words.length > 2 && words[2].equals("op"), new Location(world, 0, 0, 0, 0, 0));
                players.put(words[1], player);
                pluginManager.callEvent(new PlayerJoinEvent(player));
            } else if (words[0].equals("quit")) {
                players.remove(words[1]);
            } else if (words[0].equals("set")) {
                blockAt(words, 1).setType(Material.valueOf(words[4]));
            } else if (words[0].startsWith("/")) {
                dispatch(console, words, 0);
            } else if (words[1].startsWith("/")) {
                dispatch(player(words[0]), words, 1);
            } else if (words[1].equals("at")) {
                player(words[0]).setLocation(new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        Double.parseDouble(words[4]), Float.parseFloat(words[5]), Float.parseFloat(words[6])));
            } else if (words[1].equals("break")) {
                Block block = blockAt(words, 2);
                pluginManager.callEvent(new BlockBreakEvent(block, player(words[0])));
                block.setType(Material.AIR);
            } else {
                throw new IllegalArgumentException("unknown line");
            }
        } catch (RuntimeException e) {
            console.sendMessage("Cannot carry out \"" + line + "\": " + e);
        }
        return true;
    }

    private Block blockAt(String[] words, int first) {
        return new Block(world, Integer.parseInt(words[first]), Integer.parseInt(words[first + 1]), Integer.parseInt(words[first + 2]));
    }

    private Player player(String name) {
        return Objects.requireNonNull(players.get(name), name + " is not online");
    }

    // The permission from plugin.yml is checked first; an executor's false shows the usage.
    private void dispatch(CommandSender sender, String[] words, int first) {
        String label = words[first].substring(1);
        PluginCommand command = commands.get(label);
        if (command == null) {
            sender.sendMessage("Unknown command /" + label);
        } else if (command.getPermission() != null && !sender.hasPermission(command.getPermission())) {
            sender.sendMessage("You lack " + command.getPermission());
        } else if (!command.execute(sender, label, Arrays.copyOfRange(words, first + 1, words.length))) {
            sender.sendMessage(command.getUsage().replace("<command>", label));
        }
    }
}
