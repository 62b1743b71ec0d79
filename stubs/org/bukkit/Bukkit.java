// Stand-in for the Bukkit API and a Minecraft server: the API's static calls, served by a console server that
// loads the plug-in that plugin.yml names and takes commands from standard input (mvn -q compile exec:java).
package org.bukkit;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.*;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Bukkit {
    private static final Map<String, Player> online = new LinkedHashMap<>();
    private static final Set<String> banned = new HashSet<>();
    private static final List<Listener> listeners = new ArrayList<>();
    private static final ConsoleCommandSender console = new ConsoleCommandSender() {
        public void sendMessage(String message) {
            print(message);
        }

        public boolean hasPermission(String name) {
            return true;
        }
    };
    private static Map<?, ?> commands;
    private static JavaPlugin plugin;

    private Bukkit() {
    }

    public static void load(File pluginsFolder) throws ReflectiveOperationException {
        online.clear();
        banned.clear();
        listeners.clear();
        Map<?, ?> description = new Yaml().load(Bukkit.class.getResourceAsStream("/plugin.yml"));
        commands = (Map<?, ?>) description.get("commands");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(new File(pluginsFolder, (String) description.get("name")));
        plugin.onEnable();
    }

    public static void main(String[] args) throws ReflectiveOperationException {
        load(new File("plugins"));
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) {
            dispatchCommand(console, in.nextLine());
        }
    }

    public static PluginManager getPluginManager() {
        // The owning plug-in argument is ignored in this stub, while Bukkit throws when a plug-in
        // that is not enabled registers listeners.
        return (listener, owner) -> listeners.add(listener);
    }

    public static Player getPlayer(String name) {
        // Only an exact name matches here, ignoring case, whereas Bukkit's getPlayer also matches
        // an online player by name prefix.
        return online.get(name.toLowerCase());
    }

    public static OfflinePlayer getOfflinePlayer(String name) {
        return new StandInPlayer(name, Collections.emptyList());
    }

    public static ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public static int broadcast(String message, String permission) {
        int count = 1;
        for (Player player : online.values()) {
            if (player.hasPermission(permission)) {
                player.sendMessage(message);
                count++;
            }
        }
        console.sendMessage(message);
        return count;
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        String name = words[0].toLowerCase();
        if (args.length > 0) {
            String key = args[0].toLowerCase();
            String rest = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
            switch (name) {
                case "join":
                    if (banned.contains(key)) {
                        print(args[0] + " is banned and may not join");
                        return false;
                    }
                    Player player = new StandInPlayer(args[0], Arrays.asList(args).subList(1, args.length));
                    online.put(key, player);
                    print(args[0] + " joined the game");
                    join(new PlayerJoinEvent(player));
                    return true;
                case "quit":
                    online.remove(key);
                    print(args[0] + " left the game");
                    return true;
                case "as":
                    if (!online.containsKey(key)) {
                        print(args[0] + " is not online");
                        return false;
                    }
                    return dispatchCommand(online.get(key), rest);
                case "ban":
                    banned.add(key);
                    print("Banned " + args[0] + (online.remove(key) != null ? " and kicked them" : "") + ": " + rest);
                    return true;
            }
        }
        if (commands.containsKey(name)) {
            return plugin.onCommand(sender, new Command(name), words[0], args);
        }
        sender.sendMessage("Unknown command: " + words[0]);
        return false;
    }

    private static void join(PlayerJoinEvent event) {
        try {
            for (Listener listener : listeners) {
                for (Method method : listener.getClass().getMethods()) {
                    if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                            && method.getParameterTypes()[0].isInstance(event)) {
                        method.invoke(listener, event);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(String message) {
        System.out.println(message.replaceAll("\u00A7.", ""));
    }

    private static final class StandInPlayer implements Player {
        private final String name;
        private final List<String> permissions;

        StandInPlayer(String name, List<String> permissions) {
            this.name = name;
            this.permissions = permissions;
        }

        public String getName() {
            return name;
        }

        public UUID getUniqueId() {
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        public void sendMessage(String message) {
            print(name + ": " + message);
        }

        public boolean hasPermission(String permission) {
            return permissions.contains(permission);
        }
    }
}
