package com.example.immortal_cultivation_mod.item;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import com.example.immortal_cultivation_mod.magicritual.center.CenterEffectSupport;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Restrictions carved into a weapon: layers of seven kinds, at most 72 in all, and the tier a full weapon evolves
 * to, from 0 up to 7. Both are kept on the weapon, and its hits read them.
 */
public final class WeaponRestrictionSystem {
    public static final int MAX_LAYERS = 72;
    public static final int MAX_TIER = 7;
    private static final String RESTRICTIONS = "immortal_cultivation_mod.restrictions";

    private WeaponRestrictionSystem() {
    }

    /**
     * Weapons take restrictions, the throwing knife among them, and so do flying needles: the hits of both read them.
     */
    public static boolean isWeapon(ItemStack stack) {
        return QiInfusedWeapon.isWeapon(stack) || stack.is(ModItems.FLYING_NEEDLE.get());
    }

    public static int tier(ItemStack stack) {
        return restrictions(stack).getInt("tier");
    }

    public static Map<RestrictionType, Integer> layers(ItemStack stack) {
        CompoundTag layers = restrictions(stack).getCompound("layers");
        Map<RestrictionType, Integer> result = new EnumMap<>(RestrictionType.class);
        for (RestrictionType type : RestrictionType.values()) {
            // Types with no layers are left out of the map, so callers read them with
            // getOrDefault.
            if (layers.getInt(type.id()) > 0) {
                result.put(type, layers.getInt(type.id()));
            }
        }
        return result;
    }

    public static int totalLayers(ItemStack stack) {
        return layers(stack).values().stream().mapToInt(Integer::intValue).sum();
    }

    /**
     * Each sharpness layer adds a hundredth of the damage and each armor-breaking layer a tenth of a point; each
     * tier adds a tenth of the damage.
     */
    public static float adjustWeaponDamage(ItemStack stack, LivingEntity target, float damage) {
        Map<RestrictionType, Integer> layers = layers(stack);
        // Example: 10 damage with 5 sharpness and 3 armor-breaking layers gives 10 * 1.05 + 0.3 =
        // 10.8. At tier 2 that becomes 10.8 * 1.2 = 12.96.
        float sharpened = damage * (1.0F + 0.01F * layers.getOrDefault(RestrictionType.SHARPNESS, 0))
                + 0.1F * layers.getOrDefault(RestrictionType.ARMOR_BREAKING, 0);
        return sharpened * (1.0F + 0.1F * tier(stack));
    }

    /**
     * Spirit-devouring layers drain the target's qi, two for each layer.
     */
    public static void applyWeaponHitEffects(ItemStack stack, LivingEntity target) {
        int devouring = layers(stack).getOrDefault(RestrictionType.SPIRIT_DEVOURING, 0);
        if (devouring > 0) {
            // Example: 3 layers drain 6.
            CenterEffectSupport.drainQi(target, devouring * 2);
        }
    }

    /**
     * Adds the layers, one count per type in RestrictionType order.
     */
    public static void addLayers(ItemStack stack, int[] additions) {
        CompoundTag restrictions = restrictions(stack);
        CompoundTag layers = restrictions.getCompound("layers");
        for (RestrictionType type : RestrictionType.values()) {
            // additions needs an entry for every type, in ordinal order, or this throws. A
            // negative entry takes layers away.
            layers.putInt(type.id(), layers.getInt(type.id()) + additions[type.ordinal()]);
        }
        restrictions.put("layers", layers);
        store(stack, restrictions);
    }

    /**
     * The weapon rises a tier, and its carved layers are spent on it.
     */
    public static void evolve(ItemStack stack) {
        CompoundTag restrictions = restrictions(stack);
        restrictions.putInt("tier", restrictions.getInt("tier") + 1);
        // The counts go but the tier stays, so totalLayers reads 0 right after an evolution.
        restrictions.remove("layers");
        store(stack, restrictions);
    }

    private static CompoundTag restrictions(ItemStack stack) {
        // Returns a copy: changes reach the stack only through store.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getCompound(RESTRICTIONS);
    }

    private static void store(ItemStack stack, CompoundTag restrictions) {
        // Only the restrictions key is replaced; all other custom data stays.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.put(RESTRICTIONS, restrictions);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * In the order of the restriction table's sigils.
     */
    public enum RestrictionType {
        /**
         * Saved counts are keyed by the lower-cased constant name, so renaming a constant loses
         * its saved layers. Reordering the constants shifts what addLayers' array means.
         */
        SHARPNESS,
        SPIRIT_GATHERING,
        SPIRIT_DEVOURING,
        SWIFT_FLIGHT,
        STURDY,
        QI_STORAGE,
        ARMOR_BREAKING;

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
