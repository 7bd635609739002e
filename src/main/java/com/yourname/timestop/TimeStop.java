/*
 * A Bukkit plugin that gives out one marked clock item. Right-clicking it freezes every other
 * online player and every loaded non-player entity for a configured number of seconds. Activation
 * records each target's location, velocity and movement state in shared maps. A per-tick task then
 * pins targets in place, a countdown task shows the seconds left, and a delayed task ends the
 * freeze and writes the recorded state back. While active, event handlers block movement, damage,
 * block changes, drops, launches, targeting and explosions for everyone but the user, and the
 * cooldown end time is kept in the config across restarts.
 */
package com.yourname.timestop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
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
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.EntitiesUnloadEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class TimeStop extends JavaPlugin implements Listener {

    /**
     * Checked first by every handler and by both repeating tasks; set true at the start of
     * activation and false only after everything has been unfrozen.
     */
    private boolean timeStopActive = false;
    /**
     * The activating player, exempt from the freeze and from every restriction. It is null while
     * inactive, so an equals check against it is then false for every player.
     */
    private UUID timeStopUser = null;
    /**
     * Epoch milliseconds when the item may be used again; zero or any past time means ready. It is
     * loaded on enable and written to the config on disable, activation and reset.
     */
    private long cooldownEndTime = 0;

    /**
     * Where each frozen player is held. The per-tick task and the move handler both send players
     * back here.
     */
    private Map<UUID, Location> frozenPlayerLocations = new HashMap<>();
    /**
     * Where each frozen non-player entity is held; an entity is pinned by the per-tick task only
     * if it has a key here.
     */
    private Map<UUID, Location> frozenEntityLocations = new HashMap<>();
    /**
     * Velocities captured when an entity was frozen, handed back on unfreeze so it resumes its
     * motion.
     */
    private Map<UUID, Vector> frozenEntityVelocities = new HashMap<>();
    /**
     * Holds players as well as entities; the per-tick task uses it to tell already handled
     * entities from ones that appeared after activation.
     */
    private Set<UUID> frozenEntities = new HashSet<>(); // Track all frozen entities
    // What each player and entity had when frozen, given back when time resumes. Time resuming
    // reaches only online players and loaded entities, so a frozen player who leaves or a frozen
    // entity that unloads gets it back then.
    private Map<UUID, PlayerState> frozenPlayerStates = new HashMap<>();
    private Map<UUID, EntityState> frozenEntityStates = new HashMap<>();

    /**
     * Snapshot of the player settings that freezing overwrites, so they can be set back exactly.
     */
    private record PlayerState(boolean gravity, float walkSpeed, float flySpeed, boolean allowFlight,
            boolean flying, boolean invulnerable) {
        static PlayerState of(Player p) {
            return new PlayerState(p.hasGravity(), p.getWalkSpeed(), p.getFlySpeed(), p.getAllowFlight(), p.isFlying(), p.isInvulnerable());
        }
    }

    /**
     * Snapshot of the entity flags that freezing overwrites.
     */
    private record EntityState(boolean gravity, boolean ai, boolean collidable, boolean aware) {
        static EntityState of(Entity e) {
            boolean living = e instanceof LivingEntity;
            // Non-living entities record ai and collidable as true, and non-mobs record aware as
            // true. These fillers are never applied, because restoring sets AI and collision only
            // on living entities and awareness only on mobs.
            return new EntityState(e.hasGravity(), !living || ((LivingEntity) e).hasAI(),
                    !living || ((LivingEntity) e).isCollidable(), !(e instanceof Mob) || ((Mob) e).isAware());
        }
    }

    /**
     * Seconds. It is multiplied by 20 for the end delay in ticks and is the countdown's starting
     * value.
     */
    private int freezeDuration;
    /**
     * Milliseconds derived from the configured hours.
     */
    private long cooldownDuration;
    /**
     * Kept so deactivation can stop the pinning task before releasing everything.
     */
    private BukkitRunnable freezeTask;

    @Override
    public void onEnable() {
        // Writes the bundled default config only when no config file exists yet.
        saveDefaultConfig();
        loadConfigValues();

        // Restores the persisted cooldown so restarting the server does not make the item ready
        // again.
        cooldownEndTime = getConfig().getLong("cooldown-end-time", 0);

        getServer().getPluginManager().registerEvents(this, this);

        getLogger().info("\u23f1\ufe0f TimeStop Plugin Enabled!");
    }

    @Override
    public void onDisable() {
        getConfig().set("cooldown-end-time", cooldownEndTime);
        saveConfig();

        // Releases frozen players and entities before the plugin goes away, so no one is left with
        // zero speed and no gravity.
        if (timeStopActive) {
            unfreezeEverything();
        }

        getLogger().info("\u23f1\ufe0f TimeStop Plugin Disabled!");
    }

    /**
     * Falls back to 20 seconds and 1 hour. A freeze already running keeps its end time and
     * countdown, since those captured the old duration when they were scheduled.
     */
    private void loadConfigValues() {
        freezeDuration = getConfig().getInt("freeze-duration", 20);
        // getLong yields a long, so the product is computed in long arithmetic; for example 2
        // hours gives 2 * 60 * 60 * 1000 = 7,200,000 ms.
        cooldownDuration = getConfig().getLong("cooldown-hours", 1) * 60 * 60 * 1000;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!command.getName().equalsIgnoreCase("timestop")) return false;

        // No subcommand prints the help list.
        if (args.length == 0) {
            sender.sendMessage(ChatColor.GOLD + "=== \u23f1\ufe0f TimeStop Commands ===");
            sender.sendMessage(ChatColor.YELLOW + "/timestop give <player>");
            sender.sendMessage(ChatColor.YELLOW + "/timestop cooldown");
            sender.sendMessage(ChatColor.YELLOW + "/timestop resetcooldown");
            sender.sendMessage(ChatColor.YELLOW + "/timestop reload");
            return true;
        }

        // Lower-casing lets "GIVE" or "Reload" match; an unknown subcommand reaches the final
        // return with no message.
        switch (args[0].toLowerCase()) {
            case "give":
                if (!sender.hasPermission("timestop.admin")) {
                    sender.sendMessage(ChatColor.RED + "No permission!");
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "Usage: /timestop give <player>");
                    return true;
                }
                // Only one copy is allowed, but the check sees only online players' inventories.
                if (doesTimeStopItemExist()) {
                    sender.sendMessage(ChatColor.RED + "\u26a0 Item already exists on server!");
                    return true;
                }
                // Looks up an online player by name; someone offline comes back null.
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    sender.sendMessage(ChatColor.RED + "Player not found!");
                    return true;
                }
                target.getInventory().addItem(createTimeStopItem());
                target.sendMessage(ChatColor.GOLD + "\u23f1\ufe0f You received TIME STOP item!");
                sender.sendMessage(ChatColor.GREEN + "\u2714 Given to " + target.getName());
                target.playSound(target.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
                return true;

            case "cooldown":
                // A stored time at or before now counts as ready, which also covers the zero
                // written by a reset.
                if (cooldownEndTime <= System.currentTimeMillis()) {
                    sender.sendMessage(ChatColor.GREEN + "\u23f1\ufe0f Ready to use!");
                } else {
                    sender.sendMessage(ChatColor.YELLOW + "\u23f1\ufe0f Cooldown: " + formatTime(cooldownEndTime - System.currentTimeMillis()));
                }
                return true;

            case "resetcooldown":
                if (!sender.hasPermission("timestop.admin")) {
                    sender.sendMessage(ChatColor.RED + "No permission!");
                    return true;
                }
                // Zero is always in the past, so the item is usable at once; saving immediately
                // keeps the reset across a restart.
                cooldownEndTime = 0;
                getConfig().set("cooldown-end-time", cooldownEndTime);
                saveConfig();
                sender.sendMessage(ChatColor.GREEN + "\u2714 Cooldown reset!");
                return true;

            case "reload":
                if (!sender.hasPermission("timestop.admin")) {
                    sender.sendMessage(ChatColor.RED + "No permission!");
                    return true;
                }
                // Rereads the file and then the cached fields. Items already handed out keep the
                // lore text they were built with.
                reloadConfig();
                loadConfigValues();
                sender.sendMessage(ChatColor.GREEN + "\u2714 Config reloaded!");
                return true;
        }
        return true;
    }

    /**
     * The item is recognised only by its clock type and custom model data; name, lore and the
     * hidden enchantment glint are display only.
     */
    private ItemStack createTimeStopItem() {
        ItemStack item = new ItemStack(Material.CLOCK);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "\u23f1\ufe0f TIME STOP");
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Right-Click to freeze time!");
        lore.add("");
        lore.add(ChatColor.YELLOW + "Duration: " + ChatColor.WHITE + freezeDuration + "s");
        // Reads the hours straight from the config rather than from the millisecond field, so the
        // lore shows the configured number of hours.
        lore.add(ChatColor.YELLOW + "Cooldown: " + ChatColor.WHITE + getConfig().getLong("cooldown-hours", 1) + "h");
        lore.add("");
        lore.add(ChatColor.RED + "\u26a0 Only ONE on server!");
        meta.setLore(lore);
        meta.addEnchant(Enchantment.LUCK, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        // Marker value that isTimeStopItem looks for.
        meta.setCustomModelData(77777);

        item.setItemMeta(meta);
        return item;
    }

    /**
     * Renaming the clock does not change the result. Empty slots come in as null and give false.
     */
    private boolean isTimeStopItem(ItemStack item) {
        if (item == null || item.getType() != Material.CLOCK) return false;
        if (!item.hasItemMeta()) return false;
        ItemMeta meta = item.getItemMeta();
        return meta.hasCustomModelData() && meta.getCustomModelData() == 77777;
    }

    /**
     * Walks each online player's inventory contents; chests, dropped items and offline players are
     * not searched.
     */
    private boolean doesTimeStopItemExist() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            for (ItemStack item : player.getInventory().getContents()) {
                if (isTimeStopItem(item)) return true;
            }
        }
        return false;
    }

    /**
     * Right-clicks with the marked item go through three gates, in order: already active, then
     * cooldown, then activation.
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItem();

        if (event.getAction() != Action.RIGHT_CLICK_AIR &&
                event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        if (!isTimeStopItem(item)) return;

        // Cancelled before the gates, so even a refused click does not use the block it was aimed
        // at.
        event.setCancelled(true);

        if (timeStopActive) {
            player.sendMessage(ChatColor.RED + "\u23f1\ufe0f Already active!");
            return;
        }

        // Shows the remaining time and plays a refusal sound instead of activating.
        if (cooldownEndTime > System.currentTimeMillis()) {
            player.sendMessage(ChatColor.RED + "\u23f1\ufe0f Cooldown: " + formatTime(cooldownEndTime - System.currentTimeMillis()));
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
            return;
        }

        activateTimeStop(player);
    }

    /**
     * The flag and user are set before anything is frozen, so handlers firing during the freeze
     * already exempt the user.
     */
    private void activateTimeStop(Player user) {
        timeStopActive = true;
        timeStopUser = user.getUniqueId();

        for (Player player : Bukkit.getOnlinePlayers()) {
            player.sendTitle(ChatColor.LIGHT_PURPLE + "\u23f1\ufe0f Time Stopped",
                    ChatColor.GRAY + user.getName(), 5, 30, 5);
            player.playSound(player.getLocation(), Sound.BLOCK_END_PORTAL_SPAWN, 0.8f, 0.5f);
        }

        Bukkit.broadcastMessage(ChatColor.LIGHT_PURPLE + "\u23f1\ufe0f " + user.getName() +
                " stopped time! (" + freezeDuration + "s)");

        // State must be recorded before the pinning task starts, because the task only pins
        // entries that are already in the maps.
        freezeEverything(user);
        startFreezeTask();
        startCountdownTimer(user);

        // Ends the freeze after freezeDuration * 20 ticks; for example 20 seconds gives 400 ticks.
        new BukkitRunnable() {
            @Override
            public void run() {
                deactivateTimeStop();
            }
        }.runTaskLater(this, freezeDuration * 20L);

        // The cooldown counts from activation, not from the end. With 20 seconds and 1 hour, the
        // next use is allowed one hour after the clock was clicked.
        cooldownEndTime = System.currentTimeMillis() + cooldownDuration;
        getConfig().set("cooldown-end-time", cooldownEndTime);
        saveConfig();
    }

    /**
     * First runs after 20 ticks and then every 20 ticks. It shows freezeDuration down to 1 on the
     * user's action bar and stops once the count reaches zero or time resumes. With 20 seconds it
     * shows 20 to 1 and plays a ping on 5 through 1.
     */
    private void startCountdownTimer(Player user) {
        new BukkitRunnable() {
            int secondsLeft = freezeDuration;

            @Override
            public void run() {
                if (!timeStopActive || secondsLeft <= 0) {
                    cancel();
                    return;
                }

                user.sendActionBar(ChatColor.LIGHT_PURPLE + "\u23f1\ufe0f " + secondsLeft + "s remaining");

                if (secondsLeft <= 5) {
                    user.playSound(user.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.5f, 1f);
                }

                secondsLeft--;
            }
        }.runTaskTimer(this, 20L, 20L);
    }

    /**
     * The early return makes a second call harmless. The pinning task is cancelled first so it
     * cannot teleport anything back after release.
     */
    private void deactivateTimeStop() {
        if (!timeStopActive) return;

        if (freezeTask != null) {
            freezeTask.cancel();
            freezeTask = null;
        }

        unfreezeEverything();

        for (Player player : Bukkit.getOnlinePlayers()) {
            player.sendTitle(ChatColor.GREEN + "\u23f1\ufe0f Time Resumes", "", 5, 20, 5);
            player.playSound(player.getLocation(), Sound.BLOCK_BEACON_DEACTIVATE, 0.8f, 1f);
        }

        Bukkit.broadcastMessage(ChatColor.GREEN + "\u23f1\ufe0f Time resumed!");

        // Cleared only after unfreezing, because unfreezeEverything reads timeStopUser and the
        // state maps.
        timeStopActive = false;
        timeStopUser = null;
        frozenPlayerLocations.clear();
        frozenEntityLocations.clear();
        frozenEntityVelocities.clear();
        frozenEntities.clear();
        frozenPlayerStates.clear();
        frozenEntityStates.clear();
    }

    /**
     * Every online player except the user, then every non-player entity in every world, is
     * recorded before being altered.
     */
    private void freezeEverything(Player user) {
        // FREEZE ALL PLAYERS
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getUniqueId().equals(user.getUniqueId())) continue;

            // Cloned so the stored position stays independent of the live player object.
            frozenPlayerLocations.put(player.getUniqueId(), player.getLocation().clone());
            frozenEntities.add(player.getUniqueId());
            frozenPlayerStates.put(player.getUniqueId(), PlayerState.of(player));

            // No gravity and forced flight at zero fly and walk speed hold the player where they
            // are, even in mid-air.
            player.setVelocity(new Vector(0, 0, 0));
            player.setGravity(false);
            player.setAllowFlight(true);
            player.setFlying(true);
            player.setFlySpeed(0f);
            player.setWalkSpeed(0f);
            // KEEP INVULNERABLE FALSE - they can take damage but won't move
            player.setInvulnerable(false);

            player.sendMessage(ChatColor.DARK_PURPLE + "\u23f1\ufe0f You are frozen in time!");
        }

        // FREEZE ALL ENTITIES
        for (World world : Bukkit.getWorlds()) {
            // All entity kinds are frozen here, including items, projectiles, vehicles and mobs.
            for (Entity entity : world.getEntities()) {
                if (entity instanceof Player) continue;

                frozenEntityLocations.put(entity.getUniqueId(), entity.getLocation().clone());
                frozenEntityVelocities.put(entity.getUniqueId(), entity.getVelocity().clone());
                frozenEntities.add(entity.getUniqueId());
                frozenEntityStates.put(entity.getUniqueId(), EntityState.of(entity));

                // Gravity is turned off on every entity; AI and collision only exist on living
                // entities, and awareness only on mobs.
                entity.setVelocity(new Vector(0, 0, 0));
                entity.setGravity(false);

                if (entity instanceof LivingEntity) {
                    LivingEntity living = (LivingEntity) entity;
                    living.setAI(false);
                    living.setCollidable(false);
                }

                if (entity instanceof Mob) {
                    ((Mob) entity).setAware(false);
                }

                // Freeze TNTs - EXTEND FUSE
                if (entity instanceof TNTPrimed) {
                    TNTPrimed tnt = (TNTPrimed) entity;
                    tnt.setFuseTicks(tnt.getFuseTicks() + 1000); // Add 50 seconds
                }
            }
        }
    }

    // CONTINUOUS FREEZE ENFORCEMENT TASK - KEEPS PLAYERS IN PLACE
    private void startFreezeTask() {
        // Runs every tick while active. It teleports frozen players and pinned entities back to
        // their stored spots and zeroes their velocity.
        freezeTask = new BukkitRunnable() {
            @Override
            public void run() {
                if (!timeStopActive) {
                    this.cancel();
                    return;
                }

                // STOP ALL PLAYERS FROM MOVING (except user)
                for (Player player : Bukkit.getOnlinePlayers()) {
                    // The user never has a stored location; this check only skips them early.
                    if (timeStopUser != null && player.getUniqueId().equals(timeStopUser)) continue;

                    // Players who joined after activation have no stored location and are not
                    // held.
                    if (frozenPlayerLocations.containsKey(player.getUniqueId())) {
                        Location frozen = frozenPlayerLocations.get(player.getUniqueId());

                        // TELEPORT BACK TO FROZEN LOCATION
                        player.teleport(frozen);
                        player.setVelocity(new Vector(0, 0, 0));
                        player.setGravity(false);
                    }
                }

                // ENFORCE ENTITY FREEZE
                for (World world : Bukkit.getWorlds()) {
                    for (Entity entity : world.getEntities()) {
                        if (entity instanceof Player) continue;

                        // Newly appearing entities: only Items, Projectiles, TNT, Falling Blocks get frozen
                        boolean shouldFreeze = false;

                        // Entities that appear during the freeze are adopted only if they are
                        // items, projectiles, primed TNT or falling blocks; newly spawned mobs
                        // stay free.
                        if (!frozenEntities.contains(entity.getUniqueId())) {
                            // New entity, check if should freeze
                            if (entity instanceof Item) {
                                shouldFreeze = true;
                            } else if (entity instanceof Projectile) {
                                shouldFreeze = true;
                            } else if (entity instanceof TNTPrimed) {
                                shouldFreeze = true;
                            } else if (entity instanceof FallingBlock) {
                                shouldFreeze = true;
                            }

                            // Captures the new entity's position, velocity and flags at the moment
                            // it is first seen.
                            if (shouldFreeze && !frozenEntityLocations.containsKey(entity.getUniqueId())) {
                                frozenEntityLocations.put(entity.getUniqueId(), entity.getLocation().clone());
                                frozenEntityVelocities.put(entity.getUniqueId(), entity.getVelocity().clone());
                                frozenEntities.add(entity.getUniqueId());
                                frozenEntityStates.put(entity.getUniqueId(), EntityState.of(entity));
                            }
                        }

                        // ENFORCE FREEZE ON FROZEN ENTITIES
                        if (frozenEntityLocations.containsKey(entity.getUniqueId())) {
                            Location frozen = frozenEntityLocations.get(entity.getUniqueId());

                            entity.teleport(frozen);
                            entity.setVelocity(new Vector(0, 0, 0));
                            entity.setGravity(false);

                            // Hold the TNT fuse at 80 ticks every tick so it never burns down
                            if (entity instanceof TNTPrimed) {
                                ((TNTPrimed) entity).setFuseTicks(80);
                            }
                        }
                    }
                }
            }
        };
        // Starts with no delay and repeats every tick.
        freezeTask.runTaskTimer(this, 0, 1L);
    }

    /**
     * For players and entities with no snapshot, getOrDefault supplies their current state, so
     * writing it back leaves them unchanged.
     */
    private void unfreezeEverything() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Frozen players get back the gravity, speeds and invulnerability they had when frozen.
            // Players never frozen keep their own.
            if (timeStopUser != null && player.getUniqueId().equals(timeStopUser)) continue;
            // The fallback snapshot is built even when a stored one exists.
            PlayerState state = frozenPlayerStates.getOrDefault(player.getUniqueId(), PlayerState.of(player));

            player.setGravity(state.gravity());
            player.setWalkSpeed(state.walkSpeed());
            player.setFlySpeed(state.flySpeed());
            player.setInvulnerable(state.invulnerable());
            // Creative and spectator players keep flight. Everyone else gets back the flight they had
            // before it was granted to hold them mid-air.
            if (player.getGameMode() != GameMode.CREATIVE &&
                    player.getGameMode() != GameMode.SPECTATOR) {
                player.setFlying(state.flying());
                player.setAllowFlight(state.allowFlight());
            }

            // Sent to every online player except the user, including anyone who joined during the
            // freeze.
            player.sendMessage(ChatColor.GREEN + "\u23f1\ufe0f You can move again!");
        }

        for (World world : Bukkit.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (entity instanceof Player) continue;

                // Frozen entities get back the gravity, AI, collision, awareness and velocity they
                // had when frozen. Entities never frozen keep their own.
                EntityState state = frozenEntityStates.getOrDefault(entity.getUniqueId(), EntityState.of(entity));
                // Entities with no snapshot get their current gravity back, which is no change.
                entity.setGravity(state.gravity());

                // Only recorded velocities are given back. A dropped item or launched projectile
                // gets the velocity it had when pinned, three ticks after it appeared.
                if (frozenEntityVelocities.containsKey(entity.getUniqueId())) {
                    entity.setVelocity(frozenEntityVelocities.get(entity.getUniqueId()));
                }

                if (entity instanceof LivingEntity) {
                    LivingEntity living = (LivingEntity) entity;
                    living.setAI(state.ai());
                    living.setCollidable(state.collidable());
                }

                if (entity instanceof Mob) {
                    ((Mob) entity).setAware(state.aware());
                }

                // RESTORE TNT FUSE TO NORMAL (SET SHORT - 4 seconds)
                if (entity instanceof TNTPrimed) {
                    ((TNTPrimed) entity).setFuseTicks(80); // 4 seconds - dangerous!
                }
            }
        }
    }

    /**
     * Gives a frozen player their recorded settings as they leave, since resuming time reaches
     * only online players. The user and anyone never frozen have no snapshot and are skipped.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        PlayerState state = frozenPlayerStates.get(player.getUniqueId());
        if (state == null) return;
        player.setGravity(state.gravity());
        player.setWalkSpeed(state.walkSpeed());
        player.setFlySpeed(state.flySpeed());
        player.setInvulnerable(state.invulnerable());
        player.setFlying(state.flying());
        player.setAllowFlight(state.allowFlight());
    }

    /**
     * Writes the recorded gravity, AI, collision and awareness back onto frozen entities as their
     * chunk unloads. Velocity is not touched here.
     */
    @EventHandler
    public void onEntitiesUnload(EntitiesUnloadEvent event) {
        for (Entity entity : event.getEntities()) {
            EntityState state = frozenEntityStates.get(entity.getUniqueId());
            if (state == null) continue;
            entity.setGravity(state.gravity());
            if (entity instanceof LivingEntity) {
                ((LivingEntity) entity).setAI(state.ai());
                ((LivingEntity) entity).setCollidable(state.collidable());
            }
            if (entity instanceof Mob) {
                ((Mob) entity).setAware(state.aware());
            }
        }
    }

    /**
     * While active, only the user may drop items.
     */
    @EventHandler
    public void onItemDrop(PlayerDropItemEvent event) {
        if (!timeStopActive) return;
        if (!event.getPlayer().getUniqueId().equals(timeStopUser)) {
            event.setCancelled(true);
            return;
        }

        Item droppedItem = event.getItemDrop();
        // The three-tick delay lets the thrown item travel a short way before it is pinned where
        // it has got to.
        new BukkitRunnable() {
            @Override
            public void run() {
                // Skips pinning if time resumed or the item was picked up or merged within those
                // ticks.
                if (!timeStopActive) return;
                if (droppedItem.isDead()) return;

                frozenEntityLocations.put(droppedItem.getUniqueId(), droppedItem.getLocation().clone());
                frozenEntityVelocities.put(droppedItem.getUniqueId(), droppedItem.getVelocity().clone());
                frozenEntities.add(droppedItem.getUniqueId());
                droppedItem.setVelocity(new Vector(0, 0, 0));
                droppedItem.setGravity(false);
            }
        }.runTaskLater(this, 3L);
    }

    /**
     * Launches by other players are cancelled. Projectiles from non-player shooters pass through
     * here and are picked up by the per-tick task instead.
     */
    @EventHandler
    public void onProjectileLaunch(ProjectileLaunchEvent event) {
        if (!timeStopActive) return;

        Projectile projectile = event.getEntity();
        if (projectile.getShooter() instanceof Player) {
            Player shooter = (Player) projectile.getShooter();
            if (!shooter.getUniqueId().equals(timeStopUser)) {
                event.setCancelled(true);
                return;
            }

            new BukkitRunnable() {
                @Override
                public void run() {
                    if (!timeStopActive) return;
                    if (projectile.isDead()) return;

                    frozenEntityLocations.put(projectile.getUniqueId(), projectile.getLocation().clone());
                    frozenEntityVelocities.put(projectile.getUniqueId(), projectile.getVelocity().clone());
                    frozenEntities.add(projectile.getUniqueId());
                    projectile.setVelocity(new Vector(0, 0, 0));
                    projectile.setGravity(false);
                }
            }.runTaskLater(this, 3L);
        }
    }

    /**
     * At highest priority this decision is made after lower-priority handlers. Any hit is
     * cancelled unless the damager is the user or the user's own projectile, so mobs, TNT and
     * frozen players cannot harm anyone.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (!timeStopActive) return;

        Entity damager = event.getDamager();
        Entity target = event.getEntity();

        if (damager instanceof Player) {
            Player attacker = (Player) damager;
            if (attacker.getUniqueId().equals(timeStopUser)) return;
        }

        if (damager instanceof Projectile) {
            Projectile proj = (Projectile) damager;
            if (proj.getShooter() instanceof Player) {
                Player shooter = (Player) proj.getShooter();
                if (shooter.getUniqueId().equals(timeStopUser)) return;
            }
        }

        event.setCancelled(true);
    }

    /**
     * Hits from entities also reach this handler and are left to the handler above. Other damage,
     * such as falling or fire, is cancelled only for players other than the user; non-player
     * entities still take it.
     */
    @EventHandler
    public void onEntityDamage(EntityDamageEvent event) {
        if (!timeStopActive) return;
        if (event instanceof EntityDamageByEntityEvent) return;

        if (event.getEntity() instanceof Player) {
            Player victim = (Player) event.getEntity();
            if (!victim.getUniqueId().equals(timeStopUser)) {
                event.setCancelled(true);
            }
        }
    }

    /**
     * Sends the player back to the frozen spot but keeps the new yaw and pitch, so frozen players
     * can still look around. The facing is written into the stored Location, so the per-tick
     * teleport keeps it too.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerMove(PlayerMoveEvent event) {
        if (!timeStopActive) return;
        if (event.getPlayer().getUniqueId().equals(timeStopUser)) return;

        if (frozenPlayerLocations.containsKey(event.getPlayer().getUniqueId())) {
            Location frozen = frozenPlayerLocations.get(event.getPlayer().getUniqueId());
            Location to = event.getTo();
            frozen.setYaw(to.getYaw());
            frozen.setPitch(to.getPitch());
            event.setTo(frozen);
        }
    }

    /**
     * Only the user can break blocks while time is stopped.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        if (!timeStopActive) return;
        if (!event.getPlayer().getUniqueId().equals(timeStopUser)) {
            event.setCancelled(true);
        }
    }

    /**
     * Only the user can place blocks while time is stopped.
     */
    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        if (!timeStopActive) return;
        if (!event.getPlayer().getUniqueId().equals(timeStopUser)) {
            event.setCancelled(true);
        }
    }

    /**
     * Stops every entity from picking a new target, for the user as well as everyone else.
     */
    @EventHandler
    public void onEntityTarget(EntityTargetEvent event) {
        if (timeStopActive) {
            event.setCancelled(true);
        }
    }

    /**
     * No entity explosion does anything while active, including primed TNT.
     */
    @EventHandler
    public void onEntityExplode(EntityExplodeEvent event) {
        if (timeStopActive) {
            event.setCancelled(true);
        }
    }

    /**
     * Block explosions are also suppressed while active.
     */
    @EventHandler
    public void onBlockExplode(BlockExplodeEvent event) {
        if (timeStopActive) {
            event.setCancelled(true);
        }
    }

    /**
     * Integer division truncates at each step. For example, 3,725,000 ms gives 3725 s, then 62
     * min, then 1 h; after the modulos this is "1h 2m 5s". Anything under one second gives "0s".
     */
    private String formatTime(long millis) {
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        seconds %= 60;
        minutes %= 60;

        if (hours > 0) {
            return hours + "h " + minutes + "m " + seconds + "s";
        } else if (minutes > 0) {
            return minutes + "m " + seconds + "s";
        } else {
            return seconds + "s";
        }
    }
}
