// Stand-in for a config option: bound to a getter and a setter, it holds a pending value that
// its controller's widget shows and changes; the pending value reaches the setter on save.
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.api.controller.ControllerBuilder;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_339;

public final class Option<T> {
    final class_2561 name;
    private final Supplier<T> getter;
    private final Consumer<T> setter;
    private final Function<Option<T>, ? extends ControllerBuilder<T>> controller;
    private T pending;

    Option(class_2561 name, Supplier<T> getter, Consumer<T> setter,
            Function<Option<T>, ? extends ControllerBuilder<T>> controller) {
        this.name = name;
        this.getter = getter;
        this.setter = setter;
        this.controller = controller;
    }

    public static <T> Builder<T> createBuilder() {
        return new Builder<>();
    }

    public T pendingValue() {
        return pending;
    }

    public void requestSet(T value) {
        pending = value;
    }

    /** Takes the bound value as the pending one, as the screen opens. */
    void load() {
        pending = getter.get();
    }

    void save() {
        setter.accept(pending);
    }

    class_339 widget(int x, int y, int width) {
        return controller.apply(this).build(x, y, width);
    }

    public static final class Builder<T> {
        private class_2561 name = class_2561.method_43470("");
        private Supplier<T> getter;
        private Consumer<T> setter;
        private Function<Option<T>, ? extends ControllerBuilder<T>> controller;

        public Builder<T> name(class_2561 name) {
            this.name = name;
            return this;
        }

        /** The description is not shown by this stand-in. */
        public Builder<T> description(OptionDescription description) {
            return this;
        }

        public Builder<T> binding(T defaultValue, Supplier<T> getter, Consumer<T> setter) {
            this.getter = getter;
            this.setter = setter;
            return this;
        }

        public Builder<T> controller(Function<Option<T>, ? extends ControllerBuilder<T>> controller) {
            this.controller = controller;
            return this;
        }

        public Option<T> build() {
            return new Option<>(name, getter, setter, controller);
        }
    }
}
