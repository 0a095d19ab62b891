/*
 * Shows one player's stored record: a skin head, UUID, first and last seen times, meet count,
 * servers and an editable notes field. Each edit to the notes is written straight into the record
 * and marks the database dirty. The history button opens MeetHistoryScreen with this screen as its
 * parent, so going back from it returns here. Forget asks for confirmation, removes the record and
 * returns to the parent, or reopens this screen if cancelled. The notes field is repositioned on
 * every frame because the server list above it varies in length.
 */
package renvira.metbefore.screen;

import renvira.metbefore.MetBeforeClient;
import renvira.metbefore.data.PlayerRecord;
import renvira.metbefore.skin.PlayerSkinProfiles;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_410;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7532;
import net.minecraft.class_8685;

@Environment(EnvType.CLIENT)
public class PlayerDetailScreen extends class_437 {

    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");

    private final PlayerRecord record;
    private final class_437 parent;
    /**
     * The skin lookup is built once in the constructor, and its get() is called again on every
     * frame.
     */
    private final Supplier<class_8685> skinSupplier;
    private class_342 notesBox;

    public PlayerDetailScreen(PlayerRecord record, class_437 parent) {
        super(class_2561.method_43470(record.lastName));
        this.record = record;
        this.parent = parent;
        this.skinSupplier = PlayerSkinProfiles.createLookup(class_310.method_1551(), record);
    }

    @Override
    protected void method_25426() {
        if (this.field_22787 == null) return;
        int centerX = this.field_22789 / 2;

        // Notes text field
        notesBox = new class_342(this.field_22793, centerX - 100, 0, 200, 20, class_2561.method_43470("Notes"));
        // Notes are limited to 256 characters.
        notesBox.method_1880(256);
        // Null notes appear as an empty field.
        notesBox.method_1852(record.notes != null ? record.notes : "");
        notesBox.method_47404(class_2561.method_43471("screen.metbefore.note"));
        // Every change overwrites record.notes and marks the database dirty; the screen itself
        // never saves.
        notesBox.method_1863(text -> {
            record.notes = text;
            MetBeforeClient.getDatabase().markDirty();
        });
        this.method_37063(notesBox);

        // Back button
        class_4185 backButton = class_4185.method_46430(
                        class_2561.method_43471("screen.metbefore.back"), btn -> this.field_22787.method_1507(parent))
                .method_46434(centerX - 158, this.field_22790 - 28, 100, 20)
                .method_46431();
        this.method_37063(backButton);

        // Meet History button
        class_4185 historyButton = class_4185.method_46430(
                        class_2561.method_43471("screen.metbefore.meet_history"),
                        btn -> this.field_22787.method_1507(new MeetHistoryScreen(record, this)))
                .method_46434(centerX - 50, this.field_22790 - 28, 100, 20)
                .method_46431();
        this.method_37063(historyButton);

        // Forget button
        class_4185 forgetButton = class_4185.method_46430(class_2561.method_43471("screen.metbefore.forget"),
                        btn -> this.field_22787.method_1507(new class_410(
                                confirmed -> {
                                    // On confirm the record is removed by UUID and the parent is
                                    // shown; on cancel this same screen is shown again, which
                                    // re-runs its setup.
                                    if (confirmed) {
                                        MetBeforeClient.getDatabase().remove(record.uuid);
                                        this.field_22787.method_1507(parent);
                                    } else {
                                        this.field_22787.method_1507(this);
                                    }
                                },
                                class_2561.method_43469("screen.metbefore.forget.title", record.lastName),
                                class_2561.method_43471("screen.metbefore.forget.message")
                        )))
                .method_46434(centerX + 58, this.field_22790 - 28, 100, 20)
                .method_46431();
        this.method_37063(forgetButton);
    }

    @Override
    public void method_25394(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        super.method_25394(gfx, mouseX, mouseY, partialTick);
        int centerX = this.field_22789 / 2;
        int startY = 70;

        gfx.method_25300(this.field_22793, record.lastName, centerX, 10, 0xFF00FFFF);

        // The 48-pixel head starts at centerX-24 so it is centred, spanning y 24 to 72.
        class_7532.method_52722(gfx, skinSupplier.get(), centerX - 24, 24, 48);

        int textX = centerX - 100;
        // Text starts at y 90, below the head.
        int y = startY + 20;

        gfx.method_51433(this.field_22793, "UUID: " + record.uuid, textX, y, 0xFFAAAAAA, false);
        y += 14;

        String firstSeenDate = Instant.ofEpochMilli(record.firstSeen).atZone(ZoneId.systemDefault()).format(DATE_FORMATTER);
        gfx.method_51439(this.field_22793,
                class_2561.method_43469("screen.metbefore.first_seen", firstSeenDate),
                textX, y, 0xFFFFFFFF, false);
        y += 12;

        String lastSeenDate = Instant.ofEpochMilli(record.lastSeen).atZone(ZoneId.systemDefault()).format(DATE_FORMATTER);
        gfx.method_51439(this.field_22793,
                class_2561.method_43469("screen.metbefore.last_seen", lastSeenDate),
                textX, y, 0xFFFFFFFF, false);
        y += 12;

        class_2561 meetCountText = class_2561.method_43469("screen.metbefore.meet_count", record.meetCount);
        gfx.method_51439(this.field_22793, meetCountText, textX, y, 0xFFFFFFFF, false);
        y += 16;

        gfx.method_51439(this.field_22793, class_2561.method_43471("screen.metbefore.servers"), textX, y, 0xFFFFFFFF, false);
        y += 10;
        // Each server adds a 10-pixel line, pushing everything after it down.
        for (String server : record.servers) {
            gfx.method_51433(this.field_22793, "  - " + server, textX, y, 0xFFAAAAAA, false);
            y += 10;
        }

        y += 10;
        gfx.method_51439(this.field_22793, class_2561.method_43471("screen.metbefore.notes"), centerX - 100, y, 0xFFFFFFFF, false);
        // The notes field follows its label 12 pixels lower; with 3 servers the label lands at y
        // 194 and the field at 206.
        notesBox.method_46419(y + 12);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
