/*
 * Drives the plug-in end to end on the stub server. Each test writes a server.properties, and
 * optionally an edited config.yml, into a JUnit temporary folder, boots a Server there and loads
 * the plug-in through the test class loader. It then types lines such as join, die, hcr … and
 * tick, and checks the printed log, player state and the plug-in's death and totem managers. start
 * must run before any helper that touches server, plugin or Bukkit, since the Server constructor
 * is what sets Bukkit's static server. Time passes only on tick lines, at twenty ticks per second,
 * so delayed effects are checked after an explicit tick count.
 */
package valvitix.HCR;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job run on the stand-in server, through plugin.yml, the /hcr executor, the listener and ticks. */
class HardcoreCoOpRespawnTest {
    /**
     * JUnit injects a fresh directory for each test, so server.properties, players.yml, deaths.yml
     * and bans never carry over from one test to another.
     */
    @TempDir
    Path dir;
    /**
     * Both fields are set by start; a second start in the same test replaces them but keeps dir,
     * which is how a restart is simulated.
     */
    Server server;
    HardcoreCoOpRespawn plugin;

    /** Starts a server; each pair of edits replaces a text of the default config.yml. */
    void start(boolean hardcore, String... edits) throws Exception {
        // Rewritten on every start, so a restart can also switch hardcore mode; hardcore=true is
        // what makes deaths count in the tests below.
        Files.writeString(dir.resolve("server.properties"), "hardcore=" + hardcore);
        // With no edits nothing is written, and the first test expects the plug-in to create
        // config.yml itself on enable.
        if (edits.length > 0) {
            // Edits are applied in pairs with String.replace, which changes every occurrence, so
            // "minutes: 30" → "minutes: 0" hits each line containing that text; an odd number of
            // edits throws ArrayIndexOutOfBoundsException at edits[i + 1].
            String config = new String(getClass().getResourceAsStream("/config.yml").readAllBytes());
            for (int i = 0; i < edits.length; i += 2) config = config.replace(edits[i], edits[i + 1]);
            // The file must exist before the server starts, at the same path Server.load gives the
            // plug-in (plugins/ plus the plugin.yml name).
            Files.createDirectories(dataFolder());
            Files.writeString(dataFolder().resolve("config.yml"), config);
        }
        // The constructor reads server.properties and players.yml from dir and makes this server
        // the one all Bukkit static calls use.
        server = new Server(dir.toFile());
        // load reads plugin.yml, registers its commands and calls onEnable; the cast holds only
        // while plugin.yml's main names this class.
        plugin = (HardcoreCoOpRespawn) server.load(getClass().getClassLoader());
    }

    /**
     * Must stay equal to the name in plugin.yml, since the stub server builds the data folder from
     * that name.
     */
    Path dataFolder() { return dir.resolve("plugins/HardcoreCoOpRespawn"); }

    /**
     * Lines run synchronously in the given order; no scheduler ticks happen between them.
     */
    void run(String... lines) {
        for (String line : lines) server.run(line);
    }

    /**
     * Substring match over every line printed since the server started, or since a test cleared
     * printed, so a partial message is enough.
     */
    boolean saw(String text) { return server.printed.stream().anyMatch(line -> line.contains(text)); }
    /**
     * For a name that is not online the stub derives the UUID from the name, the same one join
     * uses, so this works before join and after quit.
     */
    UUID id(String name) { return Bukkit.getOfflinePlayer(name).getUniqueId(); }
    boolean dead(String name) { return plugin.getDeathManager().isDead(id(name)); }
    /**
     * Null when the player is not online, so tests call it only for players currently joined.
     */
    Player player(String name) { return Bukkit.getPlayer(name); }
    ItemStack mainHand(String name) { return player(name).getInventory().getItemInMainHand(); }

    /** Alice holds a totem at 10 64 10, Bob died in hardcore. */
    void aliceAndDeadBob() throws Exception {
        start(true);
        // Bob respawns at the world spawn 0 64 0, so later location checks can tell a revive at
        // spawn from one at Alice's 10 64 10.
        run("join Alice", "join Bob", "hcr give revive_totem Alice", "tp Alice 10 64 10", "die Bob", "respawn Bob");
    }

