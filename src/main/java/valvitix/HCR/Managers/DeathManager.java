/*
 * Tracks players who have died and become spirits. It counts down a per-player deadline shown on a
 * boss bar and bans the player permanently when the deadline runs out, unless a revive comes
 * first. The dead set and the revives waiting for offline players are written to deaths.yml by
 * saveData after each change and read back by loadData, while timers and boss bars live only in
 * memory. A revive removes the player from the dead set and stops the timer, then either hands an
 * online player to TotemManager.startReviveSequence or stores a PendingReviveData for an offline
 * one. Each TimerTask reads and updates the shared maps once per second on the server scheduler.
 */
package valvitix.HCR.Managers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

import valvitix.HCR.HardcoreCoOpRespawn;

public class DeathManager {
    private final HardcoreCoOpRespawn plugin;
    private final File dataFile;
    private FileConfiguration dataConfig;
    /**
     * Players who are currently spirits; TimerTask checks membership here each second to decide
     * whether to keep counting.
     */
    private final Set<UUID> deadPlayers = new HashSet<>();
    /**
     * Revives granted while the target was offline, keyed by target, keeping the revive location
     * and reviver name so the sequence can be replayed later.
     */
    private final Map<UUID, PendingReviveData> pendingOfflineRevives = new HashMap<>();
    
    /**
     * One running countdown per dead player; when a player has no entry, getRemainingSeconds
     * reports 0.
     */
    private final Map<UUID, TimerTask> spiritTimerTasks = new HashMap<>();
    // Bossbars associées aux fantômes (Cache en mémoire pour l'affichage live)
    private final Map<UUID, BossBar> activeBossBars = new HashMap<>();

