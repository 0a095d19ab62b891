// Stand-in for the game client (MinecraftClient): holds what the mod reads, set by the game's
// start stand-in (net.minecraft.client.main.Main) while it drives the game.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class class_310 {
    private static class_310 instance;

    public class_437 field_1755;
    public class_746 field_1724;
    public final class_327 field_1772 = new class_327();
    private final class_1041 window;
    private final class_1071 skinProvider = new class_1071();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    /** Host: the connection (null while not connected), its server entry (null in singleplayer). */
    public class_634 connection;
    public class_642 serverEntry;
    public boolean singleplayer;

    public class_310(class_1041 window) {
        this.window = window;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** Sets the screen (null closes it); a new screen is initialised at once. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            screen.init(this, window.method_4486(), window.method_4502());
        }
    }

    public boolean method_1542() {
        return singleplayer;
    }

    public class_642 method_1558() {
        return serverEntry;
    }

    public class_634 method_1562() {
        return connection;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_1071 method_1582() {
        return skinProvider;
    }

    /** Queues a task for the client thread; the host runs the queue at each tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Host: runs the tasks queued for the client thread. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }
}
