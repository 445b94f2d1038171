/*
 * Opens one JDBC connection from the database.* settings, creates the players and friend_lists
 * tables if needed, and then serves friend data by player and list name. Every list lives in the
 * single friend_lists table, told apart by the list column, and every query goes through prepare,
 * which binds each value as a string. Every read and write catches SQLException and only logs it,
 * so reads give null or an empty list on failure.
 */
package st.eterniumstudios.eterniumcore.mysql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;

import st.eterniumstudios.eterniumcore.Main;

/**
 * The MySQL/MariaDB store of config.yml's database section. When the section is off or the
 * connection fails it stays disconnected, and the plugin keeps its data in YAML files.
 */
public class DatabaseManager {
    /**
     * Values stored in the list column of friend_lists; each one names one kind of relation.
     */
    private static final String FRIENDS = "friends";
    private static final String BEST_FRIENDS = "bestfriends";
    private static final String BLOCKED = "blocked";
    private static final String PENDING = "pending";

    private final Main plugin;
    /**
     * Null unless the connection opened and both tables were created; isConnected reports exactly
     * this.
     */
    private Connection connection;

    public DatabaseManager(Main plugin) {
        this.plugin = plugin;
        FileConfiguration config = plugin.getConfig();
        if (!config.getBoolean("database.enabled")) {
            plugin.getLogger().info("Base de datos desactivada en config.yml: se usan archivos YAML.");
            return;
        }
        String url = "jdbc:mysql://" + config.getString("database.host") + ":" + config.getInt("database.port")
                + "/" + config.getString("database.database");
        try {
            Connection connection = DriverManager.getConnection(url, config.getString("database.user"), config.getString("database.password"));
            try (Statement statement = connection.createStatement()) {
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS players (uuid CHAR(36) PRIMARY KEY, nick VARCHAR(64))");
                // The primary key over player, list and target makes each relation unique, which
                // is what lets the INSERT IGNORE statements skip duplicates.
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS friend_lists (player CHAR(36) NOT NULL, list VARCHAR(16) NOT NULL,"
                        + " target CHAR(36) NOT NULL, PRIMARY KEY (player, list, target))");
            }
            // Assigned to the field only after both CREATE TABLE statements succeed, so a failure
            // there leaves the manager disconnected.
            this.connection = connection;
            plugin.getLogger().info("Conectado a la base de datos " + url);
        } catch (SQLException e) {
            plugin.getLogger().warning("No se pudo conectar a la base de datos, se usan archivos YAML: " + e.getMessage());
        }
    }

    public boolean isConnected() {
        return connection != null;
    }

    public void registerPlayer(UUID uuid) {
        // INSERT IGNORE leaves an existing row, and its nick, as it is.
        update("INSERT IGNORE INTO players (uuid) VALUES (?)", uuid);
    }

    /** The stored nick, or null. */
    public String loadNick(UUID uuid) {
        try (PreparedStatement statement = prepare("SELECT nick FROM players WHERE uuid = ?", uuid);
             ResultSet result = statement.executeQuery()) {
            // Null both when the player has no row and when the stored nick is null.
            return result.next() ? result.getString(1) : null;
        } catch (SQLException e) {
            plugin.getLogger().warning("Error de base de datos: " + e.getMessage());
            return null;
        }
    }

    public List<UUID> getFriends(UUID uuid) {
        return getList(uuid, FRIENDS);
    }

    public List<UUID> getBestFriends(UUID uuid) {
        return getList(uuid, BEST_FRIENDS);
    }

    public List<UUID> getBlockedPlayers(UUID uuid) {
        return getList(uuid, BLOCKED);
    }

    public List<UUID> getPendingRequests(UUID uuid) {
        return getList(uuid, PENDING);
    }

    /** A friend stored already is left as it is. */
    public void addFriend(UUID uuid, UUID friend) {
        add(uuid, FRIENDS, friend);
    }

    public void removeFriend(UUID uuid, UUID friend) {
        // Deletes only this player's row; the friend's own row naming this player stays.
        update("DELETE FROM friend_lists WHERE player = ? AND list = ? AND target = ?", uuid, FRIENDS, friend);
    }

    public void updateBestFriends(UUID uuid, List<UUID> bestFriends) {
        replaceList(uuid, BEST_FRIENDS, bestFriends);
    }

    public void updateBlockedPlayers(UUID uuid, List<UUID> blocked) {
        replaceList(uuid, BLOCKED, blocked);
    }

    /** A new list that the caller may change; empty when the query fails. */
    private List<UUID> getList(UUID uuid, String list) {
        List<UUID> targets = new ArrayList<>();
        try (PreparedStatement statement = prepare("SELECT target FROM friend_lists WHERE player = ? AND list = ?", uuid, list);
             ResultSet result = statement.executeQuery()) {
            while (result.next()) {
                targets.add(UUID.fromString(result.getString(1)));
            }
        } catch (SQLException e) {
            plugin.getLogger().warning("Error de base de datos: " + e.getMessage());
        }
        return targets;
    }

    private void replaceList(UUID uuid, String list, List<UUID> targets) {
        // Deletes the whole list first, then inserts each target, so an empty list clears it and a
        // repeated target ends up stored once.
        update("DELETE FROM friend_lists WHERE player = ? AND list = ?", uuid, list);
        for (UUID target : targets) {
            add(uuid, list, target);
        }
    }

    private void add(UUID uuid, String list, UUID target) {
        update("INSERT IGNORE INTO friend_lists (player, list, target) VALUES (?, ?, ?)", uuid, list, target);
    }

    private void update(String sql, Object... values) {
        try (PreparedStatement statement = prepare(sql, values)) {
            statement.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().warning("Error de base de datos: " + e.getMessage());
        }
    }

    /**
     * Needs isConnected() to be true, since connection is used directly.
     */
    private PreparedStatement prepare(String sql, Object... values) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            // JDBC parameters count from 1; UUIDs go in as their 36-character text, matching the
            // CHAR(36) columns.
            statement.setString(i + 1, values[i].toString());
        }
        return statement;
    }
}
