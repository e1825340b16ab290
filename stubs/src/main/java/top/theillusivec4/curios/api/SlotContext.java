// Stand-in for Curios' SlotContext: which curio slot of which entity is meant.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;

/**
 * Curios' SlotContext also carries cosmetic and visible flags.
 */
public record SlotContext(String identifier, LivingEntity entity, int index) {
}
