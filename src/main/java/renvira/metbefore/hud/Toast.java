/*
 * Holds one notification's data and its own display clock. show stamps the start time and
 * duration, and isExpired and getAlpha both measure from that stamp. A player toast carries a skin
 * supplier that is queried on each resolveSkin call. A summary toast puts its message in
 * playerName and leaves the other fields empty.
 */
package renvira.metbefore.hud;

import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_8685;

@Environment(EnvType.CLIENT)
public class Toast {

    /**
     * Used only if show is never called; in that case createdAt stays 0, so isExpired reports true
     * at once.
     */
    public static final int DEFAULT_DURATION_MS = 7000;
    private static final int FADE_MS = 400;

    public final String playerName;
    public final int meetCount;
    public final long lastSeen;
    public final String serverName;
    public final boolean summary;

    private final Supplier<class_8685> skinSupplier;

    private long createdAt;
    private int durationMs = DEFAULT_DURATION_MS;

    public Toast(String playerName, Supplier<class_8685> skinSupplier,
                 int meetCount, long lastSeen, String serverName) {
        this.playerName = playerName;
        this.skinSupplier = skinSupplier;
        this.meetCount = meetCount;
        this.lastSeen = lastSeen;
        this.serverName = serverName;
        this.summary = false;
    }

    /**
     * playerName holds the message; passing false yields a non-summary toast with no skin and
     * empty details.
     */
    public Toast(String summaryMessage, boolean isSummary) {
        this.playerName = summaryMessage;
        this.skinSupplier = null;
        this.meetCount = 0;
        this.lastSeen = 0;
        this.serverName = "";
        this.summary = isSummary;
    }

    public void show(int durationMs) {
        this.durationMs = durationMs;
        this.createdAt = System.currentTimeMillis();
    }

    public boolean isExpired() {
        return System.currentTimeMillis() - createdAt >= durationMs;
    }

    /**
     * The supplier is called every time, so the caller sees whatever skin it returns at that
     * moment.
     */
    public class_8685 resolveSkin() {
        return skinSupplier != null ? skinSupplier.get() : null;
    }

    /**
     * Fades in linearly over the first 400 ms and out over the last 400 ms; with 7000 ms, elapsed
     * 200 gives 0.5 and elapsed 6800 gives 0.5. For durations under 800 ms the fade-in test is
     * checked first, so it takes precedence.
     */
    public float getAlpha() {
        long elapsed = System.currentTimeMillis() - createdAt;
        if (elapsed < FADE_MS) return elapsed / (float) FADE_MS;
        if (elapsed > durationMs - FADE_MS) return (durationMs - elapsed) / (float) FADE_MS;
        return 1f;
    }
}
