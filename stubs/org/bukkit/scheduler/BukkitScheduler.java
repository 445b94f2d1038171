// Stand-in for the Minecraft server's Bukkit API, which no registry serves: only what the plugin calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** Runs tasks on the stand-in server's clock, which only moves when the server is told to tick. */
public class BukkitScheduler {
    private final List<long[]> times = new ArrayList<>();
    private final List<Runnable> tasks = new ArrayList<>();
    private long now;

    public void runTaskLater(Plugin plugin, Runnable task, long delay) {
        runTaskTimer(plugin, task, delay, 0);
    }

    public void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // Delay below 1 never runs; Bukkit runs it next tick.
        times.add(new long[] {now + delay, period});
        tasks.add(task);
    }

    public void tick(long ticks) {
        for (long end = now + ticks; now < end; ) {
            now++;
            for (int i = 0; i < tasks.size(); i++) {
                long[] time = times.get(i);
                if (time[0] == now) {
                    tasks.get(i).run();
                    time[0] += time[1];
                }
            }
        }
    }
}
