/*
 * Reads feature switches from config.yml; isAFKEnabled is false when afk.enabled is missing.
 */
package st.eterniumstudios.eterniumcore.managers;

import st.eterniumstudios.eterniumcore.Main;

/**
 * Reads the switches of config.yml.
 */
public class ConfigManager {
    private final Main plugin;

    public ConfigManager(Main plugin) {
        this.plugin = plugin;
    }

    public boolean isAFKEnabled() {
        return plugin.getConfig().getBoolean("afk.enabled");
    }
}
