// Stand-in for authlib's PropertyMap: a game profile's properties by name.
package com.mojang.authlib.properties;

import java.util.HashMap;
import java.util.Map;

public class PropertyMap {
    private final Map<String, Property> properties = new HashMap<>();

    public boolean containsKey(String name) {
        return properties.containsKey(name);
    }

    public Property get(String name) {
        return properties.get(name);
    }

    /**
     * Keeps one property per name and replaces on put, whereas authlib's PropertyMap is a
     * multimap.
     */
    public void put(String name, Property property) {
        properties.put(name, property);
    }
}
