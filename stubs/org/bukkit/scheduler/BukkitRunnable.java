// Stand-in for the Bukkit/Paper server API.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    private boolean cancelled;

    public void runTaskLater(JavaPlugin plugin, long delay) { plugin.getServer().schedule(this, delay, 0); }
    public void runTaskTimer(JavaPlugin plugin, long delay, long period) { plugin.getServer().schedule(this, delay, period); }
    /**
     * Only sets a flag; Bukkit throws if the task was never scheduled.
     */
    public void cancel() { cancelled = true; }
    public boolean isCancelled() { return cancelled; }
}
