// Stand-in for the game's start: it does the game's part and no more. It makes the client with a
// 1280x720 window, loads the mod that fabric.mod.json on the classpath names (its language file,
// then its main, client and modmenu entrypoints), then reads one command a line from standard
// input until the input ends; README.md lists the commands.
package net.minecraft.client.main;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.common.collect.LinkedHashMultimap;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1041;
import net.minecraft.class_11909;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_642;
import net.minecraft.class_746;

public final class Main {
    private static final UUID LOCAL_PLAYER = UUID.randomUUID();
    /** Threads that were running before the game started: they are not the game's work. */
    private static final Set<Thread> OTHER_THREADS = Set.copyOf(Thread.getAllStackTraces().keySet());

    private final class_310 client;
    private ModMenuApi modMenu;

    private Main(class_310 client) {
        this.client = client;
    }

    public static void main(String[] args) throws Exception {
        double guiScale = 2;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--gameDir" -> FabricLoader.getInstance().setGameDir(Path.of(args[i + 1]));
                // --guiScale is this stub's own option; the game takes its GUI scale from its
                // saved options, not from the command line.
                case "--guiScale" -> guiScale = Double.parseDouble(args[i + 1]);
                default -> System.out.println("error: unknown option " + args[i]);
            }
        }
        Main game = new Main(new class_310(new class_1041(1280, 720, guiScale)));
        game.loadMod();

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty()) continue;
            try {
                game.command(line.split(" +"), line);
            } catch (Exception e) {
                System.out.println("error: " + (e.getMessage() != null ? e.getMessage() : e.toString()));
            }
        }
        finishBackgroundWork();
        System.exit(0);
    }

    private void loadMod() throws Exception {
        JsonObject mod = JsonParser.parseString(resource("/fabric.mod.json")).getAsJsonObject();
        // Only this mod's en_us file is read; the game loads the chosen language, with en_us
        // beneath it, from every namespace of its resources.
        String lang = resource("/assets/" + mod.get("id").getAsString() + "/lang/en_us.json");
        if (lang != null) {
            class_2561.LANGUAGE.putAll(new Gson().<Map<String, String>>fromJson(lang, new TypeToken<Map<String, String>>() {}.getType()));
        }
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        // Each entry is taken as a plain class name with a no-argument constructor; Fabric also
        // accepts "::" references to a field or method and object entries that name a language
        // adapter, which this stub does not read.
        for (JsonElement entrypoint : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) create(entrypoint)).onInitialize();
        }
        for (JsonElement entrypoint : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) create(entrypoint)).onInitializeClient();
        }
        if (entrypoints.has("modmenu")) {
            modMenu = (ModMenuApi) create(entrypoints.getAsJsonArray("modmenu").get(0));
        }
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = Main.class.getResourceAsStream(name)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Object create(JsonElement entrypoint) throws ReflectiveOperationException {
        return Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance();
    }

    private void command(String[] words, String line) throws Exception {
        switch (words[0]) {
            case "join" -> {
                need(words, 2, "join ADDRESS");
                if (client.connection != null) disconnect();
                client.singleplayer = words[1].equals("singleplayer");
                client.serverEntry = client.singleplayer ? null : new class_642(words[1]);
                client.connection = new class_634();
                client.field_1724 = new class_746(LOCAL_PLAYER);
                client.connection.add(new class_640(new GameProfile(LOCAL_PLAYER, "Player")));
                for (var listener : ClientPlayConnectionEvents.JOIN.listeners()) {
                    // Fabric hands JOIN listeners a packet sender; this stub passes null in its
                    // place.
                    listener.onPlayReady(client.connection, null, client);
                }
            }
            case "player" -> {
                need(words, 3, "player UUID NAME [TEXTURES [SIGNATURE]]");
                if (client.connection == null) throw new IllegalStateException("not connected");
                LinkedHashMultimap<String, Property> properties = LinkedHashMultimap.create();
                if (words.length > 3) {
                    properties.put("textures", new Property("textures", words[3], words.length > 4 ? words[4] : null));
                }
                client.connection.add(new class_640(new GameProfile(UUID.fromString(words[1]), words[2], new PropertyMap(properties))));
            }
            case "disconnect" -> {
                if (client.connection == null) throw new IllegalStateException("not connected");
                disconnect();
            }
            case "tick" -> {
                int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < ticks; i++) {
                    tick();
                }
            }
            case "key" -> {
                need(words, 2, "key CODE");
                int code = Integer.parseInt(words[1]);
                if (client.field_1755 != null) {
                    client.field_1755.keyPressed(code);
                } else {
                    for (class_304 key : KeyBindingHelper.KEYS) {
                        if (key.code == code) key.press();
                    }
                }
            }
            case "click" -> {
                need(words, 3, "click X Y");
                if (client.field_1755 == null) throw new IllegalStateException("no screen is open");
                client.field_1755.mouseClicked(new class_11909(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0));
            }
            case "type" -> {
                need(words, 2, "type TEXT");
                if (client.field_1755 == null) throw new IllegalStateException("no screen is open");
                client.field_1755.charTyped(line.substring(line.indexOf(' ') + 1));
            }
            case "render" -> render();
            case "config" -> {
                if (modMenu == null) throw new IllegalStateException("the mod has no modmenu entrypoint");
                client.method_1507(modMenu.getModConfigScreenFactory().create(client.field_1755));
            }
            case "wait" -> {
                need(words, 2, "wait SECONDS");
                Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
            }
            default -> throw new IllegalArgumentException("unknown command " + words[0]);
        }
    }

    private static void need(String[] words, int count, String usage) {
        if (words.length < count) throw new IllegalArgumentException("usage: " + usage);
    }

    private void disconnect() {
        for (var listener : ClientPlayConnectionEvents.DISCONNECT.listeners()) {
            listener.onPlayDisconnect(client.connection, client);
        }
        client.connection = null;
        client.serverEntry = null;
        client.singleplayer = false;
        client.field_1724 = null;
    }

    /** One client tick, once the background work that earlier commands started is done. */
    private void tick() throws Exception {
        finishBackgroundWork();
        client.runTasks();
        if (client.field_1755 != null) client.field_1755.method_25393();
        for (var listener : ClientTickEvents.END_CLIENT_TICK.listeners()) {
            listener.onEndTick(client);
        }
    }

    /** Waits for the background worker's queue and for every other thread that keeps the game running. */
    private static void finishBackgroundWork() throws Exception {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread != Thread.currentThread() && !thread.isDaemon() && !OTHER_THREADS.contains(thread)) {
                thread.join();
            }
        }
        class_156.method_18349().submit(() -> {}).get();
    }

    private void render() {
        class_332 context = new class_332();
        for (HudElementRegistry.HudElement element : HudElementRegistry.ELEMENTS.values()) {
            // The tick counter is null here, where Fabric passes the frame's render tick counter.
            element.render(context, null);
        }
        // The pointer is given as -1,-1 and the partial tick as 0, unlike the game, which passes
        // the real pointer position and frame delta.
        if (client.field_1755 != null) client.field_1755.method_25394(context, -1, -1, 0f);
        System.out.println("--- frame " + client.method_22683().method_4486() + "x" + client.method_22683().method_4502() + " ---");
        context.drawn.forEach(System.out::println);
    }
}
