// Stand-in for the mod list's config screen factory: makes the screen, given the one to go back to.
package com.terraformersmc.modmenu.api;

import net.minecraft.class_437;

public interface ConfigScreenFactory<S extends class_437> {
    S create(class_437 parent);
}
