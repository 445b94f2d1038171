/*
 * Sets the player's tab list header and footer to tab.header and tab.footer from config.yml each
 * time updateTab is called.
 */
package st.eterniumstudios.eterniumcore.managers.modules;

import org.bukkit.entity.Player;

import st.eterniumstudios.eterniumcore.Main;

/**
 * The tab list header and footer, from config.yml.
 */
public class TabModule {
    private final Main plugin;

    public TabModule(Main plugin) {
        this.plugin = plugin;
    }

    public void updateTab(Player player) {
        player.setPlayerListHeaderFooter(plugin.getConfig().getString("tab.header"), plugin.getConfig().getString("tab.footer"));
    }
}
