/*
 * Queues player and summary toasts, then on every HUD frame moves queued toasts into a bounded
 * on-screen list and draws them stacked down the right edge of the screen. push and pushSummary
 * only add to the pending queue. The callback installed by register first drops expired toasts,
 * then promotes pending ones up to the configured maximum, starting each toast's clock with a
 * duration shortened by the remaining backlog, and finally draws each visible toast in the slot
 * given by its list index. Toast size follows the screen width within fixed clamps. Above GUI
 * scale 2 the toast is laid out at its natural size and drawn through a shrinking matrix.
 */
package renvira.metbefore.hud;

import renvira.metbefore.config.MetBeforeConfig;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_7532;
import net.minecraft.class_8685;

@Environment(EnvType.CLIENT)
public class NotificationHud {

    // ── Toast size ────────────────────────────────────────────────────────────
    private static final float WIDTH_RATIO = 0.18f;
    /**
     * Bounds for the width taken as 18% of the virtual screen width; for example 854 * 0.18 = 153
     * stays as it is, while a 480-wide screen gives 86, which is raised to 130.
     */
    private static final int MIN_WIDTH  = 130;
    private static final int MAX_WIDTH  = 200;

    /**
     * Height follows the width rather than the screen, so a 153-wide toast is 55 tall and the
     * clamp to 52..72 only matters near the width limits.
     */
    private static final float HEIGHT_RATIO  = 0.36f;
    private static final int MIN_HEIGHT = 52;
    private static final int MAX_HEIGHT = 72;

    // Reference layout — defines pixel gaps at the toast's natural (non-scaled) size.
    private static final int BASE_HEIGHT              = 62;
    /**
     * Each gap is multiplied by toastH / BASE_HEIGHT, so the clamped heights 52..72 give factors
     * of about 0.84..1.16.
     */
    private static final int BASE_PAD_TOP             = 10;
    private static final int BASE_LINE_NAME_TO_MEETS  = 12;
    private static final int BASE_LINE_MEETS_TO_DATE  = 10;
    private static final int BASE_LINE_DATE_TO_SERVER = 10;
    /**
     * Floor applied to every gap after scaling; at height 52 the 10-pixel gaps scale to 8 and are
     * lifted back to 10, so only the name-to-meets gap can shrink or grow noticeably (10..13).
     */
    private static final int MIN_LINE_GAP             =  10;

    // ── Position ──────────────────────────────────────────────────────────────
    private static final int MARGIN = 0;

    // ── GUI-scale compensation ────────────────────────────────────────────────
    private static final int REFERENCE_GUI_SCALE = 2;
    /**
     * Lower bound for the shrink factor 2 / guiScale; scale 3 gives 0.667 and scale 4 gives 0.5,
     * and both become 0.75, so every GUI scale from about 2.67 upward draws at 0.75.
     */
    private static final float MIN_TOAST_SCALE   = 0.75f;

    // ── Date format ───────────────────────────────────────────────────────────
    private static final DateTimeFormatter DATE_FORMATTER =
            DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");

    /**
     * Cap enforced only by push; pushSummary can still add past it.
     */
    private static final int MAX_PENDING = 20;

    /**
     * FIFO of toasts not yet shown; their clocks are not started until they are promoted.
     */
    private final Queue<Toast> pending = new ArrayDeque<>();
    /**
     * Order in this list is the vertical slot, so removing an expired toast moves every later
     * toast up one slot on the same frame.
     */
    private final List<Toast> visible = new ArrayList<>();

    public void register() {
        HudElementRegistry.addLast(class_2960.method_60655("metbefore", "toast_queue"),
                (guiGraphics, deltaTracker) -> {
                    // Expired toasts are removed before promotion so their slots can be refilled
                    // in the same frame.
                    visible.removeIf(Toast::isExpired);

                    int maxVisible = MetBeforeConfig.get().getMaxVisibleToasts();
                    // The limit is read each frame; lowering it never removes toasts already
                    // visible, it only stops new ones until enough have expired, and a value of 0
                    // or less stops promotion entirely.
                    while (visible.size() < maxVisible && !pending.isEmpty()) {
                        Toast toast = pending.poll();
                        // pending.size() is taken after poll, so the count excludes this toast;
                        // with five toasts queued, the first promoted gets the full base duration
                        // because four remain.
                        toast.show(calculateDuration(pending.size()));
                        visible.add(toast);
                    }

                    for (int i = 0; i < visible.size(); i++) {
                        renderToast(guiGraphics, visible.get(i), i);
                    }
                });
    }

