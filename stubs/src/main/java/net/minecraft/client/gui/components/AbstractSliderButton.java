// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): a slider whose value, 0 to 1, is
// set from where it is clicked along its track (4 pixels in from each end).
package net.minecraft.client.gui.components;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(MouseButtonEvent event) {
        // Set only by clicks here; Minecraft's slider also follows drags and keys.
        double previous = value;
        value = Mth.clamp((event.x() - (getX() + 4)) / (width - 8), 0.0, 1.0);
        if (value != previous) {
            applyValue();
        }
        updateMessage();
    }
}
