// Stand-in for the config library's integer slider: a click along the slider picks the value at
// that point, rounded to the step and kept within the range.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;

/**
 * Here a press sets the value but dragging does nothing, unlike the library's slider, which
 * follows the drag.
 */
public final class IntegerSliderControllerBuilder implements ControllerBuilder<Integer> {
    private final Option<Integer> option;
    private int min;
    private int max;
    private int step = 1;

    private IntegerSliderControllerBuilder(Option<Integer> option) {
        this.option = option;
    }

    public static IntegerSliderControllerBuilder create(Option<Integer> option) {
        return new IntegerSliderControllerBuilder(option);
    }

    public IntegerSliderControllerBuilder range(Integer min, Integer max) {
        this.min = min;
        this.max = max;
        return this;
    }

    public IntegerSliderControllerBuilder step(Integer step) {
        this.step = step;
        return this;
    }

    @Override
    public class_339 build(int x, int y, int width) {
        return new class_339(x, y, width, 20, class_2561.method_43470("")) {
            @Override
            public boolean method_25402(class_11909 click, boolean doubled) {
                double fraction = (click.x() - this.x) / (this.width - 1);
                int steps = (int) Math.round(fraction * (max - min) / step);
                option.requestSet(Math.clamp(min + steps * step, min, max));
                return true;
            }

            @Override
            public void render(class_332 context, int mouseX, int mouseY, float delta) {
                context.widget("slider " + min + ".." + max, String.valueOf(option.pendingValue()),
                        this.x, this.y, this.width, this.height);
            }
        };
    }
}
