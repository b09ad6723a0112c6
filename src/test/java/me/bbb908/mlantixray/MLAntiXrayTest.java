package me.bbb908.mlantixray;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads the plug-in on the stand-in server as the server does, and drives it with console lines.
 */
class MLAntiXrayTest {
    private static final String LEGIT_WEIGHTS = "1129.1247516000026,5491.591053996608,-4.711576317560477,471.197464837536";
    private static final String XRAY_WEIGHTS = "6334.350461263684,3382.281450533248,1.0,1650.530780062293";
    // Steve's eyes at 0.5 64.5 0.5 face +z, straight at the diamond ore at 0 64 5.
    private static final String[] STEVE_FACING_ORE = {"join Steve", "Steve at 0.5 62.88 0.5 0 0", "set 0 64 5 DIAMOND_ORE"};

    @TempDir
    private File pluginsFolder;
    private Server server;

    // No lines: no config.yml.
    private String start(String... configLines) throws Exception {
        if (configLines.length > 0) {
            file("").mkdirs();
            Files.write(file("config.yml").toPath(), Arrays.asList(configLines));
        }
        server = new Server(pluginsFolder);
        return printed(() -> server.loadPlugin(getClass().getClassLoader()));
    }

    private String run(String... lines) throws Exception {
        return printed(() -> {
            for (String line : lines) {
                server.handle(line);
            }
            return null;
        });
    }

    private File file(String path) {
        return new File(pluginsFolder, "MLAntiXray/" + path);
    }

    private String read(String path) throws IOException {
        return Files.readString(file(path).toPath());
    }

