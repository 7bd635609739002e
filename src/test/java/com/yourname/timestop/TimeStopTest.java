/*
 * Drives the TimeStop plugin end to end through an in-process Server. Before each test, a fresh
 * temporary plugins folder is loaded and Alex (joined with true) and Steve (joined with false)
 * come online. Tests act through console or player commands, events passed to server.fire and
 * server ticks. They then check the text lines gathered in server.log, the config file on disk and
 * entity state. The helpers chain: restart disables, rewrites the config and starts over, and
 * stopTime gives Alex the clock and right-clicks with it. 400 ticks outlast the default 20-second
 * freeze.
 */
package com.yourname.timestop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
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
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Server;

class TimeStopTest {
    /**
     * JUnit makes a new empty folder for each test, so every test starts with no config.yml and
     * the plugin writes its defaults.
     */
    @TempDir
    File plugins;
    Server server;
    Player alex, steve;

    @BeforeEach
    void start() throws Exception {
        server = new Server();
        server.load(plugins);
        // Alex joins with true and Steve with false, and the tests rely on only Alex passing the
        // permission checks.
        alex = server.join("Alex", true);
        steve = server.join("Steve", false);
    }

    /**
     * Disables first because disabling saves the config, so writing before that would let the save
     * overwrite the new text. start then builds a new Server, so alex and steve point to new
     * players afterwards.
     */
    void restart(String config) throws Exception {
        server.disable();
        Files.writeString(configFile().toPath(), config);
        start();
    }

    File configFile() { return new File(plugins, "TimeStop/config.yml"); }

    /**
     * Counts log lines containing the text anywhere, so a fragment such as "Time resumed!" matches
     * whatever name prefix the line carries.
     */
    long count(String text) { return server.log.stream().filter(line -> line.contains(text)).count(); }

    boolean said(String text) { return count(text) > 0; }

    void ticks(int n) { for (int i = 0; i < n; i++) server.tick(); }

    <T extends Entity> T spawn(T entity, Vector velocity) {
        // Velocity is set before spawning so the entity is already moving when the server gets it;
        // the resume test checks that the zombie's 0.5 comes back.
        entity.setVelocity(velocity);
        server.spawn(entity);
        return entity;
    }

