// Stand-in for the config library's colour controller: a text field holding the colour as hex
// (#RRGGBB); text that is not such a colour leaves the value as it was.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

import java.awt.Color;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_342;

public final class ColorControllerBuilder implements ControllerBuilder<Color> {
    private final Option<Color> option;

    private ColorControllerBuilder(Option<Color> option) {
        this.option = option;
    }

    public static ColorControllerBuilder create(Option<Color> option) {
        return new ColorControllerBuilder(option);
    }

    @Override
    public class_339 build(int x, int y, int width) {
        class_342 field = new class_342(class_310.method_1551().field_1772, x, y, width, 20, class_2561.method_43470(""));
        field.method_1880(7);
        field.method_1852(String.format("#%06X", option.pendingValue().getRGB() & 0xFFFFFF));
        field.method_1863(text -> {
            if (text.matches("#?[0-9a-fA-F]{6}")) {
                option.requestSet(new Color(Integer.parseInt(text.replace("#", ""), 16)));
            }
        });
        return field;
    }
}
