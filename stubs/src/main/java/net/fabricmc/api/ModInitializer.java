// Stand-in for Fabric Loader's API (FenviVia's stand-in game, not the real loader): a "main" entrypoint.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
