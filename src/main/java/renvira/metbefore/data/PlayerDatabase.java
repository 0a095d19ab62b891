/*
 * Keeps player records in a HashMap keyed by UUID string and saves them as pretty JSON in a
 * metbefore folder under the game directory. load() replaces the map with the file's contents. It
 * drops entries whose key is not a version-4 UUID or whose skin data names another profile, and it
 * moves an unparsable file aside. Mutators set a dirty flag. flushIfNeeded writes at most once per
 * ten seconds, while saveNow writes at once through a temporary file that is then moved over the
 * real one. Call load() before mutating, because a successful load discards the current map.
 */
package renvira.metbefore.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import renvira.metbefore.MetBefore;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

public class PlayerDatabase {
    /**
     * Minimum gap between throttled writes. For example, with lastSaveAt at 1000, a flush at 10999
     * is skipped and a flush at 11000 writes.
     */
    private static final long SAVE_INTERVAL_MS = 10_000L;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type MAP_TYPE = new TypeToken<Map<String, PlayerRecord>>() {}.getType();

    private final Path dbPath;
    /**
     * load() replaces this map wholesale. getAll returns a read-only view of the current map, so
     * that view reflects later changes until the next load swaps the map.
     */
    private Map<String, PlayerRecord> records = new HashMap<>();
    /**
     * True while the records differ from what was last written.
     */
    private boolean dirty;
    private long lastSaveAt;

    public PlayerDatabase() {
        this.dbPath = FabricLoader.getInstance().getGameDir().resolve("metbefore").resolve("players.json");
        // Starting the clock here means the first throttled save cannot happen until ten seconds
        // after construction.
        this.lastSaveAt = System.currentTimeMillis();
    }

    public void load() {
        if (!Files.exists(dbPath)) {
            return;
        }

        try {
            String json = Files.readString(dbPath);
            // Cleared before normalizing, so entries that normalizeRecords drops set the flag
            // again and the cleaned map is written on the next save.
            dirty = false;
            records = normalizeRecords(GSON.fromJson(json, MAP_TYPE));
            lastSaveAt = System.currentTimeMillis();
        } catch (JsonParseException e) {
            try {
                Path backupPath = backupBrokenDatabase();
                MetBefore.LOGGER.error("Failed to parse {}. Backed it up to {} and started with an empty database.", dbPath, backupPath, e);
            } catch (IOException backupError) {
                MetBefore.LOGGER.error("Failed to parse {} and failed to back it up.", dbPath, backupError);
            }
            records = new HashMap<>();
            dirty = false;
            lastSaveAt = System.currentTimeMillis();
        } catch (IOException e) {
            // On a read failure the current map is kept and the dirty flag is left as it was.
            lastSaveAt = System.currentTimeMillis();
            MetBefore.LOGGER.error("Failed to load {}.", dbPath, e);
        }
    }

    public void markDirty() {
        dirty = true;
    }

    /**
     * now must be in the same milliseconds as System.currentTimeMillis. Nothing is written unless
     * there are unsaved changes and the interval has passed.
     */
    public void flushIfNeeded(long now) {
        if (!dirty || now - lastSaveAt < SAVE_INTERVAL_MS) return;
        saveNow();
    }

    public void saveNow() {
        if (!dirty) return;
        try {
            Files.createDirectories(dbPath.getParent());
            // The data goes to players.json.tmp first and is then moved into place, so an
            // interrupted write leaves the previous file intact.
            Path tmpPath = dbPath.resolveSibling(dbPath.getFileName() + ".tmp");
            Files.writeString(tmpPath, GSON.toJson(records));
            try {
                Files.move(tmpPath, dbPath, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(tmpPath, dbPath, StandardCopyOption.REPLACE_EXISTING);
            }
            // The flag and timestamp change only after the move succeeds, so after a failed write
            // dirty stays set and the next flush tries again.
            dirty = false;
            lastSaveAt = System.currentTimeMillis();
        } catch (IOException e) {
            MetBefore.LOGGER.error("Failed to save {}.", dbPath, e);
        }
    }

    public boolean hasRecord(String uuid) {
        return records.containsKey(uuid);
    }

    /**
     * An existing record is returned untouched, so name is used only when creating one; creating a
     * record marks the database dirty.
     */
    public PlayerRecord getOrCreate(String uuid, String name) {
        PlayerRecord existing = records.get(uuid);
        if (existing != null) {
            return existing;
        }

        PlayerRecord created = new PlayerRecord(uuid, name);
        records.put(uuid, created);
        dirty = true;
        return created;
    }

    public Map<String, PlayerRecord> getAll() {
        return Collections.unmodifiableMap(records);
    }

    /**
     * Overwrites any record under this key; the record's own uuid field is not checked against the
     * key.
     */
    public void put(String uuid, PlayerRecord record) {
        records.put(uuid, record);
        dirty = true;
    }

    public void remove(String uuid) {
        if (records.remove(uuid) != null) {
            dirty = true;
        }
    }

    /**
     * Marks dirty only if at least one key was actually present, so unknown or repeated keys
     * change nothing.
     */
    public void removeAll(Collection<String> uuids) {
        boolean changed = false;
        for (String uuid : uuids) {
            if (records.remove(uuid) != null) {
                changed = true;
            }
        }
        if (changed) {
            dirty = true;
        }
    }

    /**
     * Builds a new map rather than filtering in place. Null keys or values are dropped silently,
     * while invalid UUIDs and spoofed records are logged and set dirty so their removal is saved.
     */
    private Map<String, PlayerRecord> normalizeRecords(Map<String, PlayerRecord> loaded) {
        Map<String, PlayerRecord> normalized = new HashMap<>();
        if (loaded == null) {
            return normalized;
        }

        for (Map.Entry<String, PlayerRecord> entry : loaded.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            if (!isValidPlayerUuid(entry.getKey())) {
                MetBefore.LOGGER.info("Removing non-v4 UUID record: {}", entry.getKey());
                dirty = true;
                continue;
            }
            // Defaults are filled before the spoof check, so a null lastName is compared as an
            // empty string.
            entry.getValue().ensureDefaults(entry.getKey());
            if (isSpoofedRecord(entry.getValue())) {
                MetBefore.LOGGER.info("Removing spoofed-skin record: {} ({})", entry.getKey(), entry.getValue().lastName);
                dirty = true;
                continue;
            }
            normalized.put(entry.getKey(), entry.getValue());
        }

        return normalized;
    }

    /**
     * Only version-4 UUIDs pass; a version-3 UUID, or a string that is not a UUID, returns false.
     */
    private static boolean isValidPlayerUuid(String rawUuid) {
        try {
            return UUID.fromString(rawUuid).version() == 4;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * A record counts as spoofed when its stored textures name a profile different from lastName,
     * compared case-sensitively. Records with no textures or no profileName are kept.
     */
    private static boolean isSpoofedRecord(PlayerRecord record) {
        String profileName = PlayerRecord.extractProfileName(record.skinTexturesValue);
        return profileName != null && !profileName.equals(record.lastName);
    }

    /**
     * Moves the broken file to players.json.broken-<millis> beside it and returns the new path. It
     * throws if the move fails, so load() logs its second message instead.
     */
    private Path backupBrokenDatabase() throws IOException {
        Files.createDirectories(dbPath.getParent());
        Path backupPath = dbPath.resolveSibling("players.json.broken-" + System.currentTimeMillis());
        return Files.move(dbPath, backupPath, StandardCopyOption.REPLACE_EXISTING);
    }
}
