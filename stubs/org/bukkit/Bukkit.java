// Stand-in for the Bukkit/Paper server API.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;

import standin.Server;

public final class Bukkit {
    private static Server server;

    /**
     * Replaces the server on every call, unlike Bukkit, which throws on a second one.
     */
    public static void setServer(Server newServer) { server = newServer; }
    public static Server getServer() { return server; }
    public static Player getPlayer(String name) { return server.getPlayer(name); }
    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static List<World> getWorlds() { return server.getWorlds(); }
    public static void broadcastMessage(String message) { server.broadcastMessage(message); }
}
