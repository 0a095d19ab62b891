/*
 * Drives the mod end to end: each test seeds a players.json in a fresh game folder, runs the game
 * process with a scripted list of input commands, and then checks the frames it printed or the
 * files it left behind. Commands such as join, player, tick, render, click, key and type are read
 * in order from standard input, and every render adds one frame, so frame indexes count render
 * commands. Seeding has to come before run, because the game reads the database when it starts.
 */
package renvira.metbefore;

import renvira.metbefore.data.MeetEntry;
import renvira.metbefore.data.PlayerRecord;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static renvira.metbefore.Game.*;

/** One test for each of the mod's jobs, run from the game's start stand-in. */
class JobsTest {
    /**
     * Captured once when the class loads; seeded times are set relative to it, and the tracking
     * test uses it as the lower bound for a lastSeen written during the run.
     */
    private static final long NOW = System.currentTimeMillis();

    /**
     * JUnit makes a fresh folder for each test, so every run starts with no database or config
     * unless the test writes one.
     */
    @TempDir
    Path dir;

    @Test
    void startLoadsTheDatabaseAndCallsTheEntrypoints() throws Exception {
        // The second record's UUID has 1 where a version-4 UUID has 4, so the file read back at
        // the end holding only uuid(1) shows that loading dropped it and the database was written
        // again.
        seed(database(dir), record(1, "Alice", NOW, 2, "a.net"), new PlayerRecord("00000000-0000-1000-8000-000000000002", "Vone"));
        // Frame 0 is the screen opened by key 76 and two ticks after the disconnect; frame 1 is
        // the screen that the config command opens.
        List<String> frames = frames(run(dir, "join a.net", "disconnect", "key 76", "tick 2", "render", "config", "render"));
        assertTrue(frames.get(0).contains("text \"1 players\""));
        assertTrue(frames.get(0).contains("text \"Alice\""));
        assertTrue(frames.get(1).contains("text \"MetBefore settings\""));
        assertEquals(Set.of(uuid(1)), players(database(dir)).keySet());
    }

    @Test
    void trackingRecordsEachPlayerOncePerConnection() throws Exception {
        String skin = textures("Alice", "http://skins.example/alice");
        // Two tick commands inside one join/disconnect pair see Alice twice, yet meetCount stays
        // 1: a player counts once per connection. The trailing "signed" is the textures signature,
        // stored alongside the value.
        run(dir, "join mc.example.net", "player " + uuid(1) + " Alice " + skin + " signed", "tick 20", "tick 40", "disconnect");
        PlayerRecord alice = players(database(dir)).get(uuid(1));
        assertEquals(1, alice.meetCount);
        assertEquals("Alice", alice.lastName);
        assertEquals(List.of("mc.example.net"), alice.servers);
        assertEquals(1, alice.meetHistory.size());
        assertEquals("mc.example.net", alice.meetHistory.getFirst().server);
        // lastSeen comes from the clock during the run, so it can only be checked against a window
        // that starts at NOW.
        assertTrue(NOW <= alice.lastSeen && alice.lastSeen <= System.currentTimeMillis());
        assertEquals(skin, alice.skinTexturesValue);
        assertEquals("signed", alice.skinTexturesSignature);
    }

