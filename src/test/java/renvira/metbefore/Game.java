package renvira.metbefore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import renvira.metbefore.data.MeetEntry;
import renvira.metbefore.data.PlayerRecord;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the game's start stand-in in a process of its own, in a game folder, with commands on its
 * standard input, and reads and writes the files the mod keeps there.
 */
final class Game {
    /** 06.05.2024 07:08:09 in the system zone, as the mod formats dates. */
    static final long MAY_2024 = LocalDateTime.of(2024, 5, 6, 7, 8, 9).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    private static final Gson GSON = new Gson();

    private Game() {
    }

    static String run(Path dir, String... commands) throws Exception {
        // The file dialog finds zenity on the PATH; this one picks import.json in the folder it
        // opens in.
        Path zenity = Files.createDirectories(dir.resolve("bin")).resolve("zenity");
        Files.writeString(zenity, "#!/bin/sh\n[ \"$1\" = --version ] && { echo 3.44.0; exit; }\n"
                + "for a; do case $a in --filename=*) echo \"${a#--filename=}import.json\";; esac; done\n");
        assertTrue(zenity.toFile().setExecutable(true));
        ProcessBuilder builder = new ProcessBuilder(ProcessHandle.current().info().command().orElseThrow(),
                "-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main", "--gameDir", dir.toString())
                .directory(dir.toFile()).redirectError(dir.resolve("stderr.txt").toFile());
        builder.environment().put("DISPLAY", ":0");
        builder.environment().merge("PATH", zenity.getParent().toString(), (path, bin) -> bin + ":" + path);
        Process process = builder.start();
        try (OutputStream input = process.getOutputStream()) {
            input.write(String.join("\n", commands).getBytes(StandardCharsets.UTF_8));
        }
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        return output;
    }

    /** The frames that render printed, in order. */
    static List<String> frames(String output) {
        List<String> frames = new ArrayList<>(List.of(output.split("--- frame \\d+x\\d+ ---\n", -1)));
        frames.removeFirst();
        return frames;
    }

    /** The names among the given ones that a frame shows, top to bottom. */
    static List<String> names(String frame, String... names) {
        List<String> shown = new ArrayList<>();
        Matcher matcher = Pattern.compile("text \"(" + String.join("|", names) + ")\" at").matcher(frame);
        while (matcher.find()) shown.add(matcher.group(1));
        return shown;
    }

    static int count(String frame, String text) {
        return frame.split(Pattern.quote(text), -1).length - 1;
    }

    /** A version-4 UUID. */
    static String uuid(int n) {
        return String.format("00000000-0000-4000-8000-%012d", n);
    }

    /** A textures property value naming the profile and its skin. */
    static String textures(String profileName, String skinUrl) {
        String json = "{\"profileName\":\"" + profileName + "\",\"textures\":{\"SKIN\":{\"url\":\"" + skinUrl + "\"}}}";
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    static PlayerRecord record(int n, String name, long lastSeen, int meetCount, String... servers) {
        PlayerRecord record = new PlayerRecord(uuid(n), name);
        record.firstSeen = lastSeen;
        record.lastSeen = lastSeen;
        record.meetCount = meetCount;
        record.servers.addAll(List.of(servers));
        for (String server : servers) record.meetHistory.addFirst(new MeetEntry(lastSeen, server));
        return record;
    }

    static void seed(Path file, PlayerRecord... records) throws Exception {
        Map<String, PlayerRecord> map = new LinkedHashMap<>();
        for (PlayerRecord record : records) map.put(record.uuid, record);
        Files.createDirectories(file.getParent());
        Files.writeString(file, GSON.toJson(map));
    }

    static Path database(Path dir) {
        return dir.resolve("metbefore").resolve("players.json");
    }

    static Map<String, PlayerRecord> players(Path file) throws Exception {
        return GSON.fromJson(Files.readString(file), new TypeToken<Map<String, PlayerRecord>>() {}.getType());
    }
}
