// Stand-in for the Paper server (see README): one world, the plug-ins of plugins/, and typed lines
// that act for the console and for players; all that players would see is printed, one line each.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * In the Bukkit API Server is an interface that the server software implements; this stub is a
 * concrete class that also runs typed lines and prints what players would see.
 */
public final class Server {
    /** Every line printed since this server started. */
    public final List<String> printed = new ArrayList<>();
    final World world;
    final Map<UUID, Player> online = new LinkedHashMap<>();
    final Map<NamespacedKey, ShapelessRecipe> recipes = new LinkedHashMap<>();
    final BukkitScheduler scheduler = new BukkitScheduler();
    /** Names seen and bans, by UUID, kept in players.yml between starts. */
    final YamlConfiguration players;
    private final File folder;
    private final File playersFile;
    private final boolean hardcore;
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<UUID, PlayerInventory> inventories = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) { print("[console] " + message.replace('§', '&')); }

        @Override
        public void sendMessage(Component message) { print("[console] " + text(message)); }
    };

    /** hardcore=true in the folder's server.properties makes the server and its world hardcore. */
    public Server(File folder) throws IOException {
        this.folder = folder;
        Properties properties = new Properties();
        File file = new File(folder, "server.properties");
        if (file.exists()) {
            try (Reader reader = new FileReader(file)) {
                properties.load(reader);
            }
        }
        hardcore = Boolean.parseBoolean(properties.getProperty("hardcore", "false"));
        world = new World("world", hardcore);
        playersFile = new File(folder, "players.yml");
        players = YamlConfiguration.loadConfiguration(playersFile);
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "run"));
        File[] jars = new File(server.folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            try {
                server.run(line);
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
        }
        server.stop();
    }

    public static void print(String line) {
        System.out.println(line);
        Bukkit.server.printed.add(line);
    }

    /** A component as &-coded legacy text. */
    public static String text(Component component) {
        return LegacyComponentSerializer.legacyAmpersand().serialize(component);
    }

    public boolean isHardcore() { return hardcore; }
    public PluginManager getPluginManager() { return pluginManager; }
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    /** Loads and enables the plug-in that plugin.yml describes in this class loader. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name), loader);
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((command, keys) -> commands.put(command,
                new PluginCommand(keys == null ? "/" + command : String.valueOf(keys.getOrDefault("usage", "/" + command)), plugin)));
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        plugins.forEach(JavaPlugin::onDisable);
    }

    public void quit(Player player) {
        online.remove(player.getUniqueId());
        print(player.getName() + " left the game");
    }

    public void ban(OfflinePlayer player, String reason, String source) {
        players.set(player.getUniqueId() + ".ban", reason);
        savePlayers();
        print("[ban] " + player.getName() + " banned by " + source + ": " + reason);
    }

    private void savePlayers() {
        try {
            players.save(playersFile);
        } catch (IOException e) {
            print("Cannot save " + playersFile + ": " + e);
        }
    }

    /** One typed line: a player's act (see README), `tick <n>`, or else a console command. */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        // Split apart from the rest so that `tab` keeps a trailing space: the next word is then being typed.
        String[] parts = line.stripLeading().split("\\s+", 3);
        switch (words[0]) {
            case "join" -> join(words[1]);
            case "tick" -> {
                // Scheduled tasks run only here, one tick per loop pass, while a real server ticks
                // on its own about twenty times a second.
                for (int i = Integer.parseInt(words[1]); i > 0; i--) scheduler.tick();
            }
            case "quit", "tp", "as", "tab", "die", "respawn", "damage", "use", "swap", "click", "craft", "inv" -> {
                Player player = Bukkit.getPlayer(words[1]);
                if (player == null) print(words[1] + " is not online");
                else act(player, words, parts.length > 2 ? parts[2] : "");
            }
            default -> command(console, line.trim());
        }
    }

    private void act(Player player, String[] words, String rest) {
        PlayerInventory inventory = player.getInventory();
        switch (words[0]) {
            case "quit" -> quit(player);
            case "tp" -> player.teleport(new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                    Double.parseDouble(words[4])));
            case "as" -> command(player, rest);
            case "tab" -> {
                String[] typed = rest.replaceFirst("^/", "").split(" ", -1);
                PluginCommand command = commands.get(typed[0].toLowerCase());
                if (command != null) {
                    print("[tab] " + command.tabComplete(player, typed[0], Arrays.copyOfRange(typed, 1, typed.length)));
                }
            }
            case "die" -> {
                ItemStack totem = inventory.getItemInMainHand().getType() == Material.TOTEM_OF_UNDYING
                        ? inventory.getItemInMainHand() : inventory.getItemInOffHand();
                // CraftBukkit fires EntityResurrectEvent on every fatal blow, pre-cancelled when
                // no totem is held; this stub fires it only when a hand holds a totem.
                if (totem.getType() == Material.TOTEM_OF_UNDYING && !pluginManager.callEvent(new EntityResurrectEvent(player)).isCancelled()) {
                    totem.setAmount(totem.getAmount() - 1);
                    print(player.getName() + " was saved by a totem of undying");
                } else {
                    print(player.getName() + " died");
                    pluginManager.callEvent(new PlayerDeathEvent(player));
                }
            }
            case "respawn" -> {
                // The stub moves the player to world spawn before PlayerRespawnEvent and never
                // reads the event back, while Paper fires the event first and places the player
                // where it ends.
                player.teleport(world.getSpawnLocation());
                pluginManager.callEvent(new PlayerRespawnEvent(player));
            }
            case "damage" -> print(player.getName() + (pluginManager.callEvent(new EntityDamageEvent(player)).isCancelled()
                    ? " takes no damage (cancelled)" : " takes damage"));
            case "use" -> {
                // Once per hand, with that hand's stack; the off hand only when the main hand's was not cancelled.
                if (!pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, inventory.getItemInMainHand())).isCancelled()) {
                    pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, inventory.getItemInOffHand()));
                }
            }
            case "swap" -> inventory.swapHands();
            case "click" -> {
                if (player.getOpenInventory() == null) print(player.getName() + " has no menu open");
                else pluginManager.callEvent(new InventoryClickEvent(player, player.getOpenInventory(), Integer.parseInt(words[2])));
            }
            case "craft" -> craft(player, Arrays.copyOfRange(words, 2, words.length));
            case "inv" -> inventory.print("[" + player.getName() + "]");
            default -> throw new IllegalArgumentException(words[0]);
        }
    }

    private void join(String name) {
        OfflinePlayer known = Bukkit.getOfflinePlayer(name);
        UUID uuid = known.getUniqueId();
        String ban = players.getString(uuid + ".ban", null);
        if (ban != null) {
            print(name + " cannot join, banned: " + ban);
            return;
        }
        players.set(uuid + ".name", name);
        savePlayers();
        Player player = new Player(uuid, name, world.getSpawnLocation(), inventories.computeIfAbsent(uuid, id -> new PlayerInventory()));
        online.put(uuid, player);
        print(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private void command(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) sender.sendMessage("Unknown command: " + words[0]);
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Each item a Material name, or "hand" for the stack held, which a craft uses up. */
    private void craft(Player player, String[] items) {
        ItemStack[] grid = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            grid[i] = items[i].equals("hand") ? player.getInventory().getItemInMainHand() : new ItemStack(Material.valueOf(items[i].toUpperCase()));
        }
        ShapelessRecipe recipe = recipes.values().stream().filter(r -> r.matches(grid)).findFirst().orElse(null);
        if (recipe == null) {
            print(player.getName() + ": no recipe matches");
        } else if (pluginManager.callEvent(new CraftItemEvent(new CraftingInventory(grid))).isCancelled()) {
            print(player.getName() + ": craft cancelled");
        } else {
            for (int i = 0; i < items.length; i++) {
                // Only "hand" stacks are used up; named materials are new stacks, unlike a real
                // crafting grid, where each ingredient is consumed.
                if (items[i].equals("hand")) grid[i].setAmount(grid[i].getAmount() - 1);
            }
            player.getInventory().addItem(recipe.getResult());
            print(player.getName() + " crafts " + recipe.getResult());
        }
    }
}
