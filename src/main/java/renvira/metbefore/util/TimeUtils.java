/*
 * Turns an epoch-millisecond timestamp into a localized relative phrase, or into a dd.MM.yyyy date
 * in the system zone once the gap reaches 30 days.
 */
package renvira.metbefore.util;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

@Environment(EnvType.CLIENT)
public final class TimeUtils {

    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    private TimeUtils() {
    }

    /**
     * Each unit is truncated by integer division: a 90-minute gap gives 5400 seconds, then 90
     * minutes, then "1 hour". A future timestamp gives a negative difference and falls into the
     * seconds branch.
     */
    public static String formatTimeAgo(long timestamp) {
        long diff = System.currentTimeMillis() - timestamp;
        long seconds = diff / 1000;

        if (seconds < 60) {
            return class_2561.method_43469("time.metbefore.seconds_ago", seconds).getString();
        }

        long minutes = seconds / 60;
        if (minutes < 60) {
            return class_2561.method_43469("time.metbefore.minutes_ago", minutes).getString();
        }

        long hours = minutes / 60;
        if (hours < 24) {
            return class_2561.method_43469("time.metbefore.hours_ago", hours).getString();
        }

        long days = hours / 24;
        if (days < 30) {
            return class_2561.method_43469("time.metbefore.days_ago", days).getString();
        }

        // From 30 days onward, the absolute date replaces the relative phrase.
        return Instant.ofEpochMilli(timestamp)
                .atZone(ZoneId.systemDefault())
                .format(DATE_FORMATTER);
    }
}
