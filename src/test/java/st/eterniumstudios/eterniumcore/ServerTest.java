package st.eterniumstudios.eterniumcore;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.io.TempDir;

/** Starts the plugin in the stand-in server, in a new server folder for each test. */
abstract class ServerTest {
    @TempDir
    File folder;
    Server server;
    Main plugin;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** Starts with config.yml's defaults, each pair of arguments (path, value) overriding one. */
    Main start(Object... settings) throws Exception {
        // Read relative to the working directory, so tests must run from the project root.
        FileConfiguration config = YamlConfiguration.loadConfiguration(new File("src/main/resources/config.yml"));
        // Arguments come in pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < settings.length; i += 2) {
            config.set((String) settings[i], settings[i + 1]);
        }
        // Written before the server starts, so the file is in place when the plugin enables.
        save(config, "config.yml");
        server = new Server(folder, new PrintStream(out, true, UTF_8));
        return plugin = (Main) server.plugin;
    }

    /** Runs the typed lines and returns what they printed. */
    String run(String... lines) {
        // Cleared first so the result holds only the output of these lines.
        out.reset();
        for (String line : lines) {
            server.run(line);
        }
        return out.toString(UTF_8);
    }

    File file(String path) {
        return new File(folder, "plugins/EterniumCore/" + path);
    }

    /** The YAML file of an online player. */
    FileConfiguration playerData(String name) {
        return YamlConfiguration.loadConfiguration(file("playerdata/" + uuid(name) + "_" + name + "_data.yml"));
    }

    void save(FileConfiguration config, String path) throws Exception {
        file(path).getParentFile().mkdirs();
        config.save(file(path));
    }

    /**
     * Matches the UUID the server's Player derives from its name.
     */
    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8));
    }
}
