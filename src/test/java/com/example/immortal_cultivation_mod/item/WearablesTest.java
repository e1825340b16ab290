/*
 * Tests the mod's worn items and renderers with two players: the host's own player as viewer, and
 * a second player, Wearer, joined to the same level at z = 5. Tests equip items through vanilla
 * slots, the Curios inventory or key presses and payloads. They then call renderers directly with
 * PoseStacks and with buffers that record what is asked of them instead of drawing. The private
 * Vertices consumer keeps transformed vertex positions and alphas, so tests can check where
 * geometry lands and how see-through it is. Each test gets a fresh host, so state changed on
 * either player does not carry over.
 */
package com.example.immortal_cultivation_mod.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.example.immortal_cultivation_mod.block.DunwuSteleBlock;
import com.example.immortal_cultivation_mod.block.GeoRockBlockEntity;
import com.example.immortal_cultivation_mod.block.ModBlocks;
import com.example.immortal_cultivation_mod.client.ClientData;
import com.example.immortal_cultivation_mod.client.model.FuchenBindingPlumeModel;
import com.example.immortal_cultivation_mod.entity.ModEntities;
import com.example.immortal_cultivation_mod.entity.SoulEntity;
import com.example.immortal_cultivation_mod.effect.ModEffects;
import com.example.immortal_cultivation_mod.network.ModPayloads;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import net.minecraft.world.item.TooltipFlag;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import standin.HostExample;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;

class WearablesTest {
    private HostExample host;
    private ServerPlayer viewer;
    private ServerPlayer wearer;

