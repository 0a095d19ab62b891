// Stand-in for a button: a click on an active one runs its action.
package net.minecraft;

import java.util.function.Consumer;

public class class_4185 extends class_339 {
    private final Consumer<class_4185> onPress;

    private class_4185(int x, int y, int width, int height, class_2561 message, Consumer<class_4185> onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static class_7845 method_46430(class_2561 message, Consumer<class_4185> onPress) {
        return new class_7845(message, onPress);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Runs the action with no check of its own: unlike the game, it does not test active,
        // visible or pointer position and plays no click sound, so class_437's mouseOver test is
        // the only gate.
        onPress.accept(this);
        return true;
    }

    @Override
    public void render(class_332 context, int mouseX, int mouseY, float delta) {
        context.widget(field_22763 ? "button" : "inactive button", message.getString(), x, y, width, height);
    }

    public static class class_7845 {
        private final class_2561 message;
        private final Consumer<class_4185> onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        private class_7845(class_2561 message, Consumer<class_4185> onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_7845 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, onPress);
        }
    }
}
