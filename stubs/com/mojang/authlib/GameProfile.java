// Stand-in for authlib's player profile: UUID, name and properties (none by default).
package com.mojang.authlib;

import com.google.common.collect.ImmutableMultimap;
import com.mojang.authlib.properties.PropertyMap;

import java.util.UUID;

public record GameProfile(UUID id, String name, PropertyMap properties) {
    public GameProfile(UUID id, String name) {
        this(id, name, new PropertyMap(ImmutableMultimap.of()));
    }
}
