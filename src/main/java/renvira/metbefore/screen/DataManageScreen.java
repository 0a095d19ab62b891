/*
 * Lays out four centred buttons and reports every outcome through a single status line that
 * expires after four seconds. Export runs exportDatabase on a background executor, and import
 * reads and validates a chosen file on a dedicated thread. Both hop back through execute on the
 * client before touching status or screens. A successful import opens ImportConfirmScreen with
 * this screen as parent. showImportResult leaves a pending message, which is shown the next time
 * method_25426 runs.
 */
package renvira.metbefore.screen;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import renvira.metbefore.MetBefore;
import renvira.metbefore.MetBeforeClient;
import renvira.metbefore.data.PlayerRecord;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * Screen for managing the MetBefore player database: export to JSON, import from JSON, open exports folder.
 * Export runs asynchronously; exports go to {@code metbefore/exports/} in the game directory.
 */
@Environment(EnvType.CLIENT)
public class DataManageScreen extends class_437 {

    /**
     * Pretty printing makes exported files indented and readable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The TypeToken keeps the generic key and value types so Gson builds PlayerRecord values
     * rather than untyped maps.
     */
    private static final Type MAP_TYPE =
            new TypeToken<Map<String, PlayerRecord>>() {}.getType();
    private static final DateTimeFormatter DATE_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private final class_437 parent;
    /**
     * Written by showImportResult and moved into the live status the next time method_25426 runs.
     */
    private class_2561 pendingStatus;
    private int pendingStatusColor;

    // Status message shown at the top
    private class_2561 statusMessage;
    private int statusColor;
    /**
     * Wall-clock millisecond deadline after which the render method stops drawing the status.
     */
    private long statusExpireAt;

    private class_4185 exportButton;
    /**
     * Blocks a second export while one is running and drives the button's enabled state and label.
     */
    private boolean exportInProgress;

