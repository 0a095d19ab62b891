/*
 * Shows the recorded players as a list you can search, filter and sort, with a bottom bar that
 * switches between normal actions and a multi-select delete mode. Each control change calls
 * refreshList. It snapshots the database and the current filter fields, filters and sorts the copy
 * on the executor from class_156.method_18349, and queues the result back through
 * field_22787.execute to applyRefreshResult. A revision counter lets only the newest refresh reach
 * the list. Each list entry reads the selection state while drawing and changes it through
 * toggleSelection, and buildBottomBar swaps the buttons whenever the mode flips.
 */
package renvira.metbefore.screen;

import renvira.metbefore.MetBeforeClient;
import renvira.metbefore.data.PlayerRecord;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_410;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5676;

@Environment(EnvType.CLIENT)
public class PlayerHistoryScreen extends class_437 {
    private static final class_2561 TITLE = class_2561.method_43470("MetBefore History");
    private static final int TOP_BAR_Y = 20;

    /**
     * Each constant carries the translation key the sort button shows for it, and
     * filterAndSortRecords maps each one to a comparator.
     */
    @Environment(EnvType.CLIENT)
    public enum SortMode {
        LAST_SEEN("sort.metbefore.last_seen"),
        MEET_COUNT("sort.metbefore.meet_count"),
        NAME_AZ("sort.metbefore.name_az"),
        FIRST_SEEN("sort.metbefore.first_seen");

        final String translationKey;

        SortMode(String translationKey) {
            this.translationKey = translationKey;
        }
    }

    private PlayerListWidget playerList;
    private SortMode sortMode = SortMode.LAST_SEEN;
    private boolean notesOnly = false;
    private String searchQuery = "";
    private boolean selectionMode = false;
    /**
     * Holds the UUIDs ticked in selection mode. It is cleared when entering or leaving the mode
     * and after a confirmed delete, but not when the filter changes, so it can keep UUIDs that are
     * no longer listed.
     */
    private final Set<String> selectedUuids = new HashSet<>();
    private class_4185 deleteButton;
    /**
     * Holds the last applied filtered list. It is emptied as soon as a refresh starts, so
     * selectAll during a refresh selects nothing.
     */
    private List<PlayerRecord> currentRecords = List.of();
    /**
     * Tracks the bottom-bar widgets so that buildBottomBar can remove them before adding the other
     * mode's set.
     */
    private final List<class_4185> bottomBarButtons = new ArrayList<>();
    /**
     * Each refreshList increments this, and a result is applied only if it still carries the
     * latest value.
     */
    private int refreshRevision;
    /**
     * True from the start of a refresh until its result is applied; it drives the plain loading
     * label while drawing.
     */
    private boolean preparingRecords;

    public PlayerHistoryScreen() {
        super(TITLE);
    }

    @Override
    protected void method_25426() {
        class_342 searchBox = new class_342(
                field_22793, field_22789 / 2 - 100, TOP_BAR_Y, 200, 20, class_2561.method_43470("Search"));
        searchBox.method_47404(class_2561.method_43471("screen.metbefore.search.hint"));
        searchBox.method_1880(64);
        searchBox.method_1852(searchQuery);
        searchBox.method_1863(s -> {
            searchQuery = s;
            refreshList();
        });
        method_37063(searchBox);

        class_5676<SortMode> sortButton = class_5676.<SortMode>method_32606(mode -> class_2561.method_43471(mode.translationKey))
                .method_32624(SortMode.values())
                .method_32619(sortMode)
                .method_32617(field_22789 / 2 + 106, TOP_BAR_Y, 110, 20, class_2561.method_43470("Sort"), (button, value) -> {
                    sortMode = value;
                    refreshList();
                });
        method_37063(sortButton);

        class_5676<Boolean> notesFilter = class_5676.method_32607(
                        class_2561.method_43471("filter.metbefore.notes_only"),
                        class_2561.method_43471("filter.metbefore.all"))
                .method_32619(notesOnly)
                .method_32617(field_22789 / 2 + 220, TOP_BAR_Y, 90, 20, class_2561.method_43471("filter.metbefore.label"), (button, value) -> {
                    notesOnly = value;
                    refreshList();
                });
        method_37063(notesFilter);

        // The list starts 26 px below the top bar and ends 32 px above the bottom. For example, a
        // height of 240 gives a list top of 46 and a list height of 208 - 46 = 162, which leaves
        // room for the bottom bar at height - 28.
        int listTop = TOP_BAR_Y + 26;
        int listBottom = field_22790 - 32;
        this.playerList = new PlayerListWidget(this.field_22787, this.field_22789, listTop, listBottom - listTop);
        this.method_37063(this.playerList);
        buildBottomBar();
        refreshList();
    }

