// Stand-in for Fabric's connection events: JOIN once a connection is ready, DISCONNECT when it
// ends. Nothing here sends packets, so the packet sender is a plain object.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_634;

public final class ClientPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>();
    public static final Event<Disconnect> DISCONNECT = new Event<>();

    public interface Join {
        void onPlayReady(class_634 handler, Object sender, class_310 client);
    }

    public interface Disconnect {
        void onPlayDisconnect(class_634 handler, class_310 client);
    }
}