    @Test
    void toastsShowPlayersMetBeforeStackedUpToTheVisibleCount() throws Exception {
        String skin = textures("P1", "http://skins.example/p1");
        // Each of the five is seeded with meetCount 3 and no servers; the meet during this run
        // makes it 4, hence "Met 4 times".
        seed(database(dir), record(1, "P1", MAY_2024, 3), record(2, "P2", MAY_2024, 3), record(3, "P3", MAY_2024, 3),
                record(4, "P4", MAY_2024, 3), record(5, "P5", MAY_2024, 3));
        // get(1) is the frame rendered half a second after the first one.
        String frame = frames(run(dir, "join mc.net", "player " + uuid(1) + " P1 " + skin, "player " + uuid(2) + " P2",
                "player " + uuid(3) + " P3", "player " + uuid(4) + " P4", "player " + uuid(5) + " P5",
                "tick 20", "render", "wait 0.5", "render")).get(1);
        // Only four of the five players get a toast, and the colour string appears once per toast,
        // so it also counts four.
        assertEquals(4, count(frame, "text \"Met 4 times\""));
        assertEquals(4, count(frame, "#FF4DD826"));
        // P1's head is drawn from the skin URL inside the textures value passed on its player
        // line; the other players have no textures.
        assertTrue(frame.contains("head http://skins.example/p1 at 520,16 size 20 #FFFFFFFF"));
        assertTrue(frame.contains("text \"P1\" at 548,10 #FF00FFFF"));
        // The last-seen line shows MAY_2024's date cut short with "...", and the line below it
        // names the server of this meet.
        assertTrue(frame.contains("text \"06.05.2024 ...\" at 548,30"));
        assertTrue(frame.contains("text \"mc.net\" at 548,40"));
        // P1's name is at y 10 and P4's at 178, so toasts are stacked 56 pixels apart: (178 - 10)
        // / 3 = 56.
        assertTrue(frame.contains("text \"P4\" at 548,178"));
    }

    @Test
    void changesAreSavedOnDisconnectNotBeforeTheInterval() throws Exception {
        // This run ends without a disconnect and before ten seconds pass, so no database file
        // exists afterwards.
        run(dir, "join mc.net", "player " + uuid(1) + " Alice", "tick 20");
        assertFalse(Files.exists(database(dir)));
        // Starting again from no file, the second run disconnects, which saves the change with
        // meetCount 1.
        run(dir, "join mc.net", "player " + uuid(1) + " Alice", "tick 20", "disconnect");
        assertEquals(1, players(database(dir)).get(uuid(1)).meetCount);
    }

    @Test
    void historyScreenListsAndSearchesPlayers() throws Exception {
        // Alice was last seen 5 minutes ago and Bob 3 hours ago; the list puts the most recent
        // first.
        seed(database(dir), record(1, "Alice", NOW - 300_000, 2, "a.net", "b.net"), record(2, "Bob", NOW - 3 * 3600_000, 1, "c.net"));
        List<String> frames = frames(run(dir, "key 76", "tick 2", "render", "click 300 30", "type bO", "tick 2", "render"));
        String all = frames.get(0);
        assertTrue(all.contains("text \"2 players\""));
        assertEquals(List.of("Alice", "Bob"), names(all, "Alice", "Bob"));
        // No textures are seeded, so the head falls back to default.
        assertTrue(all.contains("head default at 176,56 size 20"));
        assertTrue(all.contains("text \"Meets: 2\" at 202,66"));
        assertTrue(all.contains("text \"5 minutes ago\""));
        // record() adds history with addFirst, so Alice's newest history entry and last listed
        // server are both b.net, which is what the row shows.
        assertTrue(all.contains("text \"b.net\" at 436,66"));
        // Typing "bO" after clicking the search field at y 30 leaves only Bob, so the search
        // ignores case.
        assertEquals(List.of("Bob"), names(frames.get(1), "Alice", "Bob"));
    }

    @Test
    void selectedPlayersAreDeletedAfterConfirmation() throws Exception {
        // lastSeen values NOW, NOW - 1 and NOW - 2 fix the list order as Alice, Bob, Carol, which
        // the row clicks rely on.
        seed(database(dir), record(1, "Alice", NOW, 1), record(2, "Bob", NOW - 1, 1), record(3, "Carol", NOW - 2, 1));
        // After the two clicks at y 340 the delete button counts 3; the click at y 60 unselects
        // the top row, Alice; the click at 420,340 asks for confirmation and the click at 200,160
        // confirms.
        List<String> frames = frames(run(dir, "key 76", "tick 2", "click 200 340", "click 300 340", "render",
                "click 300 60", "render", "click 420 340", "render", "click 200 160", "tick 2", "render"));
        assertTrue(frames.get(0).contains("button \"Delete (3)\""));
        assertTrue(frames.get(1).contains("button \"Delete (2)\""));
        assertTrue(frames.get(2).contains("text \"Delete 2 players?\""));
        assertTrue(frames.get(3).contains("text \"1 players\""));
        // Only the unselected Alice remains, so exactly the selected players were deleted.
        assertEquals(List.of("Alice"), names(frames.get(3), "Alice", "Bob", "Carol"));
    }

