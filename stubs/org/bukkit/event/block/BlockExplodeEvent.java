// Stand-in for the Bukkit/Paper server API.
package org.bukkit.event.block;

import org.bukkit.event.Event;

public class BlockExplodeEvent extends Event {
}
