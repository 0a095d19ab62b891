// Stand-in for Fabric's HUD element registry: the game draws every element each frame, in the
// order added, whatever screen is open.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_332;

public final class HudElementRegistry {
    /** Host: the elements to draw. */
    public static final Map<class_2960, HudElement> ELEMENTS = new LinkedHashMap<>();

    public static void addLast(class_2960 id, HudElement element) {
        ELEMENTS.put(id, element);
    }

    public interface HudElement {
        /** The tick counter is not used by the mod; the game passes null. */
        void render(class_332 context, Object tickCounter);
    }
}
