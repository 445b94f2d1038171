/*
 * Keeps each player's balance in a map keyed by UUID, loaded from and saved to economy/<uuid>.yml
 * in the plugin folder; on save, the value in memory is the one written back.
 */
package st.eterniumstudios.eterniumcore.economy;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import st.eterniumstudios.eterniumcore.Main;

/**
 * Balances in memory, read from and written back to each player's file under economy/.
 */
public class EconomyManager {
    private final Main plugin;
    /**
     * Filled only by loadBalance; saveBalance writes whatever value is here over the file's
     * balance.
     */
    private final Map<UUID, Double> balances = new HashMap<>();

    public EconomyManager(Main plugin) {
        this.plugin = plugin;
    }

    File getPlayerFile(UUID uuid) {
        return new File(plugin.getDataFolder(), "economy/" + uuid + ".yml");
    }

    double getStartingBalance() {
        return plugin.getConfig().getDouble("economy.starting-balance", 0);
    }

    public void loadBalance(UUID uuid) {
        FileConfiguration config = YamlConfiguration.loadConfiguration(getPlayerFile(uuid));
        // A missing file or key yields economy.starting-balance, which is itself 0 when unset.
        balances.put(uuid, config.getDouble("balance", getStartingBalance()));
    }

    public void saveBalance(UUID uuid) {
        File file = getPlayerFile(uuid);
        // The file is read again first, so keys other than balance, such as name, are kept.
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set("balance", balances.get(uuid));
        save(config, file);
    }

    void save(FileConfiguration config, File file) {
        // Creates the economy folder on the first save; an IOException is only logged.
        file.getParentFile().mkdirs();
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("No se pudo guardar " + file.getName() + ": " + e);
        }
    }
}
