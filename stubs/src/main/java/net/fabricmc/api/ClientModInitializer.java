// Stand-in for Fabric Loader's API (FenviVia's stand-in game, not the real loader): a "client" entrypoint.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
