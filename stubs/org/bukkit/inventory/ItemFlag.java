// Stand-in for the Bukkit/Paper server API.
package org.bukkit.inventory;

public enum ItemFlag { HIDE_ENCHANTS }
