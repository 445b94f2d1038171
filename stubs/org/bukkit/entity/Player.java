// Stand-in for the Minecraft server's Bukkit API, which no registry serves: only what the plugin calls.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;

public class Player extends OfflinePlayer implements CommandSender {
    private final boolean op;
    private String displayName;
    private String listName;
    private String customName;
    private String header;
    private String footer;
    /**
     * This is null until it is set; Bukkit gives each player the server's main scoreboard from the
     * start.
     */
    private Scoreboard scoreboard;
    /** Set by the stand-in server when the player changes world. */
    public World world = new World("world");

    public Player(String name, boolean op) {
        super(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.op = op;
        displayName = listName = name;
    }

    public boolean isOp() {
        return op;
    }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        getServer().print("[" + getName() + "] " + message);
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public World getWorld() {
        return world;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPlayerListName() {
        return listName;
    }

    public void setPlayerListName(String listName) {
        this.listName = listName;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    /**
     * The argument is ignored here; Bukkit sets whether the custom name is shown above the player.
     */
    public void setCustomNameVisible(boolean visible) {
    }

    public String getPlayerListHeader() {
        return header;
    }

    public String getPlayerListFooter() {
        return footer;
    }

    public void setPlayerListHeaderFooter(String header, String footer) {
        this.header = header;
        this.footer = footer;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }
}
