// Stand-in for the Bukkit/Paper server API.
package org.bukkit.entity;

import org.bukkit.Location;

/**
 * Bukkit's Mob is an interface, not a class.
 */
public class Mob extends LivingEntity {
    private boolean aware = true;

    public Mob(String name, Location location) { super(name, location); }

    public boolean isAware() { return aware; }
    public void setAware(boolean aware) { this.aware = aware; }
}
