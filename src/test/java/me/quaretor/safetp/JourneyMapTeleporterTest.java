package me.quaretor.safetp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.quaretor.safetp.i18n.Lang;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Essentials;

/** Enables the plug-in from plugin.yml on the class path, as the stand-in server does, and types commands. */
class JourneyMapTeleporterTest {
    /**
     * The numbers in TELEPORTED echo /tp 10 64 -5 as typed, while the player lands at the block
     * centre 10.5 64 -4.5, so messages repeat the input rather than the final position.
     */
    static final String TELEPORTED = "Teleported to 10 64 -5.";
    static final String ONLY_COORDS = "Only teleports to coordinates are allowed: /tp x y z, /tp @s x y z or /tp <your name> x y z.";
    static final String INVALID_COORDS = "Coordinates must be numbers from -30,000,000 to 30,000,000.";

    /**
     * A new empty folder for each test, used as the plugins folder; enablePlugin makes the
     * plug-in's data folder plugins/JourneyMapTeleporter from the name in plugin.yml.
     */
    @TempDir
    File plugins;
    /**
     * Replaced on each enable, and every Server owns its own PluginManager, so passes() only
     * reaches listeners of the plug-in enabled last.
     */
    Server server;

    /**
     * Essentials goes first, so essentials:tppos is already registered before the plug-in's
     * onEnable runs.
     */
    JourneyMapTeleporter enable(boolean essentials) throws Exception {
        server = new Server();
        if (essentials)
            server.getPluginManager().enablePlugin(new Essentials(), "Essentials", plugins);
        return (JourneyMapTeleporter) server.getPluginManager().loadPlugin(getClass().getClassLoader(), plugins);
    }

    /**
     * Every player spawns at 0.5 64 0.5 in world "world", facing yaw 90 and pitch 15; in the stub,
     * op alone decides every hasPermission check.
     */
    static Player player(String languageTag, boolean op) {
        return new Player("Steve", Locale.forLanguageTag(languageTag), op,
                new Location(new World("world"), 0.5, 64, 0.5, 90, 15));
    }

