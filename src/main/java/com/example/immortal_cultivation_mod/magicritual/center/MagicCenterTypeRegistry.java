/*
 * Builds a fixed table of center types when the class loads. Each id is namespaced, gets a
 * translation key derived from that id, and is paired with a single behaviour instance that every
 * center of that type shares. The map keeps insertion order, so iteration follows registration
 * order with blank first. Outside code can only test whether an id is registered or look it up,
 * and the lookup falls back to the blank type.
 */
package com.example.immortal_cultivation_mod.magicritual.center;

import com.example.immortal_cultivation_mod.ImmortalCultivationMod;
import com.example.immortal_cultivation_mod.magicritual.center.behavior.BlankCenterBehavior;
import com.example.immortal_cultivation_mod.magicritual.center.behavior.DecayCenterBehavior;
import com.example.immortal_cultivation_mod.magicritual.center.behavior.DetectionCenterBehavior;
import com.example.immortal_cultivation_mod.magicritual.center.behavior.FogCenterBehavior;
import com.example.immortal_cultivation_mod.magicritual.center.behavior.ForcefieldCenterBehavior;
import com.example.immortal_cultivation_mod.magicritual.center.behavior.FrostCenterBehavior;
import com.example.immortal_cultivation_mod.magicritual.center.behavior.InvertedCenterBehavior;
import com.example.immortal_cultivation_mod.magicritual.center.behavior.SanctuaryCenterBehavior;
import com.example.immortal_cultivation_mod.magicritual.center.behavior.ScorchingCenterBehavior;
import com.example.immortal_cultivation_mod.magicritual.center.behavior.TeleportCenterBehavior;
import com.example.immortal_cultivation_mod.magicritual.center.behavior.ThunderCenterBehavior;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * The center types: each id with its name's translation key and the one behaviour that all its centers share.
 */
public final class MagicCenterTypeRegistry {
    public static final ResourceLocation BLANK = id("blank");
    public static final ResourceLocation FORCEFIELD = id("forcefield");
    public static final ResourceLocation TELEPORT = id("teleport");
    public static final ResourceLocation FROST = id("frost");
    public static final ResourceLocation SANCTUARY = id("sanctuary");
    public static final ResourceLocation DECAY = id("decay");
    public static final ResourceLocation SCORCHING = id("scorching");
    public static final ResourceLocation THUNDER = id("thunder");
    public static final ResourceLocation DETECTION = id("detection");
    public static final ResourceLocation FOG = id("fog");
    public static final ResourceLocation INVERTED = id("inverted");
    /**
     * Static initialisers run in textual order, so this map must be created before the static
     * block below calls register, or the first put would throw a NullPointerException.
     */
    private static final Map<ResourceLocation, CenterType> TYPES = new LinkedHashMap<>();

    static {
        // Blank must always be registered, because getOrBlank uses it as the fallback for every
        // unknown id.
        register(BLANK, new BlankCenterBehavior());
        register(FORCEFIELD, new ForcefieldCenterBehavior());
        register(TELEPORT, new TeleportCenterBehavior());
        register(FROST, new FrostCenterBehavior());
        register(SANCTUARY, new SanctuaryCenterBehavior());
        register(DECAY, new DecayCenterBehavior());
        register(SCORCHING, new ScorchingCenterBehavior());
        register(THUNDER, new ThunderCenterBehavior());
        register(DETECTION, new DetectionCenterBehavior());
        register(FOG, new FogCenterBehavior());
        register(INVERTED, new InvertedCenterBehavior());
    }

    private MagicCenterTypeRegistry() {
    }

    private static ResourceLocation id(String name) {
        return ResourceLocation.fromNamespaceAndPath(ImmortalCultivationMod.MODID, name);
    }

    private static void register(ResourceLocation id, MagicCenterBehavior behavior) {
        // For the path frost this gives the key center_type. followed by the mod id, then .frost.
        // Registering the same id twice would silently replace the earlier entry.
        TYPES.put(id, new CenterType(id, "center_type." + id.getNamespace() + "." + id.getPath(), behavior));
    }

    public static boolean contains(ResourceLocation id) {
        return TYPES.containsKey(id);
    }

    /**
     * An unknown id gives the blank type.
     */
    public static CenterType getOrBlank(ResourceLocation id) {
        // The blank type is fetched as the default on every call, even when the id is found. A
        // null id also gives blank, since no null key is ever stored.
        return TYPES.getOrDefault(id, TYPES.get(BLANK));
    }

    /**
     * The behaviour is one object per type, not per center, so any state it holds is shared by all
     * centers of that type.
     */
    public record CenterType(ResourceLocation id, String translationKey, MagicCenterBehavior behavior) {
    }
}
