/*
 * Handles the /friend command and its tab completion for players. onCommand lowercases the first
 * argument and hands off to one handler per subcommand. Each handler checks the argument count,
 * resolves the named player, and then reads or changes friend, best-friend and block lists through
 * the plugin's friends manager. Friend requests themselves live only in this object's memory:
 * addFriend records the sender under the recipient's UUID, accept and deny remove that entry, and
 * a scheduled task drops it after about five minutes if it is still there. Tab completion reads
 * the same pending map and manager lists, so its suggestions follow the current state.
 */
package st.eterniumstudios.eterniumcore.commands.friends;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

import st.eterniumstudios.eterniumcore.Main;

/**
 * Pending requests live in this instance, so accept and deny suggestions only match real requests
 * when the same instance handles both the command and its completion.
 */
public class FriendCommands implements TabExecutor, TabCompleter {

    /**
     * Gives access to the friends manager, the database manager, and the plugin handle that the
     * scheduled expiry tasks run under.
     */
    private final Main plugin;
    /**
     * Pending friend requests keyed by the recipient's UUID, each holding the UUIDs of the players
     * who asked them. For example, after A runs "/friend add B" the map holds B -> {A}. A set can
     * stay in the map after its last sender is removed, and the lookups below treat that empty set
     * the same as no entry.
     */
    private final Map<UUID, Set<UUID>> pendingRequests;
    /** The latest request from each sender to each recipient, keyed "recipient>sender". */
    private final Map<String, Object> requestExpiries = new HashMap<>();


    /**
     * The pending map starts empty on each construction, so requests do not carry over to a new
     * instance.
     */
    public FriendCommands(Main plugin) {
        this.plugin = plugin;
        this.pendingRequests = new HashMap<>();
    }


    /**
     * Always returns true, so Bukkit never prints the command's usage text; the handlers send
     * their own error messages instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Any non-player sender is turned away here, because every handler needs a Player for its
        // UUID and for replies.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Solo los jugadores pueden ejecutar este comando.");
            return true;
        }

        Player player = (Player) sender;

        if (args.length == 0) {
            sendHelpMessage(player, args);
            return true;
        }

        // The subcommand is lowercased so "ADD" and "add" reach the same handler, and any unknown
        // word falls through to the help text.
        switch (args[0].toLowerCase()) {
            case "accept":
                acceptFriendRequest(player, args);
                break;
            case "deny":
                denyFriendRequest(player, args);
                break;
            case "add":
                addFriend(player, args);
                break;
            case "remove":
                removeFriend(player, args);
                break;
            case "bestfriend":
                setBestFriend(player, args);
                break;
            case "list":
                listFriends(player, args);
                break;
            case "lock":
                lockFriend(player, args);
                break;
            case "unlock":
                unlockFriend(player, args);
                break;
            case "info":
                friendInfo(player, args);
                break;
            case "migrate":
                migrateFriends(player, args);
                break;
            case "help":
            default:
                sendHelpMessage(player, args);
                break;
        }
        return true;
    }

    /**
     * Here the caller is the recipient of the request, and args[1] names the player who sent it.
     * The pending entry is looked up under the caller's own UUID and removed inside the same
     * condition, so a request can be accepted only once. On success the friendship is written in
     * both directions so each player's list shows the other.
     */
    public void acceptFriendRequest(Player sender, String[] args) {
        if (args.length != 2) {
            sender.sendMessage(ChatColor.RED + "Usa: /friend accept <jugador>");
            return;
        }

        // getPlayerExact needs the full name of an online player, so a request from someone who
        // has since logged off cannot be accepted by name.
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Jugador no encontrado o no está en línea.");
            return;
        }
        if (sender.equals(target)) {
            sender.sendMessage(ChatColor.RED + "No puedes aceptarte una solicitud de amistad a ti mismo.");
            return;
        }

        UUID senderUUID = sender.getUniqueId();
        UUID targetUUID = target.getUniqueId();

