// Stand-in for Minecraft's ArmorMaterial: what a kind of armour gives for each piece, and how well it takes enchanting.
package net.minecraft.world.item;

import java.util.Map;

public record ArmorMaterial(Map<ArmorItem.Type, Integer> defense, int enchantmentValue, float toughness, float knockbackResistance) {
}
