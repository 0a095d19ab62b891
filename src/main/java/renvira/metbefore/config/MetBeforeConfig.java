/*
 * Keeps the toast settings and the watchlist in a lazily created singleton, which Gson reads from
 * and writes to config/metbefore.json. get() loads the file on first use. shouldNotify combines
 * the enabled flag, the mode and the watchlist to decide whether a player gets a toast.
 * createScreen builds a YACL screen whose options bind straight to this instance's fields, and
 * YACL's save callback writes the whole object back to disk. Reset-to-default values come from a
 * fresh instance, so the field initializers are where defaults are defined.
 */
package renvira.metbefore.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import renvira.metbefore.MetBefore;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.ListOption;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import dev.isxander.yacl3.api.controller.BooleanControllerBuilder;
import dev.isxander.yacl3.api.controller.ColorControllerBuilder;
import dev.isxander.yacl3.api.controller.EnumControllerBuilder;
import dev.isxander.yacl3.api.controller.IntegerSliderControllerBuilder;
import dev.isxander.yacl3.api.controller.StringControllerBuilder;

import java.awt.Color;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class MetBeforeConfig {
    /**
     * The path is relative, so it resolves against the process working directory, not the game
     * directory that PlayerDatabase uses.
     */
    private static final Path CONFIG_PATH = Path.of("config", "metbefore.json");
    /**
     * Gson writes every non-static field, so all six settings are saved, but INSTANCE is not.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * This is a 24-bit RGB value with no alpha; the color option masks saved values down to the
     * same 24 bits.
     */
    private static final int DEFAULT_ACCENT_COLOR = 0x4DD826;

    /**
     * Created by the first get() call and returned by every later one.
     */
    private static MetBeforeConfig INSTANCE;

    @Environment(EnvType.CLIENT)
    public enum NotificationMode {
        ALL("config.metbefore.notification_mode.all"),
        WATCHLIST_ONLY("config.metbefore.notification_mode.watchlist_only");

        public final String translationKey;

        NotificationMode(String translationKey) {
            this.translationKey = translationKey;
        }
    }

    private boolean toastsEnabled = true;
    /**
     * The config screen slider limits this to 2–15 seconds; getToastDurationMs converts it to
     * milliseconds.
     */
    private int toastDurationSeconds = 7;
    private NotificationMode notificationMode = NotificationMode.ALL;
    private List<String> watchlist = new ArrayList<>();
    private int accentColorRgb = DEFAULT_ACCENT_COLOR;
    /**
     * The slider allows 1 to 4, but load does not clamp values from a hand-edited file.
     */
    private int maxVisibleToasts = 4;

    public static MetBeforeConfig get() {
        if (INSTANCE == null) {
            INSTANCE = load();
        }
        return INSTANCE;
    }

    public boolean isToastsEnabled() {
        return toastsEnabled;
    }

    public int getToastDurationSeconds() {
        return toastDurationSeconds;
    }

    /**
     * For example, the default of 7 seconds gives 7000 ms.
     */
    public int getToastDurationMs() {
        return toastDurationSeconds * 1000;
    }

    public NotificationMode getNotificationMode() {
        return notificationMode;
    }

    public int getAccentColorRgb() {
        return accentColorRgb;
    }

    /**
     * new Color(int) makes an opaque color from the stored 24-bit value; the screen's color option
     * uses it as its getter.
     */
    public Color getAccentColor() {
        return new Color(accentColorRgb);
    }

    public int getMaxVisibleToasts() { return maxVisibleToasts; }

    /**
     * Checks run in order: the global switch wins, then ALL mode returns true, and only
     * WATCHLIST_ONLY compares names case-insensitively with Locale.ROOT, so "Steve" matches an
     * entry "steve". In that mode playerName must not be null.
     */
    public boolean shouldNotify(String playerName) {
        if (!toastsEnabled) return false;
        if (notificationMode == NotificationMode.ALL) return true;
        String lower = playerName.toLowerCase(Locale.ROOT);
        for (String entry : watchlist) {
            if (entry.toLowerCase(Locale.ROOT).equals(lower)) return true;
        }
        return false;
    }

    public class_437 createScreen(class_437 parent) {
        // A throwaway instance whose field initializers supply the reset-to-default values for
        // each option.
        MetBeforeConfig defaults = new MetBeforeConfig();

        // Each binding pairs a default, a getter and a setter that assigns the field directly. The
        // color setter masks with 0xFFFFFF to drop the alpha byte, so accentColorRgb stays in the
        // same form as DEFAULT_ACCENT_COLOR. The watchlist setter replaces the list reference
        // rather than editing the old list.
        return YetAnotherConfigLib.createBuilder()
                .title(class_2561.method_43471("config.metbefore.title"))
                .category(ConfigCategory.createBuilder()
                        .name(class_2561.method_43471("config.metbefore.category.general"))
                        .option(Option.<Boolean>createBuilder()
                                .name(class_2561.method_43471("config.metbefore.toasts_enabled"))
                                .description(OptionDescription.of(class_2561.method_43471("config.metbefore.toasts_enabled.description")))
                                .binding(defaults.toastsEnabled, this::isToastsEnabled, val -> toastsEnabled = val)
                                .controller(BooleanControllerBuilder::create)
                                .build())
                        .option(Option.<Integer>createBuilder()
                                .name(class_2561.method_43471("config.metbefore.toast_duration"))
                                .description(OptionDescription.of(class_2561.method_43471("config.metbefore.toast_duration.description")))
                                .binding(defaults.toastDurationSeconds, this::getToastDurationSeconds, val -> toastDurationSeconds = val)
                                .controller(opt -> IntegerSliderControllerBuilder.create(opt)
                                        .range(2, 15)
                                        .step(1))
                                .build())
                        .option(Option.<NotificationMode>createBuilder()
                                .name(class_2561.method_43471("config.metbefore.notification_mode"))
                                .description(OptionDescription.of(class_2561.method_43471("config.metbefore.notification_mode.description")))
                                .binding(defaults.notificationMode, this::getNotificationMode, val -> notificationMode = val)
                                .controller(opt -> EnumControllerBuilder.create(opt)
                                        .enumClass(NotificationMode.class)
                                        .formatValue(mode -> class_2561.method_43471(mode.translationKey)))
                                .build())
                        .option(Option.<Integer>createBuilder()
                                .name(class_2561.method_43471("config.metbefore.max_visible_toasts"))
                                .description(OptionDescription.of(class_2561.method_43471("config.metbefore.max_visible_toasts.description")))
                                .binding(defaults.maxVisibleToasts, this::getMaxVisibleToasts, val -> maxVisibleToasts = val)
                                .controller(opt -> IntegerSliderControllerBuilder.create(opt)
                                        .range(1, 4)
                                        .step(1))
                                .build())
                        .option(Option.<Color>createBuilder()
                                .name(class_2561.method_43471("config.metbefore.accent_color"))
                                .description(OptionDescription.of(class_2561.method_43471("config.metbefore.accent_color.description")))
                                .binding(new Color(DEFAULT_ACCENT_COLOR), this::getAccentColor, val -> accentColorRgb = val.getRGB() & 0xFFFFFF)
                                .controller(ColorControllerBuilder::create)
                                .build())
                        .build())
                .category(ConfigCategory.createBuilder()
                        .name(class_2561.method_43471("config.metbefore.category.watchlist"))
                        .group(ListOption.<String>createBuilder()
                                .name(class_2561.method_43471("config.metbefore.watchlist"))
                                .description(OptionDescription.of(class_2561.method_43471("config.metbefore.watchlist.description")))
                                .binding(defaults.watchlist, () -> watchlist, val -> watchlist = val)
                                .controller(StringControllerBuilder::create)
                                .initial("")
                                .build())
                        .build())
                .save(this::save)
                .build()
                .generateScreen(parent);
    }

    /**
     * Creates the config directory first, then writes the whole object as JSON. A failure is only
     * logged, and the settings in memory stay in effect.
     */
    private void save() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            Files.writeString(CONFIG_PATH, GSON.toJson(this));
        } catch (IOException e) {
            MetBefore.LOGGER.error("Failed to save config", e);
        }
    }

    /**
     * Returns a fresh default instance when the file is missing, cannot be read, is malformed, or
     * parses to null, as an empty file does.
     */
    private static MetBeforeConfig load() {
        if (Files.exists(CONFIG_PATH)) {
            try {
                MetBeforeConfig config = GSON.fromJson(Files.readString(CONFIG_PATH), MetBeforeConfig.class);
                if (config != null) {
                    // An explicit null in the JSON, or an enum name Gson does not recognise,
                    // leaves these fields null. They are reset so that shouldNotify and the screen
                    // bindings never get a null mode or list.
                    if (config.notificationMode == null) config.notificationMode = NotificationMode.ALL;
                    if (config.watchlist == null) config.watchlist = new ArrayList<>();
                    return config;
                }
            } catch (Exception e) {
                MetBefore.LOGGER.error("Failed to load config", e);
            }
        }
        return new MetBeforeConfig();
    }
}
