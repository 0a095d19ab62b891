/*
 * Shows a player's recorded meetings as a scrolling list of rows, in the order they are stored in
 * the record's meet history. Each row shows the meeting time in the local time zone and, when
 * known, the server name aligned to the right. An empty history produces a single placeholder row
 * so the list is never blank. A back button returns to the screen that opened this one.
 */
package renvira.metbefore.screen;

import renvira.metbefore.data.MeetEntry;
import renvira.metbefore.data.PlayerRecord;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_4280;
import net.minecraft.class_437;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public class MeetHistoryScreen extends class_437 {

    /**
     * Day.month.year with a 24-hour clock, shared by every row.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");

    private final PlayerRecord record;
    private final class_437 parent;

    public MeetHistoryScreen(PlayerRecord record, class_437 parent) {
        super(class_2561.method_43471("screen.metbefore.meet_history"));
        this.record = record;
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // The list runs from y 36 to 32 pixels above the bottom, leaving room for the two header
        // lines and the back button at height-28.
        int listTop = 36;
        int listBottom = this.field_22790 - 32;

        // The list's height is passed as listBottom-listTop; the MeetList constructor then hands
        // height before y to its superclass.
        MeetList meetList = new MeetList(this.field_22787, this.field_22789,
                listTop, listBottom - listTop, record.meetHistory);
        this.method_37063(meetList);

        // The list is already added at this point, so without a client the screen still shows it,
        // just with no back button.
        if (this.field_22787 == null) return;

        class_4185 backButton = class_4185.method_46430(
                        class_2561.method_43471("screen.metbefore.back"), btn -> this.field_22787.method_1507(parent))
                .method_46434(this.field_22789 / 2 - 50, this.field_22790 - 28, 100, 20)
                .method_46431();
        this.method_37063(backButton);
    }

    @Override
    public void method_25394(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        super.method_25394(gfx, mouseX, mouseY, partialTick);
        // Player name in cyan at y 6, with the screen title below it at y 20.
        gfx.method_25300(this.field_22793, record.lastName, this.field_22789 / 2, 6, 0xFF00FFFF);
        gfx.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 20, 0xFFFFFFFF);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    // ==================== Entry List ====================

    @Environment(EnvType.CLIENT)
    private static class MeetList extends class_4280<MeetList.AbstractMeetRow> {

        public MeetList(class_310 minecraft, int width, int y, int viewHeight, List<MeetEntry> entries) {
            // Each row is 20 pixels tall.
            super(minecraft, width, viewHeight, y, 20);
            // An empty history gets one EmptyRow so the list shows a message instead of nothing.
            if (entries.isEmpty()) {
                this.method_25321(new EmptyRow());
            } else {
                for (MeetEntry entry : entries) {
                    this.method_25321(new MeetEntryRow(entry));
                }
            }
        }

        @Override
        public int method_25322() {
            // Rows have a fixed width of 300 pixels, regardless of screen width.
            return 300;
        }

        @Override
        public @Nullable class_364 method_25399() {
            return super.method_25336();
        }

        @Environment(EnvType.CLIENT)
        private static abstract class AbstractMeetRow extends class_4280.class_4281<AbstractMeetRow> {
        }

        @Environment(EnvType.CLIENT)
        private static class MeetEntryRow extends AbstractMeetRow {
            private final MeetEntry entry;

            public MeetEntryRow(MeetEntry entry) {
                this.entry = entry;
            }

            @Override
            public void method_25343(class_332 gfx, int mouseX, int mouseY, boolean hovered, float partialTick) {
                class_310 mc = class_310.method_1551();
                int left = this.method_46426();
                int top = this.method_46427();
                int width = this.method_25368();
                int height = this.method_25364();

                // Row background on hover
                int bgColor = hovered ? 0x40FFFFFF : 0x20FFFFFF;
                // Both colours are translucent white; hovering raises alpha from 0x20 to 0x40.
                gfx.method_25294(left, top, left + width, top + height, bgColor);

                // Date of the meet
                String date = Instant.ofEpochMilli(entry.timestamp).atZone(ZoneId.systemDefault()).format(DATE_FORMATTER);
                gfx.method_51433(mc.field_1772, date, left + 6, top + 5, 0xFFFFFFFF, false);

                // Server name right-aligned
                if (entry.server != null && !entry.server.isEmpty()) {
                    // The server's x is left+width-textWidth-6, which mirrors the 6-pixel left
                    // padding of the date.
                    int serverWidth = mc.field_1772.method_1727(entry.server);
                    gfx.method_51433(mc.field_1772, entry.server,
                            left + width - serverWidth - 6, top + 5, 0xFFAAAAAA, false);
                }
            }

            @Override
            public @NotNull class_2561 method_37006() {
                // The narration text uses Instant.toString, an ISO-8601 UTC string, unlike the
                // local format drawn on screen.
                return class_2561.method_43470(Instant.ofEpochMilli(entry.timestamp).toString());
            }
        }

        @Environment(EnvType.CLIENT)
        private static class EmptyRow extends AbstractMeetRow {
            @Override
            public void method_25343(class_332 gfx, int mouseX, int mouseY, boolean hovered, float partialTick) {
                class_310 mc = class_310.method_1551();
                int left = this.method_46426();
                int top = this.method_46427();
                int width = this.method_25368();

                // The text is centred using (width - textWidth) / 2; a 120-pixel text in a
                // 300-pixel row starts 90 pixels in.
                String text = class_2561.method_43471("screen.metbefore.meet_history.empty").getString();
                int textWidth = mc.field_1772.method_1727(text);
                gfx.method_51433(mc.field_1772, text,
                        left + (width - textWidth) / 2, top + 5, 0xFFAAAAAA, false);
            }

            @Override
            public @NotNull class_2561 method_37006() {
                return class_2561.method_43471("screen.metbefore.meet_history.empty");
            }
        }
    }
}
