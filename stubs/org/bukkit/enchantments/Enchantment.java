// Stand-in for the Bukkit/Paper server API.
package org.bukkit.enchantments;

public enum Enchantment { LUCK }
