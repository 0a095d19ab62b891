/*
 * Watches the client's player list and records each other player the first time they appear in a
 * session. On join, the session set is cleared and the server label is set; on disconnect, both
 * are cleared and the database is saved. The end-of-tick handler lets the database flush on every
 * tick but scans the list only on every 20th tick. Each new UUID that passes shouldTrackPlayer
 * goes through handlePlayerSeen, which updates the record, captures textures and, for already
 * known players, pushes a toast. Toasts the HUD refuses are counted and reported as one summary.
 */
package renvira.metbefore.tracker;

import renvira.metbefore.config.MetBeforeConfig;
import renvira.metbefore.data.PlayerDatabase;
import renvira.metbefore.data.PlayerRecord;
import renvira.metbefore.hud.NotificationHud;
import renvira.metbefore.hud.Toast;
import renvira.metbefore.skin.PlayerSkinProfiles;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_310;
import net.minecraft.class_640;

@Environment(EnvType.CLIENT)
public class PlayerTracker {

    private final PlayerDatabase database;
    /**
     * Holds the UUID strings already handled since the last join or disconnect; it is emptied only
     * by clear().
     */
    private final Set<String> seenThisSession = new HashSet<>();
    private final NotificationHud hud;

    /**
     * Set to "singleplayer" in a local world or to the server entry's field_3761 otherwise. It
     * stays as it was when neither case applies, and is empty between sessions.
     */
    private String currentServer = "";
    private int tickCounter = 0;

    public PlayerTracker(PlayerDatabase database, NotificationHud hud) {
        this.database = database;
        this.hud = hud;
    }

    public void register() {

        // ── On join ──────────────────────────────────────────────────
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Clearing here means players met in an earlier session are handled again.
            seenThisSession.clear();

            if (client.method_1542()) {
                currentServer = "singleplayer";
            } else if (client.method_1558() != null) {
                currentServer = client.method_1558().field_3761;
            }
        });

        // ── On disconnect save ────────────────────────────────────────
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            seenThisSession.clear();
            currentServer = "";
            database.saveNow();
        });

        // ── Check tab list every second (20 ticks) ──────────────────
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Flushing runs on every tick, ahead of the 20-tick gate.
            database.flushIfNeeded(System.currentTimeMillis());

            // Ticks 1 to 19 return early; the 20th resets the counter and scans.
            if (++tickCounter < 20) return;
            tickCounter = 0;

            // Without a network handler or a local player there is no list to scan.
            if (client.method_1562() == null || client.field_1724 == null) return;

            // Adds 1 for each toast the HUD refused during this scan.
            int dropped = 0;
            for (class_640 entry : client.method_1562().method_2880()) {
                UUID uuidObj = entry.method_2966().id();
                String name = entry.method_2966().name();
                if (!shouldTrackPlayer(client, uuidObj, name, entry)) {
                    continue;
                }

                String uuid = uuidObj.toString();

                // Handle each player only once per session
                if (!seenThisSession.contains(uuid)) {
                    // The UUID is added before handling, so a player is handled at most once per
                    // session.
                    seenThisSession.add(uuid);
                    dropped += handlePlayerSeen(uuid, name, entry);
                }
            }
            if (dropped > 0)
                hud.pushSummary(dropped);
        });
    }

    private int handlePlayerSeen(String uuid, String name, class_640 entry) {
        // Read before getOrCreate, so a record created by that call does not count as known.
        boolean isKnown = database.hasRecord(uuid);
        PlayerRecord record = database.getOrCreate(uuid, name);

        // Captured before recordMeet so the toast receives the time of the previous meeting rather
        // than this one.
        long previousLastSeen = record.lastSeen;

        record.recordMeet(name, currentServer);
        PlayerSkinProfiles.capturePackedTextures(record, entry.method_2966());

        // Returns 1 only when a known, notify-enabled player's toast is refused by hud.push. Every
        // path marks the database dirty.
        if (isKnown && MetBeforeConfig.get().shouldNotify(name)) {
            boolean accepted = hud.push(new Toast(
                    name,
                    entry::method_52810,
                    record.meetCount,
                    previousLastSeen,
                    currentServer));
            database.markDirty();
            return accepted ? 0 : 1;
        }

        database.markDirty();
        return 0;
    }

    private boolean shouldTrackPlayer(class_310 client, UUID uuid, String name, class_640 entry) {
        // Only version-4 UUIDs are tracked.
        if (uuid == null || uuid.version() != 4) {
            return false;
        }

        if (name == null || name.isBlank()) {
            return false;
        }

        // Also rejects every entry when there is no local player, and skips the local player
        // itself.
        if (client.field_1724 == null || uuid.equals(client.field_1724.method_5667())) {
            return false;
        }

        if (isNpcName(name)) {
            return false;
        }

        return !PlayerSkinProfiles.isSpoofedProfile(entry.method_2966());
    }

    /**
     * Trimming and Locale.ROOT lower-casing mean "NPC_Guard", "shop_npc" and also "npcfan" match,
     * while "Knpc" does not.
     */
    private boolean isNpcName(String name) {
        String normalized = name.trim().toLowerCase(Locale.ROOT);
        return normalized.startsWith("npc")
                || normalized.endsWith("_npc")
                || normalized.contains("_npc_");
    }
}
