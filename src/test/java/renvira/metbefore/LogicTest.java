/*
 * Calls the mod's database, record, config and time classes inside the test JVM instead of a game
 * process. FabricLoader's game directory is pointed at each test's temp folder before anything
 * runs, so PlayerDatabase reads and writes players.json there and the Game helpers find the same
 * file. Configs are built straight from JSON with a default Gson.
 */
package renvira.metbefore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import renvira.metbefore.config.MetBeforeConfig;
import renvira.metbefore.data.PlayerDatabase;
import renvira.metbefore.data.PlayerRecord;
import renvira.metbefore.util.TimeUtils;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static renvira.metbefore.Game.*;

/** The rules of the mod's data, config and time classes, called as the mod calls them. */
class LogicTest {
    private static final Gson GSON = new Gson();

    @TempDir
    Path dir;

    /**
     * Runs before each test, so the database made in a test resolves its file under that test's
     * folder.
     */
    @BeforeEach
    void startInGameDir() {
        FabricLoader.getInstance().setGameDir(dir);
    }

    @Test
    void loadingDropsNonV4AndSpoofedRecordsAndFillsDefaults() throws Exception {
        String skin = textures("Notch", "http://skins.example/notch");
        Files.createDirectories(database(dir).getParent());
        // The file holds five entries: uuid(1) with an unknown shoeSize field and no firstSeen, a
        // version-1 UUID, a key that is no UUID, uuid(3) named Eve whose textures name Notch, and
        // uuid(4) named Notch with the same textures.
        Files.writeString(database(dir), "{\"" + uuid(1) + "\": {\"lastName\": \"Alice\", \"lastSeen\": 5000, \"shoeSize\": 44},"
                + "\"00000000-0000-1000-8000-000000000002\": {\"lastName\": \"Vone\"}, \"nobody\": {\"lastName\": \"X\"},"
                + "\"" + uuid(3) + "\": {\"lastName\": \"Eve\", \"skinTexturesValue\": \"" + skin + "\"},"
                + "\"" + uuid(4) + "\": {\"lastName\": \"Notch\", \"skinTexturesValue\": \"" + skin + "\"}}");
        PlayerDatabase database = new PlayerDatabase();
        database.load();
        // Only uuid(1) and uuid(4) survive: the non-version-4 key, the non-UUID key and the record
        // whose textures name another profile are dropped.
        assertEquals(Set.of(uuid(1), uuid(4)), database.getAll().keySet());
        PlayerRecord alice = database.getAll().get(uuid(1));
        // A missing firstSeen takes lastSeen's 5000, missing strings become "" and missing lists
        // empty lists.
        assertEquals(List.of(uuid(1), 5000L, 5000L, "", List.of(), List.of(), ""), List.of(alice.uuid, alice.firstSeen,
                alice.lastSeen, alice.notes, alice.servers, alice.meetHistory, alice.skinTexturesSignature));
    }

    @Test
    void aDatabaseThatIsNotJsonIsMovedAside() throws Exception {
        Files.createDirectories(database(dir).getParent());
        Files.writeString(database(dir), "not json");
        PlayerDatabase database = new PlayerDatabase();
        database.load();
        assertTrue(database.getAll().isEmpty());
        assertFalse(Files.exists(database(dir)));
        // The folder holds only the moved file, so findFirst finds it; its name starts with
        // players.json.broken- and its content is unchanged.
        try (var files = Files.list(database(dir).getParent())) {
            Path backup = files.findFirst().orElseThrow();
            assertTrue(backup.getFileName().toString().startsWith("players.json.broken-"));
            assertEquals("not json", Files.readString(backup));
        }
    }

