/*
 * Drives /friend through simulated players on the YAML store, then reads the player files and chat
 * output back. Every test starts with Ana, an operator, and Ben as mutual friends, so the counts
 * below include Ben. It also covers request expiry, limits, tab completion, usage messages, and
 * how blocking affects chat and /msg.
 */
package st.eterniumstudios.eterniumcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import st.eterniumstudios.eterniumcore.managers.modules.FriendsManager;

/** /friend on the YAML store, and the chat and /msg blocks. */
class FriendsTest extends ServerTest {
    /**
     * YAML path of the friends list in a player file; DatabaseTest reuses it.
     */
    static final String FRIENDS = "friends-system.friends";

    @BeforeEach
    void friends() throws Exception {
        start();
        // Ana sends and Ben accepts; this friendship is the starting state of each test.
        run("join Ana op", "join Ben", "Ana /friend add Ben", "Ben /friend accept Ana");
    }

    @Test
    void addAndAcceptMakeFriendsBothWays() {
        assertTrue(run("Ana /friend list").contains("[Ana] Amigos (1):\n[Ana] - Ben\n"));
        assertEquals(List.of(uuid("Ben").toString()), playerData("Ana").getStringList(FRIENDS));
        // One accept writes the entry into both players' files.
        assertEquals(List.of(uuid("Ana").toString()), playerData("Ben").getStringList(FRIENDS));
    }

    @Test
    void dataIsFoundWhileOffline() {
        run("quit Ana");
        // After Ana quits, her friends still come back as UUIDs from the stored data.
        assertEquals(List.of(uuid("Ben")), plugin.getFriendsManager().getFriends(uuid("Ana")));
    }

    @Test
    void denyConsumesTheRequest() {
        run("join Cai", "Cai /friend add Ana");
        // The refusal goes to Cai, the requester, and consumes the request, so a later accept
        // finds none and Ana keeps only Ben.
        assertTrue(run("Ana /friend deny Cai").contains("[Cai] Ana ha rechazado tu solicitud de amistad."));
        assertTrue(run("Ana /friend accept Cai").contains("[Ana] No tienes una solicitud de amistad de Cai."));
        assertEquals(1, playerData("Ana").getStringList(FRIENDS).size());
    }

    @Test
    void removeDropsOnlyTheSendersEntry() {
        assertTrue(run("Ana /friend remove Ben").contains("[Ben] Ana te ha eliminado de su lista de amigos."));
        assertTrue(playerData("Ana").getStringList(FRIENDS).isEmpty());
        // Removal is one-sided: Ben still lists Ana.
        assertEquals(1, playerData("Ben").getStringList(FRIENDS).size());
    }

    @Test
    void bestFriendLockAndUnlock() {
        assertTrue(run("Ana /friend bestfriend Ben").contains("[Ana] Has agregado a Ben como mejor amigo."));
        assertTrue(run("Ana /friend lock Ben").contains("[Ben] Ana te ha bloqueado."));
        // Locking also drops Ben from Ana's friends, and a second lock or unlock is refused with
        // its own message.
        assertTrue(playerData("Ana").getStringList(FRIENDS).isEmpty());
        assertEquals(List.of(uuid("Ben").toString()), playerData("Ana").getStringList("friends-system.blockeds"));
        assertTrue(run("Ana /friend list").contains("[Ana] Bloqueados (1):\n[Ana] - Ben\n"));
        assertTrue(run("Ana /friend lock Ben").contains("Este jugador ya está bloqueado."));
        assertTrue(run("Ana /friend unlock Ben").contains("[Ben] Ana te ha desbloqueado."));
        assertTrue(playerData("Ana").getStringList("friends-system.blockeds").isEmpty());
        assertTrue(run("Ana /friend unlock Ben").contains("Este jugador no está bloqueado."));
    }

    @Test
    void infoOnlineAndOffline() {
        assertTrue(run("Ana /friend info Ben").contains("[Ana] Estado: En línea\n[Ana] Servidor: Stand-in"));
        assertTrue(run("quit Ben", "Ana /friend info Ben").contains("[Ana] Jugador: Ben\n[Ana] Estado: Desconectado"));
        // Cai has never joined and is not Ana's friend, so info is refused.
        assertTrue(run("Ana /friend info Cai").contains("No puedes ver información de este jugador."));
    }

    @Test
    void migrateNeedsPermissionAndDatabase() {
        assertTrue(run("Ben /friend migrate").contains("[Ben] No tienes permiso para ejecutar este comando."));
        // Ana has the permission, so the check that follows is the database one.
        assertTrue(run("Ana /friend migrate").contains("La base de datos no está activa."));
    }

