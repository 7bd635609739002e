// Stand-in for a Bukkit/Paper server: one world, one plugin, its command, events and scheduler, all in memory.
package standin;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.EntitiesUnloadEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private static final double GROUND = 64, GRAVITY = 0.08;

    private static class Task {
        final BukkitRunnable runnable;
        final long period;
        long due;

        Task(BukkitRunnable runnable, long due, long period) {
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }
    }

    public final CommandSender console = new CommandSender() {
        public void sendMessage(String message) { out("console: " + message); }
        public boolean hasPermission(String permission) { return true; }
    };
    public final List<String> log = new ArrayList<>();
    private final World world = new World();
    private final PluginManager pluginManager = new PluginManager();
    private final List<Task> tasks = new ArrayList<>();
    private long now;
    private JavaPlugin plugin;
    private Map<String, Map<String, Object>> commands;

    public Server() { Bukkit.setServer(this); }

    @SuppressWarnings("unchecked")
    public JavaPlugin load(File pluginsFolder) throws Exception {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        commands = (Map<String, Map<String, Object>>) description.get("commands");
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(pluginsFolder, name));
        plugin.onEnable();
        return plugin;
    }

    public void disable() { plugin.onDisable(); }

    public void command(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        String name = words[0].toLowerCase();
        // Only the keys under commands in plugin.yml match here; Bukkit also resolves the
        // command's aliases and checks its permission before calling onCommand.
        if (!commands.containsKey(name)) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else if (!plugin.onCommand(sender, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length))) {
            // The usage text is sent as written, whereas Bukkit replaces <command> in it with the
            // label that was typed.
            sender.sendMessage(String.valueOf(commands.get(name).get("usage")));
        }
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public List<World> getWorlds() { return List.of(world); }

    public List<Player> getOnlinePlayers() {
        return world.getEntities().stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList();
    }

    /**
     * Matches only the whole name, ignoring case; Bukkit's getPlayer falls back to matching a name
     * prefix.
     */
    public Player getPlayer(String name) {
        return getOnlinePlayers().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public Entity find(String name) {
        for (Entity e : world.getEntities()) if (e.getName().equalsIgnoreCase(name)) return e;
        throw new IllegalArgumentException("no player or entity " + name);
    }

    public Player join(String name, boolean op) {
        Player player = new Player(name, new Location(0, GROUND, 0, 0, 0), op);
        spawn(player);
        out(name + " joined");
        return player;
    }

    public void spawn(Entity entity) { world.addEntity(entity); }

    public void quit(Player player) {
        fire(new PlayerQuitEvent(player));
        world.removeEntity(player);
    }

    public void unload(List<Entity> entities) {
        fire(new EntitiesUnloadEvent(entities));
        entities.forEach(world::removeEntity);
    }

    public void broadcastMessage(String message) {
        for (Player p : getOnlinePlayers()) p.sendMessage(message);
        console.sendMessage(message);
    }

    public boolean fire(Event event) {
        pluginManager.callEvent(event);
        out(event.getClass().getSimpleName() + (event.isCancelled() ? " cancelled" : " went through"));
        return !event.isCancelled();
    }

    public void explode(Entity entity) {
        if (fire(new EntityExplodeEvent())) entity.remove();
    }

    public void schedule(BukkitRunnable runnable, long delay, long period) {
        tasks.add(new Task(runnable, now + Math.max(1, delay), period));
    }

    public void tick() {
        now++;
        for (Task t : new ArrayList<>(tasks)) {
            if (t.runnable.isCancelled() || t.due > now) continue;
            t.runnable.run();
            t.due += t.period;
        }
        // A task whose period is 0 or less stays due after its run and is dropped here, so
        // runTaskTimer with period 0 runs once, while Bukkit treats period 0 as every tick.
        tasks.removeIf(t -> t.runnable.isCancelled() || t.due <= now);
        // Motion is simplified: gravity lowers vertical speed by 0.08 each tick and the floor is y
        // 64, with no drag or block collisions as in the game.
        for (Entity e : world.getEntities()) {
            Vector v = e.getVelocity();
            if (e.hasGravity()) v = new Vector(v.getX(), v.getY() - GRAVITY, v.getZ());
            Location to = e.getLocation().add(v);
            if (to.getY() < GROUND) {
                to = new Location(to.getX(), GROUND, to.getZ(), to.getYaw(), to.getPitch());
                v = new Vector(v.getX(), 0, v.getZ());
            }
            e.teleport(to);
            e.setVelocity(v);
            if (e instanceof TNTPrimed tnt) {
                tnt.setFuseTicks(tnt.getFuseTicks() - 1);
                if (tnt.getFuseTicks() <= 0) explode(tnt);
            }
        }
    }

    public void out(String line) {
        line = ChatColor.stripColor(line);
        log.add(line);
        System.out.println(line);
    }
}
