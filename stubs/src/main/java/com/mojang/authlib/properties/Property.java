// Stand-in for authlib's Property: a named value of a game profile, such as its textures.
package com.mojang.authlib.properties;

public record Property(String name, String value, String signature) {
}
