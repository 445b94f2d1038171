/*
 * Keeps each player's friends, best friends, blocked players and pending requests, and on every
 * call picks the database manager when it reports a connection or else a per-player YAML file
 * under the plugin's playerdata folder. The enabled flag and limits come from
 * modules/friends/settings.yml, read once in the constructor. All public methods except the flag
 * and limit getters throw IllegalStateException while the system is disabled. Changes read the
 * current list, reject duplicates or a full list, then write it back: YAML saves the whole list
 * under one key, while the database path calls a single add, remove or update method.
 * migrateToDatabase copies the YAML lists of every playerdata file into the database.
 */
package st.eterniumstudios.eterniumcore.managers.modules;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

import st.eterniumstudios.eterniumcore.Main;

public class FriendsManager {
    private final Main plugin;
    /**
     * Filled only by loadSettingsConfig, which the constructor calls, so edits to settings.yml on
     * disk take effect only in a new instance.
     */
    private FileConfiguration settingsConfig;

    public FriendsManager(Main plugin) {
        this.plugin = plugin;
        // Must run before anything else, since isSystemEnabled and the limit getters read
        // settingsConfig without a null check.
        loadSettingsConfig();
    }

    private void loadSettingsConfig() {
        File configFile = new File(plugin.getDataFolder(), "modules/friends/settings.yml");
        // The bundled default is copied only when the file is missing, so an existing settings.yml
        // with local edits is never overwritten; the parent folders are created first so the copy
        // has somewhere to go.
        if (!configFile.exists()) {
            configFile.getParentFile().mkdirs();
            plugin.saveResource("modules/friends/settings.yml", false);
        }
        settingsConfig = YamlConfiguration.loadConfiguration(configFile);
    }

    public boolean isSystemEnabled() {
        // A missing key counts as enabled, and the two limits default to 20 and 5 the same way.
        return settingsConfig.getBoolean("settings.friends-system.enabled", true);
    }

    public int getMaxFriends() {
        return settingsConfig.getInt("settings.friends-system.max-friends", 20);
    }

    public int getMaxBestFriends() {
        return settingsConfig.getInt("settings.friends-system.max-bestfriends", 5);
    }

    /**
     * Callers that may run while the system is off, such as the chat listener, must check
     * isSystemEnabled first or catch this exception.
     */
    private void ensureSystemEnabled() {
        if (!isSystemEnabled()) {
            throw new IllegalStateException("El sistema de amigos está deshabilitado en la configuración.");
        }
    }

    public boolean addFriend(UUID playerUUID, UUID friendUUID) {
        ensureSystemEnabled();
        List<UUID> friends = getFriends(playerUUID);
        // The limit is checked before the duplicate check. With max-friends 20 and 20 friends
        // stored, the call returns false at once; with 19 stored, adding someone already listed
        // returns false in the helper instead.
        if (friends.size() >= getMaxFriends()) {
            return false; // Límite alcanzado
        }

        if (plugin.getDatabaseManager().isConnected()) {
            return addFriendToDatabase(playerUUID, friendUUID);
        } else {
            return addFriendToYAML(playerUUID, friendUUID);
        }
    }

    private boolean addFriendToDatabase(UUID playerUUID, UUID friendUUID) {
        List<UUID> friends = plugin.getDatabaseManager().getFriends(playerUUID);
        if (friends.contains(friendUUID)) return false; // Ya es amigo
        friends.add(friendUUID);
        // The database manager's addFriend call is the only write here; the local list only serves
        // the duplicate check.
        plugin.getDatabaseManager().addFriend(playerUUID, friendUUID); // Guarda en la base de datos
        return true;
    }

    private boolean addFriendToYAML(UUID playerUUID, UUID friendUUID) {
        List<UUID> friends = getFriendsFromYAML(playerUUID);
        if (friends.contains(friendUUID)) return false; // Ya es amigo
        friends.add(friendUUID);
        // Saving replaces the whole list under the key, so the list read above must be complete.
        savePlayerData(playerUUID, "friends-system.friends", friends);
        return true;
    }

