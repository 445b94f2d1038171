/*
 * Gives a player a fresh scoreboard with a sidebar objective titled from scoreboard.title, then
 * fills it from scoreboard.lines; reloadScoreboard on its own refreshes only the lines.
 */
package st.eterniumstudios.eterniumcore.managers.modules;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

import st.eterniumstudios.eterniumcore.Main;

/**
 * Each player's sidebar: the title and lines of config.yml, with %player% and %world% filled in.
 */
public class ScoreboardModule {
    private final Main plugin;

    public ScoreboardModule(Main plugin) {
        this.plugin = plugin;
    }

    public void createScoreboard(Player player) {
        Scoreboard scoreboard = Bukkit.getScoreboardManager().getNewScoreboard();
        // The objective name sidebar is the one reloadScoreboard looks up.
        Objective objective = scoreboard.registerNewObjective("sidebar", "dummy", plugin.getConfig().getString("scoreboard.title"));
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);
        // Must come before the reload, which reads the player's current scoreboard.
        player.setScoreboard(scoreboard);
        reloadScoreboard(player);
    }

    public void reloadScoreboard(Player player) {
        Scoreboard scoreboard = player.getScoreboard();
        // Clears every old entry so earlier lines, such as a previous world name, do not linger.
        scoreboard.getEntries().forEach(scoreboard::resetScores);
        Objective objective = scoreboard.getObjective("sidebar");
        List<String> lines = plugin.getConfig().getStringList("scoreboard.lines");
        // La primera línea lleva la puntuación más alta para quedar arriba
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).replace("%player%", player.getName()).replace("%world%", player.getWorld().getName());
            // With three lines the scores are 3, 2 and 1; two lines that are equal after the
            // replacements share one entry, which keeps the later, lower score.
            objective.getScore(line).setScore(lines.size() - i);
        }
    }
}
