// Stand-in for the Bukkit/Paper server API.
package org.bukkit.event;

public interface Listener {
}