    @Test
    void detailPageShowsThePlayerKeepsNotesAndForgets() throws Exception {
        PlayerRecord alice = record(1, "Alice", MAY_2024, 3, "a.net", "b.net");
        // firstSeen one day (86_400_000 ms) before MAY_2024 shows as 05.05.2024 07:08:09.
        alice.firstSeen = MAY_2024 - 86_400_000;
        alice.notes = "tall";
        seed(database(dir), alice);
        // "type  archer" types " archer" after the existing "tall"; leaving with the click at
        // 200,340 and opening the page again shows the note kept. The last two clicks forget
        // Alice, leaving 0 players.
        List<String> frames = frames(run(dir, "key 76", "tick 2", "click 300 60", "render", "click 300 200", "type  archer",
                "click 200 340", "tick 2", "click 300 60", "render", "click 420 340", "click 200 160", "tick 2", "render"));
        String detail = frames.get(0);
        assertTrue(detail.contains("head default at 296,24 size 48"));
        assertTrue(detail.contains("text \"UUID: " + uuid(1) + "\""));
        assertTrue(detail.contains("text \"First seen: 05.05.2024 07:08:09\""));
        assertTrue(detail.contains("text \"Last seen: 06.05.2024 07:08:09\""));
        assertTrue(detail.contains("text \"Meet count: 3\""));
        // Each server is listed on its own line with a "  - " prefix.
        assertTrue(detail.contains("text \"  - a.net\"") && detail.contains("text \"  - b.net\""));
        assertTrue(frames.get(1).contains("text field \"tall archer\""));
        assertTrue(frames.get(2).contains("text \"0 players\""));
    }

    @Test
    void meetHistoryListsEveryMeetingOrAnEmptyRow() throws Exception {
        // No servers are passed, so the history starts empty and holds just the two entries added
        // below, in that order.
        PlayerRecord alice = record(1, "Alice", MAY_2024, 2);
        alice.meetHistory.add(new MeetEntry(MAY_2024, "b.net"));
        alice.meetHistory.add(new MeetEntry(MAY_2024 - 60_000, "a.net"));
        seed(database(dir), alice, record(2, "Bob", MAY_2024 - 1, 0));
        // The second visit, after going back, opens the row at y 96, which is Bob, whose meetCount
        // 0 and empty history give the empty row.
        List<String> frames = frames(run(dir, "key 76", "tick 2", "click 300 60", "click 300 340", "render",
                "click 300 340", "click 200 340", "tick 2", "click 300 96", "click 300 340", "render"));
        // Rows are 20 pixels apart (45 and 65); the a.net entry is 60_000 ms older, so its time
        // reads one minute earlier, 07:07:09.
        assertTrue(frames.get(0).contains("text \"06.05.2024 07:08:09\" at 176,45"));
        assertTrue(frames.get(0).contains("text \"b.net\" at 434,45"));
        assertTrue(frames.get(0).contains("text \"06.05.2024 07:07:09\" at 176,65"));
        assertTrue(frames.get(0).contains("text \"a.net\" at 434,65"));
        assertTrue(frames.get(1).contains("text \"No meetings recorded\""));
    }

