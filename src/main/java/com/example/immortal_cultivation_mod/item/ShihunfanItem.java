package com.example.immortal_cultivation_mod.item;

import net.minecraft.world.item.Item;

/**
 * The soul-devouring banner. It is waved, not swung, so it makes no melee swing of its own.
 */
public class ShihunfanItem extends Item {
    /**
     * A plain Item, so it carries no sword attack attributes.
     */
    public ShihunfanItem(Properties properties) {
        super(properties);
    }
}