    /**
     * Removes the previous bar's buttons first so that repeated calls do not stack widgets. It
     * then adds either cancel, select all and delete, or select, manage and close.
     */
    private void buildBottomBar() {
        for (class_4185 button : bottomBarButtons) {
            method_37066(button);
        }
        bottomBarButtons.clear();
        deleteButton = null;

        // X positions are offsets from the centre with 8 px gaps. In selection mode the three
        // 100-wide buttons span -158..-58, -50..50 and 58..158.
        int centerX = field_22789 / 2;
        int bottomY = field_22790 - 28;

        if (selectionMode) {
            bottomBarButtons.add(method_37063(class_4185.method_46430(class_2561.method_43471("screen.metbefore.select.cancel"), button -> {
                exitSelectionMode();
            }).method_46434(centerX - 158, bottomY, 100, 20).method_46431()));
            bottomBarButtons.add(method_37063(class_4185.method_46430(class_2561.method_43471("screen.metbefore.select.all"), button -> {
                selectAll();
            }).method_46434(centerX - 50, bottomY, 100, 20).method_46431()));
            // The label carries the current selection count, and field_22763 is tied to whether
            // anything is selected. updateDeleteButton keeps both in step afterwards.
            deleteButton = method_37063(class_4185.method_46430(class_2561.method_43469("screen.metbefore.delete_selected", selectedUuids.size()), button -> {
                confirmDeleteSelected();
            }).method_46434(centerX + 58, bottomY, 100, 20).method_46431());
            deleteButton.field_22763 = !selectedUuids.isEmpty();
            bottomBarButtons.add(deleteButton);
            return;
        }

        bottomBarButtons.add(method_37063(class_4185.method_46430(class_2561.method_43471("screen.metbefore.select"), button -> {
            enterSelectionMode();
        }).method_46434(centerX - 154, bottomY, 94, 20).method_46431()));
        bottomBarButtons.add(method_37063(class_4185.method_46430(class_2561.method_43471("screen.metbefore.manage"), button -> {
            if (field_22787 != null) {
                field_22787.method_1507(new DataManageScreen(this));
            }
        }).method_46434(centerX - 52, bottomY, 80, 20).method_46431()));
        bottomBarButtons.add(method_37063(class_4185.method_46430(class_2561.method_43471("screen.metbefore.close"), button -> method_25419())
                .method_46434(centerX + 36, bottomY, 94, 20).method_46431()));
    }

    /**
     * Changes the existing button in place rather than rebuilding the bar. Outside selection mode
     * deleteButton is null, so this does nothing.
     */
    private void updateDeleteButton() {
        if (deleteButton == null) {
            return;
        }
        deleteButton.method_25355(class_2561.method_43469("screen.metbefore.delete_selected", selectedUuids.size()));
        deleteButton.field_22763 = !selectedUuids.isEmpty();
    }

    private void enterSelectionMode() {
        selectionMode = true;
        selectedUuids.clear();
        buildBottomBar();
    }

    private void exitSelectionMode() {
        selectionMode = false;
        selectedUuids.clear();
        buildBottomBar();
    }

    private void selectAll() {
        // Adds only the records of the currently applied list, not the whole database, so
        // filtered-out players stay unselected.
        for (PlayerRecord record : currentRecords) {
            selectedUuids.add(record.uuid);
        }
        updateDeleteButton();
    }

    public void toggleSelection(String uuid) {
        // Set.remove returns false when the UUID was absent, so a single call flips membership
        // either way.
        if (!selectedUuids.remove(uuid)) {
            selectedUuids.add(uuid);
        }
        updateDeleteButton();
    }

