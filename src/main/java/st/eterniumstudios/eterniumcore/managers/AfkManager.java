package st.eterniumstudios.eterniumcore.managers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

import st.eterniumstudios.eterniumcore.Main;

/**
 * While afk.enabled, counts each online player's idle seconds every 20 ticks and marks a player AFK
 * once afk.seconds have passed without activity.
 */
public class AfkManager {
    private final Main plugin;
    private final Map<UUID, Integer> idleSeconds = new HashMap<>();

    public AfkManager(Main plugin) {
        this.plugin = plugin;
        // afk.enabled is read once here, so changing it needs a restart. With it off, no timer
        // runs and nobody is counted.
        if (plugin.getConfigManager().isAFKEnabled()) {
            // First count after 20 ticks, then every 20, so one increment is about one second.
            Bukkit.getScheduler().runTaskTimer(plugin, this::countIdleSeconds, 20L, 20L);
        }
    }

    private void countIdleSeconds() {
        // Un jugador que sale empieza de cero al volver
        idleSeconds.keySet().removeIf(uuid -> Bukkit.getPlayer(uuid) == null);
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Example with afk.seconds 3: after 40 ticks a player is at 2. At tick 60 a player who
            // never moved reaches 3 and goes AFK, while one who moved at tick 40 is at 1.
            int seconds = idleSeconds.merge(player.getUniqueId(), 1, Integer::sum);
            // The isAFK check sends the AFK message only once; the count keeps rising afterwards.
            if (seconds >= plugin.getConfig().getInt("afk.seconds") && !plugin.getAfkStatus().isAFK(player.getUniqueId())) {
                setAFK(player, true);
            }
        }
    }

    public void setAFK(Player player, boolean afk) {
        plugin.getAfkStatus().setAFK(player.getUniqueId(), afk);
        player.sendMessage(afk ? ChatColor.GRAY + "Ahora estás AFK." : ChatColor.GREEN + "Ya no estás AFK.");
    }

    /**
     * Only resets the count; the AFK mark stays until setAFK(player, false).
     */
    public void updatePlayerActivity(Player player) {
        idleSeconds.put(player.getUniqueId(), 0);
    }
}