    /**
     * Right-clicks the air with the first inventory entry, or with null when the inventory is
     * empty. The tests read fire's true as let through and false as cancelled.
     */
    boolean use(Player player) {
        ItemStack[] items = player.getInventory().getContents();
        return server.fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, items.length > 0 ? items[0] : null));
    }

    /**
     * Relies on Alex's inventory being empty so the given clock lands in the first entry. A second
     * give on the same server is refused while the item exists, so this runs once per server
     * start.
     */
    void stopTime() {
        server.command(server.console, "timestop give Alex");
        use(alex);
    }

    @Test
    void enableWritesDefaultsOnlyWhenAbsentAndDisableSavesAndReleases() throws Exception {
        assertTrue(Files.readString(configFile().toPath()).contains("freeze-duration: 20"));
        // The cooldown ends 90.5 s ahead, and 1m 29s is accepted for time passing before the
        // command. The next check shows freeze-duration 7 survives the start, so defaults do not
        // replace values already present.
        restart("freeze-duration: 7\ncooldown-end-time: " + (System.currentTimeMillis() + 90_500) + "\n");
        assertTrue(Files.readString(configFile().toPath()).contains("freeze-duration: 7"));
        server.command(server.console, "timestop cooldown");
        assertTrue(said("Cooldown: 1m 30s") || said("Cooldown: 1m 29s"));

        server.command(server.console, "timestop resetcooldown");
        // The reset lets stopTime start a freeze even though the cooldown read from the file is
        // still running.
        stopTime();
        // With the file emptied, the match at the end can only pass if disabling writes the
        // plugin's values back, including the cooldown end that stopTime set.
        Files.writeString(configFile().toPath(), "");
        server.disable();
        // Disabling during a freeze must hand Steve back gravity, the default 0.2 walk speed and
        // no flight.
        assertTrue(steve.hasGravity());
        assertEquals(0.2f, steve.getWalkSpeed());
        assertFalse(steve.isFlying());
        assertTrue(Files.readString(configFile().toPath()).matches("(?s).*cooldown-end-time: [1-9]\\d+.*"));
    }

    @Test
    void noArgumentsListsTheCommands() {
        server.command(steve, "timestop");
        assertTrue(said("Steve: === ⏱️ TimeStop Commands ==="));
        assertTrue(said("Steve: /timestop reload"));
    }

    @Test
    void giveHandsOverTheClock() {
        server.command(alex, "timestop give steve");
        ItemStack item = steve.getInventory().getContents()[0];
        ItemMeta meta = item.getItemMeta();
        assertEquals(Material.CLOCK, item.getType());
        assertEquals(77777, meta.getCustomModelData());
        // The § prefixes are ChatColor codes, so the lore is compared with them in place.
        assertTrue(meta.getLore().containsAll(List.of("§eDuration: §f20s", "§eCooldown: §f1h")));
        assertTrue(said("Alex: ✔ Given to Steve"));
    }

    @Test
    void cooldownShowsReadyThenTimeLeftInEachFormat() throws Exception {
        server.command(steve, "timestop cooldown");
        assertTrue(said("Steve: ⏱️ Ready to use!"));
        restart("cooldown-hours: 2\n");
        stopTime();
        server.command(steve, "timestop cooldown");
        // Two hours from cooldown-hours: 2 show as 1h 59m 59s just after use, or 58s if a second
        // boundary passes first.
        assertTrue(said("Steve: ⏱️ Cooldown: 1h 59m 59s") || said("Steve: ⏱️ Cooldown: 1h 59m 58s"));
        restart("cooldown-end-time: " + (System.currentTimeMillis() + 5_500) + "\n");
        server.command(steve, "timestop cooldown");
        // An end 5.5 s ahead shows 5s, or 4s on a slow run; the extra half second keeps the
        // expected value off a whole-second edge.
        assertTrue(said("Steve: ⏱️ Cooldown: 5s") || said("Steve: ⏱️ Cooldown: 4s"));
    }

    @Test
    void resetCooldownClearsAndSavesIt() throws Exception {
        stopTime();
        // 400 ticks end the freeze, so only the cooldown could block the next use.
        ticks(400);
        server.command(alex, "timestop resetcooldown");
        assertTrue(said("Alex: ✔ Cooldown reset!"));
        assertTrue(Files.readString(configFile().toPath()).contains("cooldown-end-time: 0"));
        use(alex);
        // Two stop messages prove that the use after the reset went through.
        assertEquals(2, count("console: ⏱️ Alex stopped time!"));
    }

    @Test
    void reloadAppliesChangedValues() throws Exception {
        Files.writeString(configFile().toPath(), "freeze-duration: 3\n");
        server.command(alex, "timestop reload");
        assertTrue(said("Alex: ✔ Config reloaded!"));
        stopTime();
        assertTrue(said("Alex stopped time! (3s)"));
        // 60 ticks cover the reloaded 3-second freeze.
        ticks(60);
        assertTrue(said("Time resumed!"));
    }

    @Test
    void rightClickWithTheItemStopsTime() throws Exception {
        stopTime();
        assertTrue(said("console: ⏱️ Alex stopped time! (20s)"));
        // Titles log as title / subtitle, so the subtitle here names the user.
        assertTrue(said("Steve title: ⏱️ Time Stopped / Alex"));
        assertTrue(said("Steve: ⏱️ You are frozen in time!"));
        assertTrue(Files.readString(configFile().toPath()).matches("(?s).*cooldown-end-time: [1-9]\\d+.*"));
    }

    @Test
    void whileStoppedPlayersAndEntitiesAreHeld() {
        Mob zombie = spawn(new Mob("z", new Location(5, 70, 5, 0, 0)), new Vector(0.5, 0, 0));
        // The TNT is spawned at rest before the stop, and the last check finds it neither removed
        // nor exploded after 200 ticks.
        TNTPrimed tnt = spawn(new TNTPrimed("t", new Location(1, 64, 1, 0, 0)), new Vector(0, 0, 0));
        stopTime();
        Location to = new Location(9, 64, 9, 90, 10);
        PlayerMoveEvent move = new PlayerMoveEvent(steve, to);
        // The plugin rewrites the move target: x goes back to the held 0 while the yaw of 90
        // survives, so frozen players may turn but not walk.
        server.fire(move);
        assertEquals(0, move.getTo().getX());
        assertEquals(90, move.getTo().getYaw());
        // Teleports skip the move event; the checks after 200 ticks show Steve and the zombie are
        // put back anyway.
        steve.teleport(to);
        zombie.teleport(to);
        // Items, projectiles, TNT and falling blocks spawned during the freeze stay at x 9 despite
        // a velocity of 1.
        List<Entity> later = List.of(spawn(new Item("i", to), new Vector(1, 0, 0)), spawn(new Projectile("p", to, null), new Vector(1, 0, 0)),
                spawn(new TNTPrimed("t2", to), new Vector(1, 0, 0)), spawn(new FallingBlock("b", to), new Vector(1, 0, 0)));
        // A mob spawned during the freeze is expected past x 100 after 200 ticks, so new mobs are
        // left moving.
        Mob newZombie = spawn(new Mob("z2", to), new Vector(1, 0, 0));
        ticks(200);
        assertEquals(0, steve.getLocation().getX());
        assertEquals(90, steve.getLocation().getYaw());
        assertEquals(5, zombie.getLocation().getX());
        assertFalse(zombie.hasAI());
        later.forEach(e -> assertEquals(9, e.getLocation().getX()));
        assertTrue(newZombie.getLocation().getX() > 100);
        assertFalse(tnt.isDead() || said("EntityExplodeEvent"));
    }

    @Test
    void timeResumesAfterTheDurationAndTheCooldownHolds() {
        Mob zombie = spawn(new Mob("z", new Location(5, 70, 5, 0, 0)), new Vector(0.5, 0, 0));
        // still has AI and gravity turned off before the stop, and the check after resume shows
        // they stay off. away is unloaded mid-freeze and must still be restored.
        Mob still = spawn(new Mob("s", zombie.getLocation()), new Vector(0, 0, 0)), away = spawn(new Mob("a", zombie.getLocation()), zombie.getVelocity());
        still.setAI(false);
        still.setGravity(false);
        // Sam quits during the freeze, and the resume check still finds his movement restored.
        Player sam = server.join("Sam", false);
        stopTime();
        server.quit(sam);
        server.unload(List.of(away));
        Item item = spawn(new Item("i", away.getLocation()), away.getVelocity());
        // After 399 ticks the countdown has shown 20s but time has not resumed. The 400th tick
        // shows 1s and resumes, and 0s is never shown.
        ticks(399);
        assertTrue(said("Alex action bar: ⏱️ 20s remaining") && !said("Time resumed!"));
        ticks(1);
        assertTrue(said("Alex action bar: ⏱️ 1s remaining"));
        assertEquals(5, count("Alex sound: BLOCK_NOTE_BLOCK_PLING"));
        assertTrue(said("Steve: ⏱️ You can move again!"));
        assertFalse(said(" 0s remaining"));
        assertTrue(steve.hasGravity() && !steve.isFlying() && !steve.getAllowFlight());
        assertEquals(0.2f, steve.getWalkSpeed());
        assertEquals(0.1f, steve.getFlySpeed());
        assertTrue(zombie.hasAI() && zombie.isAware() && zombie.isCollidable());
        assertEquals(0.5, zombie.getVelocity().getX());
        assertTrue(sam.hasGravity() && !sam.isFlying() && sam.getWalkSpeed() > 0 && away.hasAI() && away.hasGravity() && item.hasGravity());
        assertFalse(still.hasAI() || still.hasGravity());
        // The one-hour default cooldown shows as 59m right after the freeze, and the refusal also
        // plays a sound.
        assertFalse(use(alex));
        assertTrue(said("Alex: ⏱️ Cooldown: 59m") && said("Alex sound: ENTITY_VILLAGER_NO"));
    }

    @Test
    void protectionRulesFavourOnlyTheUser() {
        Mob zombie = spawn(new Mob("z", new Location(5, 64, 5, 0, 0)), new Vector(0, 0, 0));
        stopTime();
        // Only the user may drop items, launch projectiles, deal damage and edit blocks during the
        // freeze; everyone else's attempts come back cancelled.
        assertTrue(server.fire(new PlayerDropItemEvent(alex, new Item("d", alex.getLocation()))));
        assertFalse(server.fire(new PlayerDropItemEvent(steve, new Item("s", steve.getLocation()))));
        Projectile arrow = new Projectile("a", alex.getLocation(), alex);
        assertTrue(server.fire(new ProjectileLaunchEvent(arrow)));
        assertFalse(server.fire(new ProjectileLaunchEvent(new Projectile("b", steve.getLocation(), steve))));
        assertTrue(server.fire(new EntityDamageByEntityEvent(alex, steve)) && server.fire(new EntityDamageByEntityEvent(arrow, zombie)));
        assertFalse(server.fire(new EntityDamageByEntityEvent(steve, alex)) || server.fire(new EntityDamageByEntityEvent(zombie, alex)));
        // Plain damage is cancelled for the frozen Steve but allowed for Alex and the zombie.
        assertTrue(server.fire(new EntityDamageEvent(alex)) && server.fire(new EntityDamageEvent(zombie)));
        assertFalse(server.fire(new EntityDamageEvent(steve)));
        assertTrue(server.fire(new BlockBreakEvent(alex)) && server.fire(new BlockPlaceEvent(alex)));
        assertFalse(server.fire(new BlockBreakEvent(steve)) || server.fire(new BlockPlaceEvent(steve)));
        // Targeting and explosions are cancelled whoever causes them.
        assertFalse(server.fire(new EntityTargetEvent()) || server.fire(new EntityExplodeEvent()) || server.fire(new BlockExplodeEvent()));
    }

    @Test
    void commandsRefuseMissingPermissionArgumentsPlayersAndASecondItem() {
        for (String sub : List.of("give Steve", "resetcooldown", "reload")) server.command(steve, "timestop " + sub);
        assertEquals(3, count("Steve: No permission!"));
        server.command(alex, "timestop give");
        server.command(alex, "timestop give Nobody");
        assertTrue(said("Alex: Usage: /timestop give <player>") && said("Alex: Player not found!"));
        server.command(alex, "timestop give Steve");
        server.command(alex, "timestop give Alex");
        // Steve already holds the clock, so a second one is refused.
        assertTrue(said("Alex: ⚠ Item already exists on server!"));
        int before = server.log.size();
        server.command(alex, "timestop foo");
        // An unknown subcommand writes nothing at all.
        assertEquals(before, server.log.size());
    }

    @Test
    void rightClickIsRefusedWithoutTheItemWhileActiveAndOnCooldown() {
        ItemStack plainClock = new ItemStack(Material.CLOCK);
        // The meta is set without custom model data, so this clock is an ordinary one and its
        // right-click is left uncancelled.
        plainClock.setItemMeta(plainClock.getItemMeta());
        steve.getInventory().addItem(plainClock);
        assertTrue(use(steve));
        stopTime();
        // A second use is refused while the freeze runs.
        assertFalse(use(alex));
        assertTrue(said("Alex: ⏱️ Already active!"));
        ticks(400);
        assertFalse(use(alex));
        assertTrue(said("Alex: ⏱️ Cooldown: "));
    }

    @Test
    void creativeAndSpectatorPlayersKeepFlightAfterResume() {
        Player builder = server.join("Builder", false);
        steve.setGameMode(GameMode.SPECTATOR);
        builder.setGameMode(GameMode.CREATIVE);
        stopTime();
        ticks(400);
        // Creative and spectator players keep flight after the resume, while the survival checks
        // elsewhere show flight removed.
        assertTrue(steve.isFlying() && builder.isFlying() && builder.getAllowFlight());
    }
}
