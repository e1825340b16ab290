package com.example.immortal_cultivation_mod.item;

import com.example.immortal_cultivation_mod.ImmortalCultivationMod;

import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's armour materials. Daofu, the Daoist robe cloth, guards little: its worth is in what is made of it.
 */
public final class ModArmorMaterials {
    public static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, ImmortalCultivationMod.MODID);

    /**
     * Defence per piece is 1, 3, 2 and 1, so a full set gives 7 points. The holder resolves only
     * once ARMOR_MATERIALS is registered on the mod event bus.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> DAOFU = ARMOR_MATERIALS.register("daofu",
            () -> new ArmorMaterial(Map.of(ArmorItem.Type.HELMET, 1, ArmorItem.Type.CHESTPLATE, 3, ArmorItem.Type.LEGGINGS, 2,
                    ArmorItem.Type.BOOTS, 1), 15, 0.0F, 0.0F));

    private ModArmorMaterials() {
    }
}