    @Test
    void enableWritesConfigAndRegistersRecipeListenerCommandAndDisableSavesDeaths() throws Exception {
        aliceAndDeadBob();
        assertTrue(Files.exists(dataFolder().resolve("config.yml")));
        // The recipe key's namespace is the plug-in name lowercased, as the stub NamespacedKey
        // builds it from the plug-in.
        assertTrue(saw("[recipes] added hardcorecooprespawn:totem_recipe"));
        assertTrue(saw("[Alice] recipe discovered: hardcorecooprespawn:totem_recipe"));
        assertTrue(saw("[Alice] message: &aVous avez reçu un Totem de Résurrection !"));
        // Deleting the file first means its presence after stop can only come from onDisable,
        // which stop calls on each loaded plug-in.
        Files.delete(dataFolder().resolve("deaths.yml"));
        server.stop();
        assertTrue(Files.readString(dataFolder().resolve("deaths.yml")).contains(id("Bob").toString()));
    }

    @Test
    void hcrWithoutOrWithUnknownSubCommand() throws Exception {
        start(false);
        // A bare hcr should print the usage line; an unknown sub-command gets its own message.
        run("hcr", "hcr foo");
        assertTrue(saw("[console] &cUsage : /hcr <give/revive/reload>"));
        assertTrue(saw("[console] &cSous-commande inconnue. Utilisez /hcr give, /hcr revive ou /hcr reload."));
    }

    @Test
    void giveTotemToNamedPlayerOrSender() throws Exception {
        start(false);
        // "alice" resolves because the stub's getPlayer(String) ignores case; "as Bob" runs the
        // command with Bob as sender, so omitting the name targets the sender.
        run("join Alice", "join Bob", "hcr give revive_totem alice", "as Bob hcr give revive_totem");
        for (String name : List.of("Alice", "Bob")) {
            ItemStack totem = mainHand(name);
            assertTrue(plugin.getTotemManager().isTotem(totem));
            assertEquals("TOTEM_OF_UNDYING x1 name '&6Totem de Résurrection' lore [&7Clic droit pour réanimer un coéquipier]"
                    + " model 100 tags {hardcorecooprespawn:totem_resurrection=1}", totem.toString());
        }
        assertTrue(saw("[console] &aTotem donné à Alice."));
        // Thirty-six more gives are expected to overflow the inventory, and the surplus totem to
        // be dropped in the world, printed as a [world] item line.
        for (int i = 0; i < 36; i++) run("hcr give revive_totem Alice");
        assertTrue(saw("[world] item TOTEM_OF_UNDYING x1 name '&6Totem de Résurrection'"));
    }

    @Test
    void giveErrors() throws Exception {
        start(false);
        // Three failure paths in turn: a name not online, the console giving no name, and an item
        // other than revive_totem.
        run("hcr give revive_totem Nobody", "hcr give revive_totem", "hcr give sword Alice");
        assertTrue(saw("[console] &cJoueur introuvable."));
        assertTrue(saw("[console] &cCette commande doit être exécutée par un joueur ou spécifier un pseudo."));
        assertTrue(saw("[console] &cUsage : /hcr give revive_totem [joueur]"));
    }

    @Test
    void reviveCommandOnlineAtSpawnAndOfflineAtNextJoin() throws Exception {
        aliceAndDeadBob();
        // Bob is online and is revived at spawn; Alice died and quit, so her revive can only be
        // stored as pending; tick 120 outlasts the five-second countdown of 100 ticks.
        run("die Alice", "quit Alice", "hcr revive Bob", "hcr revive Alice", "tick 120");
        assertEquals("world 0.0 64.0 0.0", player("Bob").getLocation().toString());
        assertEquals(GameMode.SURVIVAL, player("Bob").getGameMode());
        assertTrue(saw("[broadcast] &aUn Administrateur a fait respawn Bob !"));
        assertTrue(saw("[console] &aVous avez réanimé manuellement &eAlice&a !"));
        assertTrue(plugin.getDeathManager().hasPendingRevive(id("Alice")));
        // The pending revive is expected to be used up when Alice joins, then to run its own
        // countdown.
        run("join Alice", "tick 120");
        assertEquals(GameMode.SURVIVAL, player("Alice").getGameMode());
        assertFalse(plugin.getDeathManager().hasPendingRevive(id("Alice")));
    }

