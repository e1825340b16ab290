// Stand-in for Minecraft's DamageTypeTags: the damage type tags the mod tests.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/**
 * Holds only five tags, where Minecraft's class holds many more.
 */
public final class DamageTypeTags {
    public static final TagKey<DamageType> IS_FIRE = tag("is_fire");
    public static final TagKey<DamageType> IS_EXPLOSION = tag("is_explosion");
    public static final TagKey<DamageType> IS_PROJECTILE = tag("is_projectile");
    public static final TagKey<DamageType> IS_LIGHTNING = tag("is_lightning");
    public static final TagKey<DamageType> BYPASSES_SHIELD = tag("bypasses_shield");

    private DamageTypeTags() {
    }

    private static TagKey<DamageType> tag(String name) {
        return TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }
}
