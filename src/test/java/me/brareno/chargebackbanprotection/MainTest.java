/*
 * Runs the plug-in named in plugin.yml inside the console server of org.bukkit.Bukkit, sends it
 * command lines through run, and checks the captured console text with printed and the saved
 * config.yml with queued. Server lines such as join name permission... and as name command act out
 * players and their permissions, so one run covers staff alerts, bypasses and queued players
 * joining.
 */
package me.brareno.chargebackbanprotection;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import org.bukkit.Bukkit;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {
    @TempDir
    File dir;

    @BeforeEach
    void load() throws Exception {
        // Bukkit.load clears online players, bans and listeners and builds a fresh plug-in over
        // this test's temporary folder, so tests share no state.
        Bukkit.load(dir);
    }

    static String run(String... lines) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        for (String line : lines) {
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), line);
        }
        System.setOut(out);
        return printed.toString();
    }

    static void printed(String out, String... expected) {
        for (String text : expected) {
            assertTrue(out.contains(text), text + " not in:\n" + out);
        }
    }

    boolean queued(String name, boolean value) throws Exception {
        byte[] config = Files.readAllBytes(new File(dir, "ChargebackBanProtection/config.yml").toPath());
        // Matches the saved YAML as raw text, relying on block style writing uuid: value; the UUID
        // comes from the name alone, so each call for one name gives the same key.
        return new String(config).contains(Bukkit.getOfflinePlayer(name).getUniqueId() + ": " + value);
    }

    @Test
    void enableWritesConfigAndKeepsQueue() throws Exception {
        run("chargeback alice");
        // Reloading over the same folder makes a fresh plug-in that reads config.yml from disk, so
        // the checks below prove the queue entry was saved.
        Bukkit.load(dir);
        assertTrue(queued("alice", true));
        printed(run("checkqueue alice"), "alice is ON on");
    }

    @Test
    void chargeback() throws Exception {
        // Words after a join name become permissions: offline alice is queued and admin alerted,
        // online bob is banned, and carl's bypass permission earns a warning instead.
        String out = run("join admin chargeback.staff", "chargeback alice", "join bob", "chargeback bob",
                "join carl chargeback.bypass", "chargeback carl");
        printed(out, "admin: [STAFF] alice has been added", "Banned bob", "carl: You would have been banned");
        assertTrue(queued("alice", true));
        assertFalse(out.contains("Banned carl"));
    }

    @Test
    void checkqueueAndUnqueue() throws Exception {
        run("chargeback alice");
        printed(run("checkqueue alice", "unqueue alice", "checkqueue alice", "unqueue alice"), "alice is ON on",
                "alice was on the chargeback ban queue! And has been removed!", "alice is NOT on",
                "alice is not on the chargeback ban queue! And couldn't be removed!");
        assertTrue(queued("alice", false));
    }

    @Test
    void joinBansQueuedPlayerOrWarnsStaff() throws Exception {
        String out = run("chargeback alice", "chargeback sam", "join alice", "join sam chargeback.staff");
        printed(out, "Banned alice", "sam: You would have been banned");
        assertFalse(out.contains("Banned sam"));
        assertTrue(queued("alice", false) && queued("sam", false));
    }

    @Test
    void errorPaths() {
        String out = run("chargeback", "chargeback a b", "unqueue", "unqueue a b", "checkqueue", "checkqueue a b",
                "join bob", "as bob unqueue alice", "as bob checkqueue alice", "as bob chargeback alice", "unqueue bob",
                "checkqueue bob");
        printed(out, "No arguments specified, no players added", "Too many arguments specified, no players added",
                "No arguments specified, please specify a player to remove", "player to lookup on the ban queue!",
                "only specify one player to remove", "Too many arguments specified, only specify one player to lookup",
                "bob: You do not have permission", "bob: This command can only be executed from the console!",
                "bob is currently online, they aren't on the ban queue! And couldn't be removed!");
        // Splitting on the phrase gives three pieces when it occurs exactly twice, so only two of
        // bob's three commands are refused for permission.
        assertEquals(3, out.split("bob: You do not have permission").length);
        assertTrue(out.trim().endsWith("bob is currently online, they aren't on the ban queue!"));
    }
}
