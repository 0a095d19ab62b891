// Stand-in for a config category: a named tab of options and option lists.
package dev.isxander.yacl3.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;

/**
 * The name defaults to empty text here, whereas the library's builder refuses to build a category
 * without a name.
 */
public final class ConfigCategory {
    final class_2561 name;
    final List<Option<?>> options;
    final List<ListOption<?>> groups;

    private ConfigCategory(Builder builder) {
        this.name = builder.name;
        this.options = builder.options;
        this.groups = builder.groups;
    }

    public static Builder createBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private class_2561 name = class_2561.method_43470("");
        private final List<Option<?>> options = new ArrayList<>();
        private final List<ListOption<?>> groups = new ArrayList<>();

        public Builder name(class_2561 name) {
            this.name = name;
            return this;
        }

        public Builder option(Option<?> option) {
            options.add(option);
            return this;
        }

        public Builder group(ListOption<?> group) {
            groups.add(group);
            return this;
        }

        public ConfigCategory build() {
            return new ConfigCategory(this);
        }
    }
}
