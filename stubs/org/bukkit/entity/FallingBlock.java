// Stand-in for the Bukkit/Paper server API.
package org.bukkit.entity;

import org.bukkit.Location;

public class FallingBlock extends Entity {
    public FallingBlock(String name, Location location) { super(name, location); }
}
