// Stand-in server: loads a plugin jar and runs the lines typed on standard input.
package standin;

import java.io.*;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.*;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.*;
import org.yaml.snakeyaml.Yaml;

/** The server, its plugin manager, its scheduler and its one world, named world. */
public class Host implements Server, PluginManager, BukkitScheduler, World {
    private final PrintStream out;
    private final Map<String, Online> players = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<Runnable, Long> dueTicks = new LinkedHashMap<>();
    private long tick;
    private JavaPlugin plugin;

    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            out.println("[console] " + message);
        }

        public boolean hasPermission(String name) {
            return true;
        }
    };

    public Host(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        new Host(System.out).run(new File(args[0]), new BufferedReader(new InputStreamReader(System.in)));
    }

    /** Enables the plugin in the jar or folder, runs the lines until stop or their end, then disables it. */
    public void run(File jar, BufferedReader in) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Host.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream yml = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(yml);
        }
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, loader, description);
        plugin.onEnable();
        for (String line; (line = in.readLine()) != null && !line.equals("stop"); ) {
            handle(line);
        }
        // Tasks still due stay scheduled, so later waits can run them; Bukkit cancels a disabled
        // plugin's tasks.
        plugin.onDisable();
    }

    public void handle(String line) throws InterruptedException {
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                // Joining under a name already online replaces that player at 0 64 0 with the new
                // permissions; no join event fires.
                case "join" -> players.put(words[1], new Online(words[1], List.of(words).subList(2, words.length)));
                case "move" -> {
                    Online player = player(words[1]);
                    Location to = new Location(this, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                    // The move always applies afterwards, since this event cannot be cancelled as
                    // Bukkit's can.
                    fire(new PlayerMoveEvent(player, player.location, to));
                    player.location = to;
                }
                case "die" -> {
                    Online player = player(words[1]);
                    fire(new PlayerDeathEvent(player));
                    // The player is back at 0 64 0 at once, with no respawn step or event as in
                    // Bukkit.
                    player.location = new Location(this, 0, 64, 0);
                }
                case "damage" -> fire(new EntityDamageEvent(player(words[1])));
                case "cmd" -> {
                    CommandSender sender = words[1].equals("console") ? console : player(words[1]);
                    PluginCommand command = plugin.getCommand(words[2]);
                    command.getExecutor().onCommand(sender, command, words[2], Arrays.copyOfRange(words, 3, words.length));
                }
                case "wait" -> {
                    for (long i = Math.round(Double.parseDouble(words[1]) * 20); i > 0; i--) {
                        Thread.sleep(50);
                        tick();
                    }
                }
                default -> throw new IllegalArgumentException("unknown line");
            }
        } catch (RuntimeException e) {
            out.println("cannot run '" + line + "': " + e);
        }
    }

    private Online player(String name) {
        return Optional.ofNullable(players.get(name)).orElseThrow(() -> new IllegalArgumentException("unknown player " + name));
    }

    /** Calls the handlers whose parameter fits the event, LOWEST priority first. */
    private void fire(Event event) {
        for (Handler handler : handlers) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (ReflectiveOperationException e) {
                    // A handler's exception ends this event and the line, whereas Bukkit logs it
                    // and calls the remaining handlers.
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private void tick() {
        tick++;
        for (Runnable task : new ArrayList<>(dueTicks.keySet())) {
            // A task cancelled by one that ran before it in this tick is no longer listed.
            if (dueTicks.getOrDefault(task, Long.MAX_VALUE) <= tick) {
                dueTicks.remove(task);
                task.run();
            }
        }
    }

    private static String xyz(Location location) {
        return location.getX() + " " + location.getY() + " " + location.getZ();
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public BukkitScheduler getScheduler() {
        return this;
    }

    public Player getPlayer(UUID id) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public void registerEvents(Listener listener, Plugin owner) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(new Handler(listener, method));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.method().getAnnotation(EventHandler.class).priority()));
    }

    public BukkitTask runTaskLater(Plugin owner, Runnable runnable, long delay) {
        // The runnable is the key, so scheduling it again moves its one run rather than adding a
        // second task.
        dueTicks.put(runnable, tick + delay);
        return () -> dueTicks.remove(runnable);
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        out.println("[world] particle " + particle + " " + count + " at " + xyz(location));
    }

    private record Handler(Listener listener, Method method) {
    }

    /** A player who joined at world 0 64 0 with the given permissions and no others. */
    private class Online implements Player {
        private final String name;
        private final List<String> permissions;
        private Location location = new Location(Host.this, 0, 64, 0);

        Online(String name, List<String> permissions) {
            this.name = name;
            this.permissions = permissions;
        }

        public UUID getUniqueId() {
            return UUID.nameUUIDFromBytes(name.getBytes());
        }

        public Location getLocation() {
            return location;
        }

        public boolean teleport(Location to) {
            location = to;
            out.println("[" + name + "] teleported to world " + xyz(to));
            return true;
        }

        public void sendMessage(String message) {
            out.println("[" + name + "] " + message);
        }

        public boolean hasPermission(String permission) {
            return permissions.contains(permission);
        }

        public void playSound(Location at, Sound sound, float volume, float pitch) {
            out.println("[" + name + "] sound " + sound + " " + volume + " " + pitch);
        }
    }
}
