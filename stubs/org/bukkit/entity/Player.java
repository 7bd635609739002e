// Stand-in for the Bukkit/Paper server API.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends LivingEntity implements CommandSender {
    private final boolean op;
    private final PlayerInventory inventory = new PlayerInventory();
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean flying, allowFlight;
    private float walkSpeed = 0.2f, flySpeed = 0.1f;

    public Player(String name, Location location, boolean op) {
        super(name, location);
        this.op = op;
    }

    /**
     * Ops get every permission and others none; Bukkit checks each permission's grants and
     * defaults.
     */
    public boolean hasPermission(String permission) { return op; }
    public PlayerInventory getInventory() { return inventory; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }
    public boolean isFlying() { return flying; }
    public void setFlying(boolean flying) { this.flying = flying; }
    public boolean getAllowFlight() { return allowFlight; }
    public void setAllowFlight(boolean allowFlight) { this.allowFlight = allowFlight; }
    public float getWalkSpeed() { return walkSpeed; }
    public void setWalkSpeed(float walkSpeed) { this.walkSpeed = walkSpeed; }
    public float getFlySpeed() { return flySpeed; }
    public void setFlySpeed(float flySpeed) { this.flySpeed = flySpeed; }

    /**
     * Logs the text with a name prefix instead of sending it to a client.
     */
    public void sendMessage(String message) { Bukkit.getServer().out(getName() + ": " + message); }
    public void sendActionBar(String message) { Bukkit.getServer().out(getName() + " action bar: " + message); }
    /**
     * Location, volume and pitch are ignored.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) { Bukkit.getServer().out(getName() + " sound: " + sound); }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        Bukkit.getServer().out(getName() + " title: " + title + " / " + subtitle);
    }
}
