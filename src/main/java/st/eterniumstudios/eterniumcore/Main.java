/*
 * Starts the plugin: it writes the default config.yml when none exists and builds one instance of
 * each manager and module in a fixed order. It then wires the /friend executor and tab completer
 * and registers the event listener. The instances live in fields and the rest of the code reaches
 * them through the getters, so all of them share one plugin object and its config. Construction
 * order matters because some constructors read others through these getters.
 */
package st.eterniumstudios.eterniumcore;

import org.bukkit.plugin.java.JavaPlugin;

import st.eterniumstudios.eterniumcore.commands.friends.FriendCommands;
import st.eterniumstudios.eterniumcore.economy.EconomyManager;
import st.eterniumstudios.eterniumcore.economy.EconomyService;
import st.eterniumstudios.eterniumcore.events.OtherEvents;
import st.eterniumstudios.eterniumcore.managers.AfkManager;
import st.eterniumstudios.eterniumcore.managers.AfkStatus;
import st.eterniumstudios.eterniumcore.managers.ConfigManager;
import st.eterniumstudios.eterniumcore.managers.ExtrasManager;
import st.eterniumstudios.eterniumcore.managers.UpdateChecker;
import st.eterniumstudios.eterniumcore.managers.modules.FriendsManager;
import st.eterniumstudios.eterniumcore.managers.modules.ScoreboardModule;
import st.eterniumstudios.eterniumcore.managers.modules.TabModule;
import st.eterniumstudios.eterniumcore.mysql.DatabaseManager;

/**
 * Creates every manager and module, then hands /friend to FriendCommands and the player events to
 * OtherEvents.
 */
public class Main extends JavaPlugin {
    private DatabaseManager databaseManager;
    private FriendsManager friendsManager;
    private ConfigManager configManager;
    private AfkStatus afkStatus;
    private AfkManager afkManager;
    private TabModule tabModule;
    private ScoreboardModule scoreboardModule;
    private UpdateChecker updateChecker;
    private EconomyManager economyManager;
    private EconomyService economyService;
    private ExtrasManager extrasManager;

    @Override
    public void onEnable() {
        // Copies the bundled config.yml to the data folder only when it is missing; an existing
        // file is left untouched.
        saveDefaultConfig();
        databaseManager = new DatabaseManager(this);
        friendsManager = new FriendsManager(this);
        // Must be built before AfkManager, whose constructor calls
        // getConfigManager().isAFKEnabled(); with the order swapped, that call would meet a null
        // field.
        configManager = new ConfigManager(this);
        afkStatus = new AfkStatus();
        afkManager = new AfkManager(this);
        tabModule = new TabModule(this);
        scoreboardModule = new ScoreboardModule(this);
        updateChecker = new UpdateChecker(this);
        economyManager = new EconomyManager(this);
        economyService = new EconomyService(this);
        extrasManager = new ExtrasManager(this);

        FriendCommands friendCommands = new FriendCommands(this);
        // getCommand returns null when friend is not declared in plugin.yml, so both lines depend
        // on that declaration; one FriendCommands object serves as both executor and tab
        // completer.
        getCommand("friend").setExecutor(friendCommands);
        getCommand("friend").setTabCompleter(friendCommands);
        // Registered last so that every getter already returns a built instance when events begin
        // to arrive.
        getServer().getPluginManager().registerEvents(new OtherEvents(this), this);
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public FriendsManager getFriendsManager() {
        return friendsManager;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public AfkStatus getAfkStatus() {
        return afkStatus;
    }

    public AfkManager getAfkManager() {
        return afkManager;
    }

    public TabModule getTabModule() {
        return tabModule;
    }

    public ScoreboardModule getScoreboardModule() {
        return scoreboardModule;
    }

    public UpdateChecker getUpdateChecker() {
        return updateChecker;
    }

    public EconomyManager getEconomyManager() {
        return economyManager;
    }

    public EconomyService getEconomyService() {
        return economyService;
    }

    public ExtrasManager getExtrasManager() {
        return extrasManager;
    }
}
