// Stand-in for the Bukkit/Paper server API.
package org.bukkit;

public enum GameMode { SURVIVAL, CREATIVE, SPECTATOR }
