// Stand-in for the config library's on/off controller: a button that cycles True and False.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

import net.minecraft.class_2561;
import net.minecraft.class_339;
import net.minecraft.class_5676;

public final class BooleanControllerBuilder implements ControllerBuilder<Boolean> {
    private final Option<Boolean> option;

    private BooleanControllerBuilder(Option<Boolean> option) {
        this.option = option;
    }

    public static BooleanControllerBuilder create(Option<Boolean> option) {
        return new BooleanControllerBuilder(option);
    }

    /**
     * Returns a placed button here; the library's build takes no arguments and returns a
     * controller.
     */
    @Override
    public class_339 build(int x, int y, int width) {
        return class_5676.method_32607(class_2561.method_43470("True"), class_2561.method_43470("False"))
                .method_32619(option.pendingValue())
                .method_32617(x, y, width, 20, class_2561.method_43470(""), (button, value) -> option.requestSet(value));
    }
}
