// Stand-in for Fabric Loader's API (FenviVia's stand-in game, not the real loader): one loaded mod.
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

public record ModContainer(ModMetadata getMetadata) {
}