    @Test
    void reviveErrors() throws Exception {
        aliceAndDeadBob();
        // Alice is alive, so the plug-in must refuse to revive her.
        run("hcr revive", "hcr revive Alice");
        assertTrue(saw("[console] &cUsage : /hcr revive <joueur>"));
        assertTrue(saw("[console] &cCe joueur n'est pas mort ou a déjà été réanimé !"));
    }

    @Test
    void reloadRereadsConfigRecipeAndDeaths() throws Exception {
        aliceAndDeadBob();
        Path config = dataFolder().resolve("config.yml");
        // Edits on disk only; the assertions after reload show the new name and the new dead list
        // were read from these files.
        Files.writeString(config, Files.readString(config).replace("&6Totem de Résurrection", "&bTotem Neuf"));
        Files.writeString(dataFolder().resolve("deaths.yml"), "dead-players:\n- " + id("Alice") + "\n");
        // Cleared so saw can only match output from the reload onward.
        server.printed.clear();
        // A totem and four copper blocks must match the recipe rebuilt on reload, whose result now
        // carries the new name.
        run("hcr reload", "craft Alice totem_of_undying copper_block copper_block copper_block copper_block");
        assertTrue(saw("[console] &aLa configuration du plugin a été rechargée avec succès !"));
        assertTrue(saw("Alice crafts TOTEM_OF_UNDYING x1 name '&bTotem Neuf'"));
        assertTrue(dead("Alice"));
        // Bob was dead in memory but is missing from the rewritten deaths.yml, so reload must
        // replace the dead set rather than merge into it.
        assertFalse(dead("Bob"));
    }

    @Test
    void tabCompletion() throws Exception {
        start(false);
        // The trailing space leaves an empty last word, so each line asks to complete the next
        // argument rather than the one being typed.
        run("join Alice", "join Bob", "tab Alice hcr ", "tab Alice hcr give ", "tab Alice hcr give revive_totem ",
                "tab Alice hcr revive ");
        assertEquals(List.of("[tab] [give, revive, reload]", "[tab] [revive_totem]", "[tab] [Alice, Bob]", "[tab] [Alice, Bob]"),
                server.printed.stream().filter(line -> line.startsWith("[tab]")).toList());
    }

    @Test
    void hardcoreDeathMakesASpirit() throws Exception {
        aliceAndDeadBob();
        assertTrue(dead("Bob"));
        assertTrue(Files.readString(dataFolder().resolve("deaths.yml")).contains(id("Bob").toString()));
        // The sound plays at Bob's death spot 0 64 0 and the particles one block higher.
        assertTrue(saw("[world] sound ENTITY_WITHER_SPAWN pitch 1.5 at world 0.0 64.0 0.0"));
        assertTrue(saw("[world] particle SOUL x30 at world 0.0 65.0 0.0"));
        assertTrue(saw("[Bob] message: &cVous êtes un Esprit ! &eUn coéquipier a 30M pour vous réanimer."));
        assertTrue(saw("[bossbar [Bob]] shown to Bob"));
    }

    @Test
    void deathOutsideHardcoreChangesNothing() throws Exception {
        start(false);
        // Forty ticks gives any scheduled task time to run before checking that nothing happened.
        run("join Bob", "die Bob", "tick 40");
        assertFalse(dead("Bob"));
        assertFalse(saw("[bossbar"));
        assertFalse(saw("Esprit"));
    }

