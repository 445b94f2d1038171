/*
 * Holds the UUIDs currently marked AFK; setting true twice, or false for an absent player, changes
 * nothing, and entries stay until cleared.
 */
package st.eterniumstudios.eterniumcore.managers;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Who is AFK.
 */
public class AfkStatus {
    private final Set<UUID> afkPlayers = new HashSet<>();

    public void setAFK(UUID uuid, boolean afk) {
        if (afk) {
            afkPlayers.add(uuid);
        } else {
            afkPlayers.remove(uuid);
        }
    }

    public boolean isAFK(UUID uuid) {
        return afkPlayers.contains(uuid);
    }
}