    private String printed(Callable<?> action) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            action.call();
        } finally {
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    @Test
    void startFillsConfigAndWritesWeights() throws Exception {
        assertTrue(start("flag_threshold: 50").contains("[MLAntiXray] Enabling MLAntiXray v1.0"));
        assertEquals(Map.of("flag_threshold", 50, "debug-mode", false, "mining_time_window", 600000,
                "flag_message", "§cXRay §0> §c$player$ could be using XRay! §7ore: $ore$ Confidence: $confidence$",
                "ores", List.of("IRON_ORE", "GOLD_ORE", "DIAMOND_ORE", "ANCIENT_DEBRIS", "DEEPSLATE_IRON_ORE", "DEEPSLATE_DIAMOND_ORE", "DEEPSLATE_GOLD_ORE"),
                "only-count-unexposed-ores", false, "Webhooks-Enabled", false, "Webhooks-URL", ""), new Yaml().load(read("config.yml")));
        assertEquals(LEGIT_WEIGHTS, read("ML/legit.dat"));
        assertEquals(XRAY_WEIGHTS, read("ML/xray.dat"));
    }

    @Test
    void oreBreakIsScoredWithTheDefaultWeights() throws Exception {
        start("debug-mode: true");
        run(STEVE_FACING_ORE);

        assertTrue(run("Steve break 0 64 5").contains("[Steve] 77.98% confidence Exposed: true"));
    }

    @Test
    void sameOreWithinThreeBlocksInAMinuteIsPartOfTheVein() throws Exception {
        start("debug-mode: true");
        run(STEVE_FACING_ORE);
        run("Steve break 0 64 5", "set 0 64 8 DIAMOND_ORE", "set 0 64 9 DIAMOND_ORE");

        assertFalse(run("Steve break 0 64 8").contains("confidence"));
        assertTrue(run("Steve break 0 64 9").contains("confidence"));
    }

    @Test
    void oreNextToABrokenBlockIsUnexposedAndOnlySuchCountWhenSet() throws Exception {
        start("debug-mode: true", "only-count-unexposed-ores: true");
        run(STEVE_FACING_ORE);

        assertFalse(run("set 0 64 10 IRON_ORE", "Steve break 0 64 10").contains("confidence"));
        assertFalse(run("Steve break 0 64 4").contains("confidence"));
        assertTrue(run("Steve break 0 64 5").contains("Exposed: false"));
    }

    @Test
    void weightsComeFromTheFilesElseTheFallbackIsUsed() throws Exception {
        start("debug-mode: true");
        run(STEVE_FACING_ORE);
        Files.writeString(file("ML/xray.dat").toPath(), "1,1,1,1");
        Files.writeString(file("ML/legit.dat").toPath(), "3,3,3,3");
        // Rotation 0, distance 0, exposed 1, recentCount 1: 2 / (2 + 6).
        assertTrue(run("Steve break 0 64 5").contains("25.00% confidence"));

        Files.writeString(file("ML/xray.dat").toPath(), "");
        Files.writeString(file("ML/legit.dat").toPath(), "");
        // Distance 4, recentCount 2, fallback coefficients: 74 / (74 + 18).
        assertTrue(run("set 0 64 9 DIAMOND_ORE", "Steve break 0 64 9").contains("80.43% confidence"));
    }

    @Test
    void flagReachesStaffWhoJoinedAndIsLogged() throws Exception {
        // Ops get alerts on join. The webhook fails on the malformed URL; the flag still goes out.
        start("flag_threshold: 50", "Webhooks-Enabled: true", "Webhooks-URL: not a url");
        run("join Gone op", "quit Gone", "join Mod op");
        run(STEVE_FACING_ORE);

        String printed = run("Steve break 0 64 5");
        assertTrue(printed.contains("[Mod] §cXRay §0> §cSteve could be using XRay! §7ore: diamond_ore Confidence: 77.0"));
        assertTrue(printed.contains("[MLAntiXray] XRay > Steve could be using XRay! ore: diamond_ore Confidence: 77.0"));
        assertFalse(printed.contains("[Steve] §cXRay"));
        assertFalse(printed.contains("Could not pass"));
    }

    @Test
    void xrayTogglesAlertsOfStaffOnly() throws Exception {
        start("flag_threshold: 50");
        run(STEVE_FACING_ORE);
        run("join Mod op", "join Bob");

        assertTrue(run("Mod /xray").contains("[Mod] §cXray alerts disabled."));
        assertFalse(run("Steve break 0 64 5").contains("[Mod] §cXRay"));
        assertTrue(run("Mod /xray").contains("[Mod] §aXray alerts enabled."));
        assertTrue(run("set 0 64 5 GOLD_ORE", "Steve break 0 64 5").contains("[Mod] §cXRay"));
        assertTrue(run("Bob /xray").contains("[Bob] You lack mlantixray.alerts"));
        assertTrue(run("/xray").contains("[console] Only players can toggle xray alerts."));
    }

    @Test
    void trainingAddsTheFeatureSumsOfThePlayersBreaks() throws Exception {
        start();
        run(STEVE_FACING_ORE);
        // Facing -x, each ore ahead on +z is 90 degrees off; distances 0, 1, 4; recentCount 1, 1, 2.
        run("Steve at 0.5 62.88 0.5 90 0", "set 0 64 6 IRON_ORE", "set 0 64 10 DIAMOND_ORE",
                "Steve break 0 64 5", "Steve break 0 64 6", "Steve break 0 64 10");

        assertTrue(run("/train Steve xray").contains("[console] Trained the xray model on 3 ore breaks of Steve."));
        double[] weights = Arrays.stream(read("ML/xray.dat").split(",")).mapToDouble(Double::parseDouble).toArray();
        assertArrayEquals(new double[]{6334.350461263684 + 270, 3382.281450533248 + 5, 1.0 + 3, 1650.530780062293 + 4}, weights, 1e-3);
        assertEquals(LEGIT_WEIGHTS, read("ML/legit.dat"));
        assertTrue(run("/train Steve xray").contains("[console] No ore breaks are recorded for Steve."));
    }

    @Test
    void wrongArgumentsOfflinePlayerAndNoDataChangeNoFile() throws Exception {
        start();
        String usage = "[console] /train <player> <legit|xray>";

        assertTrue(run("/train Steve cheat").contains(usage));
        assertTrue(run("/train Steve").contains(usage));
        assertTrue(run("/train Steve legit").contains("[console] Steve is not online."));
        assertTrue(run("join Steve", "/train Steve legit").contains("[console] No ore breaks are recorded for Steve."));
        assertTrue(run("Steve /train Steve legit").contains("[Steve] You lack mlantixray.train"));
        assertEquals(LEGIT_WEIGHTS, read("ML/legit.dat"));
        assertEquals(XRAY_WEIGHTS, read("ML/xray.dat"));
    }
}
