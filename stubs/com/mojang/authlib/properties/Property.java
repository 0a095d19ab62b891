// Stand-in for authlib's profile property: a name, a value and a signature (null when unsigned).
package com.mojang.authlib.properties;

public record Property(String name, String value, String signature) {
    public Property(String name, String value) {
        this(name, value, null);
    }
}