    public DataManageScreen(class_437 parent) {
        super(class_2561.method_43471("screen.metbefore.manage.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // The pending result is turned into a live status here so it gets a fresh four-second
        // window when the screen is set up again.
        if (pendingStatus != null) {
            showStatus(pendingStatus, pendingStatusColor);
            pendingStatus = null;
        }

        int cx = this.field_22789 / 2;
        // Buttons sit at y, y+26 and y+52, with an extra gap before the back button at y+86.
        int y = this.field_22790 / 2 - 46;

        exportButton = class_4185.method_46430(
                        class_2561.method_43471("screen.metbefore.manage.export"),
                        btn -> doExport())
                .method_46434(cx - 100, y, 200, 20).method_46431();
        method_37063(exportButton);
        // Called right after the button is created so a rebuilt screen still shows an export that
        // is still running.
        updateExportButton();
        method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.metbefore.manage.import"),
                        btn -> doImport())
                .method_46434(cx - 100, y + 26, 200, 20).method_46431());

        method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.metbefore.manage.open_folder"),
                        btn -> openExportsFolder())
                .method_46434(cx - 100, y + 52, 200, 20).method_46431());

        method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.metbefore.back"),
                        btn -> method_25419())
                .method_46434(cx - 100, y + 86, 200, 20).method_46431());
    }

    private void doExport() {
        // Repeated clicks while an export runs are ignored.
        if (exportInProgress) return;
        exportInProgress = true;
        updateExportButton();
        showStatus(class_2561.method_43471("screen.metbefore.manage.exporting"), 0xFFAA00);
        // exportDatabase runs on the executor from class_156.method_18349, and its result is
        // handed back to the client through execute.
        CompletableFuture.supplyAsync(this::exportDatabase, class_156.method_18349())
                .thenAccept(result -> {
                    class_310 mc = this.field_22787;
                    if (mc != null) {
                        mc.execute(() -> finishExport(result, null));
                    }
                })
                .exceptionally(ex -> {
                    MetBefore.LOGGER.error("Failed to export database", ex);
                    class_310 mc = this.field_22787;
                    if (mc != null) {
                        mc.execute(() -> finishExport(null, ex));
                    }
                    return null;
                });
    }

    private ExportResult exportDatabase() {
        try {
            Path dir = getExportsDir();
            Files.createDirectories(dir);
            // Uses a date-only name; if it is taken, suffixes -1, -2 and so on are tried until a
            // free name is found, so a third export on the same day is written as -2.
            String name = "metbefore-export-" + DATE_FMT.format(LocalDate.now()) + ".json";
            Path file = dir.resolve(name);
            int counter = 1;
            while (Files.exists(file)) {
                file = dir.resolve("metbefore-export-" + DATE_FMT.format(LocalDate.now()) + "-" + counter + ".json");
                counter++;
            }

            // The player count reported back is the size of the map that was serialized.
            Map<String, PlayerRecord> data = MetBeforeClient.getDatabase().getAll();
            Files.writeString(file, GSON.toJson(data));
            return new ExportResult(data.size(), file.getFileName().toString());
        } catch (IOException e) {
            // Wrapped because the supplier cannot throw checked exceptions; the failure reaches
            // the exceptionally handler.
            throw new RuntimeException(e);
        }
    }

    private void finishExport(ExportResult result, Throwable error) {
        // The flag is cleared before the status is set, so the button is usable again whether the
        // export succeeded or failed.
        exportInProgress = false;
        updateExportButton();
        if (error == null && result != null) {
            showStatus(class_2561.method_43469("screen.metbefore.manage.export.success", result.playerCount(), result.fileName()),
                    0x55FF55);
        } else {
            showStatus(class_2561.method_43471("screen.metbefore.manage.export.error"), 0xFF5555);
        }
    }

    private void updateExportButton() {
        if (exportButton == null) return;
        // While exporting, the button is switched off and its label swaps to the exporting text;
        // both are restored when the flag clears.
        exportButton.field_22763 = !exportInProgress;
        exportButton.method_25355(class_2561.method_43471(
                exportInProgress ? "screen.metbefore.manage.exporting" : "screen.metbefore.manage.export"));
    }

    private void doImport() {
        // Runs on its own thread because the file dialog blocks until the user chooses or cancels.
        new Thread(() -> {
            var path = TinyFileDialogs.tinyfd_openFileDialog(
                    "Import MetBefore Data",
                    getExportsDir() + "/",
                    null, null, false);

            // A null path means no file was chosen; the thread ends without any status.
            if (path == null) return;

            try {
                String json = Files.readString(Path.of(path));
                // Gson returns null for empty input, and that case is treated like an empty map.
                Map<String, PlayerRecord> raw = GSON.fromJson(json, MAP_TYPE);
                if (raw == null || raw.isEmpty()) {
                    class_310 mc = this.field_22787;
                    if (mc != null) mc.execute(() ->
                            showStatus(class_2561.method_43471("screen.metbefore.manage.import.empty"), 0xFFAA00));
                    return;
                }

                // Every entry can be dropped here, which produces a different message from a file
                // that parsed to nothing.
                Map<String, PlayerRecord> validated = validateRecords(raw);
                if (validated.isEmpty()) {
                    class_310 mc = this.field_22787;
                    if (mc != null) mc.execute(() ->
                            showStatus(class_2561.method_43471("screen.metbefore.manage.import.no_valid"), 0xFF5555));
                    return;
                }

                class_310 mc = this.field_22787;
                // The confirm screen is opened on the client thread and gets this screen as its
                // parent.
                if (mc != null) mc.execute(() -> mc.method_1507(new ImportConfirmScreen(this, validated)));
            } catch (JsonParseException e) {
                MetBefore.LOGGER.error("Failed to parse import file", e);
                class_310 mc = this.field_22787;
                if (mc != null) mc.execute(() ->
                        showStatus(class_2561.method_43471("screen.metbefore.manage.import.invalid_json"), 0xFF5555));
            } catch (IOException e) {
                MetBefore.LOGGER.error("Failed to read import file", e);
                class_310 mc = this.field_22787;
                if (mc != null) mc.execute(() ->
                        showStatus(class_2561.method_43471("screen.metbefore.manage.import.error"), 0xFF5555));
            }
        }, "MetBefore-Import-FileDialog").start();
    }

    private void openExportsFolder() {
        try {
            Path dir = getExportsDir();
            Files.createDirectories(dir);
            // The directory is created first so there is always a folder to open, even before any
            // export.
            class_156.method_668().method_672(dir.toFile());
        } catch (IOException e) {
            MetBefore.LOGGER.error("Failed to open exports folder", e);
            showStatus(class_2561.method_43471("screen.metbefore.manage.open_folder.error"), 0xFF5555);
        }
    }

    /**
     * Keeps only entries with a non-null record and a version-4 UUID key,
     * and fills in each kept record's defaults from its key.
     */
    static Map<String, PlayerRecord> validateRecords(Map<String, PlayerRecord> raw) {
        // Any record that is kept also stays in raw and is changed in place by ensureDefaults, so
        // the caller's map sees the filled-in fields.
        Map<String, PlayerRecord> valid = new HashMap<>();
        for (var entry : raw.entrySet()) {
            String key = entry.getKey();
            PlayerRecord record = entry.getValue();
            if (key == null || record == null) continue;
            try {
                // A malformed key throws and is skipped, and a well-formed UUID of any version
                // other than 4, such as version 3, is dropped too.
                UUID uuid = UUID.fromString(key);
                if (uuid.version() != 4) continue;
            } catch (IllegalArgumentException e) {
                continue;
            }
            // Fill in missing fields from the key
            record.ensureDefaults(key);
            valid.put(key, record);
        }
        return valid;
    }

    private void showStatus(class_2561 message, int color) {
        this.statusMessage = message;
        // Colors given without an alpha byte get full opacity
        this.statusColor = (color & 0xFF000000) == 0 ? color | 0xFF000000 : color;
        // Each new status replaces the previous one and restarts a four-second window.
        this.statusExpireAt = System.currentTimeMillis() + 4000;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);

        // Title at y=20; the status band below it spans y 34..48 with its text at 37.
        graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 20, 0xFFFFFFFF);

        if (statusMessage != null && System.currentTimeMillis() < statusExpireAt) {
            int textWidth = this.field_22793.method_27525(statusMessage);
            // The background band extends 6 pixels past the centred text on each side.
            int bgX1 = this.field_22789 / 2 - textWidth / 2 - 6;
            int bgX2 = this.field_22789 / 2 + textWidth / 2 + 6;
            graphics.method_25294(bgX1, 34, bgX2, 48, 0x90000000);
            graphics.method_27534(this.field_22793, statusMessage, this.field_22789 / 2, 37, statusColor);
        }
    }

    @Override
    public void method_25419() {
        // Returns to the screen that opened this one, not to a fixed menu.
        if (field_22787 != null) field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Stores the message instead of showing it, so it waits for the next run of method_25426,
     * which clears it once shown.
     */
    public void showImportResult(int count) {
        this.pendingStatus = class_2561.method_43469("screen.metbefore.manage.import.success", count);
        this.pendingStatusColor = 0x55FF55;
    }

    private static Path getExportsDir() {
        // Resolved against the game directory as metbefore/exports, used for export, import and
        // the open-folder button.
        return FabricLoader.getInstance().getGameDir().resolve("metbefore").resolve("exports");
    }

    /**
     * Carries the record count and file name from the worker back to finishExport.
     */
    @Environment(EnvType.CLIENT)
    private record ExportResult(int playerCount, String fileName) {}
}