    @Test
    void respawnWhileDeadTurnsSpectatorOneTickLater() throws Exception {
        aliceAndDeadBob();
        // Checked before any tick so the test pins the one-tick delay: still survival right after
        // respawn, spectator after tick 1.
        assertEquals(GameMode.SURVIVAL, player("Bob").getGameMode());
        run("tick 1");
        assertEquals(GameMode.SPECTATOR, player("Bob").getGameMode());
    }

    @Test
    void banCountdownThenKickBanAndBroadcast() throws Exception {
        // Turns the 30-minute timer into 3 seconds: every "minutes: 30" becomes 0 and every
        // "seconds: 0" becomes 3.
        start(true, "minutes: 30", "minutes: 0", "seconds: 0", "seconds: 3");
        run("join Bob", "die Bob", "tick 1");
        assertTrue(saw("[bossbar [Bob]] title '&c&lTemps restant avant bannissement : &e00:03'"));
        run("tick 20");
        // After one second of 3 the bar shows 2/3 = 0.667 remaining.
        assertTrue(saw("[bossbar [Bob]] progress 0.667"));
        assertTrue(saw("'&c&lTemps restant avant bannissement : &e00:02'"));
        assertFalse(saw("[ban]"));
        // Sixty more ticks run past zero; the following join is refused because the stub stored
        // the ban in players.yml.
        run("tick 60", "join Bob");
        assertTrue(saw("[Bob] kicked: &cMort Définitive"));
        assertTrue(saw("[ban] Bob banned by HCR Plugin: Mort Définitive"));
        assertTrue(saw("[broadcast] &cBob n'a pas été réanimé à temps et a été banni définitivement !"));
        assertTrue(saw("Bob cannot join, banned: Mort Définitive"));
        // A banned player is expected to leave the dead list.
        assertFalse(dead("Bob"));
    }

    @Test
    void noCountdownWhenBanSystemDisabled() throws Exception {
        // Also sets a 1-second timer, so a ban would already have landed within the 100 ticks if
        // disabling were ignored.
        start(true, "enabled: true", "enabled: false", "minutes: 30", "minutes: 0", "seconds: 0", "seconds: 1");
        run("join Bob", "die Bob", "tick 100");
        assertTrue(dead("Bob"));
        assertFalse(saw("[bossbar"));
        assertFalse(saw("[ban]"));
    }

    @Test
    void rightClickWithTotemOpensMenuOfDeadPlayers() throws Exception {
        start(true);
        // The first use, with nobody dead, must say so; swap moves the totem to the off hand, so
        // the second use checks the off-hand event, which the stub fires only when the main-hand
        // one was not cancelled.
        run("join Alice", "join Bob", "hcr give revive_totem Alice", "use Alice", "die Bob", "swap Alice", "use Alice");
        assertTrue(saw("[Alice] message: &cIl n'y a personne à réanimer."));
        assertTrue(saw("[Alice] menu '&4Réanimer un joueur' (9 slots)"));
        assertTrue(saw("  0: PLAYER_HEAD x1 name '&6Bob' lore [&7Statut : &aEn ligne, &eCliquez pour réanimer] tags {} owner Bob"));
    }

    @Test
    void clickingAHeadRevivesAtTheReviverAndUsesOneTotem() throws Exception {
        aliceAndDeadBob();
        // Slot 0 holds Bob's head; tick 120 lets the countdown finish, and the clicked totem must
        // be gone from Alice's hand.
        run("use Alice", "click Alice 0", "tick 120");
        assertEquals(Material.AIR, mainHand("Alice").getType());
        assertTrue(saw("[Alice] action bar: &aVous avez réanimé Bob !"));
        assertEquals("world 10.0 64.0 10.0", player("Bob").getLocation().toString());
        assertFalse(dead("Bob"));
    }

