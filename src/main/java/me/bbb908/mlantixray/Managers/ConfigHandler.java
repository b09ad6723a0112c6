/*
 * Sets up the plugin's data folder, creating config.yml with default keys and an ML folder holding
 * two comma-separated weight files. It then serves typed getters over the loaded configuration and
 * reads and writes the weight arrays. The constructor creates the folder first, then sets up the
 * config, then the weight files, since the later two steps write inside that folder. Weights are
 * kept as one line of decimal numbers per file, and loadWeights and saveWeights use the same
 * format, so a saved array reads back with the same length and order.
 */
package me.bbb908.mlantixray.Managers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class ConfigHandler {

    private final JavaPlugin plugin;
    /**
     * Loaded in setupConfig; the getters read this in-memory copy, so later edits to config.yml on
     * disk are not seen until setupConfig runs again.
     */
    private FileConfiguration config;
    private File configFile;
    private File mlFolder;
    private File legitFile;
    private File xrayFile;

    public ConfigHandler(JavaPlugin plugin) {
        this.plugin = plugin;
        createPluginFolderIfNotExist();
        setupConfig();
        setupMLFiles();
    }

    private void createPluginFolderIfNotExist() {
        File dataFolder = plugin.getDataFolder();
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public void setupConfig() {
        configFile = new File(plugin.getDataFolder(), "config.yml");
        // If config.yml is missing, the copy bundled in the plugin jar is written; saveResource
        // throws IllegalArgumentException when no such resource exists, and an empty file is
        // created instead.
        if (!configFile.exists()) {
            try {
                plugin.saveResource("config.yml", false);
            } catch (IllegalArgumentException e) {
                try {
                    configFile.createNewFile();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        config = YamlConfiguration.loadConfiguration(configFile);

        // Use a default flag threshold of 70 if not set in config.
        if (!config.contains("flag_threshold")) {
            config.set("flag_threshold", 70.0);
        }
        if (!config.contains("flag_message")) {
            config.set("flag_message", "§cXRay §0> §c$player$ could be using XRay! §7ore: $ore$ Confidence: $confidence$");
        }
        if (!config.contains("mining_time_window")) {
            config.set("mining_time_window", 600000);
        }
        if (!config.contains("ores")) {
            config.set("ores", Arrays.asList("IRON_ORE", "GOLD_ORE", "DIAMOND_ORE", "ANCIENT_DEBRIS", "DEEPSLATE_IRON_ORE", "DEEPSLATE_DIAMOND_ORE", "DEEPSLATE_GOLD_ORE"));
        }
        if (!config.contains("only-count-unexposed-ores")) {
            config.set("only-count-unexposed-ores", false);
        }
        // Webhooks-URL is filled only when Webhooks-Enabled is absent, so a config that has the
        // flag but no URL gives null from getWebhookURL.
        if (!config.contains("Webhooks-Enabled")) {
            config.set("Webhooks-Enabled", false);
            config.set("Webhooks-URL", "");
        }
        if(!config.contains("debug-mode"))
            config.set("debug-mode", false);
        // Saving writes any defaults added above back to config.yml while keeping existing values;
        // on failure only a stack trace is printed and the in-memory defaults still apply.
        try {
            config.save(configFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Create the /ML folder along with legit.dat and xray.dat files if they don't exist.
    private void setupMLFiles() {
        // Create the ML folder if it doesn't exist
        mlFolder = new File(plugin.getDataFolder(), "ML");
        if (!mlFolder.exists()) {
            mlFolder.mkdirs();
        }

        // legit.dat
        legitFile = new File(mlFolder, "legit.dat");
        if (!legitFile.exists()) {
            try {
                legitFile.createNewFile();
                // Default weights are written only when the file is newly created; an existing
                // file, even an empty one, is left unchanged.
                String defaultLegitWeights = "1129.1247516000026,5491.591053996608,-4.711576317560477,471.197464837536";
                Files.write(legitFile.toPath(), defaultLegitWeights.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // xray.dat
        xrayFile = new File(mlFolder, "xray.dat");
        if (!xrayFile.exists()) {
            try {
                xrayFile.createNewFile();
                String defaultXrayWeights = "6334.350461263684,3382.281450533248,1.0,1650.530780062293";
                Files.write(xrayFile.toPath(), defaultXrayWeights.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean getDebugMode() {
        return config.getBoolean("debug-mode", false);
    }

    public double getFlagThreshold() {
        return config.getDouble("flag_threshold");
    }

    public boolean getWebhooksEnabled() {
        return config.getBoolean("Webhooks-Enabled");
    }

    public String getWebhookURL() {
        return config.getString("Webhooks-URL");
    }

    public String getFlagMessage() {
        return config.getString("flag_message");
    }

    public Boolean getOnlyUnexposed() {
        return config.getBoolean("only-count-unexposed-ores");
    }

    /**
     * Entries are compared against Material.name(), so they must match the enum constant spelling,
     * such as DIAMOND_ORE.
     */
    public List<String> getOres() {
        return config.getStringList("ores");
    }

    public FileConfiguration getConfig() {
        return config;
    }

    // Weight file methods
    public double[] loadLegitWeights() {
        return loadWeights(legitFile);
    }

    public double[] loadXrayWeights() {
        return loadWeights(xrayFile);
    }

    /**
     * Reads the whole file, trims it, splits on commas and parses each part, so "1.0, 2.5" gives
     * [1.0, 2.5]. An empty file or a read error gives an empty array, which makes DataCollector
     * use its fixed fallback coefficients.
     */
    private double[] loadWeights(File file) {
        try {
            String content = new String(Files.readAllBytes(file.toPath())).trim();
            if (content.isEmpty()) return new double[0];
            String[] parts = content.split(",");
            double[] weights = new double[parts.length];
            for (int i = 0; i < parts.length; i++) {
                weights[i] = Double.parseDouble(parts[i].trim());
            }
            return weights;
        } catch (IOException e) {
            e.printStackTrace();
            return new double[0];
        }
    }

    public void saveLegitWeights(double[] weights) {
        saveWeights(legitFile, weights);
    }

    public void saveXrayWeights(double[] weights) {
        saveWeights(xrayFile, weights);
    }

    /**
     * Joins the values with commas and no trailing separator, overwriting the file; [1.0, 2.5] is
     * written as "1.0,2.5", which loadWeights parses back.
     */
    private void saveWeights(File file, double[] weights) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < weights.length; i++) {
            sb.append(weights[i]);
            if (i < weights.length - 1) {
                sb.append(",");
            }
        }
        try {
            Files.write(file.toPath(), sb.toString().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
