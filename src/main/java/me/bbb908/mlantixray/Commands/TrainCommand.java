package me.bbb908.mlantixray.Commands;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.bbb908.mlantixray.Engine.DataCollector;
import me.bbb908.mlantixray.Managers.ConfigHandler;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /train <player> <legit|xray>: adds the feature sums of the player's recorded ore breaks to that
 * model's weights.
 */
public class TrainCommand implements CommandExecutor {
    private final ConfigHandler configHandler;
    private final DataCollector dataCollector;

    public TrainCommand(ConfigHandler configHandler, DataCollector dataCollector) {
        this.configHandler = configHandler;
        this.dataCollector = dataCollector;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning false makes the server show the usage from plugin.yml.
        if (args.length != 2 || !(args[1].equals("legit") || args[1].equals("xray"))) {
            return false;
        }
        Player player = Bukkit.getPlayerExact(args[0]);
        if (player == null) {
            sender.sendMessage(args[0] + " is not online.");
            return true;
        }
        List<DataCollector.OreBreakData> history = dataCollector.getPlayerOreHistory(player.getUniqueId());
        if (history.isEmpty()) {
            sender.sendMessage("No ore breaks are recorded for " + player.getName() + ".");
            return true;
        }

        boolean legit = args[1].equals("legit");
        double[] weights = legit ? configHandler.loadLegitWeights() : configHandler.loadXrayWeights();
        // Where the file holds fewer than four weights, the sums start from zero.
        if (weights.length < 4) {
            weights = new double[4];
        }
        Map<String, Integer> oreCounts = new HashMap<>();
        for (DataCollector.OreBreakData data : history) {
            // recentCount as DataCollector counted it: the entries so far of the same ore type.
            int recentCount = oreCounts.merge(data.oreType, 1, Integer::sum);
            weights[0] += data.rotationDifference;
            weights[1] += data.distance;
            weights[2] += data.isExposed ? 1.0 : 0.0;
            weights[3] += recentCount;
        }
        if (legit) {
            configHandler.saveLegitWeights(weights);
        } else {
            configHandler.saveXrayWeights(weights);
        }
        sender.sendMessage("Trained the " + args[1] + " model on " + history.size() + " ore breaks of " + player.getName() + ".");
        // Cleared so the same breaks are not learned twice.
        dataCollector.clearHistory(player);
        return true;
    }
}
