/*
 * A Gson-serialized pair: the time of a meeting in epoch milliseconds and its server string,
 * stored newest-first in PlayerRecord.meetHistory.
 */
package renvira.metbefore.data;

public class MeetEntry {
    public long timestamp;
    public String server;

    public MeetEntry() {
    }

    public MeetEntry(long timestamp, String server) {
        this.timestamp = timestamp;
        this.server = server;
    }
}