    @BeforeEach
    void join() {
        host = HostExample.start();
        viewer = host.player;
        // A second player built on the viewer's level and registered with the player list, so it
        // can be equipped and seen like any joined player.
        wearer = new ServerPlayer(host.server, viewer.serverLevel(), new GameProfile(UUID.randomUUID(), "Wearer"));
        host.server.getPlayerList().placeNewPlayer(wearer);
        // Spirit sight reveals the wearer at this spot but not at z = 12, where the first test
        // later moves it.
        wearer.setPos(0.0D, 0.0D, 5.0D);
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /** The skin the viewer's client draws the wearer with, PlayerRenderer's mixin applied. */
    private ResourceLocation skinSeen(PlayerRenderer renderer) {
        return renderer.getTextureLocation(wearer);
    }

    @Test
    void aWornMaskDisguisesTheWearerFromViewersWithoutSpiritSightNearby() {
        // The viewer comes back after the wearer joined: the client plays as them.
        viewer = host.rejoin(viewer);
        // A renderer built from an empty context. The same instance serves every check, so any
        // change it shows comes from the wearer's gear or the viewer's effects.
        PlayerRenderer renderer = new PlayerRenderer(new EntityRendererProvider.Context(), false);
        // Taken before the mask goes on, this is the wearer's real skin, used later to show that
        // spirit sight sees through the disguise.
        ResourceLocation own = skinSeen(renderer);

        ItemStack mask = new ItemStack(ModItems.DISGUISE_MASK.get());
        wearer.setItemSlot(EquipmentSlot.HEAD, mask);
        // Each equipment change is followed by one tick before the disguise is read.
        host.tick(1);
        ResourceLocation disguise = DisguiseMaskItem.disguiseTexture(mask);
        assertTrue(disguise.getPath().startsWith("textures/entity/"));
        assertEquals(disguise, skinSeen(renderer));
        // Renders the name tag with a null buffer source. The renderer records each tag it draws,
        // and none is recorded while the disguise holds.
        renderer.renderNameTag(wearer, wearer.getName(), new PoseStack(), null, 0, 0.0F);
        assertTrue(renderer.drawnNameTags().isEmpty());

        // Taken off and put on again, it shows another face.
        wearer.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        // The mask waits in inventory slot 3 for a whole tick instead of going straight back on,
        // so it is fully off the head before being worn again.
        wearer.getInventory().setItem(3, mask);
        host.tick(1);
        wearer.getInventory().setItem(3, ItemStack.EMPTY);
        wearer.setItemSlot(EquipmentSlot.HEAD, mask);
        host.tick(1);
        // Wearing the same stack again gives it a new disguise texture.
        assertNotEquals(disguise, DisguiseMaskItem.disguiseTexture(mask));

        // Spirit sight for 200 ticks lets the viewer see the real skin and the name tag again.
        viewer.addEffect(new MobEffectInstance(ModEffects.SPIRIT_SIGHT, 200));
        assertEquals(own, skinSeen(renderer));
        renderer.renderNameTag(wearer, wearer.getName(), new PoseStack(), null, 0, 0.0F);
        assertEquals(1, renderer.drawnNameTags().size());
        // Moved further off, the wearer is disguised again although the effect is still active, so
        // the reveal only reaches nearby wearers.
        wearer.setPos(0.0D, 0.0D, 12.0D);
        assertEquals(DisguiseMaskItem.disguiseTexture(mask), skinSeen(renderer));
    }

    @Test
    void theMaskFitsTheHeadAccessorySlotAndItsArmorShowsOnlyItsHeadInDebugView() {
        ItemStack mask = new ItemStack(ModItems.DISGUISE_MASK.get());
        var curios = CuriosApi.getCuriosInventory(wearer).orElseThrow();
        // The back slot refuses the mask and its slot 0 stays empty; the head accessory slot takes
        // it.
        curios.setEquippedCurio("back_accessory", 0, mask);
        assertTrue(curios.getStacksHandler("back_accessory").orElseThrow().getStacks().getStackInSlot(0).isEmpty());
        curios.setEquippedCurio("head_accessory", 0, mask);
        // Worn in the Curios head slot rather than the helmet slot, the mask still counts as worn.
        assertTrue(DisguiseMaskItem.isWearing(wearer));
        assertTrue(DisguiseMaskItem.disguiseTexture(mask) != null);

        List<GeoArmorRenderer<?>> renderers = new ArrayList<>();
        ((DisguiseMaskItem) mask.getItem()).createGeoRenderer(provider -> renderers.add(
                (GeoArmorRenderer<?>) provider.getGeoArmorRenderer(wearer, mask, EquipmentSlot.HEAD, null)));
        GeoArmorRenderer<?> armor = renderers.getFirst();
        // Without debug view, every bone of the mask's armor model is hidden.
        armor.prepForRender(wearer, mask, EquipmentSlot.HEAD, null, null, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        assertTrue(armor.bones().stream().allMatch(bone -> bone.isHidden()));
        // The debug flag is static client state, so it is switched off right after the second
        // prepare to keep it out of later checks and tests.
        ClientData.setDebugEyeEnabled(true);
        armor.prepForRender(wearer, mask, EquipmentSlot.HEAD, null, null, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        ClientData.setDebugEyeEnabled(false);
        // With debug view on, armorHead is the only bone left visible.
        assertEquals(List.of("armorHead"), armor.bones().stream().filter(bone -> !bone.isHidden()).map(bone -> bone.getName()).toList());
    }

    @Test
    void fastGoldenCoreFlightLaysTheBodyAlongTheLookAndTheParticleCapIsRaised() {
        PlayerRenderer renderer = new PlayerRenderer(new EntityRendererProvider.Context(), false);
        PoseStack upright = new PoseStack();
        // Baseline pose: not flying, so the model's up axis stays straight up.
        renderer.setupRotations(wearer, upright, 0.0F, 0.0F, 0.0F, 1.0F);
        wearer.getAbilities().flying = true;
        // Flying at speed 0.5 with pitch 0, so the look is level.
        wearer.getAbilities().setFlyingSpeed(0.5F);
        wearer.setXRot(0.0F);
        PoseStack flying = new PoseStack();
        renderer.setupRotations(wearer, flying, 0.0F, 0.0F, 0.0F, 1.0F);
        // Each pose's transform is applied to the unit up vector. A y of 1 means the body is
        // upright; a y of 0 means it lies flat along the level look.
        Vector3f up = upright.last().pose().transformDirection(new Vector3f(0.0F, 1.0F, 0.0F));
        Vector3f laid = flying.last().pose().transformDirection(new Vector3f(0.0F, 1.0F, 0.0F));
        assertEquals(1.0F, up.y, 0.001F);
        assertEquals(0.0F, laid.y, 0.001F);

        // The per-layer particle cap is expected to be 65536.
        assertEquals(65536, ParticleEngine.maxPerLayer());
    }

    @Test
    void theSheathOnTheBackSwapsItsWeaponWithTheHandAndShowsItInItsColour() {
        // The wearer joined last: the client plays as them.
        ItemStack sheath = new ItemStack(ModItems.CLOTH_SHEATH.get());
        // The colour is set before the sheath is equipped, and it picks the texture the sheath
        // draws with.
        ClothSheathItem.setColor(sheath, DyeColor.RED);
        CuriosApi.getCuriosInventory(wearer).orElseThrow().setEquippedCurio("back_accessory", 0, sheath);
        wearer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DAO.get()));
        // One press of the swap key moves the dao from the hand into the sheath.
        host.press("key.immortal_cultivation_mod.swap_sheath_weapon", 1);
        assertTrue(wearer.getMainHandItem().isEmpty());
        // The worn stack is read back from the Curios handler so the stored weapon is checked on
        // what the slot now holds.
        ItemStack worn = CuriosApi.getCuriosInventory(wearer).orElseThrow().getStacksHandler("back_accessory").orElseThrow()
                .getStacks().getStackInSlot(0);
        assertTrue(ClothSheathItem.getStoredWeapon(worn, wearer.registryAccess()).is(ModItems.DAO.get()));

        List<RenderType> drawn = new ArrayList<>();
        // Records each requested render type and returns a throwaway consumer, so the test sees
        // which textures the sheath asks for.
        MultiBufferSource buffers = renderType -> {
            drawn.add(renderType);
            return new Vertices();
        };
        // The sheath's Curios renderer is looked up by item and called with an empty
        // PlayerRenderer and with light and angles all zero.
        CuriosRendererRegistry.getRenderer(ModItems.CLOTH_SHEATH.get()).orElseThrow().render(worn, new SlotContext("back_accessory", wearer, 0),
                new PoseStack(), new PlayerRenderer(new EntityRendererProvider.Context(), false), buffers, 0, 0, 0, 0, 0, 0, 0);
        // A red sheath draws with vanilla red wool as a cutout armor layer, and nothing else is
        // drawn.
        assertEquals(List.of(RenderType.armorCutoutNoCull(ResourceLocation.withDefaultNamespace("textures/block/red_wool.png"))), drawn);

        // With an apple in hand, the swap payload leaves the hand as it was and the dao stays
        // sheathed.
        wearer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.APPLE));
        PacketDistributor.sendToServer(new ModPayloads.ServerboundSwapSheathWeaponPayload());
        assertTrue(wearer.getMainHandItem().is(Items.APPLE));
        // With the hand empty, the same payload draws the dao back out.
        wearer.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        PacketDistributor.sendToServer(new ModPayloads.ServerboundSwapSheathWeaponPayload());
        assertTrue(wearer.getMainHandItem().is(ModItems.DAO.get()));
        drawn.clear();
        // The slot is read again so the emptied sheath is the stack that gets rendered.
        worn = CuriosApi.getCuriosInventory(wearer).orElseThrow().getStacksHandler("back_accessory").orElseThrow().getStacks().getStackInSlot(0);
        CuriosRendererRegistry.getRenderer(ModItems.CLOTH_SHEATH.get()).orElseThrow().render(worn, new SlotContext("back_accessory", wearer, 0),
                new PoseStack(), new PlayerRenderer(new EntityRendererProvider.Context(), false), buffers, 0, 0, 0, 0, 0, 0, 0);
        // An empty sheath requests no render type at all, so it is only drawn while it holds a
        // weapon.
        assertTrue(drawn.isEmpty());
    }

    @Test
    void theChestplateTheSteleAndSoulBodiesDrawThroughTheirRenderers() {
        ItemStack plate = new ItemStack(ModItems.HEAVY_IRON_BRACER_CHESTPLATE.get());
        List<GeoArmorRenderer<?>> renderers = new ArrayList<>();
        ((HeavyIronBracerChestplateItem) plate.getItem()).createGeoRenderer(provider -> renderers.add(
                (GeoArmorRenderer<?>) provider.getGeoArmorRenderer(wearer, plate, EquipmentSlot.CHEST, null)));
        // Only the chestplate model's two arm bones stay visible; every other bone is hidden.
        renderers.getFirst().prepForRender(wearer, plate, EquipmentSlot.CHEST, null, null, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        assertEquals(List.of("armorRightArm", "armorLeftArm"),
                renderers.getFirst().bones().stream().filter(bone -> !bone.isHidden()).map(bone -> bone.getName()).toList());

        BlockPos pos = new BlockPos(4, 0, 4);
        // One recording buffer is shared by both facings, so positions from the NORTH render come
        // before those from the EAST render.
        Vertices stele = new Vertices();
        for (Direction facing : List.of(Direction.NORTH, Direction.EAST)) {
            // Flag 3 updates neighbours and sends the change to clients. The block entity at this
            // spot is expected to be a GeoRockBlockEntity naming the dunwu_stele model.
            viewer.serverLevel().setBlock(pos, ModBlocks.DUNWU_STELE.get().defaultBlockState().setValue(DunwuSteleBlock.FACING, facing), 3);
            GeoRockBlockEntity rock = (GeoRockBlockEntity) viewer.serverLevel().getBlockEntity(pos);
            assertEquals("dunwu_stele", rock.modelName());
            @SuppressWarnings("unchecked")
            BlockEntityRenderer<GeoRockBlockEntity> renderer =
                    (BlockEntityRenderer<GeoRockBlockEntity>) BlockEntityRenderers.create(ModBlocks.GEO_ROCK_BLOCK_ENTITY.get());
            renderer.render(rock, 0.0F, new PoseStack(), type -> stele, 0, 0);
        }
        // Turned to its facing about the block's centre, scaled by 1.5 and set back one block before the model is drawn.
        assertEquals(0.0F, new Vector3f(1.25F, 0.0F, -0.25F).distance(stele.positions.get(0)), 0.001F);
        assertEquals(0.0F, new Vector3f(-0.25F, 0.0F, -0.25F).distance(stele.positions.get(1)), 0.001F);

        // A soul summoned at z = 3 and owned by the viewer.
        SoulEntity soul = (SoulEntity) host.summon(ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "soul"), 0.0D, 0.0D, 3.0D);
        soul.setOwnerUuid(viewer.getUUID());
        List<RenderType> drawn = new ArrayList<>();
        Vertices body = new Vertices();
        @SuppressWarnings("unchecked")
        EntityRenderer<SoulEntity> souls = (EntityRenderer<SoulEntity>) EntityRenderers.create(ModEntities.SOUL.get());
        souls.render(soul, 0.0F, 0.0F, new PoseStack(), type -> {
            drawn.add(type);
            return body;
        }, 0);
        // With a texture id set, the soul draws with that texture instead of the default wide
        // Steve skin.
        soul.setTextureId("immortal_cultivation_mod:textures/entity/soul.png");
        souls.render(soul, 0.0F, 0.0F, new PoseStack(), type -> {
            drawn.add(type);
            return body;
        }, 0);
        assertEquals(List.of(RenderType.entityTranslucent(ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png")),
                RenderType.entityTranslucent(ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "textures/entity/soul.png"))), drawn);
        // Every colour the soul body emits has alpha 0x26, which is 38 of 255, so it draws faint
        // over either texture.
        assertTrue(body.alphas.stream().allMatch(alpha -> alpha == 0x26));
    }

    @Test
    @SuppressWarnings("unchecked")
    void everyModelAndAnimationTheRenderersNameLoadsAndTheirControllersPlay() {
        List<RenderType> drawn = new ArrayList<>();
        // Collects every render type the three renderers request. The assertion below expects
        // exactly one per animatable, in list order.
        MultiBufferSource buffers = renderType -> {
            drawn.add(renderType);
            return new Vertices();
        };
        // Two GeoItems, one taken from the magic ritual package's own ModItems, plus a summoned
        // dragon entity.
        List<GeoAnimatable> animatables = List.of(ModItems.FUCHEN.get(), com.example.immortal_cultivation_mod.magicritual.item.ModItems.ZHENPAN.get(),
                (GeoAnimatable) host.summon(ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "crimson_sky_flame_flood_dragon"), 0.0D, 0.0D, 20.0D));
        for (GeoAnimatable animatable : animatables) {
            // Items render through their GeoItem renderer in the GUI context; the dragon goes
            // through its registered entity renderer.
            if (animatable instanceof GeoItem item) {
                item.createGeoRenderer(provider -> provider.getGeoItemRenderer().renderByItem(new ItemStack((Item) item), ItemDisplayContext.GUI,
                        new PoseStack(), buffers, 0, 0));
            } else {
                Entity dragon = (Entity) animatable;
                ((EntityRenderer<Entity>) EntityRenderers.create(dragon.getType())).render(dragon, 0.0F, 0.0F, new PoseStack(), buffers, 0);
            }
        }
        assertEquals(List.of("textures/item/fuchen.png", "textures/item/zhenpan.png", "textures/entity/crimson_sky_flame_flood_dragon.png"),
                drawn.stream().map(renderType -> renderType.texture().getPath()).toList());
        // After rendering, each animatable's first controller is expected to be playing the named
        // animation.
        assertEquals(List.of("animation.fuchen.idle", "animation.zhenpan.spin", "animation.crimson_sky_flame_flood_dragon.idle"), animatables.stream()
                .map(animatable -> animatable.getAnimatableInstanceCache().controllers().getFirst().getCurrentAnimation().name()).toList());

        FuchenBindingPlumeModel plume = new FuchenBindingPlumeModel();
        // The plume model loads with no top-level bones.
        assertTrue(plume.getBakedModel(plume.getModelResource(null)).topLevelBones().isEmpty());
        // The thin and wide sheath armor renderers are each prepared on the wearer for the chest
        // slot, and each holds only the armorBody bone.
        for (GeoArmorRenderer<ClothSheathItem> sheath : List.of(new ClothSheathThinArmorRenderer(), new ClothSheathWideArmorRenderer())) {
            sheath.prepForRender(wearer, new ItemStack(ModItems.CLOTH_SHEATH.get()), EquipmentSlot.CHEST, null, null, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
            assertEquals(List.of("armorBody"), sheath.bones().stream().map(bone -> bone.getName()).toList());
        }
    }

    @Test
    void aCultivatorDrawsAsAPlayerInTheDefaultSkin() {
        Entity npc = host.summon(ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "jindan_cultivator"), 0.0D, 0.0D, 3.0D);
        List<RenderType> drawn = new ArrayList<>();
        Vertices body = new Vertices();
        @SuppressWarnings("unchecked")
        EntityRenderer<Entity> renderer = (EntityRenderer<Entity>) EntityRenderers.create(npc.getType());
        renderer.render(npc, 0.0F, 0.0F, new PoseStack(), type -> {
            drawn.add(type);
            return body;
        }, 0);
        // Drawn as a cutout with the vanilla wide Steve skin, not translucent like the soul.
        assertEquals(List.of(RenderType.entityCutoutNoCull(ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"))), drawn);
        // Recorded vertices show that the body was really drawn, not just that a render type was
        // requested.
        assertFalse(body.positions.isEmpty());
    }

    @Test
    void aForgingYujianListsWhatItsForgingNeeds() {
        List<Component> tooltip = new ArrayList<>();
        // Uses a fresh stack, the empty tooltip context and the normal flag. The expected lines
        // are a materials header, then each material indented by two spaces with an x count, then
        // a temp line.
        new ItemStack(ModItems.DAO_YUJIAN.get()).getItem().appendHoverText(new ItemStack(ModItems.DAO_YUJIAN.get()),
                Item.TooltipContext.EMPTY, tooltip, TooltipFlag.NORMAL);
        assertEquals(List.of("tooltip.immortal_cultivation_mod.forging_yujian.materials", "  item.minecraft.iron_ingot x3",
                "  tooltip.immortal_cultivation_mod.forging_yujian.any_spirit_stone x2", "tooltip.immortal_cultivation_mod.forging_yujian.temp"),
                tooltip.stream().map(Component::getString).toList());
    }

    /** A buffer that keeps where its vertices land and their alpha, and draws nothing. */
    private static final class Vertices implements VertexConsumer {
        /**
         * Each vertex after transformation by its pose, so tests compare positions in the
         * PoseStack's root space.
         */
        private final List<Vector3f> positions = new ArrayList<>();
        private final List<Integer> alphas = new ArrayList<>();

        @Override
        public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
            // Transforming here bakes in the renderer's translations, rotations and scales, which
            // is what the stele checks measure.
            positions.add(pose.transformPosition(new Vector3f(x, y, z)));
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            // Only the alpha is kept; red, green and blue are dropped.
            alphas.add(alpha);
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            // The other setters only return this, so chained vertex calls keep working.
            return this;
        }

        @Override
        public VertexConsumer setOverlay(int overlay) {
            return this;
        }

        @Override
        public VertexConsumer setLight(int light) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
            return this;
        }
    }
}
