// Stand-in for the Minecraft server's Bukkit API, which no registry serves: only what the plugin calls.
package org.bukkit.scoreboard;

/**
 * Bukkit also has BELOW_NAME and PLAYER_LIST slots.
 */
public enum DisplaySlot {
    SIDEBAR
}
