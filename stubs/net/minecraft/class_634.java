// Stand-in for the connection to a server: holds the tab list, one entry per player UUID.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_634 {
    private final Map<UUID, class_640> tabList = new LinkedHashMap<>();

    public Collection<class_640> method_2880() {
        return tabList.values();
    }

    /** Host: a player joins the tab list (an entry with the same UUID is replaced). */
    public void add(class_640 entry) {
        tabList.put(entry.method_2966().id(), entry);
    }
}
