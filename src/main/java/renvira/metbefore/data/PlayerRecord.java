/*
 * Holds one player's stored history as public fields that Gson serializes: last name, first and
 * last seen times, a meet count, distinct servers, notes, skin texture strings and a bounded
 * newest-first list of meetings. ensureDefaults repairs records read from disk, recordMeet updates
 * a record on each encounter, and extractProfileName pulls the profile name out of base64 texture
 * data.
 */
package renvira.metbefore.data;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class PlayerRecord {
    /**
     * Cap on meetHistory: once a meet pushes the list past 128 entries, recordMeet drops the
     * oldest one, so the list stays at 128.
     */
    public static final int MAX_MEET_HISTORY = 128;

    public String uuid;
    public String lastName;
    public long firstSeen;
    public long lastSeen;
    public int meetCount;
    public List<String> servers;
    public String notes;
    public String skinTexturesValue;
    public String skinTexturesSignature;
    public List<MeetEntry> meetHistory;

    public PlayerRecord() {
    }

    public PlayerRecord(String uuid, String name) {
        this.uuid = uuid;
        this.lastName = name;
        this.firstSeen = System.currentTimeMillis();
        this.lastSeen = System.currentTimeMillis();
        this.meetCount = 0;
        this.servers = new ArrayList<>();
        this.notes = "";
        this.skinTexturesValue = "";
        this.skinTexturesSignature = "";
        this.meetHistory = new ArrayList<>();
    }

    /**
     * Replaces nulls left by missing JSON fields and repairs zero timestamps. For example,
     * firstSeen 0 with lastSeen 5000 gives firstSeen 5000; if both are 0, both become the current
     * time.
     */
    public void ensureDefaults(String fallbackUuid) {
        if (uuid == null || uuid.isBlank()) {
            uuid = fallbackUuid;
        }
        if (lastName == null) {
            lastName = "";
        }
        if (servers == null) {
            servers = new ArrayList<>();
        }
        if (notes == null) {
            notes = "";
        }
        if (skinTexturesValue == null) {
            skinTexturesValue = "";
        }
        if (skinTexturesSignature == null) {
            skinTexturesSignature = "";
        }
        if (meetHistory == null) {
            meetHistory = new ArrayList<>();
        }
        if (firstSeen == 0L) {
            firstSeen = lastSeen != 0L ? lastSeen : System.currentTimeMillis();
        }
        if (lastSeen == 0L) {
            lastSeen = firstSeen;
        }
    }

    /**
     * meetCount grows on every call, while servers keeps each non-empty server only once. A null
     * server is stored as an empty string in the new history entry, which goes at the front of the
     * list.
     */
    public void recordMeet(String name, String server) {
        meetCount++;
        this.lastName = name;
        long now = System.currentTimeMillis();
        this.lastSeen = now;

        if (server != null && !server.isEmpty() && !servers.contains(server)) {
            servers.add(server);
        }

        meetHistory.addFirst(new MeetEntry(now, server != null ? server : ""));
        if (meetHistory.size() > MAX_MEET_HISTORY) {
            meetHistory.removeLast();
        }
    }

    /**
     * Looks for the first "profileName" key in the decoded JSON and returns the text between the
     * next two quotes after its colon. Invalid base64, a missing key or any index error returns
     * null.
     */
    public static String extractProfileName(String base64TexturesValue) {
        if (base64TexturesValue == null || base64TexturesValue.isBlank()) return null;
        try {
            String json = new String(Base64.getDecoder().decode(base64TexturesValue), StandardCharsets.UTF_8);
            int nameStart = json.indexOf("\"profileName\"");
            if (nameStart < 0) return null;
            int colon = json.indexOf(':', nameStart);
            int quote1 = json.indexOf('"', colon + 1);
            int quote2 = json.indexOf('"', quote1 + 1);
            return json.substring(quote1 + 1, quote2);
        } catch (Exception e) {
            return null;
        }
    }
}
