// Stand-in for the Minecraft server, which no registry serves: a console server that loads the plugin
// as a server does and lets typed lines act as players. No network, no world, no rendering.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final PrintStream out;
    private final Map<UUID, Player> known = new HashMap<>();
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final CommandSender console = new CommandSender() {
        public String getName() {
            return "CONSOLE";
        }

        public void sendMessage(String message) {
            print("[CONSOLE] " + message);
        }

        public boolean hasPermission(String permission) {
            return true;
        }
    };
    /** The loaded plugin. */
    public final JavaPlugin plugin;

    /** Loads the plugin that plugin.yml on the classpath names, its data folder under folder/plugins/. */
    @SuppressWarnings("unchecked")
    public Server(File folder, PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        Bukkit.server = this;
        Map<String, Object> yml = new Yaml().load(Server.class.getClassLoader().getResourceAsStream("plugin.yml"));
        ((Map<String, Object>) yml.get("commands")).keySet().forEach(name -> commands.put(name, new PluginCommand(name)));
        plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + yml.get("name")), new PluginDescriptionFile(yml));
        plugin.onEnable();
    }

    /** Starts in the folder given (run/ by default) and reads one action a line until stop. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
        Server server = new Server(new File(args.length > 0 ? args[0] : "run"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.equals("stop"); ) {
            try {
                server.run(line);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        server.plugin.onDisable();
    }

    public void run(String line) {
        String[] w = line.split(" ", 3);
        switch (w[0]) {
            case "join" -> {
                Player player = new Player(w[1], w.length > 2 && w[2].equals("op"));
                known.put(player.getUniqueId(), player);
                online.put(player.getUniqueId(), player);
                pluginManager.callEvent(new PlayerJoinEvent(player));
            }
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(online(w[1])));
                online.remove(online(w[1]).getUniqueId());
            }
            case "console" -> dispatch(console, w[1] + (w.length > 2 ? " " + w[2] : ""));
            case "tab" -> {
                String[] words = w[2].substring(1).split(" ", -1);
                PluginCommand command = commands.get(words[0].toLowerCase());
                List<String> suggestions = command.getTabCompleter().onTabComplete(online(w[1]), command, words[0], Arrays.copyOfRange(words, 1, words.length));
                print("tab: " + String.join(", ", suggestions));
            }
            case "move" -> pluginManager.callEvent(new PlayerMoveEvent(online(w[1])));
            case "world" -> {
                online(w[1]).world = new World(w[2]);
                pluginManager.callEvent(new PlayerChangedWorldEvent(online(w[1])));
            }
            case "tick" -> scheduler.tick(Long.parseLong(w[1]));
            case "show" -> {
                Player p = online(w[1]);
                print(p.getName() + ": display " + p.getDisplayName() + ", list " + p.getPlayerListName() + ", custom " + p.getCustomName());
                print(p.getName() + " tab: " + p.getPlayerListHeader() + " / " + p.getPlayerListFooter());
                Objective sidebar = p.getScoreboard() == null ? null : p.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
                if (sidebar != null) {
                    print(p.getName() + " sidebar: " + sidebar.getDisplayName() + " | " + String.join(" | ", sidebar.getLines()));
                }
            }
            default -> {
                Player player = online(w[0]);
                String text = line.substring(w[0].length() + 1);
                if (text.startsWith("/")) {
                    PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
                    pluginManager.callEvent(event);
                    if (!event.isCancelled()) {
                        dispatch(player, event.getMessage());
                    }
                } else {
                    AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text, new LinkedHashSet<>(online.values()));
                    pluginManager.callEvent(event);
                    // The line always goes out in a fixed "<name> message" form, because this chat
                    // event cannot be cancelled; Bukkit's chat event can be cancelled and carries
                    // its own format.
                    event.getRecipients().forEach(r -> r.sendMessage("<" + player.getDisplayName() + "> " + event.getMessage()));
                }
            }
        }
    }

    /** Runs a plugin's command, or delivers /msg as the vanilla server does. */
    private void dispatch(CommandSender sender, String text) {
        String[] words = text.substring(1).split(" ", -1);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command != null) {
            // The executor's boolean result is ignored here; Bukkit sends the command's usage
            // message when it is false.
            command.getExecutor().onCommand(sender, command, words[0], args);
        } else if (words[0].equalsIgnoreCase("msg") && args.length > 1) {
            Player to = getPlayerExact(args[0]);
            String message = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
            if (to == null) {
                sender.sendMessage("No player was found");
            } else {
                sender.sendMessage("You whisper to " + to.getName() + ": " + message);
                to.sendMessage(sender.getName() + " whispers to you: " + message);
            }
        } else {
            sender.sendMessage("Unknown command.");
        }
    }

    private Player online(String name) {
        Player player = getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    /** Prints a line without its colour codes. */
    public void print(String line) {
        out.println(line.replaceAll("\u00a7.", ""));
    }

    public String getName() {
        return "Stand-in";
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public Player getPlayer(UUID uuid) {
        return online.get(uuid);
    }

    /** The player of that exact name or, failing that, the first whose name starts with it. */
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        // This takes the first prefix match in join order; Bukkit picks the matching player whose
        // name is closest in length to the given text.
        return exact != null ? exact : online.values().stream()
                .filter(p -> p.getName().toLowerCase().startsWith(name.toLowerCase())).findFirst().orElse(null);
    }

    public Player getPlayerExact(String name) {
        return online.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        return known.containsKey(uuid) ? known.get(uuid) : new OfflinePlayer(null, uuid);
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        // Any name seen since start, even of a player who has quit, and any unknown name give a
        // Player object here; Bukkit returns an online Player only for a name that is online.
        return known.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst()
                .orElseGet(() -> new Player(name, false));
    }

    public Collection<Player> getOnlinePlayers() {
        // This is a snapshot copy; Bukkit returns an unmodifiable view that follows later joins
        // and quits.
        return List.copyOf(online.values());
    }
}
