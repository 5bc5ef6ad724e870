// Stand-in for Mod Menu's API (FenviVia's stand-in game, not the real Mod Menu): the "modmenu" entrypoint.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
