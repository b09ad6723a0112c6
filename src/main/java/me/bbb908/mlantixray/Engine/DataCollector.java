/*
 * Listens for block breaks and scores each break of a configured ore for likely x-ray use. When
 * the score reaches the configured threshold it alerts staff, a Discord webhook and the server
 * log. Breaking a non-ore block records any configured ores beside it in a per-player revealed
 * list, which later decides whether an ore counts as exposed. An ore break is first checked
 * against recent same-type breaks so the rest of a vein is skipped. Its look angle, distance from
 * the previous scored ore, exposure flag and recent count then feed a weighted two-score model
 * whose weights come from ConfigHandler.
 */
package me.bbb908.mlantixray.Engine;

import club.minnced.discord.webhook.WebhookClient;
import club.minnced.discord.webhook.send.WebhookEmbed;
import club.minnced.discord.webhook.send.WebhookEmbedBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.bbb908.mlantixray.Managers.AlertsManager;
import me.bbb908.mlantixray.Managers.ConfigHandler;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.util.Vector;

public class DataCollector implements Listener {
    private final ConfigHandler configHandler;
    private final AlertsManager alertsManager;
    /**
     * Location of the last ore that passed the vein check, per player; used to measure how far the
     * player travelled between scored ores.
     */
    private final Map<UUID, Location> lastOreLocation = new HashMap<>();
    /**
     * Per-player list of scored ore breaks; entries older than miningTimeWindow are pruned only
     * when countRecentOreMined walks the list.
     */
    private final Map<UUID, List<OreBreakData>> oreHistory = new HashMap<>();
    /**
     * Per-player locations of configured ores that sat next to a non-ore block the player broke;
     * entries are added here but never removed.
     */
    private final Map<UUID, List<Location>> revealedOres = new HashMap<>();
    /**
     * Milliseconds, read once from mining_time_window at construction (default 600000, ten
     * minutes).
     */
    private final long miningTimeWindow;

    // ------------------------------
    // Vein Detection Configuration
    // ------------------------------
    private final long veinTimeWindow = 60000; // 1 minute (in ms) – if an ore break occurs within this time and is close to an existing one, assume it’s part of a vein.
    /**
     * Maximum distance in blocks between two same-type breaks for the newer one to be treated as
     * part of the same vein; for example (0,12,0) and (2,12,2) are about 2.83 apart and match.
     */
    private final double VEIN_DISTANCE_THRESHOLD = 3.0;

    public DataCollector(ConfigHandler configHandler, AlertsManager alertsManager) {
        this.configHandler = configHandler;
        this.miningTimeWindow = configHandler.getConfig().getLong("mining_time_window", 600000);
        this.alertsManager = alertsManager;
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();
        Material material = block.getType();
        List<String> ores = configHandler.getOres();

        // Non-ore breaks are not scored; they only record which ores they uncovered, so that a
        // later break of one of those ores is found in the revealed list.
        if (!ores.contains(material.name())) {
            updateRevealedOreList(player, block);
            return;
        }

        // ----- Vein Logic -----
        // If the player already recently mined a block of the same type near this location, then do nothing (assume it's part of the same vein).
        if (isPartOfExistingVein(player.getUniqueId(), material, block.getLocation())) {
            // Vein breaks return before being added to oreHistory or lastOreLocation, so the
            // one-minute vein window keeps counting from the first scored break of that vein.
            return;
        }
        // -------------------------------------

        // Compute rotation difference
        double rotationDifference = computeRotationDifference(player, block.getLocation());

        // Stays zero for a player's first scored ore, since there is no previous location yet.
        double distance = 0.0;
        if (lastOreLocation.containsKey(player.getUniqueId())) {
            distance = lastOreLocation.get(player.getUniqueId()).distance(block.getLocation());
        }
        // Updated before the exposure filter below, so even a break skipped by
        // only-count-unexposed-ores becomes the reference point for the next distance.
        lastOreLocation.put(player.getUniqueId(), block.getLocation());

        // True when the ore is not in the player's revealed list, false when an earlier
        // neighbouring non-ore break had recorded it.
        boolean isExposed = isOreExposed(player, block);

        if(isExposed && configHandler.getOnlyUnexposed()) return;

        OreBreakData data = new OreBreakData(System.currentTimeMillis(), (material.name()), block.getLocation(), rotationDifference, distance, isExposed);
        oreHistory.computeIfAbsent(player.getUniqueId(), k -> new ArrayList<>()).add(data);

        // The new break was added to history just above, so this count includes it and is at least
        // 1.
        int recentCount = countRecentOreMined(player.getUniqueId(), material, System.currentTimeMillis());
        double confidence = predictXrayConfidence(rotationDifference, distance, isExposed, recentCount);
        if (configHandler.getDebugMode())
            player.sendMessage(String.format("%.2f", confidence) + "% confidence Exposed: " + isExposed);

        // The threshold is a percentage taken from flag_threshold, default 70.
        if (confidence >= configHandler.getFlagThreshold()) {
            String flagMessage = configHandler.getFlagMessage();
            flagMessage = flagMessage.replace("$player$", player.getName());
            flagMessage = flagMessage.replace("$ore$", material.name().toLowerCase());
            // Math.floor returns a double, so a confidence of 72.6 appears as "72.0" in the
            // message.
            flagMessage = flagMessage.replace("$confidence$", String.valueOf(Math.floor(confidence)));

            // Staff IDs of offline players give null from Bukkit.getPlayer and are skipped.
            for (UUID staffU : alertsManager.getAlertsEnabled()) {
                Player staff = Bukkit.getPlayer(staffU);
                if (staff != null)
                    staff.sendMessage(flagMessage);
            }

            if (configHandler.getWebhooksEnabled()) {
                // Any exception while creating the client or sending is caught and dropped, so the
                // log line below still runs.
                try {
                    // Create a WebhookClient with the URL from the config
                    WebhookClient client = WebhookClient.withUrl(configHandler.getWebhookURL());

                    // Build the embed message
                    WebhookEmbedBuilder embedBuilder = new WebhookEmbedBuilder()
                            .setTitle(new WebhookEmbed.EmbedTitle("XRay Alert", null))
                            .setDescription(removeColorCodes(flagMessage));

                    // Send the message to Discord
                    client.send(embedBuilder.build());
                } catch (Exception e) {
                }
            }
            // The console log gets the message with colour codes stripped whether or not webhooks
            // are enabled.
            configHandler.getPlugin().getLogger().info(removeColorCodes(flagMessage));
        }
    }

