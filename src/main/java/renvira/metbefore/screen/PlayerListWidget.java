/*
 * A scrolling list of player rows that takes an already filtered and sorted record list from
 * PlayerHistoryScreen and adds it in batches of 256. setRecords adds the first batch right away,
 * each tickLoading call adds the next, and pendingParent doubles as the still-loading flag.
 * clearRecords drops all rows and any unfinished batch. Each PlayerEntry draws one record with an
 * optional checkbox, face, name, meet count, time since last seen and latest server. On a press
 * whose button value is 0, it either toggles its selection or opens the detail screen through its
 * parent.
 */
package renvira.metbefore.screen;

import renvira.metbefore.data.PlayerRecord;
import renvira.metbefore.skin.PlayerSkinProfiles;
import renvira.metbefore.util.TimeUtils;

import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4280;
import net.minecraft.class_7532;
import net.minecraft.class_8685;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public class PlayerListWidget extends class_4280<PlayerListWidget.PlayerEntry> {
    private static final int ITEM_HEIGHT = 36;
    private static final int CHECKBOX_SIZE = 10;
    private static final int CHECKBOX_MARGIN = 4;
    /**
     * For example, 600 records load as 256, then 512, then 600 over three calls.
     */
    private static final int LOAD_BATCH_SIZE = 256;

    private List<PlayerRecord> pendingRecords = List.of();
    /**
     * Non-null only while rows remain to be added; isLoading and appendNextBatch both test it.
     */
    private PlayerHistoryScreen pendingParent;
    /**
     * Index of the next record to add, which is also reported as the loaded count.
     */
    private int pendingIndex;
    private int targetRecordCount;

    public PlayerListWidget(class_310 client, int width, int y, int viewHeight) {
        super(client, width, viewHeight, y, ITEM_HEIGHT);
    }

    public void clearRecords() {
        this.method_25339();
        pendingRecords = List.of();
        pendingParent = null;
        pendingIndex = 0;
        targetRecordCount = 0;
    }

    /**
     * Keeps a reference to the given list rather than copying it, and reads from it across later
     * calls until loading ends.
     */
    public void setRecords(List<PlayerRecord> records, PlayerHistoryScreen parent) {
        this.method_25339();
        pendingRecords = records;
        pendingParent = parent;
        pendingIndex = 0;
        targetRecordCount = records.size();
        appendNextBatch();
    }

    public void tickLoading() {
        appendNextBatch();
    }

    public boolean isLoading() {
        return pendingParent != null;
    }

    public int getLoadedCount() {
        return pendingIndex;
    }

    public int getTargetRecordCount() {
        return targetRecordCount;
    }

    private void appendNextBatch() {
        if (pendingParent == null) {
            return;
        }

        int end = Math.min(pendingIndex + LOAD_BATCH_SIZE, pendingRecords.size());
        for (int i = pendingIndex; i < end; i++) {
            this.method_25321(new PlayerEntry(pendingRecords.get(i), pendingParent));
        }
        pendingIndex = end;

        // After the last batch the references are released so that isLoading reports false. An
        // empty list finishes on the first call without adding anything.
        if (pendingIndex >= pendingRecords.size()) {
            pendingRecords = List.of();
            pendingParent = null;
        }
    }

    @Override
    public int method_25322() {
        return 300;
    }

    @Nullable
    public class_364 method_25399() {
        return super.method_25336();
    }

    @Environment(EnvType.CLIENT)
    public static class PlayerEntry extends class_4280.class_4281<PlayerEntry> {
        private final PlayerRecord record;
        private final PlayerHistoryScreen parent;
        /**
         * Created on first draw and then reused, so rows that are never drawn do no skin lookup.
         */
        private Supplier<class_8685> skinSupplier;

        public PlayerEntry(PlayerRecord record, PlayerHistoryScreen parent) {
            this.record = record;
            this.parent = parent;
        }

        private Supplier<class_8685> getSkinSupplier() {
            if (skinSupplier == null) {
                skinSupplier = PlayerSkinProfiles.createLookup(class_310.method_1551(), record);
            }
            return skinSupplier;
        }

        @Override
        public void method_25343(class_332 gfx, int mouseX, int mouseY, boolean hovered, float partialTick) {
            class_310 mc = class_310.method_1551();
            int left = this.method_46426();
            int top = this.method_46427();
            int width = this.method_25368();
            int height = this.method_25364();

            int bgColor = hovered ? 0x40FFFFFF : 0x20FFFFFF;
            gfx.method_25294(left, top, left + width, top + height, bgColor);

            int contentLeft = left;
            // A 10 px box is drawn 4 px from the left and centred vertically, which for a 36-high
            // row is (36 - 10) / 2 = 13 px down. It is filled green when selected, and the rest of
            // the row shifts right to left + 18.
            if (parent.isSelectionMode()) {
                boolean selected = parent.isSelected(record.uuid);
                int cbX = left + CHECKBOX_MARGIN;
                int cbY = top + (height - CHECKBOX_SIZE) / 2;
                gfx.method_25294(cbX, cbY, cbX + CHECKBOX_SIZE, cbY + CHECKBOX_SIZE, 0xFF555555);
                gfx.method_25294(cbX + 1, cbY + 1, cbX + CHECKBOX_SIZE - 1, cbY + CHECKBOX_SIZE - 1,
                        selected ? 0xFF4DD826 : 0xFF1A1A1A);
                contentLeft = left + CHECKBOX_SIZE + 8;
            }

            gfx.method_25294(contentLeft, top, contentLeft + 2, top + height, 0xFF4DD826);

            // The 20 px face is centred vertically, and the text starts 26 px after the face's
            // left edge, leaving a 6 px gap.
            int faceX = contentLeft + 6;
            class_7532.method_52722(gfx, getSkinSupplier().get(), faceX, top + (height - 20) / 2, 20);

            int textX = faceX + 26;
            gfx.method_51433(mc.field_1772, record.lastName, textX, top + 4, 0xFF00FFFF, false);
            gfx.method_51439(mc.field_1772, class_2561.method_43469("screen.metbefore.meets", record.meetCount),
                    textX, top + 16, 0xFFFFFFFF, false);

            // The time and the last server are right-aligned 4 px from the row edge. getLast is
            // called only on a non-empty list because it throws on an empty one.
            String timeAgo = TimeUtils.formatTimeAgo(record.lastSeen);
            int timeWidth = mc.field_1772.method_1727(timeAgo);
            gfx.method_51433(mc.field_1772, timeAgo, left + width - timeWidth - 4, top + 4, 0xFFAAAAAA, false);

            if (!record.servers.isEmpty()) {
                String server = record.servers.getLast();
                int serverWidth = mc.field_1772.method_1727(server);
                gfx.method_51433(mc.field_1772, server, left + width - serverWidth - 4, top + 16, 0xFF888888, false);
            }
        }

        @Override
        public boolean method_25402(class_11909 event, boolean isFocused) {
            // A press with button value 0 is always consumed, and the action depends on the
            // parent's mode. Other buttons fall through to the superclass.
            if (event.method_74245() == 0) {
                if (parent.isSelectionMode()) {
                    parent.toggleSelection(record.uuid);
                } else {
                    parent.openDetail(record);
                }
                return true;
            }
            return super.method_25402(event, isFocused);
        }

        @NotNull
        public class_2561 method_37006() {
            return class_2561.method_43470(record.lastName);
        }
    }
}
