/*
 * Compares the plugin's version with the text fetched from update-checker.url and tells the given
 * player when the two differ.
 */
package st.eterniumstudios.eterniumcore.managers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

import st.eterniumstudios.eterniumcore.Main;

/**
 * Reads the newest version, as plain text, from update-checker.url in config.yml.
 */
public class UpdateChecker {
    private final Main plugin;

    public UpdateChecker(Main plugin) {
        this.plugin = plugin;
    }

    public void checkForUpdate(Player player) {
        String current = plugin.getDescription().getVersion();
        try (InputStream in = new URL(plugin.getConfig().getString("update-checker.url")).openStream()) {
            // Trimming drops the trailing newline, so a body of 1.1.0 followed by a line break
            // compares as 1.1.0.
            String latest = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            // Any difference counts, not only a higher version.
            if (!latest.equals(current)) {
                player.sendMessage(ChatColor.YELLOW + "Hay una nueva versión disponible: " + latest + " (tienes la " + current + ").");
            }
        } catch (IOException e) {
            // On a read failure the player sees nothing; only the log records it.
            plugin.getLogger().warning("No se pudo comprobar si hay actualizaciones: " + e);
        }
    }
}