    @Test
    void exportWritesNumberedFiles() throws Exception {
        seed(database(dir), record(1, "Alice", NOW, 1), record(2, "Bob", NOW, 1));
        // The three clicks at 300,140, each followed by a tick, export three times on one day; the
        // names get no suffix, then -1, then -2.
        String output = run(dir, "key 76", "tick 2", "click 300 340", "click 300 140", "tick",
                "click 300 140", "tick", "click 300 140", "tick", "render");
        String name = "metbefore-export-" + LocalDate.now();
        // The status message names the newest file.
        assertTrue(output.contains("text \"Exported 2 players to " + name + "-2.json\""));
        // The "Manage data" title drawn in white shows the screen stays open after exporting.
        assertTrue(output.contains("text \"Manage data\" at 287,20 #FFFFFFFF"));
        Path exports = dir.resolve("metbefore/exports");
        for (String file : List.of(name + ".json", name + "-1.json", name + "-2.json")) {
            assertEquals(Set.of(uuid(1), uuid(2)), players(exports.resolve(file)).keySet());
        }
    }

    @Test
    void importAddsNewPlayersAfterConfirmation() throws Exception {
        seed(database(dir), record(1, "Alice", NOW, 5));
        // The file dialog opens in the exports folder and the zenity script on the PATH answers
        // with import.json there, so this is the file the import reads.
        seed(dir.resolve("metbefore/exports/import.json"), record(1, "Alicia", NOW, 1), record(2, "Bob", NOW, 1));
        List<String> frames = frames(run(dir, "key 76", "tick 2", "click 300 340", "click 300 166", "tick", "render",
                "click 260 200", "tick", "render"));
        // Alice's UUID is already known and Bob's is new; the import mode starts at Skip.
        assertTrue(frames.get(0).contains("text \"2 players: 1 new, 1 already known\""));
        assertTrue(frames.get(0).contains("button \"Known players: Skip\""));
        assertTrue(frames.get(1).contains("text \"Imported 1 players\""));
        Map<String, PlayerRecord> players = players(database(dir));
        // With Skip, the known Alice keeps her own name rather than the file's "Alicia"; only Bob
        // is added.
        assertEquals("Alice", players.get(uuid(1)).lastName);
        assertEquals("Bob", players.get(uuid(2)).lastName);
    }

    @Test
    void openFolderCreatesTheExportsFolder() throws Exception {
        // No folder is made beforehand.
        String output = run(dir, "key 76", "tick 2", "click 300 340", "click 300 192");
        Path exports = dir.resolve("metbefore/exports");
        // toRealPath throws when the path does not exist, so reaching this check also proves the
        // folder was created.
        assertTrue(output.contains("Opening folder " + exports.toRealPath()));
    }

    @Test
    void configIsSavedAndFollowedByTheTracker() throws Exception {
        seed(database(dir), record(1, "Alice", NOW, 1), record(2, "Bob", NOW, 1));
        // The seven presses of key 259 come before "#FF0000" is typed into the colour field, and
        // ALICE is typed as the one watchlist entry, all before the join that tests the tracker.
        String output = run(dir, "config", "click 400 100", "click 400 150", "key 259", "key 259", "key 259", "key 259",
                "key 259", "key 259", "key 259", "type #FF0000", "click 300 30", "click 400 60", "click 250 80", "type ALICE",
                "click 200 340", "click 400 340", "join mc.net", "player " + uuid(1) + " Alice", "player " + uuid(2) + " Bob",
                "tick 20", "render", "wait 0.5", "render");
        String config = Files.readString(dir.resolve("config/metbefore.json"));
        assertTrue(config.contains("\"notificationMode\": \"WATCHLIST_ONLY\""));
        // 16711680 is 0xFF0000, the typed colour as an RGB number.
        assertTrue(config.contains("\"accentColorRgb\": 16711680"));
        // Whitespace is stripped so the check holds whatever layout the file is written with.
        assertTrue(config.replaceAll("\\s", "").contains("\"watchlist\":[\"ALICE\"]"));
        String frame = frames(output).get(1);
        // With WATCHLIST_ONLY and ALICE on the list, only Alice gets a toast though Bob is also
        // met before.
        assertEquals(List.of("Alice"), names(frame, "Alice", "Bob"));
        // The accent colour is drawn with FF alpha in front of the saved RGB.
        assertTrue(frame.contains("#FFFF0000"));
    }
}