    public boolean removeFriend(UUID playerUUID, UUID friendUUID) {
        ensureSystemEnabled();
        if (plugin.getDatabaseManager().isConnected()) {
            return removeFriendFromDatabase(playerUUID, friendUUID);
        } else {
            return removeFriendFromYAML(playerUUID, friendUUID);
        }
    }

    private boolean removeFriendFromDatabase(UUID playerUUID, UUID friendUUID) {
        List<UUID> friends = plugin.getDatabaseManager().getFriends(playerUUID);
        // List.remove returns false when the UUID is absent, so nothing is written and the caller
        // gets false.
        if (!friends.remove(friendUUID)) return false;
        plugin.getDatabaseManager().removeFriend(playerUUID, friendUUID);
        return true;
    }

    private boolean removeFriendFromYAML(UUID playerUUID, UUID friendUUID) {
        List<UUID> friends = getFriendsFromYAML(playerUUID);
        if (!friends.remove(friendUUID)) return false;
        savePlayerData(playerUUID, "friends-system.friends", friends);
        return true;
    }

    public boolean blockPlayer(UUID playerUUID, UUID targetUUID) {
        ensureSystemEnabled();
        if (plugin.getDatabaseManager().isConnected()) {
            return blockPlayerInDatabase(playerUUID, targetUUID);
        } else {
            return blockPlayerInYAML(playerUUID, targetUUID);
        }
    }

    private boolean blockPlayerInDatabase(UUID playerUUID, UUID targetUUID) {
        List<UUID> blocked = plugin.getDatabaseManager().getBlockedPlayers(playerUUID);
        if (blocked.contains(targetUUID)) return false; // Ya está bloqueado

        // Elimina al jugador bloqueado de la lista de amigos
        blocked.add(targetUUID);
        // The friend entry is dropped even when the target was never a friend, and the full
        // blocked list is then written back in one call.
        plugin.getDatabaseManager().removeFriend(playerUUID, targetUUID);
        plugin.getDatabaseManager().updateBlockedPlayers(playerUUID, blocked);
        return true;
    }

    /**
     * The friend is removed through the public removeFriend, which checks the enabled flag again
     * and picks the storage again; its result is ignored, so blocking someone who is not a friend
     * still returns true.
     */
    private boolean blockPlayerInYAML(UUID playerUUID, UUID targetUUID) {
        List<UUID> blocked = getBlockedPlayersFromYAML(playerUUID);
        if (blocked.contains(targetUUID)) return false; // Ya está bloqueado

        // Elimina al jugador bloqueado de la lista de amigos
        removeFriend(playerUUID, targetUUID);
        blocked.add(targetUUID);
        savePlayerData(playerUUID, "friends-system.blockeds", blocked);
        return true;
    }

    public boolean unblockPlayer(UUID playerUUID, UUID targetUUID) {
        ensureSystemEnabled();
        if (plugin.getDatabaseManager().isConnected()) {
            return unblockPlayerInDatabase(playerUUID, targetUUID);
        } else {
            return unblockPlayerInYAML(playerUUID, targetUUID);
        }
    }

    private boolean unblockPlayerInDatabase(UUID playerUUID, UUID targetUUID) {
        List<UUID> blocked = plugin.getDatabaseManager().getBlockedPlayers(playerUUID);
        // The same remove-then-write pattern as unfriending: an absent UUID returns false with no
        // write.
        if (!blocked.remove(targetUUID)) return false;
        plugin.getDatabaseManager().updateBlockedPlayers(playerUUID, blocked);
        return true;
    }

    private boolean unblockPlayerInYAML(UUID playerUUID, UUID targetUUID) {
        List<UUID> blocked = getBlockedPlayersFromYAML(playerUUID);
        if (!blocked.remove(targetUUID)) return false;
        savePlayerData(playerUUID, "friends-system.blockeds", blocked);
        return true;
    }