    /**
     * Returns false only when the queue is full, so a caller can tell the toast was dropped; while
     * toasts are disabled the toast is discarded but true is still returned.
     */
    public boolean push(Toast toast) {
        if (!MetBeforeConfig.get().isToastsEnabled()) return true; // disabled — absorb, don't throttle
        if (pending.size() >= MAX_PENDING) return false;
        pending.add(toast);
        return true;
    }

    /**
     * Adds a "+count" summary toast, ignoring the MAX_PENDING cap; a count of zero or less adds
     * nothing.
     */
    public void pushSummary(int count) {
        if (count <= 0) return;
        if (!MetBeforeConfig.get().isToastsEnabled()) return;
        pending.add(new Toast("+" + count, true));
    }

    /**
     * At GUI scale 2 or below the toast is drawn 1:1; scale 2.5 gives 0.8, and higher scales hit
     * the 0.75 floor.
     */
    private static float toastScaleForGui(double guiScale) {
        if (guiScale <= REFERENCE_GUI_SCALE) return 1.0f;
        return Math.max(MIN_TOAST_SCALE, (float)(REFERENCE_GUI_SCALE / guiScale));
    }

    private void renderToast(class_332 gfx, Toast toast, int index) {
        class_310 client = class_310.method_1551();
        float alpha = toast.getAlpha();

        // The GUI scale is read on every draw, so a change of setting takes effect on the next
        // frame.
        double guiScale   = client.method_22683().method_4495();
        float  toastScale = toastScaleForGui(guiScale);

        // Work in virtual GUI coordinates, i.e. the screen width before the toast scale is applied.
        int screenW = client.method_22683().method_4486();
        // The toast size is computed against the screen width divided by the shrink factor, then
        // multiplied back by it; at width 480 and factor 0.75 the virtual width is 640, toastW is
        // clamped up to 130, and the drawn width is 97.
        int virtualW = (int)(screenW / toastScale);

        // Compute toast dimensions from the virtual screen width.
        int toastW = Math.clamp((int)(virtualW * WIDTH_RATIO), MIN_WIDTH, MAX_WIDTH);
        int toastH = Math.clamp((int)(toastW  * HEIGHT_RATIO), MIN_HEIGHT, MAX_HEIGHT);

        // Slide in from the right edge of the screen.
        int scaledW = (int)(toastW * toastScale);
        int scaledH = (int)(toastH * toastScale);
        // At alpha 0 the toast sits 24 scaled pixels past its resting x, and it moves in or out as
        // alpha changes during the fades.
        int slideOffset = (int)((1f - alpha) * 24 * toastScale);
        int x = screenW - scaledW - MARGIN + slideOffset;
        // Slots are spaced by the scaled height plus a fixed 4-pixel gap that is not scaled.
        int y = MARGIN + index * (scaledH + 4);

        // Both branches produce the same layout: the scaled one draws at local origin 0,0 inside a
        // translated and scaled matrix, and the other draws directly at x,y.
        if (toastScale < 1.0f) {
            gfx.method_51448().pushMatrix();
            gfx.method_51448().translate(x, y);
            gfx.method_51448().scale(toastScale, toastScale);

            renderBackground(gfx, 0, 0, toastW, toastH, alpha);

            // The head takes two fifths of the toast height; a 55-tall toast gets a 22-pixel head.
            int headSize = toastH * 2 / 5;
            if (toast.summary) {
                renderSummaryContent(gfx, client, toast, 0, 0, toastW, toastH, alpha);
            } else {
                renderPlayerContent(gfx, client, toast, 0, 0, toastW, toastH, headSize, alpha);
            }

            gfx.method_51448().popMatrix();
        } else {
            renderBackground(gfx, x, y, toastW, toastH, alpha);

            int headSize = toastH * 2 / 5;
            if (toast.summary) {
                renderSummaryContent(gfx, client, toast, x, y, toastW, toastH, alpha);
            } else {
                renderPlayerContent(gfx, client, toast, x, y, toastW, toastH, headSize, alpha);
            }
        }
    }

    private void renderBackground(class_332 gfx, int x, int y, int w, int h, float alpha) {
        // Near-black fill behind the whole toast, faded with the same alpha as the text.
        gfx.method_25294(x, y, x + w, y + h, argb(alpha, 0.06f, 0.06f, 0.06f));
        int rgb = MetBeforeConfig.get().getAccentColorRgb();
        // Accent stripe three pixels wide down the left edge; the packed RGB config value is split
        // into 0..1 channels so argb can repack it with the fade alpha.
        gfx.method_25294(x, y, x + 3, y + h, argb(alpha,
                ((rgb >> 16) & 0xFF) / 255f,
                ((rgb >>  8) & 0xFF) / 255f,
                ( rgb        & 0xFF) / 255f));
    }

