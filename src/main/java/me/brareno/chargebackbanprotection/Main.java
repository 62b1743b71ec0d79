/*
 * Keeps a queue of players to ban for a chargeback in the plugin config, under keys of the form
 * "queue.<uuid>" with a boolean value where true means a ban is pending. The console "chargeback"
 * command bans an online player at once, or sets the entry to true for an offline one. The join
 * listener then bans a queued player when they next log in and clears the entry. Staff can inspect
 * or clear offline entries with "checkqueue" and "unqueue". Entries are never deleted, only set
 * back to false, so a key that exists can still mean "not queued".
 */
package me.brareno.chargebackbanprotection;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Serves as both the plugin and its own event listener, so the join handler can share the plugin's
 * config object.
 */
public class Main extends JavaPlugin implements Listener {

    /**
     * saveDefaultConfig writes the bundled config only when none exists yet, so saved queue
     * entries survive restarts; registering this object as a listener is what makes onPlayerJoin
     * run.
     */
    public void onEnable() {
        saveDefaultConfig();
        Bukkit.getPluginManager().registerEvents(this, this);
    }

    /**
     * Every branch returns true, including unknown command names, so Bukkit never prints the
     * command's usage text.
     */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("unqueue")) {
            if (!sender.hasPermission("chargeback.staff")) {
                sender.sendMessage(ChatColor.RED + "You do not have permission to execute this command!");
                return true;
            }
            else if (args.length == 0) {
                sender.sendMessage(ChatColor.RED + "No arguments specified, please specify a player to remove from the ban queue!");
                return true;
            }
            else if (args.length > 1) {
                sender.sendMessage(ChatColor.RED + "Too many arguments specified, only specify one player to remove from the ban queue!");
                return true;
            }
            else if (Bukkit.getPlayer(args[0]) == null) {
                // getOfflinePlayer resolves the typed name to a UUID, and a missing key means the
                // player was never queued.
                if (getConfig().get("queue." + Bukkit.getOfflinePlayer(args[0]).getUniqueId()) == null) {
                    sender.sendMessage(ChatColor.DARK_GREEN + "[QUEUE] " + ChatColor.YELLOW + args[0] + ChatColor.WHITE + " is not on the chargeback ban queue! And couldn't be removed!");
                    return true;
                }
                else {
                    // A key holding false is a player who was queued and already handled or
                    // cleared, so it gets the same "not on the queue" reply as a missing key.
                    if (!getConfig().getBoolean("queue." + Bukkit.getOfflinePlayer(args[0]).getUniqueId())) {
                        sender.sendMessage(ChatColor.DARK_GREEN + "[QUEUE] " + ChatColor.YELLOW + args[0] + ChatColor.WHITE + " is not on the chargeback ban queue! And couldn't be removed!");
                    }
                    else if (getConfig().getBoolean("queue." + Bukkit.getOfflinePlayer(args[0]).getUniqueId())) {
                        // Sets the entry to false rather than removing it, and saves at once so
                        // the change survives a restart.
                        getConfig().set("queue." + Bukkit.getOfflinePlayer(args[0]).getUniqueId(), false);
                        saveConfig();
                        sender.sendMessage(ChatColor.DARK_GREEN + "[QUEUE] " + ChatColor.YELLOW + args[0] + ChatColor.WHITE + " was on the chargeback ban queue! And has been removed!");
                        return true;
                    }
                    return true;
                }
            }
            sender.sendMessage(ChatColor.DARK_GREEN + "[QUEUE] " + ChatColor.YELLOW + args[0] + ChatColor.WHITE + " is currently online, they aren't on the ban queue! And couldn't be removed!");
            return true;
        }
        else if (command.getName().equalsIgnoreCase("checkqueue")) {
            if (!sender.hasPermission("chargeback.staff")) {
                sender.sendMessage(ChatColor.RED + "You do not have permission to execute this command!");
                return true;
            }
            else if (args.length == 0) {
                sender.sendMessage(ChatColor.RED + "No arguments specified, please specify a player to lookup on the ban queue!");
                return true;
            }
            else if (args.length > 1) {
                sender.sendMessage(ChatColor.RED + "Too many arguments specified, only specify one player to lookup on the ban queue!");
                return true;
            }
            else if (Bukkit.getPlayer(args[0]) == null) {
                if (getConfig().get("queue." + Bukkit.getOfflinePlayer(args[0]).getUniqueId()) == null) {
                    sender.sendMessage(ChatColor.DARK_GREEN + "[QUEUE] " + ChatColor.YELLOW + args[0] + ChatColor.WHITE + " is " + ChatColor.GREEN + "NOT" + ChatColor.WHITE + " on the chargeback ban queue!");
                    return true;
                }
                else {
                    if (!getConfig().getBoolean("queue." + Bukkit.getOfflinePlayer(args[0]).getUniqueId())) {
                        sender.sendMessage(ChatColor.DARK_GREEN + "[QUEUE] " + ChatColor.YELLOW + args[0] + ChatColor.WHITE + " is " + ChatColor.GREEN + "NOT" + ChatColor.WHITE + " on the chargeback ban queue!");
                    }
                    else if (getConfig().getBoolean("queue." + Bukkit.getOfflinePlayer(args[0]).getUniqueId())) {
                        sender.sendMessage(ChatColor.DARK_GREEN + "[QUEUE] " + ChatColor.YELLOW + args[0] + ChatColor.WHITE + " is " + ChatColor.RED + "ON" + ChatColor.WHITE + " on the chargeback ban queue!");
                    }
                    return true;
                }
            }
            sender.sendMessage(ChatColor.DARK_GREEN + "[QUEUE] " + ChatColor.YELLOW + args[0] + ChatColor.WHITE + " is currently online, they aren't on the ban queue!");
            return true;
        }
        else if (command.getName().equalsIgnoreCase("chargeback")) {
            // Only a non-player sender, such as the console, may queue or ban; staff permission is
            // not checked on this path.
            if (sender instanceof Player) {
                sender.sendMessage(ChatColor.RED + "This command can only be executed from the console!");
                return true;
            }
            else if (args.length == 0) {
                sender.sendMessage("No arguments specified, no players added to the ban queue for chargeback!");
                return true;
            }
            else if (args.length > 1) {
                sender.sendMessage("Too many arguments specified, no players added to the ban queue for chargeback!");
                return true;
            }
            else if (Bukkit.getPlayer(args[0]) == null) {
                Bukkit.broadcast(ChatColor.RED + "[STAFF] " + ChatColor.YELLOW + args[0] + ChatColor.WHITE + " has been added to the chargeback ban queue, they will get banned once they log in!", "chargeback.staff");
                getConfig().set("queue." + Bukkit.getOfflinePlayer(args[0]).getUniqueId(), true);
                saveConfig();
                return true;
            }
            else {
                Player p = Bukkit.getPlayer(args[0]);
                if (!p.hasPermission("chargeback.bypass")) {
                    // The ban goes through the server's own "ban" command, run as the console with
                    // the reason "Chargeback"; this branch writes no queue entry.
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "ban " + args[0] + " Chargeback");
                    // This notice goes to holders of chargeback.messages, not chargeback.staff.
                    Bukkit.broadcast(ChatColor.RED + "[STAFF] " + ChatColor.YELLOW + args[0] + ChatColor.WHITE + " was banned for charging back!", "chargeback.messages");
                    return true;
                }
                else {
                    p.sendMessage(ChatColor.GREEN + "You would have been banned for chargeback, but you have chargeback protection! Please report this to an admin!");
                    Bukkit.broadcast(ChatColor.RED + "[STAFF] " + ChatColor.YELLOW + p.getName() + ChatColor.WHITE + " would have been banned for chargeback but has chargeback protection!", "chargeback.staff");
                    return true;
                }
            }
        }
        return true;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        // The UUID is found by looking the joining player up again by name; a missing key means
        // they were never queued, so the join is ignored.
        if (getConfig().get("queue." + Bukkit.getPlayer(e.getPlayer().getName()).getUniqueId()) == null) {
            return;
        }
        else if (getConfig().getBoolean("queue." + Bukkit.getPlayer(e.getPlayer().getName()).getUniqueId(), true)) {
            // Holders of either the bypass or the staff permission are spared on join, whereas the
            // immediate ban path only checks bypass.
            if (!p.hasPermission("chargeback.bypass") && !p.hasPermission("chargeback.staff")) {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "ban " + p.getName() + " Chargeback");
                Bukkit.broadcast(ChatColor.RED + "[STAFF] " + ChatColor.YELLOW + p.getName() + ChatColor.WHITE + " was on the ban queue, and has been banned for charging back!", "chargeback.staff");
                // Clearing the entry after the ban keeps a later join or checkqueue from treating
                // the player as still queued.
                getConfig().set("queue." + p.getUniqueId(), false);
                saveConfig();
            }
            else {
                p.sendMessage(ChatColor.GREEN + "You would have been banned for chargeback, but you have chargeback protection! Please report this to an admin!");
                Bukkit.broadcast(ChatColor.RED + "[STAFF] " + ChatColor.YELLOW + p.getName() + ChatColor.WHITE + " would have been banned for chargeback but has chargeback protection!", "chargeback.staff");
                // Protected players are also taken off the queue, so the warning is shown only on
                // their first join after being queued.
                getConfig().set("queue." + p.getUniqueId(), false);
                saveConfig();
            }
            return;
        }
        else {
            return;
        }
    }
}