    public boolean setBestFriend(UUID playerUUID, UUID friendUUID) {
        ensureSystemEnabled();
        List<UUID> bestFriends = getBestFriends(playerUUID);
        // With max-bestfriends 5 and five best friends stored, this returns false before the
        // storage is picked; the helpers repeat the same size check on their own read of the list.
        if (bestFriends.size() >= getMaxBestFriends()) {
            return false; // Límite alcanzado
        }

        if (plugin.getDatabaseManager().isConnected()) {
            return setBestFriendInDatabase(playerUUID, friendUUID);
        } else {
            return setBestFriendInYAML(playerUUID, friendUUID);
        }
    }

    private boolean setBestFriendInDatabase(UUID playerUUID, UUID friendUUID) {
        List<UUID> bestFriends = plugin.getDatabaseManager().getBestFriends(playerUUID);
        if (bestFriends.contains(friendUUID) || bestFriends.size() >= getMaxBestFriends()) {
            return false;
        }
        bestFriends.add(friendUUID);
        plugin.getDatabaseManager().updateBestFriends(playerUUID, bestFriends);
        return true;
    }

    private boolean setBestFriendInYAML(UUID playerUUID, UUID friendUUID) {
        List<UUID> bestFriends = getBestFriendsFromYAML(playerUUID);
        if (bestFriends.contains(friendUUID) || bestFriends.size() >= getMaxBestFriends()) {
            return false;
        }
        bestFriends.add(friendUUID);
        savePlayerData(playerUUID, "friends-system.bestfriends", bestFriends);
        return true;
    }

    public List<UUID> getFriends(UUID playerUUID) {
        ensureSystemEnabled();
        // Every call either queries the database manager or rereads the YAML file, with no cache,
        // so results reflect the latest stored state.
        return plugin.getDatabaseManager().isConnected()
                ? plugin.getDatabaseManager().getFriends(playerUUID)
                : getFriendsFromYAML(playerUUID);
    }

    public List<UUID> getBestFriends(UUID playerUUID) {
        ensureSystemEnabled();
        return plugin.getDatabaseManager().isConnected()
                ? plugin.getDatabaseManager().getBestFriends(playerUUID)
                : getBestFriendsFromYAML(playerUUID);
    }

    public List<UUID> getBlockedPlayers(UUID playerUUID) {
        ensureSystemEnabled();
        return plugin.getDatabaseManager().isConnected()
                ? plugin.getDatabaseManager().getBlockedPlayers(playerUUID)
                : getBlockedPlayersFromYAML(playerUUID);
    }

    private List<UUID> getFriendsFromYAML(UUID playerUUID) {
        return getPlayerData(playerUUID, "friends-system.friends");
    }

    private List<UUID> getBestFriendsFromYAML(UUID playerUUID) {
        return getPlayerData(playerUUID, "friends-system.bestfriends");
    }

    private List<UUID> getBlockedPlayersFromYAML(UUID playerUUID) {
        return getPlayerData(playerUUID, "friends-system.blockeds");
    }

    public List<UUID> getPendingRequests(UUID playerUUID) {
        ensureSystemEnabled();
        if (plugin.getDatabaseManager().isConnected()) {
            return getPendingRequestsFromDatabase(playerUUID);
        } else {
            return getPendingRequestsFromYAML(playerUUID);
        }
    }

    private List<UUID> getPendingRequestsFromDatabase(UUID playerUUID) {
        return plugin.getDatabaseManager().getPendingRequests(playerUUID);
    }

    private List<UUID> getPendingRequestsFromYAML(UUID playerUUID) {
        return getPlayerData(playerUUID, "friends-system.pending-requests");
    }

    /**
     * The file is reloaded on every read. A player with no file gets an empty configuration and so
     * an empty list.
     */
    private List<UUID> getPlayerData(UUID playerUUID, String path) {
        File playerFile = getPlayerFile(playerUUID);
        FileConfiguration config = YamlConfiguration.loadConfiguration(playerFile);
        return getUUIDList(config, path);
    }

