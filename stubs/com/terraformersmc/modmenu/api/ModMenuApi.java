// Stand-in for the mod list's entrypoint type ("modmenu" in fabric.mod.json): its Configure button
// opens the screen that this factory makes.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    ConfigScreenFactory<?> getModConfigScreenFactory();
}
