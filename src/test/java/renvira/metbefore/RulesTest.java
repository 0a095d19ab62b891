/*
 * Checks the rules behind the jobs through the same game process as the job tests: who the tracker
 * records and toasts, how the toast queue limits itself, how config falls back, how the history
 * list sorts, filters and loads, and how an import checks and merges files. Each test seeds its
 * folder, runs one or more scripted sessions and reads frames or files afterwards.
 */
package renvira.metbefore;

import renvira.metbefore.data.MeetEntry;
import renvira.metbefore.data.PlayerRecord;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static renvira.metbefore.Game.*;

/** The rules that the jobs rest on, run from the game's start stand-in. */
class RulesTest {
    /**
     * Base time for the seeded records.
     */
    private static final long NOW = System.currentTimeMillis();

    @TempDir
    Path dir;

    @Test
    void trackingSkipsOtherPlayersAndToastsOnlyThoseMetBefore() throws Exception {
        // Known is seeded with meetCount 3 on old.net, so only it has been met before.
        seed(database(dir), record(1, "Known", MAY_2024, 3, "old.net"));
        // Vone has a version-1 UUID, Eve carries textures naming Notch, and New and snpc are met
        // for the first time.
        String output = run(dir, "join singleplayer", "player 00000000-0000-1000-8000-000000000009 Vone",
                "player " + uuid(3) + " NPC_Guard", "player " + uuid(4) + " shop_npc",
                "player " + uuid(5) + " Eve " + textures("Notch", "http://skins.example/notch"),
                "player " + uuid(1) + " Known", "player " + uuid(2) + " New", "player " + uuid(6) + " snpc",
                "tick 20", "render", "wait 0.5", "render", "disconnect");
        String frame = frames(output).get(1);
        // Known is the only name in the toast frame; "Player" is in the list to catch any other
        // name shown.
        assertEquals(List.of("Known"), names(frame, "Known", "New", "snpc", "Vone", "NPC_Guard", "shop_npc", "Eve", "Player"));
        // meetCount 3 plus this meet gives "Met 4 times", and the server line shows
        // "singleplayer".
        assertTrue(frame.contains("text \"Met 4 times\""));
        assertTrue(frame.contains("text \"06.05.2024 ...\""));
        assertTrue(frame.contains("text \"singleplayer\""));
        Map<String, PlayerRecord> players = players(database(dir));
        // New and snpc are stored though not toasted; NPC_Guard, shop_npc, Vone and Eve are not
        // stored at all, so snpc is not caught by the name filter.
        assertEquals(Set.of(uuid(1), uuid(2), uuid(6)), players.keySet());
        // The new server is added after the seeded one.
        assertEquals(List.of("old.net", "singleplayer"), players.get(uuid(1)).servers);
    }

