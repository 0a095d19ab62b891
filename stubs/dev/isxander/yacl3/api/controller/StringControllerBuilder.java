// Stand-in for the config library's text controller: a text field.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_342;

public final class StringControllerBuilder implements ControllerBuilder<String> {
    private final Option<String> option;

    private StringControllerBuilder(Option<String> option) {
        this.option = option;
    }

    public static StringControllerBuilder create(Option<String> option) {
        return new StringControllerBuilder(option);
    }

    /**
     * Returns a placed text field here; the library's build returns a controller instead.
     */
    @Override
    public class_339 build(int x, int y, int width) {
        class_342 field = new class_342(class_310.method_1551().field_1772, x, y, width, 20, class_2561.method_43470(""));
        field.method_1852(option.pendingValue());
        field.method_1863(option::requestSet);
        return field;
    }
}
