/*
 * Shows a confirmation screen for importing player records and applies the import when confirmed.
 * The constructor counts how many incoming UUIDs already exist in the database, and the render
 * pass shows the total, new and duplicate counts. A cycling button picks how duplicates are
 * handled, and executeImport applies that choice before saving once and returning to the parent
 * screen. The counts are taken once at construction, so they reflect the database as it was when
 * the screen opened.
 */
package renvira.metbefore.screen;

import renvira.metbefore.MetBeforeClient;
import renvira.metbefore.data.MeetEntry;
import renvira.metbefore.data.PlayerDatabase;
import renvira.metbefore.data.PlayerRecord;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5676;

@Environment(EnvType.CLIENT)
public class ImportConfirmScreen extends class_437 {
    private final class_437 parent;
    private final Map<String, PlayerRecord> importData;
    /**
     * Starts at SKIP, so existing records are left untouched unless the user picks another
     * strategy.
     */
    private MergeStrategy mergeStrategy = MergeStrategy.SKIP;
    private final int totalCount;
    private final int newCount;
    private final int duplicateCount;

    public ImportConfirmScreen(class_437 parent, Map<String, PlayerRecord> importData) {
        super(class_2561.method_43471("screen.metbefore.import.title"));
        this.parent = parent;
        this.importData = importData;

        // A duplicate is any imported key already present in the database; for example, 10
        // imported records of which 3 exist give total 10, duplicates 3 and new 7.
        Map<String, PlayerRecord> existing = MetBeforeClient.getDatabase().getAll();
        this.totalCount = importData.size();
        int dupes = 0;
        for (String uuid : importData.keySet()) {
            if (existing.containsKey(uuid)) dupes++;
        }
        this.duplicateCount = dupes;
        this.newCount = totalCount - duplicateCount;
    }

    @Override
    protected void method_25426() {
        int centerX = field_22789 / 2;
        int startY = field_22790 / 2 - 20;

        // The cycling button offers every strategy in enum order and starts at the current field
        // value, so re-running setup keeps the user's choice; its callback writes the selected
        // value back.
        this.method_37063(class_5676.method_32606((MergeStrategy s) -> class_2561.method_43471(s.translationKey))
                .method_32624(MergeStrategy.values())
                .method_32619(mergeStrategy)
                .method_32617(centerX - 100, startY, 200, 20,
                        class_2561.method_43471("screen.metbefore.import.strategy"),
                        (button, value) -> mergeStrategy = value));

        // Confirm spans centerX-104 to centerX-4 and cancel spans centerX+4 to centerX+104,
        // leaving an 8-pixel gap centred on the screen.
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.metbefore.import.confirm"),
                        btn -> executeImport())
                .method_46434(centerX - 104, startY + 32, 100, 20)
                .method_46431());

        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.metbefore.select.cancel"),
                        btn -> this.method_25419())
                .method_46434(centerX + 4, startY + 32, 100, 20)
                .method_46431());
    }

    /**
     * The imported count includes records that were added, replaced or merged, but not duplicates
     * skipped under SKIP, so it can be lower than the total shown on screen.
     */
    private void executeImport() {
        PlayerDatabase db = MetBeforeClient.getDatabase();
        Map<String, PlayerRecord> existing = db.getAll();
        int imported = 0;

        for (Map.Entry<String, PlayerRecord> entry : importData.entrySet()) {
            String uuid = entry.getKey();
            PlayerRecord incoming = entry.getValue();
            PlayerRecord current = existing.get(uuid);

            if (current == null) {
                db.put(uuid, incoming);
                imported++;
            } else {
                switch (mergeStrategy) {
                    case SKIP -> {}
                    case OVERWRITE -> {
                        db.put(uuid, incoming);
                        imported++;
                    }
                    case MERGE -> {
                        // Merging changes the record object taken from getAll in place instead of
                        // calling put, so markDirty is what flags the change for saving.
                        mergeRecords(current, incoming);
                        db.markDirty();
                        imported++;
                    }
                }
            }
        }

        // Saving happens once after the whole loop rather than once per record.
        db.saveNow();
        if (field_22787 != null) {
            // The result is shown only when the parent is a DataManageScreen. It is stored before
            // the parent is set, since setting a screen initialises it at once.
            if (parent instanceof DataManageScreen manage) {
                manage.showImportResult(imported);
            }
            field_22787.method_1507(parent);
        }
    }

    /**
     * Merges source into target field by field: the newer lastSeen carries the name and both skin
     * fields with it so they stay from the same sighting, and firstSeen keeps the earlier value.
     * meetCount takes the larger value rather than the sum, so 5 and 8 give 8.
     */
    private static void mergeRecords(PlayerRecord target, PlayerRecord source) {
        if (source.lastSeen > target.lastSeen) {
            target.lastSeen = source.lastSeen;
            target.lastName = source.lastName;
            target.skinTexturesValue = source.skinTexturesValue;
            target.skinTexturesSignature = source.skinTexturesSignature;
        }
        if (source.firstSeen < target.firstSeen) {
            target.firstSeen = source.firstSeen;
        }
        target.meetCount = Math.max(target.meetCount, source.meetCount);

        // Servers are appended only when missing, keeping target's order with new ones at the end.
        for (String server : source.servers) {
            if (!target.servers.contains(server)) {
                target.servers.add(server);
            }
        }

        // Notes are copied only when target has none, so existing notes are never replaced.
        if ((target.notes == null || target.notes.isBlank())
                && source.notes != null && !source.notes.isBlank()) {
            target.notes = source.notes;
        }

        // Meet entries are deduplicated by timestamp alone, so a source entry sharing a timestamp
        // with a target entry is dropped even if its server differs.
        Set<Long> existingTimestamps = new HashSet<>();
        for (MeetEntry e : target.meetHistory) existingTimestamps.add(e.timestamp);
        for (MeetEntry e : source.meetHistory) {
            if (!existingTimestamps.contains(e.timestamp)) {
                target.meetHistory.add(e);
            }
        }
        // Sorting newest first before trimming makes the cut drop the oldest entries; if the
        // merged list is 3 over MAX_MEET_HISTORY, the 3 oldest are removed.
        target.meetHistory.sort(Comparator.comparingLong((MeetEntry e) -> e.timestamp).reversed());
        if (target.meetHistory.size() > PlayerRecord.MAX_MEET_HISTORY) {
            target.meetHistory.subList(PlayerRecord.MAX_MEET_HISTORY, target.meetHistory.size()).clear();
        }
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);

        int centerX = field_22789 / 2;
        int y = field_22790 / 2 - 60;

        guiGraphics.method_27534(field_22793, field_22785, centerX, y, 0xFFFFFFFF);
        y += 16;

        guiGraphics.method_27534(field_22793,
                class_2561.method_43469("screen.metbefore.import.stats", totalCount, newCount, duplicateCount),
                centerX, y, 0xFFAAAAAA);
    }

    @Override
    public void method_25419() {
        // Closing returns to the parent screen instead of leaving the menu.
        if (field_22787 != null) field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Environment(EnvType.CLIENT)
    public enum MergeStrategy {
        SKIP("screen.metbefore.import.strategy.skip"),
        OVERWRITE("screen.metbefore.import.strategy.overwrite"),
        MERGE("screen.metbefore.import.strategy.merge");

        final String translationKey;

        MergeStrategy(String translationKey) {
            this.translationKey = translationKey;
        }
    }
}