    @Test
    void changesAreWrittenOnlyAfterTenSeconds() throws Exception {
        long start = System.currentTimeMillis();
        PlayerDatabase database = new PlayerDatabase();
        // The new record made by getOrCreate is the change waiting to be written.
        database.getOrCreate(uuid(1), "Alice");
        // The change was made at or after start, so start + 9_999 is under ten seconds past it and
        // nothing is written.
        database.flushIfNeeded(start + 9_999);
        assertFalse(Files.exists(database(dir)));
        // A time ten seconds past the current clock is past the interval, so the file now holds
        // Alice.
        database.flushIfNeeded(System.currentTimeMillis() + 10_000);
        assertEquals(Set.of(uuid(1)), players(database(dir)).keySet());
    }

    @Test
    void meetsKeepEachServerOnceAndTheNewest128() {
        PlayerRecord record = new PlayerRecord(uuid(1), "Al");
        // Meet counts: 1 here, 1 with a null server, 127 in the loop, 129 in all.
        record.recordMeet("Al", "a.net");
        record.recordMeet("Alicia", null);
        for (int i = 0; i < 127; i++) record.recordMeet("Alice", i % 2 == 0 ? "b.net" : "a.net");
        assertEquals(129, record.meetCount);
        assertEquals("Alice", record.lastName);
        // servers keeps first-seen order with no repeats, and the null server adds nothing to it.
        assertEquals(List.of("a.net", "b.net"), record.servers);
        // History is capped at 128, newest first: the 129 meets drop the oldest, the first a.net
        // meet, so the last kept is the null-server meet stored as "" and the first is i = 126,
        // even, so b.net.
        assertEquals(128, record.meetHistory.size());
        assertEquals("b.net", record.meetHistory.getFirst().server);
        assertEquals("", record.meetHistory.getLast().server);
    }

    @Test
    void notifyRulesFollowTheConfig() {
        // Empty JSON gives the defaults, which notify for anyone.
        assertTrue(GSON.fromJson("{}", MetBeforeConfig.class).shouldNotify("Bob"));
        assertFalse(GSON.fromJson("{\"toastsEnabled\": false}", MetBeforeConfig.class).shouldNotify("Bob"));
        MetBeforeConfig watchlist = GSON.fromJson("{\"notificationMode\": \"WATCHLIST_ONLY\", \"watchlist\": [\"aLiCe\"]}",
                MetBeforeConfig.class);
        // The watchlist matches names ignoring case: aLiCe matches ALICE.
        assertTrue(watchlist.shouldNotify("ALICE"));
        assertFalse(watchlist.shouldNotify("Bob"));
    }

    @Test
    void timeAgoUsesTheLargestWholeUnitThenADate() {
        // Loads the English language file into class_2561.LANGUAGE so the translated strings come
        // out as English text.
        class_2561.LANGUAGE.putAll(GSON.<Map<String, String>>fromJson(new InputStreamReader(getClass().getResourceAsStream(
                "/assets/metbefore/lang/en_us.json"), StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() {}.getType()));
        long now = System.currentTimeMillis();
        long day = 86_400_000L;
        // Traces: 90_000 ms is 1.5 minutes, floored to 1; 3_599_000 is one second short of an
        // hour, so 59 minutes; a day minus a second gives 23 hours; 30 days minus a second gives
        // 29 days.
        assertEquals(List.of("59 seconds ago", "1 minutes ago", "59 minutes ago", "1 hours ago", "23 hours ago", "29 days ago"),
                List.of(TimeUtils.formatTimeAgo(now - 59_000), TimeUtils.formatTimeAgo(now - 90_000),
                        TimeUtils.formatTimeAgo(now - 3_599_000), TimeUtils.formatTimeAgo(now - 3_600_000),
                        TimeUtils.formatTimeAgo(now - day + 1000), TimeUtils.formatTimeAgo(now - 30 * day + 1000)));
        // At a full 30 days the result is the date itself in dd.MM.yyyy.
        assertEquals(Instant.ofEpochMilli(now - 30 * day).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("dd.MM.yyyy")),
                TimeUtils.formatTimeAgo(now - 30 * day));
    }
}
