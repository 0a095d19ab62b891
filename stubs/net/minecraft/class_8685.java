// Stand-in for a player's skin textures: the skin's texture URL, or "default".
package net.minecraft;

public record class_8685(String texture) {
}