    @Test
    void clickingAHeadOfAPlayerAlreadyRevived() throws Exception {
        aliceAndDeadBob();
        // Both players open the menu before either clicks, so Carol's click reaches a head whose
        // player Alice has just revived.
        run("join Carol", "hcr give revive_totem Carol", "use Alice", "use Carol", "click Alice 0", "click Carol 0");
        assertTrue(saw("[Carol] message: &cCe joueur a déjà été réanimé par quelqu'un d'autre !"));
        // A refused revive must leave Carol's totem in her hand.
        assertTrue(plugin.getTotemManager().isTotem(mainHand("Carol")));
    }

    @Test
    void reviveSequence() throws Exception {
        aliceAndDeadBob();
        server.printed.clear();
        run("hcr revive Bob", "tick 120");
        // Only Bob's lines, in order: the pling pitch rises by 0.2 each second from 1.0, and both
        // effects last 200 ticks.
        List<String> bob = server.printed.stream().filter(line -> line.startsWith("[Bob]")).toList();
        assertEquals(List.of("[Bob] game mode SPECTATOR",
                "[Bob] action bar: &eRéanimation dans : &c5s", "[Bob] sound BLOCK_NOTE_BLOCK_PLING pitch 1.0",
                "[Bob] action bar: &eRéanimation dans : &c4s", "[Bob] sound BLOCK_NOTE_BLOCK_PLING pitch 1.2",
                "[Bob] action bar: &eRéanimation dans : &c3s", "[Bob] sound BLOCK_NOTE_BLOCK_PLING pitch 1.4",
                "[Bob] action bar: &eRéanimation dans : &c2s", "[Bob] sound BLOCK_NOTE_BLOCK_PLING pitch 1.6",
                "[Bob] action bar: &eRéanimation dans : &c1s", "[Bob] sound BLOCK_NOTE_BLOCK_PLING pitch 1.8",
                "[Bob] at world 0.0 64.0 0.0", "[Bob] game mode SURVIVAL",
                "[Bob] sound ITEM_TOTEM_USE pitch 1.0", "[Bob] sound UI_TOAST_CHALLENGE_COMPLETE pitch 1.2",
                "[Bob] effect PotionEffect[type=RESISTANCE, duration=200, amplifier=4, ambient=false, particles=false, icon=true]",
                "[Bob] effect PotionEffect[type=REGENERATION, duration=200, amplifier=1, ambient=false, particles=false, icon=true]"),
                bob);
        assertTrue(saw("[world] particle TOTEM_OF_UNDYING"));
        assertTrue(saw("[broadcast] &aUn Administrateur a fait respawn Bob !"));
    }

    @Test
    void privateMessageWhenBroadcastReviveIsFalse() throws Exception {
        // With broadcasting off the revived player gets a private message and no broadcast line
        // appears.
        start(true, "broadcast-revive: true", "broadcast-revive: false");
        run("join Bob", "die Bob", "hcr revive Bob", "tick 120");
        assertTrue(saw("[Bob] message: &aUn Administrateur vous a réanimé !"));
        assertFalse(saw("[broadcast]"));
    }

    @Test
    void leavingDuringTheCountdownParksTheReviveForTheNextJoin() throws Exception {
        aliceAndDeadBob();
        // Tick 30 falls inside the 100-tick countdown, so Bob leaves mid-revive; the revive must
        // be parked and Bob no longer counted as dead.
        run("hcr revive Bob", "tick 30", "quit Bob", "tick 20");
        assertTrue(plugin.getDeathManager().hasPendingRevive(id("Bob")));
        assertFalse(dead("Bob"));
        run("join Bob", "tick 120");
        assertEquals(GameMode.SURVIVAL, player("Bob").getGameMode());
        assertFalse(plugin.getDeathManager().hasPendingRevive(id("Bob")));
    }

    @Test
    void joinWhileDeadGivesSpectatorBossBarAndSpiritMessage() throws Exception {
        aliceAndDeadBob();
        server.printed.clear();
        run("quit Bob", "join Bob", "tick 1");
        assertTrue(saw("[bossbar [Bob]] shown to Bob"));
        assertTrue(saw("[Bob] message: &cVous êtes un Esprit !"));
        assertEquals(GameMode.SPECTATOR, player("Bob").getGameMode());
    }

