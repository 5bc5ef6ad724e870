// Stand-in for Fabric Loader's API (FenviVia's stand-in game, not the real loader): a mod's version.
package net.fabricmc.loader.api;

/**
 * Kept as the given text; Fabric Loader's Version is also Comparable.
 */
public record Version(String getFriendlyString) {
}