    private List<UUID> getUUIDList(FileConfiguration config, String path) {
        // getStringList gives an empty list for a missing key, and UUID.fromString throws
        // IllegalArgumentException on any entry that is not a valid UUID, which fails the whole
        // read.
        List<String> stringList = config.getStringList(path);
        return stringList.stream().map(UUID::fromString).collect(Collectors.toList());
    }

    private void savePlayerData(UUID playerUUID, String path, List<UUID> data) {
        File playerFile = getPlayerFile(playerUUID);
        // The file is reloaded before setting so the other keys already in it are kept and only
        // this path is replaced.
        FileConfiguration config = YamlConfiguration.loadConfiguration(playerFile);
        List<String> stringList = data.stream().map(UUID::toString).collect(Collectors.toList());
        config.set(path, stringList);
        try {
            config.save(playerFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File getPlayerFile(UUID playerUUID) {
        // The folder is created on demand, so the lookup below can list it even on first use.
        File folder = new File(plugin.getDataFolder(), "playerdata");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // Obtener el jugador si está en línea y usar su nombre
        Player player = Bukkit.getPlayer(playerUUID);
        // A new file is named "<uuid>_<name>_data.yml" while the player is online and
        // "<uuid>_unknown_data.yml" otherwise.
        String playerName = (player != null) ? player.getName() : "unknown";

        // Incluye el nombre para identificar al jugador más fácilmente
        File file = new File(folder, playerUUID + "_" + playerName + "_data.yml");
        // A file already kept for this UUID under another name (offline, or before a name change)
        // is used instead, so the data is found whatever the name.
        if (!file.exists()) {
            // Any file whose name starts with this UUID and an underscore counts as a match.
            File[] existing = folder.listFiles((dir, name) -> name.startsWith(playerUUID + "_"));
            if (existing != null && existing.length > 0) {
                // When several files share the UUID prefix, the first one listFiles returns is
                // used, and that order is not fixed.
                return existing[0];
            }
        }
        return file;
    }

    public boolean migrateToDatabase() {
        ensureSystemEnabled();
        // Returns false without touching anything when there is no database connection or no
        // playerdata folder.
        if (!plugin.getDatabaseManager().isConnected()) {
            return false;
        }

        File dataFolder = new File(plugin.getDataFolder(), "playerdata");
        if (!dataFolder.exists() || !dataFolder.isDirectory()) {
            return false;
        }

        // listFiles returns null on an I/O error, which becomes a NullPointerException here. Every
        // entry in the folder is treated as a player file.
        for (File file : Objects.requireNonNull(dataFolder.listFiles())) {
            FileConfiguration config = YamlConfiguration.loadConfiguration(file);
            // The UUID is the text before the first underscore, so "<uuid>_Steve_data.yml" gives
            // the UUID part. A name without a valid UUID prefix throws, ending the loop with
            // earlier files already written.
            UUID playerUUID = UUID.fromString(file.getName().split("_")[0]);

            // Mueve los datos de YAML a la base de datos
            List<UUID> friends = getUUIDList(config, "friends-system.friends");
            List<UUID> bestFriends = getUUIDList(config, "friends-system.bestfriends");
            List<UUID> blocked = getUUIDList(config, "friends-system.blockeds");

            // The player is registered before any rows refer to it. Friends are added one at a
            // time, while best friends and blocked players are written as whole lists.
            plugin.getDatabaseManager().registerPlayer(playerUUID);
            for (UUID friend : friends) {
                plugin.getDatabaseManager().addFriend(playerUUID, friend);
            }
            plugin.getDatabaseManager().updateBestFriends(playerUUID, bestFriends);
            plugin.getDatabaseManager().updateBlockedPlayers(playerUUID, blocked);
        }
        // Only the friends, bestfriends and blockeds keys are copied, and the YAML files are left
        // in place, so running this again repeats the same writes.
        return true;
    }
}
