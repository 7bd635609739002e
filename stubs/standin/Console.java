// Stand-in for a Bukkit/Paper server and its game clients: loads the plugin and plays what each line of standard input says.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class Console {
    private static final String USAGE = "usage: join <player> [op] | spawn <zombie|item|arrow|tnt|block> <x> <y> <z> [<vx> <vy> <vz>]"
            + " | [<player>] /timestop [args] | <player> use|move <x> <y> <z>|drop|shoot|break|place"
            + " | <player|id> hit <player|id> | <player|id> hurt | <id> target <player> | <id> explode | blast | tick <n> | where <player|id> | stop";

    private final Server server = new Server();
    private int spawned;

    public static void main(String[] args) throws Exception {
        Console console = new Console();
        console.server.load(new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (line.isBlank()) continue;
            try {
                console.run(line.trim().split("\\s+"));
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                System.out.println(USAGE);
            }
        }
        console.server.disable();
    }

    private void run(String[] w) {
        if (w[0].startsWith("/")) {
            server.command(server.console, String.join(" ", w).substring(1));
            return;
        }
        switch (w[0]) {
            case "join" -> server.join(w[1], w.length > 2 && w[2].equals("op"));
            case "spawn" -> spawn(w);
            case "blast" -> server.fire(new BlockExplodeEvent());
            case "tick" -> {
                for (int i = Integer.parseInt(w[1]); i > 0; i--) server.tick();
            }
            case "where" -> where(server.find(w[1]));
            default -> act(server.find(w[0]), w);
        }
    }

    private void spawn(String[] w) {
        String id = "e" + (spawned + 1);
        Location at = new Location(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), 0, 0);
        Entity entity = switch (w[1]) {
            case "zombie" -> new Mob(id, at);
            case "item" -> new Item(id, at);
            case "arrow" -> new Projectile(id, at, null);
            case "tnt" -> new TNTPrimed(id, at);
            case "block" -> new FallingBlock(id, at);
            default -> throw new IllegalArgumentException(w[1]);
        };
        if (w.length > 5) entity.setVelocity(new Vector(Double.parseDouble(w[5]), Double.parseDouble(w[6]), Double.parseDouble(w[7])));
        spawned++;
        server.spawn(entity);
        server.out("spawned " + w[1] + " " + id);
    }

    private void act(Entity actor, String[] w) {
        if (w[1].startsWith("/")) {
            server.command(player(actor), String.join(" ", w).substring(w[0].length() + 2));
            return;
        }
        switch (w[1]) {
            // Passes the item in the first inventory slot as the one used; on a real server the
            // event carries the item in the player's hand.
            case "use" -> server.fire(new PlayerInteractEvent(player(actor), Action.RIGHT_CLICK_AIR, first(player(actor))));
            case "move" -> move(player(actor), new Location(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]),
                    actor.getLocation().getYaw(), actor.getLocation().getPitch()));
            case "drop" -> drop(player(actor));
            case "shoot" -> shoot(player(actor));
            case "hit" -> server.fire(new EntityDamageByEntityEvent(actor, server.find(w[2])));
            case "hurt" -> server.fire(new EntityDamageEvent(actor));
            case "break" -> server.fire(new BlockBreakEvent(player(actor)));
            case "place" -> server.fire(new BlockPlaceEvent(player(actor)));
            case "target" -> server.fire(new EntityTargetEvent());
            case "explode" -> server.explode(actor);
            default -> throw new IllegalArgumentException(w[1]);
        }
    }

    private static Player player(Entity entity) {
        if (entity instanceof Player p) return p;
        throw new IllegalArgumentException(entity.getName() + " is not a player");
    }

    private static ItemStack first(Player player) {
        ItemStack[] contents = player.getInventory().getContents();
        return contents.length > 0 ? contents[0] : null;
    }

    private void move(Player player, Location to) {
        PlayerMoveEvent event = new PlayerMoveEvent(player, to);
        if (server.fire(event)) player.teleport(event.getTo());
    }

    private void drop(Player player) {
        ItemStack stack = first(player);
        if (stack == null) throw new IllegalArgumentException("nothing to drop");
        Item item = new Item("e" + ++spawned, player.getLocation());
        item.setVelocity(player.getLocation().getDirection().multiply(0.3));
        if (!server.fire(new PlayerDropItemEvent(player, item))) return;
        player.getInventory().remove(stack);
        server.spawn(item);
        server.out(player.getName() + " dropped " + item.getName());
    }

    private void shoot(Player player) {
        Projectile arrow = new Projectile("e" + ++spawned, player.getLocation(), player);
        arrow.setVelocity(player.getLocation().getDirection().multiply(3));
        if (!server.fire(new ProjectileLaunchEvent(arrow))) return;
        server.spawn(arrow);
        server.out(player.getName() + " shot " + arrow.getName());
    }

    private void where(Entity e) {
        StringBuilder s = new StringBuilder(e.getName() + " at " + e.getLocation() + " velocity " + e.getVelocity() + " gravity " + e.hasGravity());
        if (e instanceof Player p) s.append(" flying ").append(p.isFlying()).append(" walk ").append(p.getWalkSpeed()).append(" fly ").append(p.getFlySpeed());
        if (e instanceof LivingEntity l) s.append(" ai ").append(l.hasAI());
        if (e instanceof TNTPrimed t) s.append(" fuse ").append(t.getFuseTicks());
        server.out(s.toString());
    }
}