    @Test
    void helpUsageAndConsole() {
        assertTrue(run("Ana /friend help").contains("[Ana] /friend migrate - Migrar datos a la base de datos"));
        assertTrue(run("Ana /friend").contains("[Ana] Usa: /friend help"));
        for (String sub : List.of("add", "accept", "deny", "remove", "bestfriend", "lock", "unlock", "info")) {
            // Each subcommand that needs a player prints its own usage line when the name is
            // missing.
            assertTrue(run("Ana /friend " + sub).contains("[Ana] Usa: /friend " + sub + " <jugador>"), sub);
        }
        assertTrue(run("Ana /friend list all").contains("[Ana] Usa: /friend list"));
        // The console gets a players-only message.
        assertTrue(run("console /friend list").contains("[CONSOLE] Solo los jugadores pueden ejecutar este comando."));
    }

    @Test
    void blockedPlayersMissChatAndCannotMessage() {
        run("join Cai", "Ana /friend lock Ben");
        String chat = run("Ana hola");
        assertTrue(chat.contains("[Cai] <Ana> hola"));
        // Ben, whom Ana blocked, receives none of Ana's chat; Cai still does.
        assertFalse(chat.contains("[Ben]"));
        // Ben's /msg to Ana is refused with that single line, and nothing reaches Ana.
        assertEquals("[Ben] No puedes enviar mensajes a este jugador, ya que te ha bloqueado.\n", run("Ben /msg Ana hola"));
        assertTrue(run("Cai /msg Ana hola").contains("[Ana] Cai whispers to you: hola"));
    }

    @Test
    void limitsAndBestFriendRules() {
        FriendsManager friends = plugin.getFriendsManager();
        UUID ana = uuid("Ana");
        // Ben plus 19 more makes 20 friends; the 21st add returns false.
        for (int i = 0; i < 19; i++) {
            assertTrue(friends.addFriend(ana, UUID.randomUUID()));
        }
        assertFalse(friends.addFriend(ana, UUID.randomUUID()));
        for (int i = 0; i < 5; i++) {
            // The manager accepts five best friends who are not friends at all, while the command
            // below enforces friendship; the sixth, Ben, is refused once five are set.
            assertTrue(friends.setBestFriend(ana, UUID.randomUUID()));
        }
        assertFalse(friends.setBestFriend(ana, uuid("Ben")));
        run("join Cai");
        assertTrue(run("Ana /friend bestfriend Cai").contains("Solo puedes hacer mejor amigo a alguien que ya es tu amigo."));
    }

    @Test
    void requestExpiresAfter6000TicksUnlessAccepted() {
        // Requests live 6000 ticks: at 5999 nothing has expired yet.
        assertFalse(run("join Cai", "join Dan", "Cai /friend add Ana", "Dan /friend add Ana", "Ana /friend accept Dan", "tick 5999")
                .contains("expirado"));
        String expiry = run("tick 1");
        assertTrue(expiry.contains("[Cai] La solicitud de amistad a Ana ha expirado."));
        // Dan's request was accepted, so only Cai is told it expired, and the expired request can
        // no longer be accepted.
        assertFalse(expiry.contains("[Dan] La solicitud"));
        assertTrue(run("Ana /friend accept Cai").contains("No tienes una solicitud de amistad de Cai."));
    }

    @Test
    void disabledSystemThrowsButChatAndMsgWork() throws Exception {
        YamlConfiguration settings = YamlConfiguration.loadConfiguration(file("modules/friends/settings.yml"));
        settings.set("settings.friends-system.enabled", false);
        save(settings, "modules/friends/settings.yml");
        start();
        run("join Ana", "join Ben");
        // With settings.friends-system.enabled false in modules/friends/settings.yml, /friend
        // throws IllegalStateException, yet chat and /msg still deliver.
        assertThrows(IllegalStateException.class, () -> run("Ana /friend list"));
        assertTrue(run("Ana hola", "Ben /msg Ana hola").contains("[Ana] Ben whispers to you: hola"));
    }

    @Test
    void tabSuggestions() {
        run("join Cai", "Cai /friend add Ana", "Ana /friend lock Ben");
        // add suggests both other online players, including the blocked Ben.
        assertEquals("tab: Ben, Cai\n", run("tab Ana /friend add "));
        // unlock offers only the blocked Ben, and accept offers only Cai, whose request to Ana is
        // pending.
        assertEquals("tab: Ben\n", run("tab Ana /friend unlock "));
        assertEquals("tab: Cai\n", run("tab Ana /friend accept "));
        // Cai has no incoming request, so deny offers nothing.
        assertEquals("tab: \n", run("tab Cai /friend deny "));
    }
}
