/*
 * Holds the shared mod id and the logger that the config and database code use for their messages;
 * common initialization does nothing.
 */
package renvira.metbefore;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetBefore implements ModInitializer {
    public static final String MOD_ID = "metbefore";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // No-op: all work happens in MetBeforeClient
    }
}
