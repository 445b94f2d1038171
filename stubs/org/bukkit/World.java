// Stand-in for the Minecraft server's Bukkit API, which no registry serves: only what the plugin calls.
package org.bukkit;

public class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
