// Stand-in for the config library's screen: one tab a category; each option is a row with its
// name and its controller's widget, each list option a row with an Add button and then one row
// an entry with a Remove button. Save hands every option's pending value to its setter and runs
// the save action; Back returns to the parent screen.
package dev.isxander.yacl3.api;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;

final class ConfigScreen extends class_437 {
    private static final int ROW_HEIGHT = 24;

    private final YetAnotherConfigLib config;
    private final class_437 parent;
    private int tab;

    ConfigScreen(YetAnotherConfigLib config, class_437 parent) {
        super(config.title);
        this.config = config;
        this.parent = parent;
        for (ConfigCategory category : config.categories) {
            category.options.forEach(Option::load);
            category.groups.forEach(ListOption::load);
        }
    }

    @Override
    protected void method_25426() {
        int left = field_22789 / 2 - 155;
        int right = field_22789 / 2 + 5;
        for (int i = 0; i < config.categories.size(); i++) {
            int index = i;
            button(config.categories.get(i).name, left + i * 105, 20, 100, () -> tab = index);
        }

        int y = 50;
        ConfigCategory category = config.categories.get(tab);
        for (Option<?> option : category.options) {
            method_37063(new Label(option.name, left, y + 6));
            method_37063(option.widget(right, y, 150));
            y += ROW_HEIGHT;
        }
        for (ListOption<?> list : category.groups) {
            method_37063(new Label(list.name, left, y + 6));
            button(class_2561.method_43470("Add entry"), right, y, 150, list::addEntry);
            for (Option<?> entry : list.entries) {
                y += ROW_HEIGHT;
                method_37063(entry.widget(left, y, 230));
                button(class_2561.method_43470("Remove"), left + 235, y, 75, () -> list.entries.remove(entry));
            }
            y += ROW_HEIGHT;
        }

        method_37063(class_4185.method_46430(class_2561.method_43470("Save"), button -> save())
                .method_46434(left, field_22790 - 28, 150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Back"), button -> field_22787.method_1507(parent))
                .method_46434(right, field_22790 - 28, 150, 20).method_46431());
    }

    /** A button that changes the layout, so the screen is set up again after its action. */
    private void button(class_2561 label, int x, int y, int width, Runnable action) {
        method_37063(class_4185.method_46430(label, button -> {
            action.run();
            init(field_22787, field_22789, field_22790);
        }).method_46434(x, y, width, 20).method_46431());
    }

    private void save() {
        for (ConfigCategory category : config.categories) {
            category.options.forEach(Option::save);
            category.groups.forEach(ListOption::save);
        }
        config.save.run();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, field_22785, field_22789 / 2, 6, 0xFFFFFFFF);
    }

    private record Label(class_2561 text, int x, int y) implements class_364 {
        @Override
        public void render(class_332 context, int mouseX, int mouseY, float delta) {
            context.method_51439(class_310.method_1551().field_1772, text, x, y, 0xFFFFFFFF, false);
        }
    }
}