    public boolean isSelected(String uuid) {
        return selectedUuids.contains(uuid);
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Opens a confirmation screen labelled with the selection count. On confirm it deletes every
     * selected UUID and leaves selection mode; in both outcomes it reopens this screen.
     */
    private void confirmDeleteSelected() {
        if (field_22787 == null || selectedUuids.isEmpty()) {
            return;
        }
        int count = selectedUuids.size();
        field_22787.method_1507(new class_410(confirmed -> {
            if (confirmed) {
                MetBeforeClient.getDatabase().removeAll(selectedUuids);
                selectionMode = false;
                selectedUuids.clear();
            }
            field_22787.method_1507(this);
        }, class_2561.method_43469("screen.metbefore.delete_selected.title", count),
                class_2561.method_43469("screen.metbefore.delete_selected.message", count)));
    }

    /**
     * Does nothing before the list widget exists. Otherwise it clears the shown rows at once and
     * freezes the database values and filter fields into locals, so the async work reads nothing
     * the screen later changes.
     */
    private void refreshList() {
        if (playerList == null) {
            return;
        }
        // For example, typing "ab" fires revisions 1 and 2. If revision 1 finishes last,
        // applyRefreshResult sees 1 != 2 and drops it.
        int revision = ++refreshRevision;
        preparingRecords = true;
        currentRecords = List.of();
        playerList.clearRecords();
        List<PlayerRecord> snapshot = new ArrayList<>(MetBeforeClient.getDatabase().getAll().values());
        boolean notesOnlySnapshot = notesOnly;
        String searchQuerySnapshot = searchQuery.toLowerCase(Locale.ROOT);
        SortMode sortModeSnapshot = sortMode;

        // The result is applied inside field_22787.execute instead of directly in the callback. If
        // field_22787 is null, the result is discarded.
        CompletableFuture.supplyAsync(() -> filterAndSortRecords(snapshot, notesOnlySnapshot, searchQuerySnapshot,
                sortModeSnapshot), class_156.method_18349()).thenAccept(records -> {
            if (field_22787 != null) {
                field_22787.execute(() -> applyRefreshResult(revision, records));
            }
        });
    }

    private void applyRefreshResult(int revision, List<PlayerRecord> records) {
        // Results of an outdated refresh are dropped
        if (revision != refreshRevision || playerList == null) {
            return;
        }
        preparingRecords = false;
        currentRecords = records;
        playerList.setRecords(records, this);
    }

    /**
     * Mutates and returns the list it is given, which is why refreshList passes a fresh copy. The
     * search is a case-insensitive substring match on lastName because both sides are lower-cased
     * with Locale.ROOT, and an empty query keeps every record.
     */
    private static List<PlayerRecord> filterAndSortRecords(List<PlayerRecord> records, boolean notesOnly,
            String searchQuery, SortMode sortMode) {
        if (notesOnly) {
            records.removeIf(record -> record.notes == null || record.notes.isBlank());
        }

        if (!searchQuery.isEmpty()) {
            records.removeIf(record -> !record.lastName.toLowerCase(Locale.ROOT).contains(searchQuery));
        }

        // Three modes sort descending, newest or most met first, and the name mode sorts
        // ascending. For example, lastSeen values 5, 9, 7 become 9, 7, 5, and since List.sort is
        // stable, equal keys keep their snapshot order.
        Comparator<PlayerRecord> comparator = switch (sortMode) {
            case LAST_SEEN -> Comparator.comparingLong((PlayerRecord r) -> r.lastSeen).reversed();
            case FIRST_SEEN -> Comparator.comparingLong((PlayerRecord r) -> r.firstSeen).reversed();
            case MEET_COUNT -> Comparator.comparingInt((PlayerRecord r) -> r.meetCount).reversed();
            case NAME_AZ -> Comparator.comparing((PlayerRecord r) -> r.lastName.toLowerCase(Locale.ROOT));
        };

        records.sort(comparator);
        return records;
    }

    @Override
    public void method_25393() {
        if (playerList != null) {
            playerList.tickLoading();
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 6, 0xFFFFFFFF);

        // The count is the whole database size, not the filtered count. It is drawn at 1.5x scale
        // from (4, 14) inside a pushed matrix that is popped afterwards, so later drawing is
        // unscaled.
        class_2561 recordCount = class_2561.method_43469("screen.metbefore.players", MetBeforeClient.getDatabase().getAll().size());
        context.method_51448().pushMatrix();
        context.method_51448().translate(4.0f, 14.0f);
        context.method_51448().scale(1.5f, 1.5f);
        context.method_51439(this.field_22793, recordCount, 0, 0, 0xFFFFFFFF, true);
        context.method_51448().popMatrix();

        // A plain label shows until the result arrives. While entries are still being added in
        // batches, a label with the loaded and total counts shows instead. Both are right-aligned
        // 4 px from the edge by subtracting their measured width.
        if (preparingRecords) {
            class_2561 loading = class_2561.method_43471("screen.metbefore.loading");
            context.method_51439(this.field_22793, loading,
                    this.field_22789 - this.field_22793.method_27525(loading) - 4, 14, 0xFFAAAAAA, true);
        } else if (playerList != null && playerList.isLoading()) {
            class_2561 loading = class_2561.method_43469("screen.metbefore.loading_progress",
                    playerList.getLoadedCount(), playerList.getTargetRecordCount());
            context.method_51439(this.field_22793, loading,
                    this.field_22789 - this.field_22793.method_27525(loading) - 4, 14, 0xFFAAAAAA, true);
        }
    }

    public void openDetail(PlayerRecord record) {
        if (field_22787 == null) {
            return;
        }
        // Passes this screen along as the detail screen's parent.
        field_22787.method_1507(new PlayerDetailScreen(record, this));
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
