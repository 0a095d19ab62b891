/*
 * Client entry point: it creates one PlayerDatabase and loads it from disk, then passes it with a
 * registered NotificationHud to a PlayerTracker. It also polls a key binding at the end of each
 * client tick to open the history screen.
 */
package renvira.metbefore;

import renvira.metbefore.data.PlayerDatabase;
import renvira.metbefore.hud.NotificationHud;
import renvira.metbefore.screen.PlayerHistoryScreen;
import renvira.metbefore.tracker.PlayerTracker;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;

@Environment(EnvType.CLIENT)
public class MetBeforeClient implements ClientModInitializer {
    /**
     * Set once in onInitializeClient, so getDatabase returns null if called before that runs.
     */
    private static PlayerDatabase database;

    public static PlayerDatabase getDatabase() {
        return database;
    }

    // Default key: L (GLFW key code 76)
    private static final class_304 OPEN_HISTORY_KEY = KeyBindingHelper.registerKeyBinding(
            new class_304("key.metbefore.open_history", class_3675.class_307.field_1668, 76, class_304.class_11900.field_62556));

    @Override
    public void onInitializeClient() {
        database = new PlayerDatabase();
        // Loading happens before the tracker is registered, so the tracker starts with the stored
        // records.
        database.load();

        NotificationHud hud = new NotificationHud();
        hud.register();

        PlayerTracker tracker = new PlayerTracker(database, hud);
        tracker.register();

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The while loop consumes every press queued during the tick, and a screen is only
            // opened while field_1755 is null.
            while (OPEN_HISTORY_KEY.method_1436()) {
                if (client.field_1755 == null) {
                    client.method_1507(new PlayerHistoryScreen());
                }
            }
        });
    }
}
