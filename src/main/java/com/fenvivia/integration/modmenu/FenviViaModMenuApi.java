/*
 * Gives Mod Menu a factory that builds FenviViaConfigScreen from the parent screen passed to its
 * constructor.
 */
package com.fenvivia.integration.modmenu;

import com.fenvivia.config.FenviViaConfigScreen;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class FenviViaModMenuApi implements ModMenuApi {
	@Override
	public ConfigScreenFactory<?> getModConfigScreenFactory() {
		return FenviViaConfigScreen::new;
	}
}
