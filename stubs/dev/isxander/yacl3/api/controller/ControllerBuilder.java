// Stand-in for the config library's controller builder: here it builds the widget that shows its
// option's pending value and changes it.
package dev.isxander.yacl3.api.controller;

import net.minecraft.class_339;

public interface ControllerBuilder<T> {
    class_339 build(int x, int y, int width);
}