    /**
     * Strips section-sign formatting codes case-insensitively: a § followed by 0-9, A-F, K-O or R;
     * for example "§cXRay §0>" becomes "XRay >". Null input returns null.
     */
    public static String removeColorCodes(String input) {
        if (input == null) {
            return null;
        }
        return input.replaceAll("(?i)§[0-9A-FK-OR]", ""); // Removes formatting codes
    }

    /**
     * Checks the six face neighbours of a broken non-ore block and records each configured ore
     * among them as revealed for the player.
     */
    private void updateRevealedOreList(Player player, Block brokenBlock) {
        List<String> ores = configHandler.getOres();
        for (Block adjacent : getAdjacentBlocks(brokenBlock)) {
            if (ores.contains(adjacent.getType().name())) {
                addRevealedOre(player.getUniqueId(), adjacent.getLocation());
            }
        }
    }

    /**
     * Skips duplicates by world name and block coordinates, so two Location objects for the same
     * block are stored once.
     */
    private void addRevealedOre(UUID playerId, Location oreLocation) {
        List<Location> list = revealedOres.computeIfAbsent(playerId, k -> new ArrayList<>());
        if (!containsLocation(list, oreLocation)) {
            list.add(oreLocation);
        }
    }

    /**
     * Only the scored history is cleared; lastOreLocation and revealedOres for the player stay.
     */
    public void clearHistory(Player player) {
        oreHistory.remove(player.getUniqueId());
    }