        if (pendingRequests.containsKey(senderUUID) && pendingRequests.get(senderUUID).remove(targetUUID)) {
            plugin.getFriendsManager().addFriend(senderUUID, targetUUID);
            plugin.getFriendsManager().addFriend(targetUUID, senderUUID);

            sender.sendMessage(ChatColor.GREEN + "Has aceptado la solicitud de amistad de " + target.getName() + ".");
            target.sendMessage(ChatColor.GREEN + sender.getName() + " ha aceptado tu solicitud de amistad.");
        } else {
            sender.sendMessage(ChatColor.RED + "No tienes una solicitud de amistad de " + target.getName() + ".");
        }
    }

    /**
     * Mirrors acceptFriendRequest, with the caller as the recipient, but only removes the pending
     * entry and writes nothing to the friends manager.
     */
    public void denyFriendRequest(Player sender, String[] args) {
        if (args.length != 2) {
            sender.sendMessage(ChatColor.RED + "Usa: /friend deny <jugador>");
            return;
        }
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Jugador no encontrado o no está en línea.");
            return;
        }
        if (sender.equals(target)) {
            sender.sendMessage(ChatColor.RED + "No puedes rechazarte una solicitud de amistad a ti mismo.");
            return;
        }
        UUID senderUUID = sender.getUniqueId();
        UUID targetUUID = target.getUniqueId();
        if (pendingRequests.containsKey(senderUUID) && pendingRequests.get(senderUUID).remove(targetUUID)) {
            sender.sendMessage(ChatColor.RED + "Has rechazado la solicitud de amistad de " + target.getName() + ".");
            target.sendMessage(ChatColor.RED + sender.getName() + " ha rechazado tu solicitud de amistad.");
        } else {
            sender.sendMessage(ChatColor.RED + "No tienes una solicitud de amistad de " + target.getName() + ".");
        }
    }

    /**
     * Only a request in the same direction blocks a repeat. If B already asked A, A's add creates
     * a second request in the other direction rather than accepting B's.
     */
    public void addFriend(Player sender, String[] args) {
        if (args.length != 2) {
            sender.sendMessage(ChatColor.RED + "Usa: /friend add <jugador>");
            return;
        }

        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Jugador no encontrado o no está en línea.");
            return;
        }
        if (sender.equals(target)) {
            sender.sendMessage(ChatColor.RED + "No puedes enviarte una solicitud de amistad a ti mismo.");
            return;
        }

        UUID senderUUID = sender.getUniqueId();
        UUID targetUUID = target.getUniqueId();

        // With A adding B, this looks for A inside B's set, so A cannot stack a second request or
        // a second expiry timer while the first one is pending.
        if (pendingRequests.containsKey(targetUUID) && pendingRequests.get(targetUUID).contains(senderUUID)) {
            sender.sendMessage(ChatColor.RED + "Ya has enviado una solicitud a este jugador.");
            return;
        }

        // computeIfAbsent creates B's set on the first request to B, and later senders join that
        // same set.
        pendingRequests.computeIfAbsent(targetUUID, k -> new HashSet<>()).add(senderUUID);
        sender.sendMessage(ChatColor.GREEN + "Has enviado una solicitud de amistad a " + target.getName() + ".");
        target.sendMessage(ChatColor.YELLOW + sender.getName() + " te ha enviado una solicitud de amistad.");
        target.sendMessage(ChatColor.GRAY + "Usa /friend accept " + sender.getName() + " para aceptarla.");
        target.sendMessage(ChatColor.GRAY + "Usa /friend deny " + sender.getName() + " para rechazarla.");

        // Programar la expiración de la solicitud después de 5 minutos
        String requestKey = targetUUID + ">" + senderUUID;
        // A fresh Object acts as an identity token. put replaces any older token under the same
        // key, such as "uuidB>uuidA", and the scheduled task compares against this exact instance.
        Object request = new Object();
        requestExpiries.put(requestKey, request);
        // 6000 ticks is five minutes at Bukkit's nominal 20 ticks per second. The task runs on the
        // main server thread, so it does not race the command handlers over the two maps.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Only this request's own expiry acts, not that of an earlier one between the same
            // players; remove returns false when the request was already accepted or denied, so no
            // expiry message is sent in that case.
            if (requestExpiries.remove(requestKey, request)
                    && pendingRequests.containsKey(targetUUID) && pendingRequests.get(targetUUID).remove(senderUUID)) {
                // sender and target are the Player objects captured when the request was made, and
                // only the requester gets this message.
                sender.sendMessage(ChatColor.RED + "La solicitud de amistad a " + target.getName() + " ha expirado.");
            }
        }, 6000L);
    }

    /**
     * Membership is checked before removal, so calling this on a non-friend gets a specific
     * message instead of a silent call to the manager.
     */
    public void removeFriend(Player sender, String[] args) {
        if (args.length != 2) {
            sender.sendMessage(ChatColor.RED + "Usa: /friend remove <jugador>");
            return;
        }
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Jugador no encontrado.");
            return;
        }

        if (sender.equals(target)) {
            sender.sendMessage(ChatColor.RED + "No puedes eliminarte a ti mismo de tus amigos.");
            return;
        }
        UUID senderUUID = sender.getUniqueId();
        UUID targetUUID = target.getUniqueId();

        if (!plugin.getFriendsManager().getFriends(senderUUID).contains(targetUUID)) {
            sender.sendMessage(ChatColor.RED + "No tienes agregado a " + target.getName() + " como amigo.");
            return;
        }
        plugin.getFriendsManager().removeFriend(senderUUID, targetUUID);
        sender.sendMessage(ChatColor.GREEN + "Has eliminado a " + target.getName() + " de tu lista de amigos.");
        target.sendMessage(ChatColor.RED + sender.getName() + " te ha eliminado de su lista de amigos.");
    }

    /**
     * The self check compares the typed name case-insensitively before any lookup. A best friend
     * must already be a friend. When the manager's setBestFriend returns false, the player gets
     * one combined message covering both the limit and an existing best friend.
     */
    private void setBestFriend(Player sender, String[] args) {
        if (args.length != 2) {
            sender.sendMessage(ChatColor.RED + "Usa: /friend bestfriend <jugador>");
            return;
        }

        String targetName = args[1];
        if (targetName.equalsIgnoreCase(sender.getName())) {
            sender.sendMessage(ChatColor.RED + "No puedes agregarte a ti mismo como mejor amigo.");
            return;
        }
        Player target = Bukkit.getPlayerExact(targetName);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Jugador no encontrado.");
            return;
        }

        List<UUID> friends = plugin.getFriendsManager().getFriends(sender.getUniqueId());
        if (!friends.contains(target.getUniqueId())) {
            sender.sendMessage(ChatColor.RED + "Solo puedes hacer mejor amigo a alguien que ya es tu amigo.");
            return;
        }

        if (plugin.getFriendsManager().setBestFriend(sender.getUniqueId(), target.getUniqueId())) {
            sender.sendMessage(ChatColor.GOLD + "Has agregado a " + target.getName() + " como mejor amigo.");
            target.sendMessage(ChatColor.YELLOW + sender.getName() + " te ha agregado como mejor amigo.");
        } else {
            sender.sendMessage(ChatColor.RED + "No puedes agregar más mejores amigos o ya es tu mejor amigo.");
        }
    }

    /**
     * Blocking is limited to players in the caller's friend or best-friend lists, and the target
     * must be online for getPlayerExact to find them. The manager's boolean result picks between
     * the success message and the "already blocked" one.
     */
    private void lockFriend(Player sender, String[] args) {
        if (args.length != 2) {
            sender.sendMessage(ChatColor.RED + "Usa: /friend lock <jugador>");
            return;
        }
        if (args[1].equalsIgnoreCase(sender.getName())) {
            sender.sendMessage(ChatColor.RED + "No puedes bloquearte a ti mismo.");
            return;
        }
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Jugador no encontrado.");
            return;
        }

        List<UUID> friends = plugin.getFriendsManager().getFriends(sender.getUniqueId());
        List<UUID> bestFriends = plugin.getFriendsManager().getBestFriends(sender.getUniqueId());
        if (!friends.contains(target.getUniqueId()) && !bestFriends.contains(target.getUniqueId())) {
            sender.sendMessage(ChatColor.RED + "Solo puedes bloquear a tus amigos o mejores amigos.");
            return;
        }

        if (plugin.getFriendsManager().blockPlayer(sender.getUniqueId(), target.getUniqueId())) {
            sender.sendMessage(ChatColor.RED + "Has bloqueado a " + target.getName());
            target.sendMessage(ChatColor.RED + sender.getName() + " te ha bloqueado.");
        } else {
            sender.sendMessage(ChatColor.RED + "Este jugador ya está bloqueado.");
        }
    }

    /**
     * The blocked list is checked first, so a false return from unblockPlayer is reported as an
     * unexpected error rather than as "not blocked".
     */
    private void unlockFriend(Player sender, String[] args) {
        if (args.length != 2) {
            sender.sendMessage(ChatColor.RED + "Usa: /friend unlock <jugador>");
            return;
        }

        if (args[1].equalsIgnoreCase(sender.getName())) {
            sender.sendMessage(ChatColor.RED + "No puedes desbloquearte a ti mismo.");
            return;
        }
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Jugador no encontrado.");
            return;
        }
        List<UUID> blocked = plugin.getFriendsManager().getBlockedPlayers(sender.getUniqueId());
        if (!blocked.contains(target.getUniqueId())) {
            sender.sendMessage(ChatColor.RED + "Este jugador no está bloqueado.");
            return;
        }

        if (plugin.getFriendsManager().unblockPlayer(sender.getUniqueId(), target.getUniqueId())) {
            sender.sendMessage(ChatColor.GREEN + "Has desbloqueado a " + target.getName());
            target.sendMessage(ChatColor.GREEN + sender.getName() + " te ha desbloqueado.");
        } else {
            sender.sendMessage(ChatColor.RED + "Ocurrió un error al intentar desbloquear al jugador.");
        }
    }

    /**
     * Takes no player argument, so any extra word gets the usage line. Names are resolved through
     * getOfflinePlayer, so offline friends are listed too. The three sections print separately,
     * and a player who is in more than one list appears in each.
     */
    private void listFriends(Player player, String[] args) {
        if (args.length != 1) {
            player.sendMessage(ChatColor.RED + "Usa: /friend list");
            return;
        }
        List<UUID> friends = plugin.getFriendsManager().getFriends(player.getUniqueId());
        List<UUID> bestFriends = plugin.getFriendsManager().getBestFriends(player.getUniqueId());
        List<UUID> blocked = plugin.getFriendsManager().getBlockedPlayers(player.getUniqueId());

        player.sendMessage(ChatColor.AQUA + "===== Lista de Amigos =====");
        player.sendMessage(ChatColor.GREEN + "Amigos (" + friends.size() + "):");
        for (UUID friend : friends) {
            player.sendMessage(ChatColor.GRAY + "- " + Bukkit.getOfflinePlayer(friend).getName());
        }

        player.sendMessage(ChatColor.GOLD + "Mejores Amigos (" + bestFriends.size() + "):");
        for (UUID bestFriend : bestFriends) {
            player.sendMessage(ChatColor.GOLD + "- " + Bukkit.getOfflinePlayer(bestFriend).getName());
        }

        player.sendMessage(ChatColor.RED + "Bloqueados (" + blocked.size() + "):");
        for (UUID blockedPlayer : blocked) {
            player.sendMessage(ChatColor.RED + "- " + Bukkit.getOfflinePlayer(blockedPlayer).getName());
        }
    }

    /**
     * Needs the ec.cmd.friend.admin.migrate permission and a connected database. migrateToDatabase
     * runs on the calling thread, and a false result is reported as either nothing to migrate or
     * an error.
     */
    private void migrateFriends(Player player, String[] args) {
        if (args.length != 1) {
            player.sendMessage(ChatColor.RED + "Usa: /friend migrate");
            return;
        }
        if (!player.hasPermission("ec.cmd.friend.admin.migrate")) {
            player.sendMessage(ChatColor.RED + "No tienes permiso para ejecutar este comando.");
            return;
        }
        if (!plugin.getDatabaseManager().isConnected()) {
            player.sendMessage(ChatColor.RED + "La base de datos no está activa. No es necesario migrar datos.");
            return;
        }
        player.sendMessage(ChatColor.YELLOW + "Iniciando migración de amigos...");
        boolean migrated = plugin.getFriendsManager().migrateToDatabase();
        if (migrated) {
            player.sendMessage(ChatColor.GREEN + "Migración completada con éxito.");
        } else {
            player.sendMessage(ChatColor.RED + "No hay datos que migrar o ocurrió un error.");
        }
    }

    /**
     * Unlike the other handlers, this one resolves the name with getOfflinePlayer, so it also
     * works for players who are not online. Details are shown only when that UUID is in the
     * caller's friend, best-friend or blocked list.
     */
    public void friendInfo(Player sender, String[] args) {
        if (args.length != 2) {
            sender.sendMessage(ChatColor.RED + "Usa: /friend info <jugador>");
            return;
        }
        String targetName = args[1];
        UUID senderUUID = sender.getUniqueId();
        UUID targetUUID = Bukkit.getOfflinePlayer(targetName).getUniqueId();
        if (targetUUID == null || !(plugin.getFriendsManager().getFriends(senderUUID).contains(targetUUID) ||
                plugin.getFriendsManager().getBestFriends(senderUUID).contains(targetUUID) ||
                plugin.getFriendsManager().getBlockedPlayers(senderUUID).contains(targetUUID))) {
            sender.sendMessage(ChatColor.RED + "No puedes ver información de este jugador.");
            return;
        }


        // getPlayer returns null for an offline player, which selects the offline branch. The
        // online branch also reports the name from target.getServer().
        Player target = Bukkit.getPlayer(targetUUID);
        if (target != null) {
            sender.sendMessage(ChatColor.GREEN + "Jugador: " + target.getName());
            sender.sendMessage(ChatColor.GREEN + "Estado: En línea");
            sender.sendMessage(ChatColor.GREEN + "Servidor: " + target.getServer().getName());
        }else {
            sender.sendMessage(ChatColor.RED + "Jugador: " + Bukkit.getOfflinePlayer(targetUUID).getName());
            sender.sendMessage(ChatColor.RED + "Estado: Desconectado");
        }
    }

    /**
     * The full list is sent only when exactly one argument was given, as with "/friend help" or an
     * unknown subcommand.
     */
    private void sendHelpMessage(Player player, String[] args) {
        if (args.length != 1) {
            player.sendMessage(ChatColor.RED + "Usa: /friend help");
            return;
        }
        player.sendMessage(ChatColor.AQUA + "===== Ayuda - Comandos de Amigos =====");
        player.sendMessage(ChatColor.GREEN + "/friend add <jugador> - Agregar un amigo");
        player.sendMessage(ChatColor.RED + "/friend remove <jugador> - Eliminar un amigo");
        player.sendMessage(ChatColor.GOLD + "/friend bestfriend <jugador> - Agregar mejor amigo");
        player.sendMessage(ChatColor.YELLOW + "/friend list - Mostrar lista de amigos");
        player.sendMessage(ChatColor.DARK_RED + "/friend lock <jugador> - Bloquear jugador");
        player.sendMessage(ChatColor.DARK_GREEN + "/friend unlock <jugador> - Desbloquear jugador");
        player.sendMessage(ChatColor.LIGHT_PURPLE + "/friend info <jugador> - Ver información de un amigo");
        player.sendMessage(ChatColor.AQUA + "/friend migrate - Migrar datos a la base de datos");
    }

    /**
     * Suggestions are not filtered by what the player has typed so far; the full candidate list
     * for that position is returned every time.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {

        if (!(sender instanceof Player)) {
            return Collections.emptyList();
        }

        Player player = (Player) sender;
        UUID playerUUID = player.getUniqueId();

        // The first word gets every subcommand, including migrate, even for players without its
        // permission.
        if (args.length == 1) {
            return Arrays.asList("add", "remove", "bestfriend", "list", "lock", "unlock", "info", "migrate", "help", "accept", "deny");
        }

        if (args.length == 2) {
            String subCommand = args[0].toLowerCase();

            switch (subCommand) {
                case "add":
                    // Every online player except the caller is offered, whether or not they are
                    // already a friend or already have a request pending.
                    return Bukkit.getOnlinePlayers().stream()
                            .filter(p -> !p.getName().equalsIgnoreCase(player.getName()))
                            .map(Player::getName)
                            .collect(Collectors.toList());

                case "remove":
                case "bestfriend":
                case "info":
                    // remove, bestfriend and info all suggest the friend list, resolved to names
                    // through getOfflinePlayer so offline friends appear too.
                    return plugin.getFriendsManager().getFriends(playerUUID).stream()
                            .map(uuid -> Bukkit.getOfflinePlayer(uuid).getName())
                            .collect(Collectors.toList());

                case "lock":
                    // The two lists are joined into a new list, so a player who is in both appears
                    // twice.
                    List<UUID> friendsAndBestFriends = new ArrayList<>(plugin.getFriendsManager().getFriends(playerUUID));
                    friendsAndBestFriends.addAll(plugin.getFriendsManager().getBestFriends(playerUUID));
                    return friendsAndBestFriends.stream()
                            .map(uuid -> Bukkit.getOfflinePlayer(uuid).getName())
                            .collect(Collectors.toList());

                case "unlock":
                    return plugin.getFriendsManager().getBlockedPlayers(playerUUID).stream()
                            .map(uuid -> Bukkit.getOfflinePlayer(uuid).getName())
                            .collect(Collectors.toList());

                case "accept":
                case "deny":
                    // Suggests who sent this player a request still pending in this class's map.
                    return pendingRequests.getOrDefault(playerUUID, Collections.emptySet()).stream()
                            .map(uuid -> Bukkit.getOfflinePlayer(uuid).getName())
                            .collect(Collectors.toList());

                default:
                    return Collections.emptyList();
            }
        }
        // Past the second argument, nothing is suggested.
        return Collections.emptyList();
    }
}
