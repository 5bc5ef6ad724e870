// Stand-in for Minecraft's window (FenviVia's stand-in game, not the real game): 854x480 pixels at GUI scale 2.
package com.mojang.blaze3d.platform;

public class Window {
    private static final int GUI_SCALE = 2;

    public int getScreenWidth() {
        return 854;
    }

    public int getScreenHeight() {
        return 480;
    }

    public int getGuiScaledWidth() {
        return getScreenWidth() / GUI_SCALE;
    }

    public int getGuiScaledHeight() {
        return getScreenHeight() / GUI_SCALE;
    }
}