    /** Types the line as the player; true when the command is passed on to the server. */
    boolean passes(Player player, String line) {
        // callEvent runs the listeners before it returns, so the cancelled flag read next is
        // final.
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, line);
        server.getPluginManager().callEvent(event);
        return !event.isCancelled();
    }

    /**
     * Position and facing are compared as one list, so a failure shows all five values; 90f and
     * 15f prove the facing from player() was kept.
     */
    static void assertAt(Player player, double x, double y, double z) {
        Location at = player.getLocation();
        assertEquals(List.of(x, y, z, 90f, 15f), List.of(at.getX(), at.getY(), at.getZ(), at.getYaw(), at.getPitch()));
    }

    @Test
    void enablingExportsConfigAndBundlesKeepsEditsAndSkipsCodesWithNoBundle() throws Exception {
        enable(false);
        File folder = new File(plugins, "JourneyMapTeleporter");
        for (String file : List.of("config.yml", "lang/en_us.yml", "lang/de_de.yml"))
            assertTrue(new File(folder, file).isFile(), file);
        // A non-op /tp to a name is cancelled, which shows the listener was registered by the
        // first enable.
        assertFalse(passes(player("en-US", false), "/tp Alex"));

        Files.writeString(new File(folder, "lang/en_us.yml").toPath(), "teleported: edited");
        Files.delete(new File(folder, "lang/de_de.yml").toPath());
        // Before the second enable: the en_us file is edited, the de_de file is deleted, and
        // config lists fr_fr and de_de.
        Files.writeString(new File(folder, "config.yml").toPath(), "languages: [fr_fr, de_de]");
        enable(false);
        Player steve = player("en-US", false);
        passes(steve, "/tp 1 2 3");
        // The edited en_us file holds only teleported: edited, so the message is that text,
        // unchanged.
        assertEquals(List.of("edited"), steve.messages);
        assertTrue(new File(folder, "lang/de_de.yml").isFile());
        // The deleted de_de file is written again, but fr_fr, although named in the config, is not
        // created.
        assertFalse(new File(folder, "lang/fr_fr.yml").exists());
    }

    @Test
    void disablesItselfWhenTheLangFolderCannotBeMade() throws Exception {
        // A plain file takes the data folder's place, so no lang folder can be made under it; the
        // plug-in must end up disabled and leave /tp uncancelled.
        Files.writeString(new File(plugins, "JourneyMapTeleporter").toPath(), "a file");
        JourneyMapTeleporter plugin = enable(false);
        assertFalse(server.getPluginManager().isPluginEnabled(plugin));
        assertTrue(passes(player("en-US", false), "/tp Alex"));
    }

    @Test
    void tpWithoutEssentialsTeleportsToTheBlockCentreKeepingTheFacing() throws Exception {
        enable(false);
        Player steve = player("en-US", false);
        assertFalse(passes(steve, "/tp 10 64 -5"));
        assertAt(steve, 10.5, 64, -4.5);
        assertEquals(List.of(TELEPORTED), steve.messages);

        // Two failing players: stuck throws from teleport and should get a failure message, while
        // lost has a null world and should get none.
        Player stuck = new Player("Alex", Locale.US, false, steve.getLocation()) {
            @Override
            public boolean teleport(Location to) {
                throw new IllegalStateException("stuck");
            }
        };
        Player lost = new Player("Alex", Locale.US, false, new Location(null, 0, 0, 0));
        // The || runs the second call only if the first returns false, and both must return false,
        // so both events are checked as cancelled.
        assertFalse(passes(stuck, "/tp 10 64 -5") || passes(lost, "/tp 10 64 -5"));
        assertEquals(List.of("The teleport failed."), stuck.messages);
        assertEquals(List.of(), lost.messages);
    }

    @Test
    void tpWithEssentialsDispatchesTpposAsTypedAndTeleportsDirectlyWhenItThrows() throws Exception {
        enable(true);
        List<String> dispatched = new ArrayList<>();
        server.commands.put("essentials:tppos", (sender, args) -> dispatched.add(String.join(" ", args)));
        Player steve = player("en-US", false);
        assertFalse(passes(steve, "/tp @s 10 64 -5.0"));
        assertEquals(List.of("10 64 -5.0"), dispatched);
        assertAt(steve, 0.5, 64, 0.5);

        // The stub's dispatchCommand lets this exception reach the plug-in, which should then
        // teleport directly to the block centre and send TELEPORTED, after the earlier message for
        // -5.0.
        server.commands.put("essentials:tppos", (sender, args) -> {
            throw new IllegalStateException("tppos failed");
        });
        assertFalse(passes(steve, "/tp 10 64 -5"));
        assertAt(steve, 10.5, 64, -4.5);
        assertEquals(List.of("Teleported to 10 64 -5.0.", TELEPORTED), steve.messages);
    }

    @Test
    void bypassOtherCommandsAndChatPassThrough() throws Exception {
        enable(false);
        Player op = player("en-US", true);
        Player steve = player("en-US", false);
        // An op passes, because the stub grants ops every permission; tp inside /say and a line
        // without a slash are left alone, and nobody gets a message.
        assertTrue(passes(op, "/tp Alex"));
        assertTrue(passes(steve, "/say tp 1 2 3"));
        assertTrue(passes(steve, "tp Alex"));
        assertEquals(List.of(), op.messages);
        assertEquals(List.of(), steve.messages);
    }

    @Test
    void messagesComeInTheClientLanguageOrTheFallback() throws Exception {
        enable(false);
        Player german = player("de-DE", false);
        Player french = player("fr-FR", false);
        passes(german, "/tp 10 64 -5");
        passes(french, "/tp 10 64 -5");
        // de-DE is served from the de_de bundle; fr-FR finds no bundle and gets the English
        // fallback.
        assertEquals(List.of("Teleportiert nach 10 64 -5."), german.messages);
        assertEquals(List.of(TELEPORTED), french.messages);
    }

    @Test
    void onlyCoordinateFormsWithinTheLimitAreAccepted() throws Exception {
        enable(false);
        // Accepted forms: @s, the player's own name in any case (sTEVE for Steve) and exactly
        // 30,000,000. The Y check shows the typed height was used, either 2 or 30000000.
        Map.of("/tp @s 1 2 3", "1 2 3", "/tp sTEVE 1 2 3", "1 2 3",
                "/tp 30000000 30000000 -30000000", "30000000 30000000 -30000000").forEach((line, coords) -> {
                    Player steve = player("en-US", false);
                    assertFalse(passes(steve, line), line);
                    assertEquals(List.of("Teleported to " + coords + "."), steve.messages, line);
                    assertEquals(Double.parseDouble(coords.split(" ")[1]), steve.getLocation().getY(), line);
                });
        // A different name, ~, two or four numbers each give ONLY_COORDS; a non-number, NaN or
        // 30,000,001 each give INVALID_COORDS; the player stays at spawn every time.
        Map.of("/tp Alex 1 2 3", ONLY_COORDS, "/tp ~ ~ ~", ONLY_COORDS, "/tp 1 2", ONLY_COORDS,
                "/tp 1 2 3 4", ONLY_COORDS, "/tp 1 2 abc", INVALID_COORDS, "/tp NaN 2 3", INVALID_COORDS,
                "/tp 1 30000001 3", INVALID_COORDS).forEach((line, message) -> {
                    Player steve = player("en-US", false);
                    assertFalse(passes(steve, line), line);
                    assertEquals(List.of(message), steve.messages, line);
                    assertAt(steve, 0.5, 64, 0.5);
                });
    }

    @Test
    void langFallsBackToTheFallbackBundleThenTheKey() throws Exception {
        JourneyMapTeleporter plugin = enable(false);
        // The German file now holds only only_german, so a German lookup of teleported has to fall
        // back to the en_us bundle given to Lang.
        Files.writeString(new File(plugin.getDataFolder(), "lang/de_de.yml").toPath(), "only_german: nur");
        Lang lang = new Lang(plugin, "en_us");
        Map<String, String> placeholders = new HashMap<>();
        // x maps to null and z is absent, so both placeholders stay as written, while y becomes 2:
        // "Teleported to {x} 2 {z}."
        placeholders.put("x", null);
        placeholders.put("y", "2");
        Player german = player("de-DE", false);
        assertEquals("Teleported to {x} 2 {z}.", lang.tr(german, "teleported", placeholders));
        // A key found in neither bundle comes back as the key itself, and has() finds a key that
        // only the de_de file holds.
        assertEquals("missing", lang.tr(german, "missing"));
        assertTrue(lang.has("only_german"));
        assertFalse(lang.has("missing"));
        // With a fallback code that has no bundle and a French player, even teleported comes back
        // as the bare key.
        assertEquals("teleported", new Lang(plugin, "xx_yy").tr(player("fr-FR", false), "teleported"));
    }
}
