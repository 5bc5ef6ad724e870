/*
 * Checks how config/fenvivia.json in the game dir is written, read back, clamped and recovered.
 * Two tests go through a full client start. The rest point the loader at the temp dir and drive
 * ConfigManager directly, then read the file as text or with Gson.
 */
package com.fenvivia.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvivia.TestGame;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigManagerTest {
	@TempDir
	Path gameDir;

	@Test
	void loadingTheClientWritesTheDefaultConfigAndRegistersTheCommand() throws IOException {
		TestGame game = TestGame.start(gameDir);

		// Starting the client without joining is enough to write the defaults: warning at 10
		// percent, refill on, junk deposit off and no slot rules.
		JsonObject saved = JsonParser.parseString(Files.readString(gameDir.resolve("config/fenvivia.json"))).getAsJsonObject();
		assertEquals(10, saved.get("toolBreakWarningThresholdPercent").getAsInt());
		assertTrue(saved.get("autoRefill").getAsBoolean());
		assertFalse(saved.get("autoDepositJunk").getAsBoolean());
		assertEquals(0, saved.getAsJsonObject("slotRules").size());
		// The help line after join shows that the command was registered during start.
		assertTrue(game.type("join", "/fenvivia help").contains("[chat] FenviVia help"));
	}

	@Test
	void savedConfigIsReadBackWithItsValuesAndClamps() throws IOException {
		FabricLoader.getInstance().setGameDir(gameDir);
		ConfigManager manager = new ConfigManager();
		FenviViaConfig config = new FenviViaConfig();
		config.setQuickSort(true);
		config.setDefaultRefillThreshold(12);
		manager.save(config);
		// The text edit assumes the saved JSON has a space after each colon. If that format
		// changes, the replace finds nothing, the value stays 10 and the clamp check fails.
		Files.writeString(manager.getConfigPath(), Files.readString(manager.getConfigPath())
				.replace("\"toolBreakWarningThresholdPercent\": 10", "\"toolBreakWarningThresholdPercent\": 150"));

		FenviViaConfig loaded = new ConfigManager().load();

		assertTrue(loaded.isQuickSort());
		assertEquals(12, loaded.getDefaultRefillThreshold());
		// 150 is read back as 100, the top of the percent range.
		assertEquals(100, loaded.getToolBreakWarningThresholdPercent());
	}

	@Test
	void invalidFileIsKeptAsideAndDefaultsAreWritten() throws IOException {
		Path file = writeConfig("{ not json");

		FenviViaConfig loaded = new ConfigManager().load();

		assertTrue(loaded.isAutoRefill());
		// The broken text is moved aside unchanged, and then the defaults are written under the
		// original name.
		assertEquals("{ not json", Files.readString(file.resolveSibling("fenvivia.json.invalid")));
		assertTrue(Files.readString(file).contains("\"autoRefill\": true"));
	}

	@Test
	void emptyFileGivesDefaultsAndIsLeftAlone() throws IOException {
		Path file = writeConfig("");

		FenviViaConfig loaded = new ConfigManager().load();

		assertEquals(10, loaded.getToolBreakWarningThresholdPercent());
		// Unlike the invalid case above, the file is not rewritten.
		assertEquals("", Files.readString(file));
	}

	private Path writeConfig(String text) throws IOException {
		// Set before ConfigManager is built, so its path resolves inside the temp dir.
		FabricLoader.getInstance().setGameDir(gameDir);
		Path file = gameDir.resolve("config/fenvivia.json");
		Files.createDirectories(file.getParent());
		Files.writeString(file, text);
		return file;
	}
}
