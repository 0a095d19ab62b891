// Stand-in for the game's utilities: the background worker (one daemon thread) and the operating
// system, which here only reports the folder it was asked to open.
package net.minecraft;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class class_156 {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Worker-Main");
        thread.setDaemon(true);
        return thread;
    });

    public static ExecutorService method_18349() {
        return WORKER;
    }

    public static class_158 method_668() {
        return class_158.field_1133;
    }

    public enum class_158 {
        field_1133;

        public void method_672(File folder) {
            System.out.println("Opening folder " + folder.getAbsolutePath());
        }
    }
}
