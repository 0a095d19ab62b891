// Stand-in for the config library: a titled set of categories and a save action, and the screen
// made from them (ConfigScreen).
package dev.isxander.yacl3.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_437;

/**
 * The title defaults to empty text and an empty category list builds here, whereas the library's
 * builder rejects both.
 */
public final class YetAnotherConfigLib {
    final class_2561 title;
    final List<ConfigCategory> categories;
    final Runnable save;

    private YetAnotherConfigLib(Builder builder) {
        this.title = builder.title;
        this.categories = builder.categories;
        this.save = builder.save;
    }

    public static Builder createBuilder() {
        return new Builder();
    }

    public class_437 generateScreen(class_437 parent) {
        return new ConfigScreen(this, parent);
    }

    public static final class Builder {
        private class_2561 title = class_2561.method_43470("");
        private final List<ConfigCategory> categories = new ArrayList<>();
        private Runnable save = () -> {};

        public Builder title(class_2561 title) {
            this.title = title;
            return this;
        }

        public Builder category(ConfigCategory category) {
            categories.add(category);
            return this;
        }

        public Builder save(Runnable save) {
            this.save = save;
            return this;
        }

        public YetAnotherConfigLib build() {
            return new YetAnotherConfigLib(this);
        }
    }
}
