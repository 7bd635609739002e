// Stand-in for the Bukkit/Paper server API.
package org.bukkit.entity;

import org.bukkit.Location;

/**
 * Bukkit's TNTPrimed is an interface, not a class.
 */
public class TNTPrimed extends Entity {
    private int fuseTicks = 80;

    public TNTPrimed(String name, Location location) { super(name, location); }

    public int getFuseTicks() { return fuseTicks; }
    public void setFuseTicks(int fuseTicks) { this.fuseTicks = fuseTicks; }
}
