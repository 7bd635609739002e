// Stand-in for the Bukkit/Paper server API.
package org.bukkit.entity;

import org.bukkit.Location;

public class Projectile extends Entity {
    private final Entity shooter;

    public Projectile(String name, Location location, Entity shooter) {
        super(name, location);
        this.shooter = shooter;
    }

    /**
     * An Entity here; Bukkit returns a ProjectileSource.
     */
    public Entity getShooter() { return shooter; }
}
