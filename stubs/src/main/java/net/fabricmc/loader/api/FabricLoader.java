// Stand-in for Fabric Loader (FenviVia's stand-in game, not the real loader): finds the mods by the
// fabric.mod.json files on the classpath and creates their entrypoints.
package net.fabricmc.loader.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private Path gameDir = Path.of("run");

    private FabricLoader() {
        try {
            // Only mods whose fabric.mod.json is on the classpath are known here, so unlike the
            // real loader the built-in ids such as minecraft and java are not loaded.
            Enumeration<URL> files = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    addMod(new Gson().fromJson(reader, JsonObject.class));
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return gameDir;
    }

    /** Set by the start (and by tests); the real loader takes it from the launcher. */
    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    /** A mod installed without its classes here, as Mod Menu is when the start is given --modmenu. */
    public void addMod(String id, String version) {
        mods.put(id, new ModContainer(new ModMetadata(id, new Version(version), Map.of())));
    }

    public void removeMod(String id) {
        mods.remove(id);
    }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (ModContainer mod : mods.values()) {
            for (String className : mod.getMetadata().entrypoints().getOrDefault(key, List.of())) {
                try {
                    // A new instance is made on every call, unlike the real loader, which creates
                    // each entrypoint once; a failure throws IllegalStateException rather than the
                    // real loader's EntrypointException.
                    entrypoints.add(type.cast(Class.forName(className).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Cannot create entrypoint " + className, exception);
                }
            }
        }
        return entrypoints;
    }

    private void addMod(JsonObject json) {
        Map<String, List<String>> entrypoints = new LinkedHashMap<>();
        if (json.has("entrypoints")) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("entrypoints").entrySet()) {
                List<String> classes = new ArrayList<>();
                entry.getValue().getAsJsonArray().forEach(element -> classes.add(element.isJsonObject()
                        ? element.getAsJsonObject().get("value").getAsString()
                        : element.getAsString()));
                entrypoints.put(entry.getKey(), classes);
            }
        }
        String id = json.get("id").getAsString();
        mods.put(id, new ModContainer(new ModMetadata(id, new Version(json.get("version").getAsString()), entrypoints)));
    }
}
