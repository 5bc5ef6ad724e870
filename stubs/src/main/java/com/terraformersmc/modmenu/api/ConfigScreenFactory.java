// Stand-in for Mod Menu's API (FenviVia's stand-in game, not the real Mod Menu): makes a config screen.
package com.terraformersmc.modmenu.api;

import net.minecraft.client.gui.screens.Screen;

@FunctionalInterface
public interface ConfigScreenFactory<S extends Screen> {
    S create(Screen parent);
}
