/*
 * Loads and saves the settings object as pretty-printed JSON in a fixed file under the loader's
 * config directory. Both directions run ensureDefaults, so nulls and out-of-range numbers are
 * repaired on read and again before each write.
 */
package com.fenvivia.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.fenvivia.core.FenviVia;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.fabricmc.loader.api.FabricLoader;

public final class ConfigManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final Path configPath = FabricLoader.getInstance().getConfigDir().resolve("fenvivia.json");

    public FenviViaConfig load() {
        // A missing file is written from defaults immediately, so a file exists after the first
        // load.
        if (Files.notExists(configPath)) {
            FenviViaConfig created = new FenviViaConfig();
            save(created);
            return created;
        }

        try (Reader reader = Files.newBufferedReader(configPath)) {
            FenviViaConfig loaded = GSON.fromJson(reader, FenviViaConfig.class);
            // Gson returns null for an empty file; defaults are returned here without being
            // written back.
            if (loaded == null) {
                return new FenviViaConfig();
            }

            loaded.ensureDefaults();
            return loaded;
        } catch (JsonParseException exception) {
            FenviVia.LOGGER.error("Invalid FenviVia config at {}; preserving it and loading defaults", configPath, exception);
            boolean preserved = preserveInvalidConfig();
            FenviViaConfig defaults = new FenviViaConfig();
            if (preserved) {
                save(defaults);
            }
            return defaults;
        } catch (IOException exception) {
            FenviVia.LOGGER.error("Failed to read FenviVia config from {}", configPath, exception);
            return new FenviViaConfig();
        }
    }

    /**
     * Repairs the passed object in place before writing. newBufferedWriter truncates any existing
     * file, and an IOException is only logged, never rethrown.
     */
    public void save(FenviViaConfig config) {
        config.ensureDefaults();
        try {
            Files.createDirectories(configPath.getParent());
            try (Writer writer = Files.newBufferedWriter(configPath)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException exception) {
            FenviVia.LOGGER.error("Failed to save FenviVia config to {}", configPath, exception);
        }
    }

    public Path getConfigPath() {
        return configPath;
    }

    private boolean preserveInvalidConfig() {
        // For example, fenvivia.json becomes fenvivia.json.invalid. An earlier backup is replaced.
        Path backupPath = configPath.resolveSibling(configPath.getFileName() + ".invalid");
        try {
            Files.move(configPath, backupPath, StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException exception) {
            FenviVia.LOGGER.error("Failed to preserve invalid FenviVia config at {}", backupPath, exception);
            return false;
        }
    }
}
