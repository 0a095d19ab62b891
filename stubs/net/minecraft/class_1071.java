// Stand-in for the skin provider: the skin is the URL in the profile's textures property (Base64
// of {"textures":{"SKIN":{"url":...}}}); a profile without a readable one gets the default skin,
// and so does an unsigned one when a secure skin is asked for.
package net.minecraft;

import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.Supplier;

public class class_1071 {
    private static final class_8685 DEFAULT_SKIN = new class_8685("default");

    public Supplier<class_8685> method_73544(GameProfile profile, boolean requireSecure) {
        class_8685 skin = DEFAULT_SKIN;
        for (Property property : profile.properties().get("textures")) {
            if (requireSecure && property.signature() == null) break;
            try {
                String json = new String(Base64.getDecoder().decode(property.value()), StandardCharsets.UTF_8);
                skin = new class_8685(JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("textures")
                        .getAsJsonObject("SKIN").get("url").getAsString());
            } catch (RuntimeException e) {
                // Not a readable textures value: the default skin stays.
            }
            break;
        }
        class_8685 result = skin;
        return () -> result;
    }
}