    private void renderSummaryContent(class_332 gfx, class_310 client, Toast toast,
                                      int x, int y, int w, int h, float alpha) {
        // For summary toasts, playerName carries the "+count" text, which is inserted into the
        // translated message.
        String text = class_2561.method_43469("hud.metbefore.summary", toast.playerName).getString();
        int textWidth = client.field_1772.method_1727(text);
        // Centred horizontally by measured width and vertically with 9 used as the text height.
        gfx.method_51433(client.field_1772, text,
                x + (w - textWidth) / 2, y + (h - 9) / 2, argb(alpha, 0f, 1f, 1f), false);
    }

    private void renderPlayerContent(class_332 gfx, class_310 client, Toast toast,
                                     int x, int y, int w, int h, int headSize, float alpha) {
        // Head
        class_8685 skin = toast.resolveSkin();
        // With no skin the head is skipped, but the text column keeps its head-sized offset.
        if (skin != null) {
            class_7532.method_44443(gfx, skin, x + 10, y + (h - headSize) / 2, headSize, argb(alpha, 1f, 1f, 1f));
        }

        // Text starts after a 10-pixel left pad, the head and an 8-pixel gap; maxTextW also leaves
        // 4 pixels on the right, so a 153-wide toast with a 22-pixel head allows 109 pixels of
        // text.
        int textX = x + 10 + headSize + 8;
        int maxTextW = w - (10 + headSize + 8 + 4);

        // Compute spacing as pixel offsets at the toast's natural scale.
        // The caller's matrix scale converts these to the correct physical pixels.
        float scale = h / (float) BASE_HEIGHT;
        // The four lines are placed by adding up these gaps from nameY, so at height 62 the lines
        // sit at offsets 10, 22, 32 and 42 from the top.
        int padTop          = Math.max((int)(BASE_PAD_TOP             * scale), MIN_LINE_GAP);
        int lineNameToMeets = Math.max((int)(BASE_LINE_NAME_TO_MEETS  * scale), MIN_LINE_GAP);
        int lineMeetsToDate = Math.max((int)(BASE_LINE_MEETS_TO_DATE  * scale), MIN_LINE_GAP);
        int lineDateToSrv   = Math.max((int)(BASE_LINE_DATE_TO_SERVER * scale), MIN_LINE_GAP);

        int nameY = y + padTop;

        // lastSeen is read as epoch milliseconds and shown in the system time zone.
        String dateStr  = Instant.ofEpochMilli(toast.lastSeen)
                .atZone(ZoneId.systemDefault()).format(DATE_FORMATTER);
        String meetsStr = class_2561.method_43469("hud.metbefore.meets", toast.meetCount).getString();

        gfx.method_51433(client.field_1772, trimToWidth(client, toast.playerName, maxTextW),
                textX, nameY, argb(alpha, 0f, 1f, 1f), false);
        gfx.method_51433(client.field_1772, trimToWidth(client, meetsStr, maxTextW),
                textX, nameY + lineNameToMeets, argb(alpha, 1f, 1f, 1f), false);
        gfx.method_51433(client.field_1772, trimToWidth(client, dateStr, maxTextW),
                textX, nameY + lineNameToMeets + lineMeetsToDate, argb(alpha, 0.7f, 0.7f, 0.7f), false);
        gfx.method_51433(client.field_1772, trimToWidth(client, toast.serverName, maxTextW),
                textX, nameY + lineNameToMeets + lineMeetsToDate + lineDateToSrv, argb(alpha, 0.7f, 0.7f, 0.7f), false);
    }

    /**
     * Text that fits is returned unchanged; otherwise it is cut to the width left after reserving
     * room for the "..." suffix, then the suffix is appended.
     */
    private static String trimToWidth(class_310 client, String text, int maxWidth) {
        if (client.field_1772.method_1727(text) <= maxWidth) return text;
        return client.field_1772.method_27523(text, maxWidth - client.field_1772.method_1727("...")) + "...";
    }

    /**
     * Shortens display time as the backlog grows; with a base of 7000 ms, 4 or fewer remaining
     * gives 7000, 5..10 gives 3990 and more than 10 gives 2520.
     */
    private static int calculateDuration(int remainingInQueue) {
        int base = MetBeforeConfig.get().getToastDurationMs();
        if (remainingInQueue <= 4)  return base;
        if (remainingInQueue <= 10) return (int)(base * 0.57);
        return (int)(base * 0.36);
    }

    /**
     * Each 0..1 channel is scaled to 0..255 and packed as alpha, red, green, blue from the high
     * byte down.
     */
    private static int argb(float alpha, float r, float g, float b) {
        return ((int)(alpha * 255) << 24) | ((int)(r * 255) << 16) |
               ((int)(g * 255) <<  8) |  (int)(b * 255);
    }
}
