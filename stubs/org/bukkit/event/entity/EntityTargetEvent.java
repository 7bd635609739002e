// Stand-in for the Bukkit/Paper server API.
package org.bukkit.event.entity;

import org.bukkit.event.Event;

public class EntityTargetEvent extends Event {
}
