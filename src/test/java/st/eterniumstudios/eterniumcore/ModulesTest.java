/*
 * Starts the plugin with config overrides and checks what joins, quits, moves and world changes
 * produce: the update notice, welcome message, tab list, sidebar, economy file and AFK state.
 */
package st.eterniumstudios.eterniumcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** The join, quit, move and world-change modules that OtherEvents calls. */
class ModulesTest extends ServerTest {

    String startWithVersion(String latest) throws Exception {
        File version = new File(folder, "version.txt");
        // The remote version is a local file reached by its file: URI, ending in a newline that
        // the checker trims.
        Files.writeString(version.toPath(), latest + "\n");
        start("update-checker.url", version.toURI().toString());
        return run("join Ana op", "join Ben");
    }

    @Test
    void joinSetsUpEveryModule() throws Exception {
        String joins = startWithVersion("1.1.0");
        // Only Ana, the operator, is told; the plugin itself reports 1.0.0.
        assertTrue(joins.contains("[Ana] Hay una nueva versión disponible: 1.1.0 (tienes la 1.0.0)."));
        assertFalse(joins.contains("[Ben] Hay una nueva versión"));
        assertTrue(joins.contains("[Ben] ¡Bienvenido, Ben!"));
        String shown = run("show Ben");
        assertTrue(shown.contains("Ben tab: EterniumCore / ¡Bienvenido al servidor!"));
        assertTrue(shown.contains("Ben sidebar: EterniumCore | Jugador: Ben | Mundo: world"));
        FileConfiguration economy = YamlConfiguration.loadConfiguration(file("economy/" + uuid("Ben") + ".yml"));
        assertEquals("Ben", economy.getString("name"));
        // A new player's file gets the name and a balance of 100.
        assertEquals(100.0, economy.getDouble("balance", 0));
    }

    @Test
    void noNoticeWhenTheVersionIsCurrent() throws Exception {
        assertFalse(startWithVersion("1.0.0").contains("nueva versión"));
    }

    @Test
    void quitWritesTheBalanceBack() throws Exception {
        start();
        run("join Ana");
        FileConfiguration economy = YamlConfiguration.loadConfiguration(file("economy/" + uuid("Ana") + ".yml"));
        economy.set("balance", 5.0);
        save(economy, "economy/" + uuid("Ana") + ".yml");
        run("quit Ana");
        // The quit writes the in-memory 100 over the 5.0 put in the file.
        assertEquals(100.0, YamlConfiguration.loadConfiguration(file("economy/" + uuid("Ana") + ".yml")).getDouble("balance", 0));
    }

    @Test
    void idlePlayerGoesAfkAndMovingClearsIt() throws Exception {
        start("afk.seconds", 3);
        run("join Ana", "join Ben");
        // With afk.seconds 3, two seconds pass, then Ben's move resets his count to zero.
        assertEquals("", run("tick 40", "move Ben"));
        // At the third second Ana reaches 3 and is marked AFK, while Ben is at 1.
        assertEquals("[Ana] Ahora estás AFK.\n", run("tick 20"));
        assertTrue(plugin.getAfkStatus().isAFK(uuid("Ana")));
        // Her move clears the status and sends the return message.
        assertEquals("[Ana] Ya no estás AFK.\n", run("move Ana"));
        assertFalse(plugin.getAfkStatus().isAFK(uuid("Ana")));
    }

    @Test
    void movesAreIgnoredWithAfkOff() throws Exception {
        start("afk.enabled", false, "afk.seconds", 1);
        run("join Ana");
        plugin.getAfkStatus().setAFK(uuid("Ana"), true);
        // With afk.enabled false, no counting runs and a move leaves an AFK flag that was set in
        // place.
        assertEquals("", run("tick 100", "move Ana"));
        assertTrue(plugin.getAfkStatus().isAFK(uuid("Ana")));
    }

    @Test
    void worldChangeRefillsTheSidebar() throws Exception {
        start();
        run("join Ana", "world Ana nether");
        // The world change refills the sidebar with the new world name.
        assertTrue(run("show Ana").contains("Ana sidebar: EterniumCore | Jugador: Ana | Mundo: nether"));
    }
}