    @Test
    void toastQueueRefusesPastTwentyAndShortensWithABacklog() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // maxVisibleToasts 30 lets every queued toast show, so the queue cap of 20 is what limits
        // frame 1.
        Files.writeString(dir.resolve("config/metbefore.json"), "{\"maxVisibleToasts\": 30}");
        List<String> commands = new ArrayList<>(List.of("join mc.net"));
        PlayerRecord[] records = new PlayerRecord[23];
        for (int i = 0; i < 23; i++) {
            // Each player is seeded with meetCount 1, so each toast reads "Met 2 times".
            records[i] = record(i + 1, "P" + (i + 1), NOW, 1);
            commands.add("player " + uuid(i + 1) + " P" + (i + 1));
        }
        seed(database(dir), records);
        // Renders right after the ticks, after 0.3 s and after another 2.9 s, giving frames 0, 1
        // and 2.
        commands.addAll(List.of("tick 20", "render", "wait 0.3", "render", "wait 2.9", "render"));
        List<String> frames = frames(run(dir, commands.toArray(String[]::new)));
        // 20 toasts are queued and 3 refused; with 11 or more still waiting a toast lasts 36% of
        // 7 s, with 5 to 10 waiting 57%.
        assertEquals(20, count(frames.get(1), "text \"Met 2 times\""));
        assertTrue(frames.get(1).contains("text \"+3 more players met before\""));
        // 3.2 s after the first render ten toasts remain, and the backlog line still counts the
        // three refused.
        assertEquals(10, count(frames.get(2), "text \"Met 2 times\""));
        assertTrue(frames.get(2).contains("text \"+3 more players met before\""));
    }

    @Test
    void configFallsBackToDefaults() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // LOUD is not a mode, watchlist is null, and 3 seconds is a valid duration.
        Files.writeString(dir.resolve("config/metbefore.json"), "{\"notificationMode\": \"LOUD\", \"watchlist\": null, \"toastDurationSeconds\": 3}");
        List<String> frames = frames(run(dir, "config", "render", "click 300 30", "render"));
        // The unknown mode falls back to Everyone, while the valid 3 is kept on the 2..15 slider.
        assertTrue(frames.get(0).contains("button \"Everyone\""));
        assertTrue(frames.get(0).contains("slider 2..15 \"3\""));
        // A null watchlist acts as empty: an "Add entry" button and no entry fields.
        assertTrue(frames.get(1).contains("button \"Add entry\"") && !frames.get(1).contains("text field"));

        // The same file made unreadable gives all defaults, a 7 second duration.
        Files.writeString(dir.resolve("config/metbefore.json"), "{ not json");
        assertTrue(run(dir, "config", "render").contains("slider 2..15 \"7\""));
    }

    @Test
    void historyFiltersAndSortsFourWays() throws Exception {
        // lastSeen: Carol newest, then Alice, then bob; meetCount bob 9, Alice 5, Carol 1;
        // firstSeen bob newest, then Carol, then Alice. bob's note has text, Carol's only a space.
        PlayerRecord alice = record(1, "Alice", NOW - 2000, 5);
        PlayerRecord bob = record(2, "bob", NOW - 3000, 9);
        PlayerRecord carol = record(3, "Carol", NOW - 1000, 1);
        alice.firstSeen = NOW - 9000;
        bob.firstSeen = NOW - 7000;
        carol.firstSeen = NOW - 8000;
        bob.notes = "owes me";
        carol.notes = " ";
        seed(database(dir), alice, bob, carol);
        // Three clicks at 480,30 step the sort, each followed by two ticks and a render; the click
        // at 580,30 then applies a filter.
        List<String> frames = frames(run(dir, "key 76", "tick 2", "render", "click 480 30", "tick 2", "render",
                "click 480 30", "tick 2", "render", "click 480 30", "tick 2", "render", "click 580 30", "tick 2", "render"));
        List<List<String>> orders = frames.stream().map(frame -> names(frame, "Alice", "bob", "Carol")).toList();
        // The orders are last seen newest first, meet count highest first, name A to Z with
        // lowercase bob placed by letter, and first seen newest first; the filter then leaves only
        // bob, so a note of just a space counts as no note.
        assertEquals(List.of(List.of("Carol", "Alice", "bob"), List.of("bob", "Alice", "Carol"), List.of("Alice", "bob", "Carol"),
                List.of("bob", "Carol", "Alice"), List.of("bob")), orders);
    }

    @Test
    void longListsLoadInBatches() throws Exception {
        PlayerRecord[] records = new PlayerRecord[600];
        // 600 records, all with the same lastSeen.
        for (int i = 0; i < records.length; i++) records[i] = record(i + 1, "P" + i, NOW, 1);
        seed(database(dir), records);
        List<String> frames = frames(run(dir, "key 76", "tick 2", "render", "tick", "render"));
        // After the opening ticks 512 of the 600 rows are in; the one further tick brings in the
        // other 88 and the loading line goes.
        assertTrue(frames.get(0).contains("text \"Loading 512 / 600\""));
        assertFalse(frames.get(1).contains("Loading"));
    }

    @Test
    void importRejectsFilesWithoutValidPlayers() throws Exception {
        // Three files and the message each gives: not JSON, an empty object, and only records
        // whose keys are a version-1 UUID or no UUID at all.
        Map<String, String> messages = Map.of("{ not json", "The file is not valid JSON", "{}", "The file holds no players",
                "{\"00000000-0000-1000-8000-000000000001\": {}, \"nobody\": {}}", "The file holds no valid player records");
        for (var file : messages.entrySet()) {
            // Each case runs in its own game folder, named by the content's hash, so no run sees
            // another's files or database.
            Path game = Files.createDirectories(dir.resolve(String.valueOf(file.getKey().hashCode())));
            Files.createDirectories(game.resolve("metbefore/exports"));
            Files.writeString(game.resolve("metbefore/exports/import.json"), file.getKey());
            // No database is seeded; the clicks at y 340 and y 166 open the import and pick
            // import.json, as in the import job test.
            String output = run(game, "key 76", "tick 2", "click 300 340", "click 300 166", "tick", "render");
            // The message is passed as the assertion text, so a failure names the case.
            assertTrue(output.contains("text \"" + file.getValue() + "\""), file.getValue());
        }
    }

    @Test
    void importOverwritesOrMergesKnownPlayers() throws Exception {
        // Existing Alice: history [2000 a.net, 1000 a.net], firstSeen 1000, meetCount 5, no notes.
        PlayerRecord alice = record(1, "Alice", 2000, 5, "a.net");
        alice.firstSeen = 1000;
        alice.meetHistory.add(new MeetEntry(1000, "a.net"));
        PlayerRecord bob = record(2, "Bob", 5000, 1);
        bob.notes = "keep";
        PlayerRecord carol = record(3, "Carol", 100, 1);
        // Incoming Alice: newer lastSeen 3000, older firstSeen 500, meetCount 3, a note, a skin,
        // and a history of 3000 b.net and 2000 c.net.
        PlayerRecord incomingAlice = record(1, "Alicia", 3000, 3, "a.net", "b.net");
        incomingAlice.firstSeen = 500;
        incomingAlice.notes = "hi";
        incomingAlice.skinTexturesValue = "skin";
        incomingAlice.meetHistory = new ArrayList<>(List.of(new MeetEntry(3000, "b.net"), new MeetEntry(2000, "c.net")));
        // Incoming Bob has an older lastSeen, 4000 against 5000, a higher meetCount and a
        // different note.
        PlayerRecord incomingBob = record(2, "Robert", 4000, 7);
        incomingBob.notes = "other";
        PlayerRecord incomingCarol = record(3, "Carol", 200, 1);
        carol.meetHistory.clear();
        // Existing Carol gets timestamps 1 to 100 and incoming Carol 101 to 200; addFirst keeps
        // the largest at the head, so both lists are newest first.
        for (int i = 1; i <= 100; i++) {
            carol.meetHistory.addFirst(new MeetEntry(i, ""));
            incomingCarol.meetHistory.addFirst(new MeetEntry(100 + i, ""));
        }
        seed(dir.resolve("metbefore/exports/import.json"), incomingAlice, incomingBob, incomingCarol);

        seed(database(dir), alice, bob, carol);
        // After picking the file, one click at 300,166 moves the mode from Skip to Overwrite, then
        // the click at 260,200 confirms.
        run(dir, "key 76", "tick 2", "click 300 340", "click 300 166", "tick", "click 300 166", "click 260 200", "tick");
        Map<String, PlayerRecord> overwritten = players(database(dir));
        // Overwrite replaces the whole record: Alicia's name, meetCount 3 and Bob's incoming note.
        assertEquals("Alicia", overwritten.get(uuid(1)).lastName);
        assertEquals(3, overwritten.get(uuid(1)).meetCount);
        assertEquals("other", overwritten.get(uuid(2)).notes);

        seed(database(dir), alice, bob, carol);
        // Two clicks at 300,166 move the mode on to Merge.
        run(dir, "key 76", "tick 2", "click 300 340", "click 300 166", "tick", "click 300 166", "click 300 166",
                "click 260 200", "tick");
        Map<String, PlayerRecord> merged = players(database(dir));
        PlayerRecord mergedAlice = merged.get(uuid(1));
        // Merge takes the name from the record with the later lastSeen, the latest lastSeen, the
        // earliest firstSeen, the larger meetCount (5, not 5 + 3), the union of servers, and the
        // incoming note where the kept one was empty.
        assertEquals(List.of("Alicia", "skin", 3000L, 500L, 5, List.of("a.net", "b.net"), "hi"), List.of(mergedAlice.lastName,
                mergedAlice.skinTexturesValue, mergedAlice.lastSeen, mergedAlice.firstSeen, mergedAlice.meetCount, mergedAlice.servers, mergedAlice.notes));
        assertEquals(List.of(3000L, 2000L, 1000L), mergedAlice.meetHistory.stream().map(entry -> entry.timestamp).toList());
        // Both sides have an entry at 2000; the merged list keeps one, the existing a.net, not the
        // incoming c.net.
        assertEquals("a.net", mergedAlice.meetHistory.get(1).server);
        PlayerRecord mergedBob = merged.get(uuid(2));
        // Bob's own lastSeen 5000 is later, so his name stays; meetCount takes the higher 7; his
        // non-empty note stays.
        assertEquals(List.of("Bob", 5000L, 7, "keep"), List.of(mergedBob.lastName, mergedBob.lastSeen, mergedBob.meetCount, mergedBob.notes));
        List<MeetEntry> carolHistory = merged.get(uuid(3)).meetHistory;
        // The 200 entries are merged newest first and cut to 128, keeping 200 down to 200 - 128 +
        // 1 = 73.
        assertEquals(List.of(128, 200L, 73L), List.of(carolHistory.size(), carolHistory.getFirst().timestamp, carolHistory.getLast().timestamp));
    }
}
