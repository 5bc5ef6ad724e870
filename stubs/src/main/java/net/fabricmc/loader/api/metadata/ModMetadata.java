// Stand-in for Fabric Loader's API (FenviVia's stand-in game, not the real loader): what fabric.mod.json says of a mod.
package net.fabricmc.loader.api.metadata;

import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.Version;

public record ModMetadata(String getId, Version getVersion, Map<String, List<String>> entrypoints) {
}