    /**
     * Loads deaths.yml at once, so the dead set and pending revives are filled before any other
     * call.
     */
    public DeathManager(HardcoreCoOpRespawn plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "deaths.yml");
        loadData();
    }

    /**
     * The timer is started before the spirit message, so a running countdown exists when the
     * message asks for the time left. Effects and the message go only to an online player; an
     * offline one still gets a timer, and its boss bar is attached later through
     * attachBossBarOnJoin.
     */
    public void addDeadPlayer(UUID uuid) {
        deadPlayers.add(uuid);
        saveData();
        startBanTimer(uuid);
        
        Player player = Bukkit.getPlayer(uuid);
        if (player != null && player.isOnline()) {
            playDeathEffects(player.getLocation());
            sendSpiritMessages(player);
        }
    }

    public void playDeathEffects(Location loc) {
        if (loc == null || loc.getWorld() == null) return;
        // Son d'âme
        loc.getWorld().playSound(loc, Sound.ENTITY_WITHER_SPAWN, 0.5f, 1.5f);
        loc.getWorld().playSound(loc, Sound.PARTICLE_SOUL_ESCAPE, 1.0f, 0.8f);
        
        // Particules d'âme
        loc.getWorld().spawnParticle(Particle.SOUL, loc.clone().add(0, 1, 0), 30, 0.5, 0.5, 0.5, 0.05);
        loc.getWorld().spawnParticle(Particle.LARGE_SMOKE, loc.clone().add(0, 1, 0), 20, 0.3, 0.5, 0.3, 0.02);
        
        // Effet de cercle de mort
        for (int i = 0; i < 360; i += 20) {
            double radians = Math.toRadians(i);
            double x = loc.getX() + (1.0 * Math.cos(radians));
            double z = loc.getZ() + (1.0 * Math.sin(radians));
            Location circleLoc = new Location(loc.getWorld(), x, loc.getY() + 0.1, z);
            loc.getWorld().spawnParticle(Particle.DUST, circleLoc, 1, new Particle.DustOptions(Color.RED, 1.2f));
        }
    }

    public boolean isDead(UUID uuid) {
        return deadPlayers.contains(uuid);
    }

    /**
     * Read-only view: it shows later changes to the set, but callers cannot modify it.
     */
    public Set<UUID> getDeadPlayers() {
        return Collections.unmodifiableSet(deadPlayers);
    }

    /**
     * Returns false with no side effects when the player is not dead, so a second revive for the
     * same player does nothing. An online player goes straight into the revive sequence and an
     * offline one gets a pending revive. saveData runs last so the file records both the removal
     * and any pending entry.
     */
    public synchronized boolean revivePlayer(UUID uuid, Location spawnLocation, String reviverName) {
        if (!deadPlayers.contains(uuid)) return false;

        deadPlayers.remove(uuid);
        stopBanTimer(uuid);

        Player player = Bukkit.getPlayer(uuid);
        if (player != null) {
            plugin.getTotemManager().startReviveSequence(player, spawnLocation, reviverName);
        } else {
            pendingOfflineRevives.put(uuid, new PendingReviveData(spawnLocation, reviverName));
        }

        saveData();
        return true;
    }

    public synchronized boolean revivePlayer(UUID uuid, Location spawnLocation) {
        return revivePlayer(uuid, spawnLocation, "Un joueur");
    }

    /**
     * Called when the target leaves during the revive countdown; removing from the dead set and
     * stopping the timer again changes nothing if revivePlayer already did so.
     */
    public void addPendingRevive(UUID playerUUID, Location loc, String reviverName) {
        pendingOfflineRevives.put(playerUUID, new PendingReviveData(loc, reviverName));
        deadPlayers.remove(playerUUID);
        stopBanTimer(playerUUID);
        saveData();
    }

    public boolean hasPendingRevive(UUID uuid) {
        return pendingOfflineRevives.containsKey(uuid);
    }

    /**
     * Returns null when nothing was pending; the file is rewritten either way.
     */
    public PendingReviveData consumePendingRevive(UUID uuid) {
        PendingReviveData data = pendingOfflineRevives.remove(uuid);
        saveData();
        return data;
    }

    public int getRemainingSeconds(UUID uuid) {
        TimerTask task = spiritTimerTasks.get(uuid);
        return task != null ? task.getSecondsLeft() : 0;
    }

    /**
     * Sums the configured parts into seconds. With only the default 30 minutes this is 1800, and 1
     * day plus 2 hours gives 86400 + 7200 = 93600.
     */
    public int getTotalSecondsFromConfig() {
        int days = plugin.getConfig().getInt("ban-system.time-limit.days", 0);
        int hours = plugin.getConfig().getInt("ban-system.time-limit.hours", 0);
        int minutes = plugin.getConfig().getInt("ban-system.time-limit.minutes", 30);
        int seconds = plugin.getConfig().getInt("ban-system.time-limit.seconds", 0);
        return (days * 86400) + (hours * 3600) + (minutes * 60) + seconds;
    }

    /**
     * Fills %time% with the live countdown when one is running, otherwise with the full configured
     * limit, both in rounded form, then renders the & colour codes.
     */
    public void sendSpiritMessages(Player player) {
        String msgRaw = plugin.getConfig().getString("messages.spirit-message", "&cVous êtes un Esprit ! &eUn coéquipier a %time% pour vous réanimer.");
        
        int remainingSecs = getRemainingSeconds(player.getUniqueId());
        String timeDisplay;
        
        if (remainingSecs > 0) {
            timeDisplay = formatRoundedTime(remainingSecs);
        } else {
            timeDisplay = formatRoundedTime(getTotalSecondsFromConfig());
        }
        
        msgRaw = msgRaw.replace("%time%", timeDisplay);
        Component message = LegacyComponentSerializer.legacyAmpersand().deserialize(msgRaw);
        player.sendMessage(message);
    }

    /**
     * Does nothing when ban-system.enabled is false, so no timer, boss bar or ban follows. Colour
     * and style names are upper-cased and passed to valueOf, which throws IllegalArgumentException
     * for an unknown name.
     */
    public void startBanTimer(UUID uuid) {
        boolean banEnabled = plugin.getConfig().getBoolean("ban-system.enabled", true);
        if (!banEnabled) return;

        int totalSeconds = getTotalSecondsFromConfig();
        String rawBossTitle = plugin.getConfig().getString("ban-system.bossbar.title", "&c&lTemps restant avant bannissement : &e%time%");
        BarColor barColor = BarColor.valueOf(plugin.getConfig().getString("ban-system.bossbar.color", "RED").toUpperCase());
        BarStyle barStyle = BarStyle.valueOf(plugin.getConfig().getString("ban-system.bossbar.style", "SOLID").toUpperCase());

        // The title starts empty and the first TimerTask run fills it.
        BossBar bossBar = Bukkit.createBossBar("", barColor, barStyle);
        Player player = Bukkit.getPlayer(uuid);
        if (player != null && player.isOnline()) {
            bossBar.addPlayer(player);
        }
        activeBossBars.put(uuid, bossBar);

        TimerTask timerTask = new TimerTask(uuid, totalSeconds, rawBossTitle);
        // Starts with no delay and repeats every 20 ticks, which is one run per second at the
        // normal tick rate.
        timerTask.runTaskTimer(plugin, 0L, 20L);
        spiritTimerTasks.put(uuid, timerTask);
    }

    /**
     * Does nothing for a player without a timer; removeAll detaches every viewer, so the bar
     * disappears for anyone who could see it.
     */
    public void stopBanTimer(UUID uuid) {
        TimerTask task = spiritTimerTasks.remove(uuid);
        if (task != null) {
            task.cancel();
        }
        BossBar bar = activeBossBars.remove(uuid);
        if (bar != null) {
            bar.removeAll();
        }
    }

    /**
     * Players who are not dead are ignored; dead ones see their existing bar again and get the
     * spirit message with the time left.
     */
    public void handlePlayerJoin(Player player) {
        UUID uuid = player.getUniqueId();
        if (!isDead(uuid)) return;

        attachBossBarOnJoin(player);
        sendSpiritMessages(player);
    }

    /**
     * Adds the player to the bar made by startBanTimer; nothing happens when no timer is running
     * for them.
     */
    public void attachBossBarOnJoin(Player player) {
        UUID uuid = player.getUniqueId();
        BossBar bar = activeBossBars.get(uuid);
        if (bar != null) {
            bar.addPlayer(player);
        }
    }

    /**
     * The player leaves the dead set before the ban, so the saved state matches a revive: neither
     * dead nor pending. An online player is kicked with the reason in red and named by their
     * current name, and an offline one by their last known name, falling back to "Un joueur". The
     * ban has a null duration, which the Paper API treats as permanent, and "HCR Plugin" as its
     * source.
     */
    private void executeBan(UUID uuid) {
        deadPlayers.remove(uuid);
        stopBanTimer(uuid);
        saveData();

        String banReason = plugin.getConfig().getString("ban-system.reason", "Mort Définitive");
        String playerName = "Un joueur";

        Player player = Bukkit.getPlayer(uuid);
        if (player != null) {
            playerName = player.getName();
            player.kick(LegacyComponentSerializer.legacyAmpersand().deserialize("&c" + banReason));
        } else {
            OfflinePlayer op = Bukkit.getOfflinePlayer(uuid);
            if (op.getName() != null) {
                playerName = op.getName();
            }
        }

        OfflinePlayer op = Bukkit.getOfflinePlayer(uuid);
        op.ban(banReason, (Duration) null, "HCR Plugin");

        String broadcastMsg = plugin.getConfig().getString("messages.permanently-banned-broadcast", "&c%player% n'a pas été réanimé à temps et a été banni définitivement !");
        broadcastMsg = broadcastMsg.replace("%player%", playerName);
        Bukkit.broadcast(LegacyComponentSerializer.legacyAmpersand().deserialize(broadcastMsg));
    }

    /**
     * Keeps at most the two largest units and drops zeros and anything smaller: 93600 gives "1J et
     * 2H", 5400 gives "1H et 30M", 3605 gives "1H", and 59 gives "59S".
     */
    public String formatRoundedTime(int totalSeconds) {
        int days = totalSeconds / 86400;
        int hours = (totalSeconds % 86400) / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;

        if (days > 0) {
            return hours > 0 ? days + "J et " + hours + "H" : days + "J";
        } else if (hours > 0) {
            return minutes > 0 ? hours + "H et " + minutes + "M" : hours + "H";
        } else if (minutes > 0) {
            return minutes + "M";
        } else {
            return seconds + "S";
        }
    }

    /**
     * Full countdown for the boss bar, with each unit padded to two digits: 3725 gives "01h 02m
     * 05s", 125 gives "02:05", and 86400 gives "1j 00h 00m 00s".
     */
    public String formatTime(int totalSeconds) {
        int days = totalSeconds / 86400;
        int hours = (totalSeconds % 86400) / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;

        if (days > 0) {
            return String.format("%dj %02dh %02dm %02ds", days, hours, minutes, seconds);
        } else if (hours > 0) {
            return String.format("%02dh %02dm %02ds", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    /**
     * Creates the folder and an empty file when the file is missing; I/O errors are only printed,
     * and loading then continues. Both in-memory collections are cleared first, so a reload
     * replaces their contents rather than merging. Entries with invalid UUIDs are skipped
     * silently, and a pending revive without a readable location is dropped.
     */
    public void loadData() {
        if (!dataFile.exists()) {
            try {
                dataFile.getParentFile().mkdirs();
                dataFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);

        deadPlayers.clear();
        pendingOfflineRevives.clear();

        List<String> deadList = dataConfig.getStringList("dead-players");
        for (String s : deadList) {
            try {
                UUID id = UUID.fromString(s);
                // On place l'ID mort en mémoire, sans déplacer le joueur s'il est en ligne
                deadPlayers.add(id);
            } catch (IllegalArgumentException ignored) {}
        }
        if (dataConfig.isConfigurationSection("pending-revives")) {
            for (String key : dataConfig.getConfigurationSection("pending-revives").getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(key);
                    Location loc = dataConfig.getLocation("pending-revives." + key + ".loc");
                    String reviver = dataConfig.getString("pending-revives." + key + ".reviver", "Un joueur");
                    if (loc != null) {
                        pendingOfflineRevives.put(uuid, new PendingReviveData(loc, reviver));
                    }
                } catch (IllegalArgumentException ignored) {}
            }
        }
    }

    /**
     * Write errors are printed, not thrown, so callers get no signal that a save failed.
     */
    public void saveData() {
        List<String> deadList = new ArrayList<>();
        for (UUID id : deadPlayers) {
            deadList.add(id.toString());
        }
        dataConfig.set("dead-players", deadList);

        // Clearing the whole section first removes revives consumed since the last save; without
        // it their old keys would stay in the file.
        dataConfig.set("pending-revives", null);
        for (Map.Entry<UUID, PendingReviveData> entry : pendingOfflineRevives.entrySet()) {
            String key = entry.getKey().toString();
            dataConfig.set("pending-revives." + key + ".loc", entry.getValue().getLocation());
            dataConfig.set("pending-revives." + key + ".reviver", entry.getValue().getReviverName());
        }

        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds where the revived player should reappear and who revived them, until an offline
     * player's revive is replayed.
     */
    public static class PendingReviveData {
        private final Location location;
        private final String reviverName;

        public PendingReviveData(Location location, String reviverName) {
            this.location = location;
            this.reviverName = reviverName;
        }

        public Location getLocation() { return location; }
        public String getReviverName() { return reviverName; }
    }

    /**
     * Inner class so that each run can read the manager's dead set and boss bar map and call
     * executeBan and stopBanTimer directly.
     */
    private class TimerTask extends BukkitRunnable {
        private final UUID targetUuid;
        private final int totalSeconds;
        private int secondsLeft;
        private final String rawBossTitle;

        public TimerTask(UUID targetUuid, int totalSeconds, String rawBossTitle) {
            this.targetUuid = targetUuid;
            this.totalSeconds = totalSeconds;
            this.secondsLeft = totalSeconds;
            this.rawBossTitle = rawBossTitle;
        }

        public int getSecondsLeft() {
            return secondsLeft;
        }

        @Override
        public void run() {
            // A revive or a ban removes the player from the set; the task then removes its bar and
            // stops itself.
            if (!deadPlayers.contains(targetUuid)) {
                stopBanTimer(targetUuid);
                this.cancel();
                return;
            }

            // Checked before drawing. With 1800 seconds the bar shows 30:00 down to 00:01 over
            // 1800 runs and the 1801st run bans. A limit of 0 or less bans on the first run,
            // before any division by zero.
            if (secondsLeft <= 0) {
                executeBan(targetUuid);
                this.cancel();
                return;
            }

            BossBar bar = activeBossBars.get(targetUuid);
            if (bar != null) {
                // Falls from 1.0 at the start to 1/totalSeconds on the last shown second, staying
                // inside the 0 to 1 range the boss bar accepts.
                double progress = (double) secondsLeft / totalSeconds;
                bar.setProgress(progress);
                
                String formatted = rawBossTitle.replace("%time%", formatTime(secondsLeft));
                // Converts & codes into section-sign codes, because setTitle takes a plain legacy
                // string.
                String legacySectionText = LegacyComponentSerializer.legacySection().serialize(
                        LegacyComponentSerializer.legacyAmpersand().deserialize(formatted)
                );
                bar.setTitle(legacySectionText);
            }

            secondsLeft--;
        }
    }
}
