/*
 * Builds authlib GameProfile objects from stored PlayerRecord data, and reads the "textures"
 * property back from live profiles. capturePackedTextures copies a profile's textures value and
 * signature into the record. createLookup later rebuilds a profile from those fields, using a UUID
 * parsed or derived from the record's string, and hands it to the client. isSpoofedProfile
 * compares the name that PlayerRecord.extractProfileName finds in the textures value against the
 * profile's own name.
 */
package renvira.metbefore.skin;

import com.google.common.collect.LinkedHashMultimap;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;

import renvira.metbefore.data.PlayerRecord;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_8685;

@Environment(EnvType.CLIENT)
public final class PlayerSkinProfiles {
    private static final String TEXTURES_PROPERTY = "textures";

    private PlayerSkinProfiles() {
    }

    /**
     * Returns the supplier that the client's method_1582().method_73544 produces for the profile
     * rebuilt from the record.
     */
    public static Supplier<class_8685> createLookup(class_310 minecraft, PlayerRecord record) {
        return minecraft.method_1582().method_73544(createProfile(record), false);
    }

    /**
     * Returns false when the profile has no textures property or when extractProfileName yields
     * null. Returns true only when the extracted name differs from profile.name(), compared
     * case-sensitively.
     */
    public static boolean isSpoofedProfile(GameProfile profile) {
        Property property = findTexturesProperty(profile);
        if (property == null) {
            return false;
        }
        String profileName = PlayerRecord.extractProfileName(property.value());
        return profileName != null && !profileName.equals(profile.name());
    }

    /**
     * A null signature is stored as an empty string, which createTexturesProperty later treats as
     * unsigned. Profiles without textures leave the record untouched.
     */
    public static void capturePackedTextures(PlayerRecord record, GameProfile profile) {
        Property property = findTexturesProperty(profile);
        if (property == null) {
            return;
        }

        String value = property.value();
        String signature = property.signature() == null ? "" : property.signature();
        if (Objects.equals(record.skinTexturesValue, value) && Objects.equals(record.skinTexturesSignature, signature)) {
            return;
        }

        record.skinTexturesValue = value;
        record.skinTexturesSignature = signature;
    }

    /**
     * Without stored textures, the profile carries no properties; otherwise a single-entry
     * multimap keyed "textures" backs its PropertyMap.
     */
    private static GameProfile createProfile(PlayerRecord record) {
        UUID uuid = parseUuid(record.uuid);
        Property property = createTexturesProperty(record);
        if (property == null) {
            return new GameProfile(uuid, record.lastName);
        }

        LinkedHashMultimap<String, Property> multimap = LinkedHashMultimap.create();
        multimap.put(TEXTURES_PROPERTY, property);
        return new GameProfile(uuid, record.lastName, new PropertyMap(multimap));
    }

    /**
     * A null or blank value yields no property. A null or blank signature yields an unsigned
     * Property, so the empty string from capturePackedTextures comes back out as unsigned.
     */
    private static Property createTexturesProperty(PlayerRecord record) {
        if (record.skinTexturesValue == null || record.skinTexturesValue.isBlank()) {
            return null;
        }

        if (record.skinTexturesSignature == null || record.skinTexturesSignature.isBlank()) {
            return new Property(TEXTURES_PROPERTY, record.skinTexturesValue);
        }

        return new Property(TEXTURES_PROPERTY, record.skinTexturesValue, record.skinTexturesSignature);
    }

    private static Property findTexturesProperty(GameProfile profile) {
        Collection<Property> properties = profile.properties().get(TEXTURES_PROPERTY);
        if (properties.isEmpty()) {
            return null;
        }

        // When several textures properties exist, only the first is used.
        return properties.iterator().next();
    }

    /**
     * Strings that are not valid UUIDs map to a name-based UUID from their UTF-8 bytes, so the
     * same string always yields the same UUID.
     */
    private static UUID parseUuid(String rawUuid) {
        try {
            return UUID.fromString(rawUuid);
        } catch (IllegalArgumentException ignored) {
            return UUID.nameUUIDFromBytes(rawUuid.getBytes(StandardCharsets.UTF_8));
        }
    }
}
