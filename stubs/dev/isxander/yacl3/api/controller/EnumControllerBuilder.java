// Stand-in for the config library's enum controller: a button that cycles the enum's constants,
// each shown by formatValue (by its name without one).
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

import java.util.function.Function;

import net.minecraft.class_2561;
import net.minecraft.class_339;
import net.minecraft.class_5676;

public final class EnumControllerBuilder<E extends Enum<E>> implements ControllerBuilder<E> {
    private final Option<E> option;
    private Class<E> enumClass;
    private Function<E, class_2561> formatter = value -> class_2561.method_43470(value.name());

    private EnumControllerBuilder(Option<E> option) {
        this.option = option;
    }

    public static <E extends Enum<E>> EnumControllerBuilder<E> create(Option<E> option) {
        return new EnumControllerBuilder<>(option);
    }

    public EnumControllerBuilder<E> enumClass(Class<E> enumClass) {
        this.enumClass = enumClass;
        return this;
    }

    public EnumControllerBuilder<E> formatValue(Function<E, class_2561> formatter) {
        this.formatter = formatter;
        return this;
    }

    /**
     * Returns a cycling button placed at x, y here, whereas the library's build takes no arguments
     * and returns a controller.
     */
    @Override
    public class_339 build(int x, int y, int width) {
        return class_5676.method_32606(formatter)
                .method_32624(enumClass.getEnumConstants())
                .method_32619(option.pendingValue())
                .method_32617(x, y, width, 20, class_2561.method_43470(""), (button, value) -> option.requestSet(value));
    }
}
