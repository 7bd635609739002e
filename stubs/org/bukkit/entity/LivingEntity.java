// Stand-in for the Bukkit/Paper server API.
package org.bukkit.entity;

import org.bukkit.Location;

/**
 * Bukkit's LivingEntity is an interface, not a class.
 */
public class LivingEntity extends Entity {
    private boolean ai = true, collidable = true;

    public LivingEntity(String name, Location location) { super(name, location); }

    public boolean hasAI() { return ai; }
    public void setAI(boolean ai) { this.ai = ai; }
    public boolean isCollidable() { return collidable; }
    public void setCollidable(boolean collidable) { this.collidable = collidable; }
}