    private boolean containsLocation(List<Location> list, Location loc) {
        for (Location l : list) {
            if (areLocationsEqual(l, loc)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares world names and integer block coordinates only, so fractional position, yaw and
     * pitch are ignored.
     */
    private boolean areLocationsEqual(Location a, Location b) {
        return a.getWorld().getName().equals(b.getWorld().getName())
                && a.getBlockX() == b.getBlockX()
                && a.getBlockY() == b.getBlockY()
                && a.getBlockZ() == b.getBlockZ();
    }

    private boolean isOreExposed(Player player, Block ore) {
        // A player with no revealed list gets a fresh empty list, so every ore counts as exposed
        // for them.
        List<Location> list = revealedOres.getOrDefault(player.getUniqueId(), new ArrayList<>());
        if (containsLocation(list, ore.getLocation())) {
            return false;
        }
        return true;
    }

    // ------------------------------
    // Vein Logic Helper Methods
    // ------------------------------

    /**
     * Checks whether there was a recent break (within veinTimeWindow) of the same ore type
     * close to the currently broken block, indicating a vein is being mined.
     */
    private boolean isPartOfExistingVein(UUID playerId, Material ore, Location location) {
        List<OreBreakData> history = oreHistory.getOrDefault(playerId, new ArrayList<>());
        long now = System.currentTimeMillis();

        // Scans every stored break, including old ones not yet pruned; only entries from the last
        // 60 s with the same material are tested for distance.
        for (OreBreakData data : history) {
            // Consider only those that are recent enough and of the same type
            if ((now - data.timestamp <= veinTimeWindow) && data.oreType.equals(ore.name())) {
                // Distance is measured between block corner locations, so face neighbours are 1.0
                // apart and diagonal neighbours about 1.41.
                if (data.location.distance(location) <= VEIN_DISTANCE_THRESHOLD) {
                    return true;
                }
            }
        }
        return false;
    }

    // ------------------------------
    // Rotation, Adjacency, and Counting
    // ------------------------------

    private double computeRotationDifference(Player player, Location blockLocation) {
        // Returns the angle in degrees, 0 to 180, between the look direction and the line from the
        // eye to the block centre; for a block centred at (10.5,64.5,10.5) and an eye at
        // (10.5,64.5,7.5), looking along +Z gives 0 and looking along +X gives 90.
        Location eyeLocation = player.getEyeLocation();
        // The 0.5 offsets move from the block's minimum corner to its centre.
        Vector toBlock = blockLocation.toVector()
                .add(new Vector(0.5, 0.5, 0.5))
                .subtract(eyeLocation.toVector())
                .normalize();
        Vector playerDirection = eyeLocation.getDirection().normalize();
        double angleRadians = playerDirection.angle(toBlock);
        return Math.toDegrees(angleRadians);
    }

    /**
     * Returns only the six blocks sharing a face, in the order +X, -X, +Y, -Y, +Z, -Z; edge and
     * corner neighbours are not included.
     */
    private List<Block> getAdjacentBlocks(Block block) {
        List<Block> adjacent = new ArrayList<>();
        adjacent.add(block.getRelative(1, 0, 0));
        adjacent.add(block.getRelative(-1, 0, 0));
        adjacent.add(block.getRelative(0, 1, 0));
        adjacent.add(block.getRelative(0, -1, 0));
        adjacent.add(block.getRelative(0, 0, 1));
        adjacent.add(block.getRelative(0, 0, -1));
        return adjacent;
    }

    /**
     * Walks the player's live history list, removing in place each entry older than
     * miningTimeWindow and counting the rest with the same material; with the default ten-minute
     * window an entry 700000 ms old is removed.
     */
    private int countRecentOreMined(UUID playerUUID, Material oreType, long currentTime) {
        int count = 0;
        // A player with no history gets a temporary empty list, so the method returns 0 without
        // creating a map entry.
        List<OreBreakData> history = oreHistory.getOrDefault(playerUUID, new ArrayList<>());
        Iterator<OreBreakData> iterator = history.iterator();
        while (iterator.hasNext()) {
            OreBreakData data = iterator.next();
            if (currentTime - data.timestamp > miningTimeWindow) {
                iterator.remove();
                continue;
            }
            if (data.oreType.equals(oreType.name())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Predict the likelihood that the player is using Xray.
     * This method computes an "xray score" and a "legit score" based on the features,
     * then returns a confidence between 0 and 100.
     */
    private double predictXrayConfidence(double rotationDifference, double distance, boolean isExposed, int recentCount) {
        // Load weights for the two models
        double[] legitWeights = configHandler.loadLegitWeights();  // typically [w1, w2, w3, w4]
        // Both weight files are reread from disk on every scored break.
        double[] xrayWeights  = configHandler.loadXrayWeights();   // typically [v1, v2, v3, v4]

        // Convert boolean to numeric value
        double exposedValue = isExposed ? 1.0 : 0.0;

        // Compute weighted scores for each model
        double xrayScore = 0;
        double legitScore = 0;

        // Fallback if weights not available (should be four values: [rotation, distance, exposed, recentCount])
        if (xrayWeights.length < 4 || legitWeights.length < 4) {
            // With fewer than four weights in either file, fixed coefficients are used: rotation
            // 10, distance 5, unexposed and recentCount 2 give xrayScore 35 and legitScore 19, so
            // confidence is 100*35/54, about 64.8.
            xrayScore  = rotationDifference + distance + (exposedValue * 50) + (recentCount * 10);
            legitScore = rotationDifference + distance + (exposedValue * 10) + (recentCount * 2);
        } else {
            // Each score is a dot product of its first four weights with [rotation, distance,
            // exposed, recentCount]; any further weights are ignored.
            xrayScore  = xrayWeights[0] * rotationDifference +
                    xrayWeights[1] * distance +
                    xrayWeights[2] * exposedValue +
                    xrayWeights[3] * recentCount;
            legitScore = legitWeights[0] * rotationDifference +
                    legitWeights[1] * distance +
                    legitWeights[2] * exposedValue +
                    legitWeights[3] * recentCount;
        }

        // Convert the combined raw scores into a confidence percentage.
        double confidence = 100 * (xrayScore / (xrayScore + legitScore));
        // Clamping keeps the result in 0..100 when a negative score pushes the ratio outside that
        // range.
        confidence = Math.max(0, Math.min(100, confidence)); // Clamp between 0 and 100
        return confidence;
    }


    /**
     * Returns the stored list itself, so changes made by the caller affect the history; for an
     * unknown player a new empty list is returned and not stored.
     */
    public List<OreBreakData> getPlayerOreHistory(UUID playerUUID) {
        return oreHistory.getOrDefault(playerUUID, new ArrayList<>());
    }

    /**
     * Immutable record of one scored ore break, holding the four model features along with the
     * time, material name and location.
     */
    public static class OreBreakData {
        public final long timestamp;
        public final String oreType;
        public final Location location;
        public final double rotationDifference;
        public final double distance;
        public final boolean isExposed;

        public OreBreakData(long timestamp, String oreType, Location location, double rotationDifference, double distance, boolean isExposed) {
            this.timestamp = timestamp;
            this.oreType = oreType;
            this.location = location;
            this.rotationDifference = rotationDifference;
            this.distance = distance;
            this.isExposed = isExposed;
        }
    }
}
