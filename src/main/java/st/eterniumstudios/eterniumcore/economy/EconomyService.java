package st.eterniumstudios.eterniumcore.economy;

import java.io.File;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import st.eterniumstudios.eterniumcore.Main;

/**
 * Each player's economy record, in the file that EconomyManager reads the balance from.
 */
public class EconomyService {
    private final Main plugin;

    public EconomyService(Main plugin) {
        this.plugin = plugin;
    }

    /** Creates the record with the starting balance when it is missing; always stores the current name. */
    public void loadOrCreatePlayerData(UUID uuid, String name) {
        EconomyManager economy = plugin.getEconomyManager();
        File file = economy.getPlayerFile(uuid);
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set("name", name);
        // An existing balance is kept; only a missing one gets the starting balance.
        config.set("balance", config.getDouble("balance", economy.getStartingBalance()));
        // Same file and save path as EconomyManager, so a later loadBalance reads this value.
        economy.save(config, file);
    }
}
