package st.eterniumstudios.eterniumcore.events;

import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.economy.EconomyService;
import st.eterniumstudios.eterniumcore.mysql.DatabaseManager;

/**
 * Listener for join, quit, movement, world change, chat and command events; each handler reaches
 * its module through the plugin instance.
 */
public class OtherEvents implements Listener {

    private Main plugin;
    private EconomyService economyService;

    public OtherEvents(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        UUID uuid = p.getUniqueId();

        // Actualiza el tab del jugador
        plugin.getTabModule().updateTab(p);

        // Only operators get the update check on join.
        if (event.getPlayer().isOp()) {
            plugin.getUpdateChecker().checkForUpdate(event.getPlayer());
        }

        // Aplica el nick guardado si existe
        DatabaseManager databaseManager = plugin.getDatabaseManager();
        // The saved nick is applied only while the database is connected; with no connection the
        // default names stay.
        if (databaseManager.isConnected()) {
            String nick = databaseManager.loadNick(event.getPlayer().getUniqueId());
            if (nick != null) {
                event.getPlayer().setDisplayName(nick);
                event.getPlayer().setPlayerListName(nick);
                event.getPlayer().setCustomName(nick);
                event.getPlayer().setCustomNameVisible(true);
            }
        }

        // Carga o crea los datos de balance del jugador
        plugin.getEconomyManager().loadBalance(p.getUniqueId());
        plugin.getEconomyService().loadOrCreatePlayerData(event.getPlayer().getUniqueId(), event.getPlayer().getName());
        // Registration happens after the balance and economy data are loaded, and only while the
        // database is connected.
        if (databaseManager.isConnected()) {
            databaseManager.registerPlayer(uuid);  // Registra o carga al jugador en la base de datos
        }

        // Marca al jugador como no AFK
        plugin.getAfkStatus().setAFK(event.getPlayer().getUniqueId(), false);

        plugin.getExtrasManager().onPlayerJoin(event.getPlayer());

    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        // Guarda el balance del jugador al salir
        plugin.getEconomyManager().saveBalance(player.getUniqueId());
    }

    /**
     * Every movement event resets the AFK timer, so this runs very often; the config check comes
     * first to skip all AFK work when the system is off.
     */
    @EventHandler
    public void onMove(PlayerMoveEvent event) {

        if (!plugin.getConfigManager().isAFKEnabled()) {
            return; // Si el sistema AFK está desactivado, no hacer nada
        }

        Player player = event.getPlayer();

        // Si el jugador está AFK, quitarlo del estado AFK
        if (plugin.getAfkStatus().isAFK(player.getUniqueId())) {
            plugin.getAfkManager().setAFK(player, false);  // El jugador dejó de estar AFK
        }

        // Actualiza la actividad del jugador
        plugin.getAfkManager().updatePlayerActivity(player);  // Reinicia el timer de AFK
    }

    @EventHandler
    public void onChangeWorldScoreModule(PlayerChangedWorldEvent event) {
        Player player = event.getPlayer();

        // Regenera el scoreboard y recarga el contenido al cambiar de mundo
        plugin.getScoreboardModule().createScoreboard(player);  // Crear un nuevo scoreboard
        // The scoreboard is created first and then reloaded so the new one shows values for the
        // new world.
        plugin.getScoreboardModule().reloadScoreboard(player);  // Recargar el scoreboard con los nuevos valores
    }

    /**
     * Creates the scoreboard on join as a separate handler from onJoin.
     */
    @EventHandler
    public void onJoinScoreModule(PlayerJoinEvent event) {
        // Crear el scoreboard cuando el jugador se une al servidor
        plugin.getScoreboardModule().createScoreboard(event.getPlayer());
    }

    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        if (!plugin.getFriendsManager().isSystemEnabled()) {
            return; // Sin el sistema de amigos no hay bloqueos
        }

        Player sender = event.getPlayer();
        UUID senderUUID = sender.getUniqueId();

        // Quita de los receptores a los jugadores bloqueados por el emisor
        List<UUID> blockedBySender = plugin.getFriendsManager().getBlockedPlayers(senderUUID);
        event.getRecipients().removeIf(recipient -> {
            UUID recipientUUID = recipient.getUniqueId();
            return blockedBySender.contains(recipientUUID);
        });
    }

    @EventHandler
    public void onPrivateMessage(PlayerCommandPreprocessEvent event) {
        String[] args = event.getMessage().split(" ");

        // Only "/msg <name>" is checked, and only by exact match on the first word and while the
        // friends system is enabled; the split on single spaces means a double space leaves args[1]
        // empty and no player is found.
        if (args[0].equalsIgnoreCase("/msg") && args.length > 1 && plugin.getFriendsManager().isSystemEnabled()) {
            Player sender = event.getPlayer();
            Player target = Bukkit.getPlayer(args[1]);

            // The check is on the target's block list, so a message is stopped when the target has
            // blocked the sender, not the other way round.
            if (target != null && plugin.getFriendsManager().getBlockedPlayers(target.getUniqueId()).contains(sender.getUniqueId())) {
                sender.sendMessage(ChatColor.RED + "No puedes enviar mensajes a este jugador, ya que te ha bloqueado.");
                event.setCancelled(true);
            }
        }
    }
}