    @Test
    void craftingTheTotem() throws Exception {
        start(false);
        // Four different copper variants are accepted as the copper ingredients.
        run("join Alice", "craft Alice totem_of_undying copper_block oxidized_cut_copper waxed_copper_block exposed_copper");
        assertTrue(plugin.getTotemManager().isTotem(mainHand("Alice")));
        // "hand" puts the held resurrection totem into the grid; the craft must be cancelled, and
        // the stub then leaves the held stack at one.
        run("craft Alice hand copper_block copper_block copper_block copper_block");
        assertTrue(saw("Alice: craft cancelled"));
        assertEquals(1, mainHand("Alice").getAmount());
    }

    @Test
    void unknownMaterialInRecipeIsLoggedAndSkipped() throws Exception {
        // Adds an invalid material after TOTEM_OF_UNDYING in the recipe list; the warning prints
        // it uppercased and the recipe still works with the valid entries.
        start(false, "    - TOTEM_OF_UNDYING\n", "    - TOTEM_OF_UNDYING\n    - pas_un_materiau\n");
        run("join Alice", "craft Alice totem_of_undying copper_block copper_block copper_block copper_block");
        assertTrue(saw("[WARNING] [HardcoreCoOpRespawn] Matériau invalide dans la recette : PAS_UN_MATERIAU"));
        assertTrue(plugin.getTotemManager().isTotem(mainHand("Alice")));
    }

    @Test
    void resurrectionTotemDoesNotSaveButPlainTotemDoes() throws Exception {
        start(true);
        // Alice holds the resurrection totem when she dies, so the stub fires
        // EntityResurrectEvent, which the plug-in is expected to cancel.
        run("join Alice", "join Bob", "hcr give revive_totem Alice", "die Alice");
        assertTrue(dead("Alice"));
        // A plain totem added straight into the inventory, which the plug-in must leave alone.
        player("Bob").getInventory().addItem(new ItemStack(Material.TOTEM_OF_UNDYING));
        run("die Bob");
        assertTrue(saw("Bob was saved by a totem of undying"));
        assertFalse(dead("Bob"));
    }

    @Test
    void invincibleForTenSecondsAfterTheRevive() throws Exception {
        aliceAndDeadBob();
        // The revive completes by tick 100, so damage at 101 is cancelled; 200 ticks later, ten
        // seconds at twenty ticks per second, it goes through.
        run("hcr revive Bob", "tick 101", "damage Bob", "tick 200", "damage Bob");
        assertEquals(List.of("Bob takes no damage (cancelled)", "Bob takes damage"),
                server.printed.stream().filter(line -> line.startsWith("Bob takes")).toList());
    }

    @Test
    void deadPlayersAndPendingRevivesSurviveARestart() throws Exception {
        aliceAndDeadBob();
        // Alice, dead and offline, gets a pending revive before the shutdown.
        run("die Alice", "quit Alice", "hcr revive Alice");
        server.stop();
        // Same dir, so deaths.yml and players.yml from the first run are read back.
        start(true);
        assertTrue(dead("Bob"));
        assertTrue(plugin.getDeathManager().hasPendingRevive(id("Alice")));
        // The stored location must come back with a world, not only coordinates.
        assertNotNull(plugin.getDeathManager().consumePendingRevive(id("Alice")).getLocation().getWorld());
    }

    @Test
    void timeFormatsFromTheirComments() throws Exception {
        start(false);
        var deaths = plugin.getDeathManager();
        // 90061 s is 86400 + 3600 + 61, one day and one hour with the minutes dropped; 3725 s is 1
        // h 2 min 5 s; 65 s gives minutes:seconds 01:05.
        assertEquals(List.of("1J et 1H", "59M", "0S", "01h 02m 05s", "01:05"), List.of(deaths.formatRoundedTime(90061),
                deaths.formatRoundedTime(3599), deaths.formatRoundedTime(0), deaths.formatTime(3725), deaths.formatTime(65)));
    }
}
