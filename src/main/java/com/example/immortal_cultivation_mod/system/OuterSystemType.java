/*
 * The kinds of outer system a player can hold; SYSTEM_SHOP is the only one.
 */
package com.example.immortal_cultivation_mod.system;

public enum OuterSystemType {
    SYSTEM_SHOP
}
