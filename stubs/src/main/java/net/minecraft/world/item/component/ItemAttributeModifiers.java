// Stand-in for Minecraft's ItemAttributeModifiers: what an item adds to its holder's attributes, here attack damage and speed.
package net.minecraft.world.item.component;

public record ItemAttributeModifiers(double attackDamage, double attackSpeed) {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(0.0D, 0.0D);
}
