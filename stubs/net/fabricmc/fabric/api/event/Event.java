// Stand-in for a Fabric event: keeps its listeners in the order they registered; the game calls
// each of them.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** Host: the registered listeners. */
    public List<T> listeners() {
        return listeners;
    }
}
