// Stand-in for a button that cycles through values: each click moves to the next value and
// reports it. Its label reads "label: value", or only the value when the label is empty.
package net.minecraft;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class class_5676<T> extends class_339 {
    private final List<T> values;
    private final Function<T, class_2561> valueText;
    private final BiConsumer<class_5676<T>, T> onChange;
    private T value;

    private class_5676(int x, int y, int width, int height, class_2561 label, class_5677<T> builder,
            BiConsumer<class_5676<T>, T> onChange) {
        super(x, y, width, height, label);
        this.values = builder.values;
        this.valueText = builder.valueText;
        this.value = builder.initial != null ? builder.initial : values.getFirst();
        this.onChange = onChange;
    }

    public static <T> class_5677<T> method_32606(Function<T, class_2561> valueText) {
        return new class_5677<>(valueText);
    }

    public static class_5677<Boolean> method_32607(class_2561 on, class_2561 off) {
        return new class_5677<Boolean>(value -> value ? on : off).method_32624(true, false);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Always steps to the next value and wraps after the last; unlike the game, holding Shift
        // does not step back, and the active flag is not checked here.
        value = values.get((values.indexOf(value) + 1) % values.size());
        onChange.accept(this, value);
        return true;
    }

    @Override
    public void render(class_332 context, int mouseX, int mouseY, float delta) {
        String label = message.getString();
        String shown = valueText.apply(value).getString();
        context.widget("button", label.isEmpty() ? shown : label + ": " + shown, x, y, width, height);
    }

    public static final class class_5677<T> {
        private final Function<T, class_2561> valueText;
        private List<T> values = List.of();
        private T initial;

        private class_5677(Function<T, class_2561> valueText) {
            this.valueText = valueText;
        }

        @SafeVarargs
        public final class_5677<T> method_32624(T... values) {
            this.values = List.of(values);
            return this;
        }

        public class_5677<T> method_32619(T initial) {
            this.initial = initial;
            return this;
        }

        public class_5676<T> method_32617(int x, int y, int width, int height, class_2561 label,
                BiConsumer<class_5676<T>, T> onChange) {
            return new class_5676<>(x, y, width, height, label, this, onChange);
        }
    }
}
