/*
 * Common Fabric entry point: it exposes the mod id and a shared logger, and logs one startup line.
 */
package com.fenvivia.core;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FenviVia implements ModInitializer {
	public static final String MOD_ID = "fenvivia";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		LOGGER.info("Initializing FenviVia common scaffolding");
	}
}
