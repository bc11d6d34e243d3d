/*
 * Gives Mod Menu a config screen for CamerasConfig, built by AutoConfig and opened over the parent
 * screen it is passed.
 */
package dev.eml.cameras.config;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import me.shedaniel.autoconfig.AutoConfig;

public class ModMenuIntegration implements ModMenuApi {
	@Override
	public ConfigScreenFactory<?> getModConfigScreenFactory() {
		return parent -> AutoConfig.getConfigScreen(CamerasConfig.class, parent).get();
	}
}
