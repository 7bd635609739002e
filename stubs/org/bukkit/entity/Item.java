// Stand-in for the Bukkit/Paper server API.
package org.bukkit.entity;

import org.bukkit.Location;

public class Item extends Entity {
    public Item(String name, Location location) { super(name, location); }
}
