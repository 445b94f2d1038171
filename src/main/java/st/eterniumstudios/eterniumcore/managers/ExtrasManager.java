/*
 * Sends each joining player the welcome-message from config.yml, with every %player% replaced by
 * the player's name.
 */
package st.eterniumstudios.eterniumcore.managers;

import org.bukkit.entity.Player;

import st.eterniumstudios.eterniumcore.Main;

/**
 * The welcome message of config.yml.
 */
public class ExtrasManager {
    private final Main plugin;

    public ExtrasManager(Main plugin) {
        this.plugin = plugin;
    }

    public void onPlayerJoin(Player player) {
        player.sendMessage(plugin.getConfig().getString("welcome-message").replace("%player%", player.getName()));
    }
}
