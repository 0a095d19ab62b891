// Stand-in for a list option: each entry is edited by its own controller's widget; entries can be
// added (starting at the initial value) and removed; the list reaches the setter on save.
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.api.controller.ControllerBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_2561;

/**
 * The default list passed to binding is dropped here, so nothing can reset the list to it, unlike
 * the library, which keeps it as the option's default.
 */
public final class ListOption<T> {
    final class_2561 name;
    private final Supplier<List<T>> getter;
    private final Consumer<List<T>> setter;
    private final Function<Option<T>, ? extends ControllerBuilder<T>> controller;
    private final T initial;
    final List<Option<T>> entries = new ArrayList<>();

    private ListOption(Builder<T> builder) {
        this.name = builder.name;
        this.getter = builder.getter;
        this.setter = builder.setter;
        this.controller = builder.controller;
        this.initial = builder.initial;
    }

    public static <T> Builder<T> createBuilder() {
        return new Builder<>();
    }

    void load() {
        entries.clear();
        for (T value : getter.get()) {
            entry(value);
        }
    }

    void save() {
        List<T> values = new ArrayList<>();
        for (Option<T> entry : entries) {
            values.add(entry.pendingValue());
        }
        setter.accept(values);
    }

    void addEntry() {
        entry(initial);
    }

    private void entry(T value) {
        Option<T> entry = new Option<>(name, null, null, controller);
        entry.requestSet(value);
        entries.add(entry);
    }

    public static final class Builder<T> {
        private class_2561 name = class_2561.method_43470("");
        private Supplier<List<T>> getter;
        private Consumer<List<T>> setter;
        private Function<Option<T>, ? extends ControllerBuilder<T>> controller;
        private T initial;

        public Builder<T> name(class_2561 name) {
            this.name = name;
            return this;
        }

        /** The description is not shown by this stand-in. */
        public Builder<T> description(OptionDescription description) {
            return this;
        }

        public Builder<T> binding(List<T> defaultValue, Supplier<List<T>> getter, Consumer<List<T>> setter) {
            this.getter = getter;
            this.setter = setter;
            return this;
        }

        public Builder<T> controller(Function<Option<T>, ? extends ControllerBuilder<T>> controller) {
            this.controller = controller;
            return this;
        }

        public Builder<T> initial(T initial) {
            this.initial = initial;
            return this;
        }

        public ListOption<T> build() {
            return new ListOption<>(this);
        }
    }
}
