/*
 * Lets Mod Menu open the settings: each request builds a YACL screen bound to the shared config
 * instance, with the given screen as its parent.
 */
package renvira.metbefore.config;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> MetBeforeConfig.get().createScreen(parent);
    }
}
