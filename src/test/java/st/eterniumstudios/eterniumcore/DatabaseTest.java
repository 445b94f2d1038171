/*
 * Runs the plugin against a live MariaDB and checks the tables directly through a second
 * connection. Friend commands must write rows, /friend migrate must copy YAML player files, and
 * joining must register players and apply stored nicks. A disabled or refused database must leave
 * the plugin on YAML files.
 */
package st.eterniumstudios.eterniumcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The store in the MariaDB that .ci/run starts: database, user and password eterniumcore on localhost. */
class DatabaseTest extends ServerTest {
    Connection db;

    @BeforeEach
    void emptyDatabase() throws Exception {
        db = DriverManager.getConnection("jdbc:mysql://localhost:3306/eterniumcore", "eterniumcore", "eterniumcore");
        // Dropping both tables before each test makes the plugin recreate them empty when it
        // starts.
        db.createStatement().executeUpdate("DROP TABLE IF EXISTS friend_lists, players");
    }

    @AfterEach
    void close() throws Exception {
        db.close();
    }

    Main startOnDatabase() throws Exception {
        // Turns the database on with the right password; by default the plugin stays on YAML.
        return start("database.enabled", true, "database.password", "eterniumcore");
    }

    /** How many rows the query finds for the parameters. */
    int count(String sql, Object... values) throws Exception {
        // The caller passes the table and its WHERE clause; every parameter is bound as text, as
        // in the plugin's own prepare.
        PreparedStatement statement = db.prepareStatement("SELECT COUNT(*) FROM " + sql);
        for (int i = 0; i < values.length; i++) {
            statement.setString(i + 1, values[i].toString());
        }
        ResultSet result = statement.executeQuery();
        result.next();
        return result.getInt(1);
    }

    @Test
    void friendCommandsUseTheDatabase() throws Exception {
        assertTrue(startOnDatabase().getDatabaseManager().isConnected());
        run("join Ana", "join Ben", "Ana /friend add Ben", "Ben /friend accept Ana", "Ana /friend bestfriend Ben");
        // Accepting stores one friends row for each side, hence two.
        assertEquals(2, count("friend_lists WHERE list = 'friends'"));
        assertEquals(1, count("friend_lists WHERE player = ? AND list = 'bestfriends' AND target = ?", uuid("Ana"), uuid("Ben")));
        assertTrue(run("Ana /friend list").contains("[Ana] Amigos (1):\n[Ana] - Ben\n[Ana] Mejores Amigos (1):\n[Ana] - Ben\n"));
        run("Ana /friend lock Ben");
        // Locking Ben removes him from Ana's friends rows.
        assertEquals(0, count("friend_lists WHERE player = ? AND list = 'friends'", uuid("Ana")));
        assertTrue(run("Ana /friend list").contains("[Ana] Bloqueados (1):\n[Ana] - Ben\n"));
        run("Ana /friend unlock Ben");
        assertEquals(0, count("friend_lists WHERE list = 'blocked'"));
        // In database mode no playerdata folder is written.
        assertFalse(file("playerdata").exists());
    }

    @Test
    void migrateCopiesPlayerFiles() throws Exception {
        YamlConfiguration data = new YamlConfiguration();
        // Ana's old file holds two friends, one best friend and one blocked player under the YAML
        // keys, where blocked is spelled blockeds.
        data.set("friends-system.friends", List.of(uuid("Ben").toString(), uuid("Cai").toString()));
        data.set("friends-system.bestfriends", List.of(uuid("Ben").toString()));
        data.set("friends-system.blockeds", List.of(uuid("Dan").toString()));
        save(data, "playerdata/" + uuid("Ana") + "_unknown_data.yml");
        startOnDatabase();
        run("join Ana op", "join Ben");
        // Ben is not an operator, so nothing is copied.
        assertTrue(run("Ben /friend migrate").contains("[Ben] No tienes permiso para ejecutar este comando."));
        assertEquals(0, count("friend_lists"));
        assertTrue(run("Ana /friend migrate").contains("[Ana] Migración completada con éxito."));
        assertEquals(2, count("friend_lists WHERE player = ? AND list = 'friends'", uuid("Ana")));
        assertEquals(1, count("friend_lists WHERE player = ? AND list = 'bestfriends'", uuid("Ana")));
        // The YAML blockeds list ends up under the list name blocked.
        assertEquals(1, count("friend_lists WHERE player = ? AND list = 'blocked' AND target = ?", uuid("Ana"), uuid("Dan")));
    }

    @Test
    void joinAppliesTheNickAndRegisters() throws Exception {
        startOnDatabase();
        // The nick is stored before Ana joins, so the join has to read it from the table.
        PreparedStatement nick = db.prepareStatement("INSERT INTO players (uuid, nick) VALUES (?, ?)");
        nick.setString(1, uuid("Ana").toString());
        nick.setString(2, "Anita");
        nick.executeUpdate();
        run("join Ana", "join Ben");
        assertTrue(run("show Ana").contains("Ana: display Anita, list Anita, custom Anita"));
        // Ben had no row, so the join shows his own name and leaves the custom name unset.
        assertTrue(run("show Ben").contains("Ben: display Ben, list Ben, custom null"));
        // Joining created Ben's row without a nick.
        assertEquals(1, count("players WHERE uuid = ? AND nick IS NULL", uuid("Ben")));
    }

    @Test
    void offOrRefusedDatabaseFallsBackToYaml() throws Exception {
        assertFalse(start().getDatabaseManager().isConnected());
        // The wrong password makes the connection fail, so isConnected stays false.
        assertFalse(start("database.enabled", true, "database.password", "wrong").getDatabaseManager().isConnected());
        run("join Ana", "join Ben", "Ana /friend add Ben", "Ben /friend accept Ana");
        // The friendship then lands in Ana's YAML file, with Ben as the single entry.
        assertEquals(1, playerData("Ana").getStringList(FriendsTest.FRIENDS).size());
    }
}
