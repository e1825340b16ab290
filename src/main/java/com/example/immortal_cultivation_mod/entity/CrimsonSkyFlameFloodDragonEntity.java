/*
 * Runs a large flying boss whose skills hinge on two synced values, the action code and its
 * remaining ticks. On the server, aiStep counts down five cooldowns and, with no action active,
 * picks one skill every fifth tick by health and distance. tickCurrentAction then calls that
 * skill's per-tick method until the count reaches one and finishAction clears it. Both sides read
 * the action state: GeckoLib picks a clip from it, and updateBoneHitboxes samples keyframe curves
 * to move sixteen part hitboxes each tick. Direct skill damage, fire and block breaking consult
 * force-field helpers first, and death spawns one core entity.
 */
package com.example.immortal_cultivation_mod.entity;

import com.example.immortal_cultivation_mod.magicritual.center.CenterEffectSupport;
import com.example.immortal_cultivation_mod.magicritual.center.behavior.ForcefieldCenterBehavior;
import com.example.immortal_cultivation_mod.particle.ModParticles;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 多部件飞行Boss，拥有吐息、尾扫、鳞爆、火冲与焚天域五种技能。
 */
public final class CrimsonSkyFlameFloodDragonEntity extends Monster implements GeoEntity {
    /**
     * Multiplier applied to model coordinates; MODEL_UNIT below turns it into blocks per model
     * unit.
     */
    public static final float MODEL_SCALE = 3.0F;

    /**
     * Blocks per model unit: 3.0 / 16 = 0.1875, so the body pivot's 13-unit height becomes about
     * 2.44 blocks above the feet.
     */
    private static final double MODEL_UNIT = MODEL_SCALE / 16.0D;
    /**
     * Natural and chunk-generation spawns pass only when random.nextInt(100) returns 0, a 1-in-100
     * chance per otherwise valid attempt.
     */
    private static final int NATURAL_SPAWN_RARITY = 100;
    /**
     * Half-extents of the box in which a living dragon blocks another natural spawn; inflating the
     * one-block box at the spawn position gives 513 blocks across and 257 tall.
     */
    private static final double NATURAL_SPAWN_EXCLUSION_RADIUS = 256.0D;
    private static final double NATURAL_SPAWN_EXCLUSION_HEIGHT = 128.0D;

    /**
     * Current action code, synced so that client-side animation and hitbox posing follow the
     * server's skill choice.
     */
    private static final EntityDataAccessor<Byte> ACTION_STATE = SynchedEntityData.defineId(
            CrimsonSkyFlameFloodDragonEntity.class,
            EntityDataSerializers.BYTE
    );
    /**
     * Remaining ticks of the current action, counting down to 1 before the action ends; it is
     * synced because the client derives the pose time from it.
     */
    private static final EntityDataAccessor<Integer> ACTION_TICKS = SynchedEntityData.defineId(
            CrimsonSkyFlameFloodDragonEntity.class,
            EntityDataSerializers.INT
    );

    /**
     * Action codes stored in ACTION_STATE; ACTION_NONE is the only state in which aiStep may start
     * a skill and the flight goal may path or melee.
     */
    private static final byte ACTION_NONE = 0;
    private static final byte ACTION_BREATH = 1;
    private static final byte ACTION_TAIL_SWEEP = 2;
    private static final byte ACTION_SCALE_BURST = 3;
    private static final byte ACTION_FIRE_RUSH = 4;
    private static final byte ACTION_FIRE_DOMAIN = 5;

    /**
     * Action lengths in ticks. Each one-shot length equals its skeleton duration times 20 (52
     * ticks is the 2.6 s breath pose), which keeps pose and damage timing aligned; the 160-tick
     * domain instead loops a 2.4 s skeleton.
     */
    private static final int BREATH_ACTION_TICKS = 52;
    private static final int TAIL_SWEEP_ACTION_TICKS = 30;
    private static final int SCALE_BURST_ACTION_TICKS = 29;
    private static final int FIRE_RUSH_ACTION_TICKS = 22;
    private static final int FIRE_DOMAIN_ACTION_TICKS = 160;

    /**
     * Reach of each skill in blocks; breath is measured from its mouth point to the target's
     * mid-height, tail sweep and domain from feet position to feet position.
     */
    private static final double BREATH_RANGE = 14.0D;
    private static final double TAIL_SWEEP_RANGE = 6.0D;
    private static final double FIRE_DOMAIN_RANGE = 12.0D;
    /**
     * Flying speed attribute and the cap on the rush's vertical speed; the rush itself moves at
     * 1.62 × 1.25 = 2.025 blocks per tick.
     */
    private static final double FLIGHT_SPEED = 1.62D;
    private static final double FIRE_RUSH_SPEED = FLIGHT_SPEED * 1.25D;
    /**
     * Fixed damage per hit of each skill, applied as a mob attack from this dragon.
     */
    private static final float BREATH_DAMAGE = 340.0F;
    private static final float TAIL_SWEEP_DAMAGE = 800.0F;
    private static final float FIRE_RUSH_DAMAGE = 650.0F;
    private static final float FIRE_DOMAIN_DAMAGE = 220.0F;
    /**
     * Most blocks that one breath pulse, one tail sweep hit or one fire rush tick may destroy.
     */
    private static final int BREATH_BLOCK_BREAK_LIMIT = 36;
    private static final int TAIL_SWEEP_BLOCK_BREAK_LIMIT = 96;
    private static final int FIRE_RUSH_BLOCK_BREAK_LIMIT = 24;

    /**
     * GeckoLib clips: idle, walk and the domain loop, while the other four skills play once per
     * action.
     */
    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin()
            .thenLoop("animation.crimson_sky_flame_flood_dragon.idle");
    private static final RawAnimation WALK_ANIMATION = RawAnimation.begin()
            .thenLoop("animation.crimson_sky_flame_flood_dragon.walk");
    private static final RawAnimation BREATH_ANIMATION = RawAnimation.begin()
            .thenPlay("animation.crimson_sky_flame_flood_dragon.yan_jiao_tu_xi");
    private static final RawAnimation TAIL_SWEEP_ANIMATION = RawAnimation.begin()
            .thenPlay("animation.crimson_sky_flame_flood_dragon.chi_yan_shuai_wei");
    private static final RawAnimation SCALE_BURST_ANIMATION = RawAnimation.begin()
            .thenPlay("animation.crimson_sky_flame_flood_dragon.yan_lin_bao");
    private static final RawAnimation FIRE_RUSH_ANIMATION = RawAnimation.begin()
            .thenPlay("animation.crimson_sky_flame_flood_dragon.jiao_huo_dun");
    private static final RawAnimation FIRE_DOMAIN_ANIMATION = RawAnimation.begin()
            .thenLoop("animation.crimson_sky_flame_flood_dragon.fen_tian_nu");

    /**
     * GeckoLib animation state owned by this entity and handed out by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Ids of entities already struck by the current fire rush, so each entity takes rush damage at
     * most once per rush; cleared when a rush begins and whenever an action finishes.
     */
    private final Set<Integer> rushHitEntities = new HashSet<>();
    /**
     * Sixteen hitbox parts that updateBoneHitboxes re-centres every tick along the posed skeleton:
     * body, neck, head and jaw parts on the front chain, paired front and rear parts on each tail
     * bone.
     */
    private final ModelBonePartEntity<CrimsonSkyFlameFloodDragonEntity> bodyFront;
    private final ModelBonePartEntity<CrimsonSkyFlameFloodDragonEntity> bodyRear;
    private final ModelBonePartEntity<CrimsonSkyFlameFloodDragonEntity> neck1;
    private final ModelBonePartEntity<CrimsonSkyFlameFloodDragonEntity> neck2;
    private final ModelBonePartEntity<CrimsonSkyFlameFloodDragonEntity> headPart;
    private final ModelBonePartEntity<CrimsonSkyFlameFloodDragonEntity> jawPart;
    private final ModelBonePartEntity<CrimsonSkyFlameFloodDragonEntity> tail1Front;
    private final ModelBonePartEntity<CrimsonSkyFlameFloodDragonEntity> tail1Rear;
    private final ModelBonePartEntity<CrimsonSkyFlameFloodDragonEntity> tail2Front;
    private final ModelBonePartEntity<CrimsonSkyFlameFloodDragonEntity> tail2Rear;
    private final ModelBonePartEntity<CrimsonSkyFlameFloodDragonEntity> tail3Front;
    private final ModelBonePartEntity<CrimsonSkyFlameFloodDragonEntity> tail3Rear;
    private final ModelBonePartEntity<CrimsonSkyFlameFloodDragonEntity> tail4Front;
    private final ModelBonePartEntity<CrimsonSkyFlameFloodDragonEntity> tail4Rear;
    private final ModelBonePartEntity<CrimsonSkyFlameFloodDragonEntity> tailTipFront;
    private final ModelBonePartEntity<CrimsonSkyFlameFloodDragonEntity> tailTipRear;
    /**
     * The same parts in a fixed order; index i receives entity id mainId + i + 1, so reordering
     * the array changes every part's id.
     */
    private final ModelBonePartEntity<?>[] boneParts;

    /**
     * Skill cooldowns in ticks, counted down in aiStep even while an action runs, saved to NBT and
     * clamped to zero or more on load.
     */
    private int breathCooldown;
    private int tailSweepCooldown;
    private int scaleBurstCooldown;
    private int fireRushCooldown;
    private int fireDomainCooldown;
    /**
     * Set once death handling has spawned the core, so a later die call never spawns a second one;
     * it is also saved with the entity.
     */
    private boolean coreReleased;
    /**
     * Flag set through markRevivedFromCore and kept in NBT.
     */
    private boolean revivedFromCore;
    /**
     * Identity and game time of the last explosion damage accepted by hurt; starting at
     * Long.MIN_VALUE means no real game time matches before the first explosion.
     */
    private DamageSource lastExplosionDamageSource;
    private long lastExplosionDamageTick = Long.MIN_VALUE;

    /**
     * Builds every part before the id reservation and the first hitbox update, since both of those
     * read boneParts.
     */
    public CrimsonSkyFlameFloodDragonEntity(EntityType<? extends CrimsonSkyFlameFloodDragonEntity> entityType, Level level) {
        super(entityType, level);
        this.bodyFront = new ModelBonePartEntity<>(this, "body_core_front", 3.60F, 2.70F);
        this.bodyRear = new ModelBonePartEntity<>(this, "body_core_rear", 3.60F, 2.70F);
        this.neck1 = new ModelBonePartEntity<>(this, "neck_1", 2.50F, 2.25F);
        this.neck2 = new ModelBonePartEntity<>(this, "neck_2", 2.30F, 1.95F);
        this.headPart = new ModelBonePartEntity<>(this, "head", 2.60F, 2.40F);
        this.jawPart = new ModelBonePartEntity<>(this, "jaw", 2.00F, 1.50F);
        this.tail1Front = new ModelBonePartEntity<>(this, "tail_1_front", 2.45F, 2.00F);
        this.tail1Rear = new ModelBonePartEntity<>(this, "tail_1_rear", 2.35F, 1.95F);
        this.tail2Front = new ModelBonePartEntity<>(this, "tail_2_front", 2.10F, 1.70F);
        this.tail2Rear = new ModelBonePartEntity<>(this, "tail_2_rear", 2.00F, 1.65F);
        this.tail3Front = new ModelBonePartEntity<>(this, "tail_3_front", 1.75F, 1.50F);
        this.tail3Rear = new ModelBonePartEntity<>(this, "tail_3_rear", 1.65F, 1.45F);
        this.tail4Front = new ModelBonePartEntity<>(this, "tail_4_front", 1.40F, 1.25F);
        this.tail4Rear = new ModelBonePartEntity<>(this, "tail_4_rear", 1.30F, 1.15F);
        this.tailTipFront = new ModelBonePartEntity<>(this, "tail_tip_front", 1.10F, 0.90F);
        this.tailTipRear = new ModelBonePartEntity<>(this, "tail_tip_rear", 0.90F, 0.80F);
        this.boneParts = new ModelBonePartEntity[]{
                this.bodyFront,
                this.bodyRear,
                this.neck1,
                this.neck2,
                this.headPart,
                this.jawPart,
                this.tail1Front,
                this.tail1Rear,
                this.tail2Front,
                this.tail2Rear,
                this.tail3Front,
                this.tail3Rear,
                this.tail4Front,
                this.tail4Rear,
                this.tailTipFront,
                this.tailTipRear
        };
        // Reserves one id for the body plus sixteen for the parts from the shared counter:
        // getAndAdd returns the old value n and advances it by 17, the body takes n + 1 and setId
        // gives the parts n + 2 to n + 17.
        this.setId(ENTITY_COUNTER.getAndAdd(boneParts.length + 1) + 1);
        // Flying move control with a 30-degree maximum turn, set to hover in place since gravity
        // is off.
        this.moveControl = new FlyingMoveControl(this, 30, true);
        this.setNoGravity(true);
        // Rendering ignores frustum culling; the tail chain alone reaches over 86 model units,
        // about 16 blocks, from the body.
        this.noCulling = true;
        this.xpReward = 2000;
        // Never despawns; removeWhenFarAway returning false covers distance-based despawning as
        // well.
        this.setPersistenceRequired();
        // Places every part around the body at once, so the parts start posed instead of waiting
        // for the first tick.
        this.updateBoneHitboxes();
    }

    @Override
    public void setId(int id) {
        // Any id change renumbers the parts to id + 1 through id + 16 so the contiguous block
        // holds; boneParts is still null if setId runs before the constructor assigns the array,
        // and the loop is then skipped.
        super.setId(id);
        if (boneParts != null) {
            for (int index = 0; index < boneParts.length; index++) {
                boneParts[index].setId(id + index + 1);
            }
        }
    }

    /**
     * Attribute values for registration: 18,000 health puts the 50 % skill threshold at 9,000 and
     * the 20 % domain threshold at 3,600, and full knockback resistance leaves it unmoved by
     * knockback.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 18_000.0D)
                .add(Attributes.ARMOR, 400.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 40.0D)
                .add(Attributes.ATTACK_DAMAGE, 650.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.34D)
                .add(Attributes.FLYING_SPEED, FLIGHT_SPEED)
                .add(Attributes.FOLLOW_RANGE, 64.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.STEP_HEIGHT, 1.5D);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Flying navigation plans paths through open air; doors are neither opened nor passed, and
        // floating lets paths cross water.
        FlyingPathNavigation navigation = new FlyingPathNavigation(this, level);
        navigation.setCanOpenDoors(false);
        navigation.setCanFloat(true);
        navigation.setCanPassDoors(false);
        return navigation;
    }

    /**
     * 需在Y不高于40且附近有岩浆处生成；自然生成额外受稀有度与大范围内唯一性的限制。
     */
    public static boolean checkDragonSpawnRules(EntityType<CrimsonSkyFlameFloodDragonEntity> type, ServerLevelAccessor level,
                                                MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // Cheap rejections run first: peaceful difficulty, a Y above 40, or failing the standard
        // mob checks.
        if (level.getDifficulty() == Difficulty.PEACEFUL || pos.getY() > 40
                || !Mob.checkMobSpawnRules(type, level, spawnType, pos, random)) {
            return false;
        }

        // Spawner, egg and other spawn types skip the rarity roll and the uniqueness search and go
        // straight to the lava scan.
        boolean naturalSpawn = spawnType == MobSpawnType.NATURAL || spawnType == MobSpawnType.CHUNK_GENERATION;
        if (naturalSpawn) {
            if (random.nextInt(NATURAL_SPAWN_RARITY) != 0) {
                return false;
            }
            AABB exclusionArea = new AABB(pos).inflate(
                    NATURAL_SPAWN_EXCLUSION_RADIUS,
                    NATURAL_SPAWN_EXCLUSION_HEIGHT,
                    NATURAL_SPAWN_EXCLUSION_RADIUS
            );
            // Any living dragon inside the exclusion box vetoes the natural spawn.
            if (!level.getEntitiesOfClass(CrimsonSkyFlameFloodDragonEntity.class, exclusionArea, LivingEntity::isAlive).isEmpty()) {
                return false;
            }
        }

        // 周围15x9x15范围内必须有岩浆。
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Returns true at the first lava found, so all 15 × 15 × 9 = 2,025 fluid reads happen only
        // when there is none.
        for (int x = -7; x <= 7; x++) {
            for (int z = -7; z <= 7; z++) {
                for (int y = -4; y <= 4; y++) {
                    cursor.set(pos.getX() + x, pos.getY() + y, pos.getZ() + z);
                    if (level.getFluidState(cursor).is(FluidTags.LAVA)) return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take precedence: the flight attack goal at 2 holds the MOVE and LOOK
        // flags, so wandering and looking around run only while it has no valid target.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new DragonFlightAttackGoal(this));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomFlyingGoal(this, 0.65D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 24.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Retaliation outranks the search; the search picks players and CultivationNpc instances,
        // and its true argument requires line of sight.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(
                this,
                LivingEntity.class,
                true,
                target -> target instanceof Player || target instanceof CultivationNpc
        ));
    }

    /** 飞行追击目标，并在没有施放技能时进行近战挥击。 */
    private static final class DragonFlightAttackGoal extends Goal {
        /**
         * repathTicks counts down to the next moveTo call; attackTicks is the melee cooldown, set
         * to 20 ticks after each swing.
         */
        private final CrimsonSkyFlameFloodDragonEntity dragon;
        private int repathTicks;
        private int attackTicks;

        private DragonFlightAttackGoal(CrimsonSkyFlameFloodDragonEntity dragon) {
            this.dragon = dragon;
            // MOVE and LOOK lock out lower-priority goals that want the same controls while this
            // goal runs.
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Starts whenever the target selector has supplied a living target that is not a
            // creative or spectator player.
            return isValidTarget(dragon.getTarget());
        }

        @Override
        public boolean canContinueToUse() {
            return isValidTarget(dragon.getTarget());
        }

        @Override
        public void start() {
            // Zeroing both counters makes the first tick repath at once and allows an immediate
            // swing when in range.
            dragon.setAggressive(true);
            repathTicks = 0;
            attackTicks = 0;
        }

        @Override
        public void stop() {
            // Clears the path so the dragon does not keep flying to the last target position.
            dragon.setAggressive(false);
            dragon.getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Makes tick run on every game tick; otherwise the goal selector updates this goal
            // only every other tick.
            return true;
        }

        @Override
        public void tick() {
            LivingEntity target = dragon.getTarget();
            if (!isValidTarget(target)) return;

            dragon.getLookControl().setLookAt(target, 35.0F, 45.0F);
            // While a skill runs, the skill code owns movement, so the path is dropped and the
            // repath timer zeroed to replan as soon as the action ends.
            if (dragon.getActionState() != ACTION_NONE) {
                dragon.getNavigation().stop();
                repathTicks = 0;
                return;
            }

            // Replans every 4 to 7 ticks, since nextInt(4) yields 0 to 3, rather than on every
            // tick.
            if (--repathTicks <= 0) {
                // 地面目标上方3格悬停；空中目标取其身体中部高度。
                double destinationY = target.onGround() ? target.getY() + 3.0D : target.getY() + target.getBbHeight() * 0.5D;
                dragon.getNavigation().moveTo(target.getX(), destinationY, target.getZ(), 1.0D);
                repathTicks = 4 + dragon.getRandom().nextInt(4);
            }
            // A swing needs the cooldown spent, the target in melee range and line of sight.
            attackTicks = Math.max(0, attackTicks - 1);
            if (attackTicks <= 0 && dragon.isWithinMeleeAttackRange(target) && dragon.hasLineOfSight(target)) {
                dragon.swing(InteractionHand.MAIN_HAND);
                dragon.doHurtTarget(target);
                attackTicks = 20;
            }
        }

        private static boolean isValidTarget(LivingEntity target) {
            // Non-players only need to be alive; for players, && binds tighter than ||, so a
            // player counts only when neither creative nor spectator.
            return target != null && target.isAlive() && (!(target instanceof Player player) || !player.isCreative()
                    && !player.isSpectator());
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // A fresh entity starts with no action and zero remaining ticks.
        builder.define(ACTION_STATE, ACTION_NONE);
        builder.define(ACTION_TICKS, 0);
    }

    @Override
    public void tick() {
        // Runs on both sides, so client hitboxes follow the same pose as the server's.
        super.tick();
        updateBoneHitboxes();
        if (isAlive()) {
            // Gravity and fall distance are reset on every living tick, so the flyer never falls
            // or takes fall damage even if something turned gravity back on.
            if (!isNoGravity()) this.setNoGravity(true);
            fallDistance = 0.0F;
            resetFallDistance();
        }

        // Client-only ambience every second tick: one particle below half health, five during a
        // fire rush. Indices 0 and 4 use lava, so a single low-health particle is always lava,
        // while a rush shows two lava and three embers.
        if (level().isClientSide && isAlive() && tickCount % 2 == 0) {
            boolean lowHealth = getHealth() <= getMaxHealth() * 0.5F;
            boolean flameForm = getActionState() == ACTION_FIRE_RUSH;
            if (lowHealth || flameForm) {
                int count = flameForm ? 5 : 1;
                for (int i = 0; i < count; i++) {
                    double x = getX() + (random.nextDouble() - 0.5D) * getBbWidth();
                    double y = getY() + random.nextDouble() * getBbHeight();
                    double z = getZ() + (random.nextDouble() - 0.5D) * getBbWidth();
                    level().addParticle(i % 4 == 0 ? ParticleTypes.LAVA : ModParticles.DRAGON_EMBER.get(),
                            x, y, z, (random.nextDouble() - 0.5D) * 0.025D,
                            0.018D + random.nextDouble() * 0.025D,
                            (random.nextDouble() - 0.5D) * 0.025D);
                }
            }
        }
    }

    @Override
    public boolean isMultipartEntity() {
        // Tells the platform that getParts supplies the extra hitboxes for this entity.
        return true;
    }

    @Override
    public PartEntity<?>[] getParts() {
        // Returns the live array rather than a copy, in the order that fixes the part ids.
        return boneParts;
    }

    /**
     * 主体本身不可被拾取，射线只会命中各骨骼部件。
     */
    @Override
    public boolean isPickable() {
        return false;
    }

    /**
     * 同一爆炸来源在同一游戏刻内只结算一次，避免经由各骨骼部件重复受伤；
     * 不同来源或不同时刻的伤害照常结算。
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Explosion sources are compared by identity (==), so two distinct DamageSource objects in
        // one tick both apply; returning false reports that nothing was taken.
        if (source.is(DamageTypeTags.IS_EXPLOSION)) {
            long gameTime = level().getGameTime();
            if (lastExplosionDamageSource == source && lastExplosionDamageTick == gameTime) return false;
            lastExplosionDamageSource = source;
            lastExplosionDamageTick = gameTime;
        }
        return super.hurt(source, amount);
    }

    private void updateBoneHitboxes() {
        // Pose pipeline: choose the skeleton from the action state, turn remaining action ticks
        // into seconds, build parent-to-child BonePose chains, then centre each part on a point
        // along its bone.
        SkeletonAnimation animation = currentSkeletonAnimation();
        float time = animation.normalizedTime(currentSkeletonTime());
        BoneMotion bodyMotion = animation.motion(ModelBone.BODY_CORE);

        // The root has no pitch or bone yaw; the body's facing comes only through entityYaw, which
        // every child inherits.
        BonePose root = new BonePose(position(), 0.0F, 0.0F, getYRot());
        // The body pivot sits 13 model units up and 2 back, plus the body's animated Y and Z
        // offsets; at yaw 0 with no offsets that is 2.4375 blocks up and 0.375 blocks north of the
        // feet.
        BonePose body = root.child(0.0D, 13.0D + bodyMotion.positionY().sample(time),
                2.0D + bodyMotion.positionZ().sample(time), anglePitch(animation, ModelBone.BODY_CORE, time),
                angleYaw(animation, ModelBone.BODY_CORE, time));
        // Neck, head and jaw extend along negative model Z, the front; each child adds its own
        // pitch and yaw to its parent's, so a neck bend carries the head and jaw with it.
        BonePose neckOne = body.child(0.0D, 2.0D, -10.0D, anglePitch(animation, ModelBone.NECK_1, time),
                angleYaw(animation, ModelBone.NECK_1, time));
        BonePose neckTwo = neckOne.child(0.0D, 1.0D, -12.0D, anglePitch(animation, ModelBone.NECK_2, time),
                angleYaw(animation, ModelBone.NECK_2, time));
        BonePose head = neckTwo.child(0.0D, 1.0D, -13.0D, anglePitch(animation, ModelBone.HEAD, time),
                angleYaw(animation, ModelBone.HEAD, time));
        BonePose jaw = head.child(0.0D, -4.5D, -14.0D, anglePitch(animation, ModelBone.JAW, time),
                angleYaw(animation, ModelBone.JAW, time));
        // Tail bones chain backward along positive model Z from the body, each inheriting its
        // parent's accumulated rotation, so tail yaw compounds and the tip swings furthest.
        BonePose tailOne = body.child(0.0D, 0.0D, 9.0D, anglePitch(animation, ModelBone.TAIL_1, time),
                angleYaw(animation, ModelBone.TAIL_1, time));
        BonePose tailTwo = tailOne.child(0.0D, 0.0D, 16.0D, anglePitch(animation, ModelBone.TAIL_2, time),
                angleYaw(animation, ModelBone.TAIL_2, time));
        BonePose tailThree = tailTwo.child(0.0D, 0.0D, 17.0D, anglePitch(animation, ModelBone.TAIL_3, time),
                angleYaw(animation, ModelBone.TAIL_3, time));
        BonePose tailFour = tailThree.child(0.0D, 0.0D, 17.0D, anglePitch(animation, ModelBone.TAIL_4, time),
                angleYaw(animation, ModelBone.TAIL_4, time));
        BonePose tailTip = tailFour.child(0.0D, 0.0D, 16.0D, anglePitch(animation, ModelBone.TAIL_TIP, time),
                angleYaw(animation, ModelBone.TAIL_TIP, time));

        // Each part is centred partway along its bone, with front and rear parts splitting the
        // body and each tail bone; the last tail part sits 11.5 units along the tip bone.
        bodyFront.moveCenterTo(body.point(0.0D, 1.0D, -6.0D));
        bodyRear.moveCenterTo(body.point(0.0D, 1.0D, 6.0D));
        neck1.moveCenterTo(neckOne.point(0.0D, 0.0D, -6.0D));
        neck2.moveCenterTo(neckTwo.point(0.0D, 0.0D, -7.0D));
        headPart.moveCenterTo(head.point(0.0D, 0.0D, -7.0D));
        jawPart.moveCenterTo(jaw.point(0.0D, -1.0D, -5.5D));
        tail1Front.moveCenterTo(tailOne.point(0.0D, 0.0D, 5.0D));
        tail1Rear.moveCenterTo(tailOne.point(0.0D, 0.0D, 14.0D));
        tail2Front.moveCenterTo(tailTwo.point(0.0D, 0.0D, 5.0D));
        tail2Rear.moveCenterTo(tailTwo.point(0.0D, 0.0D, 13.0D));
        tail3Front.moveCenterTo(tailThree.point(0.0D, 0.0D, 4.0D));
        tail3Rear.moveCenterTo(tailThree.point(0.0D, 0.0D, 12.0D));
        tail4Front.moveCenterTo(tailFour.point(0.0D, 0.0D, 4.0D));
        tail4Rear.moveCenterTo(tailFour.point(0.0D, 0.0D, 12.0D));
        tailTipFront.moveCenterTo(tailTip.point(0.0D, 0.0D, 4.0D));
        tailTipRear.moveCenterTo(tailTip.point(0.0D, 0.0D, 11.5D));
    }

    /**
     * Without an action, the walk skeleton is used when horizontal speed exceeds 0.05 blocks per
     * tick (0.0025 squared), and idle otherwise.
     */
    private SkeletonAnimation currentSkeletonAnimation() {
        return switch (getActionState()) {
            case ACTION_BREATH -> BREATH_SKELETON;
            case ACTION_TAIL_SWEEP -> TAIL_SWEEP_SKELETON;
            case ACTION_SCALE_BURST -> SCALE_BURST_SKELETON;
            case ACTION_FIRE_RUSH -> FIRE_RUSH_SKELETON;
            case ACTION_FIRE_DOMAIN -> FIRE_DOMAIN_SKELETON;
            default -> getDeltaMovement().horizontalDistanceSqr() > 0.0025D ? WALK_SKELETON : IDLE_SKELETON;
        };
    }

    /** 施放技能时按技能已进行的时间取骨架姿态，空闲时按tickCount循环。 */
    private float currentSkeletonTime() {
        // Turns the remaining tick count into elapsed seconds: breath with 26 ticks left gives (52
        // - 26) / 20 = 1.3 s, halfway through its 2.6 s skeleton. Without an action, tickCount /
        // 20 keeps growing and normalizedTime wraps it.
        int duration = switch (getActionState()) {
            case ACTION_BREATH -> BREATH_ACTION_TICKS;
            case ACTION_TAIL_SWEEP -> TAIL_SWEEP_ACTION_TICKS;
            case ACTION_SCALE_BURST -> SCALE_BURST_ACTION_TICKS;
            case ACTION_FIRE_RUSH -> FIRE_RUSH_ACTION_TICKS;
            case ACTION_FIRE_DOMAIN -> FIRE_DOMAIN_ACTION_TICKS;
            default -> -1;
        };
        return duration < 0 ? tickCount / 20.0F : Math.max(0, duration - getActionTicks()) / 20.0F;
    }

    private static float anglePitch(SkeletonAnimation animation, ModelBone bone, float time) {
        // Adds the bone's rest pitch to the animated pitch and negates the sum; for NECK_1 in idle
        // at time 0 that is -(-4 + -4) = 8 degrees.
        return -(basePitch(bone) + animation.motion(bone).pitch().sample(time));
    }

    private static float angleYaw(SkeletonAnimation animation, ModelBone bone, float time) {
        // Same as anglePitch but for yaw; a bone missing from the skeleton contributes only its
        // rest value through NO_MOTION's zero curves.
        return -(baseYaw(bone) + animation.motion(bone).yaw().sample(time));
    }

    private static float basePitch(ModelBone bone) {
        // Rest pitch in degrees per bone before animation; unlisted bones rest at 0.
        return switch (bone) {
            case NECK_1 -> -4.0F;
            case NECK_2 -> -7.0F;
            case HEAD -> 4.0F;
            case TAIL_1 -> 2.0F;
            case TAIL_2 -> 1.0F;
            case TAIL_4 -> -1.0F;
            case TAIL_TIP -> -2.0F;
            default -> 0.0F;
        };
    }

    private static float baseYaw(ModelBone bone) {
        // Rest yaw in degrees; only the tail bones have one, alternating sides from segment to
        // segment.
        return switch (bone) {
            case TAIL_1 -> 4.0F;
            case TAIL_2 -> -7.0F;
            case TAIL_3 -> 9.0F;
            case TAIL_4 -> -11.0F;
            case TAIL_TIP -> 8.0F;
            default -> 0.0F;
        };
    }

    /** 骨骼在世界中的枢轴与累计旋转，用于定位各碰撞部件。 */
    private record BonePose(Vec3 pivot, float pitch, float yaw, float entityYaw) {
        /**
         * The child pivot is this pose's point at the given offset; rotations add up along the
         * chain while entityYaw stays the same for every bone.
         */
        BonePose child(double modelX, double modelY, double modelZ, float localPitch, float localYaw) {
            return new BonePose(point(modelX, modelY, modelZ), pitch + localPitch, yaw + localYaw, entityYaw);
        }

        Vec3 point(double modelX, double modelY, double modelZ) {
            // Model units are scaled into blocks before any rotation.
            double x = modelX * MODEL_UNIT;
            double y = modelY * MODEL_UNIT;
            double z = modelZ * MODEL_UNIT;

            // 模型Z轴负向代表Minecraft yaw=0时的南向头部；上仰使用Y到Z的右手旋转。
            double pitchRadians = Math.toRadians(pitch);
            double pitchCos = Math.cos(pitchRadians);
            double pitchSin = Math.sin(pitchRadians);
            // Pitch rotates within the Y-Z plane: at 90 degrees a point at z = 1 moves to y = -1,
            // z = 0.
            double pitchedY = y * pitchCos - z * pitchSin;
            double pitchedZ = y * pitchSin + z * pitchCos;

            double yawRadians = Math.toRadians(yaw);
            double yawCos = Math.cos(yawRadians);
            double yawSin = Math.sin(yawRadians);
            // Bone yaw then turns the pitched point about the vertical axis, leaving Y unchanged.
            double rotatedX = x * yawCos + pitchedZ * yawSin;
            double rotatedZ = pitchedZ * yawCos - x * yawSin;

            double entityRadians = Math.toRadians(entityYaw);
            double entityCos = Math.cos(entityRadians);
            double entitySin = Math.sin(entityRadians);
            // Entity yaw maps model axes to world axes with X mirrored: at yaw 0, model (1, 0, 1)
            // lands at world offset (-1, 0, -1); at yaw 90, model -Z (the head side) points to
            // world -X, which is west, the way the entity faces.
            double worldX = -rotatedX * entityCos + rotatedZ * entitySin;
            double worldZ = -rotatedX * entitySin - rotatedZ * entityCos;
            return pivot.add(worldX, pitchedY, worldZ);
        }
    }

    /** 单根骨骼及其运动曲线。 */
    private record BoneKeyframe(ModelBone bone, BoneMotion motion) {}

    /**
     * A pose clip: length in seconds, whether it wraps, and the motion of each bone.
     */
    private record SkeletonAnimation(float duration, boolean loop, Map<ModelBone, BoneMotion> motions) {
        float normalizedTime(float time) {
            // One-shot clips hold their first or last frame outside 0 to duration; looping clips
            // wrap, so 3.2 s on the 1.5 s walk gives 0.2 s, and the negative branch keeps Java's
            // signed remainder in range.
            if (!loop) return Mth.clamp(time, 0.0F, duration);
            float wrapped = time % duration;
            return wrapped < 0.0F ? wrapped + duration : wrapped;
        }

        BoneMotion motion(ModelBone bone) {
            // Bones the clip does not animate get NO_MOTION, so every sample reads 0.
            return motions.getOrDefault(bone, NO_MOTION);
        }
    }

    /**
     * Pitch and yaw in degrees plus Y and Z offsets in model units; updateBoneHitboxes reads the
     * offsets only for BODY_CORE.
     */
    private record BoneMotion(Curve pitch, Curve yaw, Curve positionY, Curve positionZ) {}

    /**
     * Animated skeleton bones; several hitbox parts share one bone, such as the front and rear
     * parts of each tail segment.
     */
    private enum ModelBone {
        BODY_CORE,
        NECK_1,
        NECK_2,
        HEAD,
        JAW,
        TAIL_1,
        TAIL_2,
        TAIL_3,
        TAIL_4,
        TAIL_TIP
    }

    /** 由时间/数值对组成、按线性插值取样的关键帧曲线。 */
    private record Curve(float[] keyframes) {
        private Curve(float[] keyframes) {
            // Keyframes are flat time/value pairs, so the length must be even and at least one
            // pair; times are expected in ascending order, since sample scans forward and stops at
            // the first end time not earlier than the query.
            if (keyframes.length < 2 || (keyframes.length & 1) != 0) {
                throw new IllegalArgumentException("Bone curve needs time/value pairs");
            }
            this.keyframes = keyframes;
        }

        float sample(float time) {
            // Before the first key the first value holds; past the last key the last value holds.
            if (time <= keyframes[0]) return keyframes[1];
            for (int index = 2; index < keyframes.length; index += 2) {
                float endTime = keyframes[index];
                if (time <= endTime) {
                    float startTime = keyframes[index - 2];
                    // Linear blend between neighbouring keys: the idle NECK_1 pitch (0 s → -4, 1.5
                    // s → -1) sampled at 0.75 s gives progress 0.5 and -2.5. Equal times give
                    // progress 1, a jump to the later value.
                    float progress = endTime == startTime ? 1.0F : (time - startTime) / (endTime - startTime);
                    return Mth.lerp(progress, keyframes[index - 1], keyframes[index + 1]);
                }
            }
            return keyframes[keyframes.length - 1];
        }
    }

    /**
     * ZERO_CURVE and NO_MOTION must be initialised before the skeleton constants that use them,
     * since static fields initialise in declaration order.
     */
    private static final Curve ZERO_CURVE = curve(0.0F, 0.0F);
    private static final BoneMotion NO_MOTION = new BoneMotion(ZERO_CURVE, ZERO_CURVE, ZERO_CURVE, ZERO_CURVE);

    /**
     * Three-second idle loop: body bob and neck and head sway peak at 1.5 s and return, while the
     * tail segments swing together with amplitudes growing from 5 to 22 degrees toward the tip.
     */
    private static final SkeletonAnimation IDLE_SKELETON = animation(3.0F, true,
            bone(ModelBone.BODY_CORE, curve(0.0F, 0.0F, 1.5F, 1.5F, 3.0F, 0.0F), ZERO_CURVE,
                    curve(0.0F, 0.0F, 1.5F, 0.4F, 3.0F, 0.0F), ZERO_CURVE),
            bone(ModelBone.NECK_1, curve(0.0F, -4.0F, 1.5F, -1.0F, 3.0F, -4.0F), curve(0.0F, -3.0F, 1.5F, 3.0F, 3.0F, -3.0F)),
            bone(ModelBone.NECK_2, curve(0.0F, -7.0F, 1.5F, -4.0F, 3.0F, -7.0F), curve(0.0F, 4.0F, 1.5F, -4.0F, 3.0F, 4.0F)),
            bone(ModelBone.HEAD, curve(0.0F, 4.0F, 1.5F, 6.0F, 3.0F, 4.0F), curve(0.0F, -5.0F, 1.5F, 5.0F, 3.0F, -5.0F)),
            bone(ModelBone.JAW, curve(0.0F, 2.0F, 1.5F, 6.0F, 3.0F, 2.0F), ZERO_CURVE),
            yaw(ModelBone.TAIL_1, 0.0F, 5.0F, 1.5F, -6.0F, 3.0F, 5.0F),
            yaw(ModelBone.TAIL_2, 0.0F, 8.0F, 1.5F, -10.0F, 3.0F, 8.0F),
            yaw(ModelBone.TAIL_3, 0.0F, 12.0F, 1.5F, -14.0F, 3.0F, 12.0F),
            yaw(ModelBone.TAIL_4, 0.0F, 16.0F, 1.5F, -18.0F, 3.0F, 16.0F),
            yaw(ModelBone.TAIL_TIP, 0.0F, 22.0F, 1.5F, -24.0F, 3.0F, 22.0F));

    /**
     * 1.5 s walk loop: body yaw sways ±1.5 degrees and the body Y offset bobs twice per cycle,
     * peaking at 0.375 and 1.125 s, while the tail swings from 8 up to 28 degrees.
     */
    private static final SkeletonAnimation WALK_SKELETON = animation(1.5F, true,
            bone(ModelBone.BODY_CORE, ZERO_CURVE, curve(0.0F, 1.5F, 0.75F, -1.5F, 1.5F, 1.5F),
                    curve(0.0F, 0.0F, 0.375F, 0.25F, 0.75F, 0.0F, 1.125F, 0.25F, 1.5F, 0.0F), ZERO_CURVE),
            bone(ModelBone.NECK_1, curve(0.0F, -4.0F, 0.75F, -2.0F, 1.5F, -4.0F), curve(0.0F, 2.0F, 0.75F, -2.0F, 1.5F, 2.0F)),
            bone(ModelBone.NECK_2, curve(0.0F, -7.0F, 0.75F, -4.0F, 1.5F, -7.0F), curve(0.0F, 4.0F, 0.75F, -4.0F, 1.5F, 4.0F)),
            bone(ModelBone.HEAD, curve(0.0F, 5.0F, 0.75F, 3.0F, 1.5F, 5.0F), curve(0.0F, 4.0F, 0.75F, -4.0F, 1.5F, 4.0F)),
            yaw(ModelBone.TAIL_1, 0.0F, 8.0F, 0.75F, -8.0F, 1.5F, 8.0F),
            yaw(ModelBone.TAIL_2, 0.0F, 12.0F, 0.75F, -12.0F, 1.5F, 12.0F),
            yaw(ModelBone.TAIL_3, 0.0F, 16.0F, 0.75F, -16.0F, 1.5F, 16.0F),
            yaw(ModelBone.TAIL_4, 0.0F, 20.0F, 0.75F, -20.0F, 1.5F, 20.0F),
            yaw(ModelBone.TAIL_TIP, 0.0F, 28.0F, 0.75F, -28.0F, 1.5F, 28.0F));

    /**
     * 2.6 s breath pose matching the 52 action ticks: the jaw opens to 34 degrees by 0.6 s and
     * holds until 2.2 s while the neck and head yaw sweep side to side.
     */
    private static final SkeletonAnimation BREATH_SKELETON = animation(2.6F, false,
            bone(ModelBone.BODY_CORE, curve(0.0F, 0.0F, 0.5F, 6.0F, 1.35F, 4.0F, 2.15F, 4.0F, 2.6F, 0.0F),
                    curve(0.0F, 0.0F, 0.5F, -10.0F, 1.35F, 14.0F, 2.15F, -12.0F, 2.6F, 0.0F),
                    curve(0.0F, 0.0F, 0.5F, -1.2F, 2.15F, -1.2F, 2.6F, 0.0F),
                    curve(0.0F, 0.0F, 0.5F, -0.5F, 2.15F, -0.5F, 2.6F, 0.0F)),
            bone(ModelBone.NECK_1, curve(0.0F, -4.0F, 0.5F, 10.0F, 1.35F, 12.0F, 2.15F, 12.0F, 2.6F, -4.0F),
                    curve(0.0F, 0.0F, 0.5F, -26.0F, 1.35F, 22.0F, 2.15F, -20.0F, 2.6F, 0.0F)),
            bone(ModelBone.NECK_2, curve(0.0F, -7.0F, 0.5F, 18.0F, 1.35F, 20.0F, 2.15F, 20.0F, 2.6F, -7.0F),
                    curve(0.0F, 0.0F, 0.5F, -18.0F, 1.35F, 18.0F, 2.15F, -16.0F, 2.6F, 0.0F)),
            bone(ModelBone.HEAD, curve(0.0F, 4.0F, 0.5F, 24.0F, 1.35F, 22.0F, 2.15F, 22.0F, 2.6F, 4.0F),
                    curve(0.0F, 0.0F, 0.5F, -8.0F, 1.35F, 16.0F, 2.15F, -14.0F, 2.6F, 0.0F)),
            pitch(ModelBone.JAW, 0.0F, 0.0F, 0.35F, 20.0F, 0.6F, 34.0F, 2.2F, 34.0F, 2.6F, 0.0F),
            yaw(ModelBone.TAIL_1, 0.0F, 0.0F, 0.5F, 8.0F, 1.35F, -12.0F, 2.15F, 10.0F, 2.6F, 0.0F),
            yaw(ModelBone.TAIL_2, 0.0F, 0.0F, 0.5F, 14.0F, 1.35F, -18.0F, 2.15F, 15.0F, 2.6F, 0.0F));

    /**
     * Tail sweep pose for the 30-tick action; the tail yaw extremes fall at 0.75 s, elapsed tick
     * 15, the tick on which tickTailSweep deals its damage.
     */
    private static final SkeletonAnimation TAIL_SWEEP_SKELETON = animation(1.5F, false,
            yaw(ModelBone.BODY_CORE, 0.0F, 0.0F, 0.35F, -24.0F, 0.75F, 20.0F, 1.05F, -18.0F, 1.5F, 0.0F),
            bone(ModelBone.HEAD, curve(0.0F, 4.0F, 0.35F, 2.0F, 0.75F, 2.0F, 1.5F, 4.0F),
                    curve(0.0F, 0.0F, 0.35F, 18.0F, 0.75F, -14.0F, 1.5F, 0.0F)),
            yaw(ModelBone.TAIL_1, 0.0F, 8.0F, 0.35F, 40.0F, 0.75F, -80.0F, 1.05F, 55.0F, 1.5F, 8.0F),
            yaw(ModelBone.TAIL_2, 0.0F, 12.0F, 0.35F, 55.0F, 0.75F, -110.0F, 1.05F, 78.0F, 1.5F, 12.0F),
            yaw(ModelBone.TAIL_3, 0.0F, 16.0F, 0.35F, 72.0F, 0.75F, -138.0F, 1.05F, 96.0F, 1.5F, 16.0F),
            yaw(ModelBone.TAIL_4, 0.0F, 20.0F, 0.35F, 88.0F, 0.75F, -164.0F, 1.05F, 112.0F, 1.5F, 20.0F),
            yaw(ModelBone.TAIL_TIP, 0.0F, 26.0F, 0.35F, 110.0F, 0.75F, -180.0F, 1.05F, 136.0F, 1.5F, 26.0F));

    /**
     * Scale burst pose over 1.45 s; body, neck and head dip until 0.65 s and lift by 0.9 s,
     * bracketing the launch at 0.75 s, when 14 ticks remain.
     */
    private static final SkeletonAnimation SCALE_BURST_SKELETON = animation(1.45F, false,
            pitch(ModelBone.BODY_CORE, 0.0F, 0.0F, 0.4F, -6.0F, 0.65F, -10.0F, 0.9F, 8.0F, 1.45F, 0.0F),
            pitch(ModelBone.NECK_1, 0.0F, -4.0F, 0.4F, -10.0F, 0.65F, -16.0F, 0.9F, 10.0F, 1.45F, -4.0F),
            pitch(ModelBone.HEAD, 0.0F, 4.0F, 0.4F, -8.0F, 0.65F, -14.0F, 0.9F, 12.0F, 1.45F, 4.0F),
            yaw(ModelBone.TAIL_1, 0.0F, 0.0F, 0.65F, 20.0F, 0.9F, -10.0F, 1.45F, 0.0F),
            yaw(ModelBone.TAIL_2, 0.0F, 0.0F, 0.65F, -20.0F, 0.9F, 10.0F, 1.45F, 0.0F));

    /**
     * Fire rush pose over 1.1 s, the body pitching forward to -14 degrees at 0.55 s and its Z
     * offset reaching -5 units at 0.8 s.
     */
    private static final SkeletonAnimation FIRE_RUSH_SKELETON = animation(1.1F, false,
            bone(ModelBone.BODY_CORE, curve(0.0F, 0.0F, 0.25F, -8.0F, 0.55F, -14.0F, 0.8F, -6.0F, 1.1F, 0.0F), ZERO_CURVE,
                    curve(0.0F, 0.0F, 0.25F, -0.4F, 0.55F, -0.4F, 0.8F, -0.1F, 1.1F, 0.0F),
                    curve(0.0F, 0.0F, 0.25F, -1.5F, 0.55F, -4.0F, 0.8F, -5.0F, 1.1F, 0.0F)),
            pitch(ModelBone.NECK_1, 0.0F, -4.0F, 0.25F, 4.0F, 0.55F, 10.0F, 1.1F, -4.0F),
            pitch(ModelBone.NECK_2, 0.0F, -7.0F, 0.25F, 8.0F, 0.55F, 14.0F, 1.1F, -7.0F),
            pitch(ModelBone.HEAD, 0.0F, 4.0F, 0.25F, 12.0F, 0.55F, 18.0F, 1.1F, 4.0F),
            pitch(ModelBone.JAW, 0.0F, 0.0F, 0.25F, 10.0F, 0.8F, 10.0F, 1.1F, 0.0F),
            yaw(ModelBone.TAIL_1, 0.0F, 0.0F, 0.25F, -6.0F, 0.55F, -2.0F, 1.1F, 0.0F),
            yaw(ModelBone.TAIL_2, 0.0F, 0.0F, 0.25F, -4.0F, 0.55F, -1.0F, 1.1F, 0.0F),
            yaw(ModelBone.TAIL_3, 0.0F, 0.0F, 0.25F, -2.0F, 0.55F, 0.0F, 1.1F, 0.0F),
            yaw(ModelBone.TAIL_4, 0.0F, 0.0F, 0.25F, 1.0F, 0.55F, 2.0F, 1.1F, 0.0F),
            yaw(ModelBone.TAIL_TIP, 0.0F, 0.0F, 0.25F, 4.0F, 0.55F, 6.0F, 1.1F, 0.0F));

    /**
     * 2.4 s loop for the 160-tick domain, so it repeats about 3.3 times within the 8 s action.
     */
    private static final SkeletonAnimation FIRE_DOMAIN_SKELETON = animation(2.4F, true,
            bone(ModelBone.BODY_CORE, curve(0.0F, 0.0F, 0.6F, -4.0F, 1.2F, 0.0F, 1.8F, -4.0F, 2.4F, 0.0F), ZERO_CURVE,
                    curve(0.0F, 0.0F, 0.6F, 0.35F, 1.2F, 0.0F, 1.8F, 0.35F, 2.4F, 0.0F), ZERO_CURVE),
            pitch(ModelBone.NECK_1, 0.0F, -4.0F, 0.3F, 8.0F, 1.2F, 12.0F, 2.4F, -4.0F),
            pitch(ModelBone.NECK_2, 0.0F, -7.0F, 0.3F, 16.0F, 1.2F, 22.0F, 2.4F, -7.0F),
            pitch(ModelBone.HEAD, 0.0F, 4.0F, 0.3F, 24.0F, 1.2F, 30.0F, 2.4F, 4.0F),
            pitch(ModelBone.JAW, 0.0F, 8.0F, 0.3F, 24.0F, 1.2F, 30.0F, 2.4F, 8.0F),
            yaw(ModelBone.TAIL_1, 0.0F, 8.0F, 1.2F, -8.0F, 2.4F, 8.0F),
            yaw(ModelBone.TAIL_2, 0.0F, 12.0F, 1.2F, -12.0F, 2.4F, 12.0F),
            yaw(ModelBone.TAIL_3, 0.0F, 16.0F, 1.2F, -16.0F, 2.4F, 16.0F),
            yaw(ModelBone.TAIL_4, 0.0F, 20.0F, 1.2F, -20.0F, 2.4F, 20.0F),
            yaw(ModelBone.TAIL_TIP, 0.0F, 24.0F, 1.2F, -24.0F, 2.4F, 24.0F));

    private static Curve curve(float... keyframes) {
        return new Curve(keyframes);
    }

    private static BoneKeyframe bone(ModelBone bone, Curve pitch, Curve yaw) {
        return new BoneKeyframe(bone, new BoneMotion(pitch, yaw, ZERO_CURVE, ZERO_CURVE));
    }

    private static BoneKeyframe bone(ModelBone bone, Curve pitch, Curve yaw, Curve positionY, Curve positionZ) {
        return new BoneKeyframe(bone, new BoneMotion(pitch, yaw, positionY, positionZ));
    }

    /**
     * pitch and yaw build a bone with one animated rotation axis and zero curves everywhere else;
     * the two-curve bone overload leaves both position offsets at zero.
     */
    private static BoneKeyframe pitch(ModelBone bone, float... keyframes) {
        return bone(bone, curve(keyframes), ZERO_CURVE);
    }

    private static BoneKeyframe yaw(ModelBone bone, float... keyframes) {
        return bone(bone, ZERO_CURVE, curve(keyframes));
    }

    private static SkeletonAnimation animation(float duration, boolean loop, BoneKeyframe... keyframes) {
        // If a bone appears twice in the arguments, the later entry replaces the earlier one.
        EnumMap<ModelBone, BoneMotion> motions = new EnumMap<>(ModelBone.class);
        for (BoneKeyframe keyframe : keyframes) {
            motions.put(keyframe.bone(), keyframe.motion());
        }
        // Map.copyOf makes the stored map unmodifiable, so the shared static clips cannot be
        // altered.
        return new SkeletonAnimation(duration, loop, Map.copyOf(motions));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Skill logic runs on the server only; the client only sees the synced state.
        if (level().isClientSide || !isAlive()) return;

        // Cooldowns drop every server tick, even during an action, so a cooldown set at the start
        // includes the action: the domain's 360 ticks minus its 160 leave 200 idle ticks before it
        // can recur.
        breathCooldown = decrement(breathCooldown);
        tailSweepCooldown = decrement(tailSweepCooldown);
        scaleBurstCooldown = decrement(scaleBurstCooldown);
        fireRushCooldown = decrement(fireRushCooldown);
        fireDomainCooldown = decrement(fireDomainCooldown);

        // An active action blocks any new choice until tickCurrentAction ends it.
        if (getActionState() != ACTION_NONE) {
            tickCurrentAction();
            return;
        }

        LivingEntity target = getTarget();
        // Skill choice happens only on ticks divisible by 5, and only for targets the skill filter
        // accepts.
        if (!canAttackWithAbility(target) || tickCount % 5 != 0) return;

        double distanceSquared = distanceToSqr(target);
        // Priority order is domain, scale burst, tail sweep, breath, fire rush; the first whose
        // conditions hold starts and returns. The domain needs only health at or below 20 % and no
        // cooldown, whatever the distance.
        if (getHealth() <= getMaxHealth() * 0.20F && fireDomainCooldown <= 0) {
            beginAction(ACTION_FIRE_DOMAIN, FIRE_DOMAIN_ACTION_TICKS);
            fireDomainCooldown = 360;
            return;
        }
        // At or below half health the burst fires within 16 blocks (256 = 16²) on a 35 % roll per
        // check; a failed roll lets the lower skills be tried in the same check.
        if (getHealth() <= getMaxHealth() * 0.50F && scaleBurstCooldown <= 0
                && distanceSquared <= 256.0D && random.nextFloat() < 0.35F) {
            beginAction(ACTION_SCALE_BURST, SCALE_BURST_ACTION_TICKS);
            scaleBurstCooldown = 160;
            return;
        }
        // Within 6 blocks the tail sweep wins over breath and rush whenever its cooldown is spent.
        if (tailSweepCooldown <= 0 && distanceSquared <= TAIL_SWEEP_RANGE * TAIL_SWEEP_RANGE) {
            beginAction(ACTION_TAIL_SWEEP, TAIL_SWEEP_ACTION_TICKS);
            tailSweepCooldown = 100;
            return;
        }
        // 16 is 4 squared, so the breath is used between 4 blocks and BREATH_RANGE.
        if (breathCooldown <= 0 && distanceSquared >= 16.0D && distanceSquared <= BREATH_RANGE * BREATH_RANGE
                && hasLineOfSight(target)) {
            beginAction(ACTION_BREATH, BREATH_ACTION_TICKS);
            breathCooldown = 140;
            return;
        }
        // Fire rush range is 6 to 28 blocks (36 = 6², 784 = 28²) with line of sight; as the last
        // option it needs no return.
        if (fireRushCooldown <= 0 && distanceSquared >= 36.0D && distanceSquared <= 784.0D && hasLineOfSight(target)) {
            beginAction(ACTION_FIRE_RUSH, FIRE_RUSH_ACTION_TICKS);
            fireRushCooldown = 120;
        }
    }

    private static int decrement(int value) {
        // Floors at zero, so cooldowns never go negative.
        return value > 0 ? value - 1 : 0;
    }

    private void tickCurrentAction() {
        // ticks is read before the decrement below, so each skill sees its full length on the
        // first call and 1 on the last; a 52-tick breath runs for tick values 52 down to 1.
        int ticks = getActionTicks();
        byte action = getActionState();
        LivingEntity target = getTarget();
        // Path following is cancelled every action tick so navigation does not fight skill
        // movement.
        getNavigation().stop();

        // 尾扫、鳞爆与焚天域期间不转向目标。
        if (canAttackWithAbility(target) && action != ACTION_TAIL_SWEEP
                && action != ACTION_SCALE_BURST && action != ACTION_FIRE_DOMAIN) {
            lookAt(target, action == ACTION_FIRE_RUSH ? 60.0F : 30.0F, 40.0F);
        }

        if (level() instanceof ServerLevel serverLevel) {
            switch (action) {
                case ACTION_BREATH -> tickBreath(serverLevel, ticks);
                case ACTION_TAIL_SWEEP -> tickTailSweep(serverLevel, ticks);
                case ACTION_SCALE_BURST -> tickScaleBurst(serverLevel, ticks);
                case ACTION_FIRE_RUSH -> tickFireRush(serverLevel, ticks, target);
                case ACTION_FIRE_DOMAIN -> tickFireDomain(serverLevel, ticks);
                default -> {
                }
            }
        }
        // Every action but the rush damps horizontal motion to 18 % per tick, keeping the dragon
        // nearly in place; vertical motion is untouched, and the rush sets its own velocity.
        if (action != ACTION_FIRE_RUSH) {
            Vec3 motion = getDeltaMovement();
            setDeltaMovement(motion.x * 0.18D, motion.y, motion.z * 0.18D);
        }

        // At 1 remaining the action finishes instead of decrementing, so the count never reaches 0
        // while active.
        if (ticks <= 1) {
            finishAction();
        } else {
            entityData.set(ACTION_TICKS, ticks - 1);
        }
    }

    private void tickBreath(ServerLevel level, int ticks) {
        // Breath timeline by remaining ticks: 52 the ground sigil, 51 to 46 the mouth charge, 45
        // the growl, 45 to 7 the sweeping stream, with damage pulses at 42, 32, 22 and 12.
        if (ticks == BREATH_ACTION_TICKS) {
            emitFireSigil(level, position().add(0.0D, 0.08D, 0.0D), 2.8D, 0.12D, 28);
        }
        if (ticks > BREATH_ACTION_TICKS - 7) {
            Vec3 charge = breathOrigin(horizontalDirection(getYRot()));
            level.sendParticles(ModParticles.DRAGON_EMBER.get(), charge.x, charge.y, charge.z,
                    8, 0.35D, 0.28D, 0.35D, 0.035D);
        }
        if (ticks >= 7 && ticks <= BREATH_ACTION_TICKS - 7) {
            // The stream sweeps ±27 degrees around the facing on a sine of elapsed ticks; at 42
            // remaining, sin(10 × 0.22) × 27 ≈ 21.8 degrees.
            double sweep = Math.sin((BREATH_ACTION_TICKS - ticks) * 0.22D) * 27.0D;
            Vec3 currentDirection = horizontalDirection(getYRot() + (float) sweep);
            emitBreathParticles(level, currentDirection);
            // Each of the four pulses deals damage, breaks blocks and lights fire along the
            // current direction; between pulses only particles appear.
            if (ticks == BREATH_ACTION_TICKS - 10 || ticks == BREATH_ACTION_TICKS - 20
                    || ticks == BREATH_ACTION_TICKS - 30 || ticks == BREATH_ACTION_TICKS - 40) {
                damageBreathCone(level, currentDirection);
                destroyBreathPath(level, currentDirection);
                igniteBreathPath(level, currentDirection);
            }
        }
        if (ticks == BREATH_ACTION_TICKS - 7) {
            level.playSound(null, blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 2.5F, 0.7F);
        }
    }

    private void damageBreathCone(ServerLevel level, Vec3 forward) {
        // The search box only gathers candidates; the exact test below measures from the mouth
        // point to the target's mid-height.
        Vec3 origin = breathOrigin(forward);
        AABB area = getBoundingBox().inflate(BREATH_RANGE, 5.0D, BREATH_RANGE);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area, this::canAttackWithAbility)) {
            Vec3 targetPoint = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
            Vec3 toTarget = targetPoint.subtract(origin);
            double distance = toTarget.length();
            // Targets almost at the origin are skipped, which also avoids dividing by a near-zero
            // distance.
            if (distance < 0.01D || distance > BREATH_RANGE) continue;

            // 约43度半角的锥形判定。
            if (forward.dot(toTarget.scale(1.0D / distance)) < 0.73D || !hasLineOfSight(target)) continue;
            // A path judged blocked means no damage for this target; the check runs only after the
            // cone and sight tests pass.
            if (ForcefieldCenterBehavior.interceptAttackPath(this, origin, targetPoint, BREATH_DAMAGE)) {
                continue;
            }
            target.hurt(damageSources().mobAttack(this), BREATH_DAMAGE);
            target.igniteForSeconds(8.0F);
        }
    }

    /** 沿喷射方向发出逐步扩宽的螺旋火焰粒子，遇到力场阻挡即停止。 */
    private void emitBreathParticles(ServerLevel level, Vec3 forward) {
        Vec3 origin = breathOrigin(forward);
        // side is forward turned 90 degrees in the horizontal plane; together with up it spans the
        // helix's cross-section.
        Vec3 side = new Vec3(-forward.z, 0.0D, forward.x);
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        // Sixteen points 0.84 blocks apart reach 13.44 blocks, inside BREATH_RANGE; the radius
        // grows from 0.155 at step 1 to 1.28 at step 16, and tickCount turns the spiral from tick
        // to tick.
        for (int step = 1; step <= 16; step++) {
            double distance = step * 0.84D;
            double width = 0.08D + step * 0.075D;
            double spiral = tickCount * 0.48D + step * 0.92D;
            Vec3 point = origin.add(forward.scale(distance)).add(side.scale(Math.cos(spiral) * width))
                    .add(up.scale(Math.sin(spiral) * width * 0.55D));
            if (CenterEffectSupport.isForcefieldRouteBlocked(this, origin, point)) break;

            Vec3 velocity = forward.scale(0.10D + step * 0.003D).add(side.scale(-Math.sin(spiral) * 0.035D))
                    .add(up.scale(Math.cos(spiral) * 0.018D));
            sendExactParticle(level, ModParticles.DRAGON_EMBER.get(), point, velocity);
            if (step % 4 == 0) {
                level.sendParticles(ParticleTypes.LARGE_SMOKE, point.x, point.y, point.z,
                        1, width * 0.45D, width * 0.25D, width * 0.45D, 0.010D);
            }
        }
    }

    private void igniteBreathPath(ServerLevel level, Vec3 forward) {
        // Fire placement obeys the mobGriefing rule.
        if (!level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)) return;
        Vec3 side = new Vec3(-forward.z, 0.0D, forward.x);
        // Steps 2 to 14 blocks out from the feet, with a centre lane and two side lanes spreading
        // 0.17 blocks per step, up to 2.38 blocks at step 14; 39 cells are tried per pulse.
        for (int step = 2; step <= Mth.floor(BREATH_RANGE); step++) {
            double width = step * 0.17D;
            for (int lane = -1; lane <= 1; lane++) {
                Vec3 point = position().add(forward.scale(step)).add(side.scale(lane * width));
                // The force-field route is measured from the mouth point, not from the lane point.
                placeFireOnGround(level, BlockPos.containing(point), breathOrigin(forward));
            }
        }
    }

    private void placeFireOnGround(ServerLevel level, BlockPos around, Vec3 attackOrigin) {
        // Searches from 2 above to 4 below the point for the first empty, fluid-free cell resting
        // on a solid top face; at most one fire is placed.
        for (int offset = 2; offset >= -4; offset--) {
            BlockPos firePos = around.offset(0, offset, 0);
            BlockPos below = firePos.below();
            if (!level.getBlockState(firePos).isAir() || !level.getFluidState(firePos).isEmpty()
                    || !level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) {
                continue;
            }
            // A blocked route ends the search at once instead of trying lower cells.
            if (CenterEffectSupport.isForcefieldRouteBlocked(this, attackOrigin, Vec3.atCenterOf(firePos))) return;
            level.setBlockAndUpdate(firePos, Blocks.FIRE.defaultBlockState());
            return;
        }
    }

    /** 先蓄出扩张的火弧，剩余15tick时一次性结算范围伤害与方块破坏。 */
    private void tickTailSweep(ServerLevel level, int ticks) {
        // Remaining 30 shows the sigil, 27, 24, 21 and 18 the widening arcs, 15 the hit; the arc
        // radius is 2.2 + elapsed × 0.18, so 2.74 at 27 and 4.36 at 18.
        if (ticks == TAIL_SWEEP_ACTION_TICKS) {
            emitFireSigil(level, position().add(0.0D, 0.10D, 0.0D), 3.1D, -0.18D, 30);
        }
        if (ticks > TAIL_SWEEP_ACTION_TICKS - 15 && ticks % 3 == 0) {
            emitTailFireArc(level, 2.2D + (TAIL_SWEEP_ACTION_TICKS - ticks) * 0.18D, 10);
        }
        if (ticks == TAIL_SWEEP_ACTION_TICKS - 15) {
            AABB area = getBoundingBox().inflate(TAIL_SWEEP_RANGE, 3.0D, TAIL_SWEEP_RANGE);
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area, this::canAttackWithAbility)) {
                // The box is coarse; this keeps hits inside a true 6-block sphere between feet
                // positions.
                if (distanceToSqr(target) > TAIL_SWEEP_RANGE * TAIL_SWEEP_RANGE) continue;
                if (ForcefieldCenterBehavior.interceptAttackPath(this, bodyCenter(), target.getBoundingBox().getCenter(),
                        TAIL_SWEEP_DAMAGE)) {
                    continue;
                }
                target.hurt(damageSources().mobAttack(this), TAIL_SWEEP_DAMAGE);
                Vec3 away = target.position().subtract(position());
                // knockback pushes opposite its direction arguments, so passing the negated offset
                // pushes the target away from the dragon.
                target.knockback(3.2D, -away.x, -away.z);
            }
            // Block damage covers a 12 × 12 square around the dragon from just under the feet to
            // 1.25 above its top, up to 96 blocks, lowest layer first.
            AABB sweptArea = new AABB(getX() - TAIL_SWEEP_RANGE, getY() - 0.25D, getZ() - TAIL_SWEEP_RANGE,
                    getX() + TAIL_SWEEP_RANGE, getY() + getBbHeight() + 1.25D, getZ() + TAIL_SWEEP_RANGE);
            destroyAbilityBlocks(level, sweptArea, TAIL_SWEEP_BLOCK_BREAK_LIMIT, bodyCenter());
            emitTailFireArc(level, TAIL_SWEEP_RANGE, 32);
            level.sendParticles(ParticleTypes.SWEEP_ATTACK, getX(), getY() + 1.1D, getZ(),
                    12, 4.5D, 0.65D, 4.5D, 0.0D);
            level.playSound(null, blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 2.0F, 0.45F);
        }
    }

    private void tickScaleBurst(ServerLevel level, int ticks) {
        // Remaining 22 (elapsed 7) shows the warning and remaining 14 launches; all other ticks do
        // nothing.
        if (ticks == SCALE_BURST_ACTION_TICKS - 7) {
            emitFireSigil(level, position().add(0.0D, 0.12D, 0.0D), 2.7D, 0.20D, 22);
            level.sendParticles(ModParticles.DRAGON_EMBER.get(), getX(), getY() + getBbHeight() * 0.55D, getZ(),
                    30, 1.7D, 1.0D, 1.7D, 0.09D);
            level.sendParticles(ParticleTypes.LAVA, getX(), getY() + 1.2D, getZ(), 14, 1.7D, 1.0D, 1.7D, 0.08D);
        }
        if (ticks != SCALE_BURST_ACTION_TICKS - 15) return;

        // Thirty scales in three rings of ten; each ring is turned 0.19 rad further and tilted
        // more upward, with y components -0.08, 0.10 and 0.28 before normalising.
        for (int ring = 0; ring < 3; ring++) {
            for (int index = 0; index < 10; index++) {
                double angle = Math.PI * 2.0D * index / 10.0D + ring * 0.19D;
                Vec3 direction = new Vec3(Math.cos(angle), -0.08D + ring * 0.18D, Math.sin(angle)).normalize();
                CrimsonDragonScaleProjectileEntity scale = new CrimsonDragonScaleProjectileEntity(level, this);
                // Each scale starts 1.4 blocks out horizontally at 58 % of body height, raised or
                // lowered by its direction's y.
                Vec3 launchPoint = new Vec3(getX() + direction.x * 1.4D,
                        getY() + getBbHeight() * 0.58D + direction.y, getZ() + direction.z * 1.4D);
                scale.setPos(launchPoint.x, launchPoint.y, launchPoint.z);
                // Launch speed 1.15 with 2.0 spread; the spark particle follows the same
                // direction.
                scale.shoot(direction.x, direction.y, direction.z, 1.15F, 2.0F);
                level.addFreshEntity(scale);
                sendExactParticle(level, ModParticles.DRAGON_SCALE_SPARK.get(), launchPoint, direction.scale(0.52D));
            }
        }
        emitFireSigil(level, position().add(0.0D, 0.14D, 0.0D), 3.7D, -0.24D, 26);
        level.sendParticles(ModParticles.DRAGON_EMBER.get(), getX(), getY() + getBbHeight() * 0.55D, getZ(),
                42, 2.2D, 1.2D, 2.2D, 0.14D);
        level.playSound(null, blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.8F, 1.35F);
    }

    private void tickFireRush(ServerLevel level, int ticks, LivingEntity target) {
        if (ticks == FIRE_RUSH_ACTION_TICKS) {
            // The first rush tick clears the hit set again, so hits from an earlier rush never
            // count.
            rushHitEntities.clear();
            level.playSound(null, blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 2.0F, 0.5F);
        }
        // Homing runs while more than 3 ticks remain (22 down to 4), aiming from 35 % of body
        // height to 35 % of target height; the last 3 ticks coast on the final velocity.
        if (ticks > FIRE_RUSH_ACTION_TICKS - 19 && canAttackWithAbility(target)) {
            Vec3 aim = target.position().add(0.0D, target.getBbHeight() * 0.35D, 0.0D)
                    .subtract(position().add(0.0D, getBbHeight() * 0.35D, 0.0D));
            if (aim.lengthSqr() > 0.01D) {
                // Full rush speed of 2.025 blocks per tick with the vertical part clamped to
                // ±1.62, which limits steep dives; hasImpulse flags the velocity change.
                Vec3 velocity = aim.normalize().scale(FIRE_RUSH_SPEED);
                setDeltaMovement(velocity.x, Mth.clamp(velocity.y, -FLIGHT_SPEED, FLIGHT_SPEED), velocity.z);
                hasImpulse = true;
            }
        }

        Vec3 motion = getDeltaMovement();
        // With almost no motion the trail falls back to the facing direction.
        Vec3 trailDirection = motion.lengthSqr() > 0.01D ? motion.normalize() : horizontalDirection(getYRot());
        // Blocks are cleared in the box swept 2 blocks along the motion, up to 24 per tick.
        destroyAbilityBlocks(level, getBoundingBox().expandTowards(trailDirection.scale(2.0D)).inflate(0.45D),
                FIRE_RUSH_BLOCK_BREAK_LIMIT, bodyCenter());
        Vec3 trailCenter = bodyCenter().subtract(trailDirection.scale(1.8D));
        level.sendParticles(ModParticles.DRAGON_EMBER.get(), trailCenter.x, trailCenter.y, trailCenter.z,
                16, 1.25D, 0.75D, 1.25D, 0.10D);
        if (ticks % 3 == 0) {
            // Every third tick adds a trailing sigil whose spin sign follows parity: 21 gives
            // -0.32, 18 gives +0.32.
            emitFireSigil(level, trailCenter, 2.15D, ticks % 2 == 0 ? 0.32D : -0.32D, 12);
        }
        if (ticks % 2 == 0) {
            level.sendParticles(ParticleTypes.LARGE_SMOKE, trailCenter.x, trailCenter.y, trailCenter.z,
                    4, 0.8D, 0.45D, 0.8D, 0.035D);
        }
        AABB hitArea = getBoundingBox().inflate(1.1D);
        for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class, hitArea, this::canAttackWithAbility)) {
            // The id is recorded before the force-field check, so a target shielded once is not
            // tried again in the same rush.
            if (!rushHitEntities.add(hit.getId())) continue;
            if (ForcefieldCenterBehavior.interceptAttackPath(this, bodyCenter(), hit.getBoundingBox().getCenter(),
                    FIRE_RUSH_DAMAGE)) {
                continue;
            }
            hit.hurt(damageSources().mobAttack(this), FIRE_RUSH_DAMAGE);
            hit.igniteForSeconds(7.0F);
            Vec3 away = hit.position().subtract(position());
            hit.knockback(1.8D, -away.x, -away.z);
        }
    }

    private void tickFireDomain(ServerLevel level, int ticks) {
        // Opening tick: both sigils get the full 160-tick lifetime so they last through the whole
        // domain.
        if (ticks == FIRE_DOMAIN_ACTION_TICKS) {
            level.playSound(null, blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 3.0F, 0.45F);
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, getX(), getY() + 1.0D, getZ(), 2, 0.0D, 0.0D, 0.0D, 0.0D);
            Vec3 sigilCenter = position().add(0.0D, 0.10D, 0.0D);
            emitFireSigil(level, sigilCenter, 4.3D, 0.028D, FIRE_DOMAIN_ACTION_TICKS);
            emitFireSigil(level, sigilCenter.add(0.0D, 0.025D, 0.0D),
                    2.9D, -0.052D, FIRE_DOMAIN_ACTION_TICKS);
            level.sendParticles(ModParticles.DRAGON_EMBER.get(), getX(), getY() + 1.0D, getZ(),
                    64, 3.0D, 1.7D, 3.0D, 0.15D);
        }
        emitDomainRing(level, ticks);
        // Damage and fire run on remaining ticks divisible by 10, from 160 down to 10: sixteen
        // pulses of 220.
        if (ticks % 10 != 0) return;

        AABB area = getBoundingBox().inflate(FIRE_DOMAIN_RANGE, 6.0D, FIRE_DOMAIN_RANGE);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area, this::canAttackWithAbility)) {
            if (distanceToSqr(target) <= FIRE_DOMAIN_RANGE * FIRE_DOMAIN_RANGE
                    && !ForcefieldCenterBehavior.interceptAttackPath(this, bodyCenter(),
                    target.getBoundingBox().getCenter(), FIRE_DOMAIN_DAMAGE)) {
                target.hurt(damageSources().mobAttack(this), FIRE_DOMAIN_DAMAGE);
                target.igniteForSeconds(4.0F);
            }
        }
        if (level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)) {
            for (int i = 0; i < 10; i++) {
                // Ten fire attempts per pulse at random angles and distances of 2 to 12 blocks,
                // each searching around the dragon's own Y.
                double angle = random.nextDouble() * Math.PI * 2.0D;
                double radius = 2.0D + random.nextDouble() * 10.0D;
                placeFireOnGround(level, BlockPos.containing(getX() + Math.cos(angle) * radius, getY(),
                        getZ() + Math.sin(angle) * radius), bodyCenter());
            }
        }
    }

    private void emitDomainRing(ServerLevel level, int ticks) {
        // 只在偶数tick发出环形粒子。
        if ((ticks & 1) != 0) return;
        // The ring turns 0.09 rad per tick and its radius wobbles between 0.84 and 1.0 of
        // FIRE_DOMAIN_RANGE, 10.08 to 12 blocks; indices 0, 6, 12 and 18 use sparks, the rest
        // embers.
        double phase = ticks * 0.09D;
        for (int index = 0; index < 24; index++) {
            double angle = Math.PI * 2.0D * index / 24.0D + phase;
            double radius = FIRE_DOMAIN_RANGE * (0.92D + 0.08D * Math.sin(phase + index));
            double x = getX() + Math.cos(angle) * radius;
            double z = getZ() + Math.sin(angle) * radius;
            if (!CenterEffectSupport.isForcefieldRouteBlocked(this, bodyCenter(), new Vec3(x, getY() + 0.35D, z))) {
                Vec3 point = new Vec3(x, getY() + 0.35D, z);
                Vec3 tangent = new Vec3(-Math.sin(angle), 0.08D, Math.cos(angle)).scale(0.055D);
                sendExactParticle(level, index % 6 == 0 ? ModParticles.DRAGON_SCALE_SPARK.get()
                        : ModParticles.DRAGON_EMBER.get(), point, tangent);
            }
        }
        // Every eighth tick adds a burst of ten embers spread across the ring.
        if (ticks % 8 == 0) {
            level.sendParticles(ModParticles.DRAGON_EMBER.get(), getX(), getY() + 1.0D, getZ(),
                    10, 5.04D, 0.5D, 5.04D, 0.045D);
        }
    }

    private void destroyBreathPath(ServerLevel level, Vec3 forward) {
        // Up to 18 sample points 0.75 blocks apart out to 13.5 blocks, each a 1.9 × 1.5 × 1.9 box;
        // the 36-block budget is shared and the walk stops once it is spent.
        if (!level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)) return;
        Vec3 origin = breathOrigin(forward);
        int remaining = BREATH_BLOCK_BREAK_LIMIT;
        for (double distance = 0.75D; distance <= BREATH_RANGE && remaining > 0; distance += 0.75D) {
            Vec3 point = origin.add(forward.scale(distance));
            AABB pathArea = new AABB(point, point).inflate(0.95D, 0.75D, 0.95D);
            remaining -= destroyAbilityBlocks(level, pathArea, remaining, origin);
        }
    }

    /**
     * 逐格破坏区域内可被技能破坏的方块，最多破坏{@code maximumBlocks}个，返回成功破坏的数量。
     */
    private int destroyAbilityBlocks(ServerLevel level, AABB area, int maximumBlocks, Vec3 attackOrigin) {
        // A zero or negative budget or a disabled mobGriefing rule returns 0 without scanning.
        if (maximumBlocks <= 0 || !level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)) return 0;
        // Flooring both ends makes the range include the block holding each edge; a box from 0.2
        // to 1.8 covers blocks 0 and 1.
        int minX = Mth.floor(area.minX);
        int minY = Mth.floor(area.minY);
        int minZ = Mth.floor(area.minZ);
        int maxX = Mth.floor(area.maxX);
        int maxY = Mth.floor(area.maxY);
        int maxZ = Mth.floor(area.maxZ);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int destroyed = 0;
        // Each loop stops as soon as the budget is met; Y is the outermost loop, so lower layers
        // go first.
        for (int y = minY; y <= maxY && destroyed < maximumBlocks; y++) {
            for (int x = minX; x <= maxX && destroyed < maximumBlocks; x++) {
                for (int z = minZ; z <= maxZ && destroyed < maximumBlocks; z++) {
                    cursor.set(x, y, z);
                    // Positions in unloaded chunks are skipped rather than loaded.
                    if (!level.hasChunkAt(cursor)) continue;
                    BlockPos pos = cursor.immutable();
                    BlockState state = level.getBlockState(pos);
                    // Skips air, blocks holding any fluid (waterlogged ones included), the
                    // dragon-immune tag, unbreakable blocks with negative hardness, and any block
                    // with a block entity.
                    if (state.isAir() || !state.getFluidState().isEmpty()
                            || state.is(BlockTags.DRAGON_IMMUNE)
                            || state.getDestroySpeed(level, pos) < 0.0F
                            || level.getBlockEntity(pos) != null) {
                        continue;
                    }
                    if (CenterEffectSupport.isForcefieldRouteBlocked(this, attackOrigin, Vec3.atCenterOf(pos))) continue;
                    // Destroyed without drops and credited to this dragon; only successful
                    // removals count toward the budget.
                    if (level.destroyBlock(pos, false, this)) destroyed++;
                }
            }
        }
        return destroyed;
    }

    private void emitTailFireArc(ServerLevel level, double radius, int points) {
        // Arc points circle the feet at the given radius, bobbing 0.28 blocks with sin(2 × angle);
        // the phase follows the facing and turns 0.18 rad per tick.
        Vec3 origin = bodyCenter();
        double phase = Math.toRadians(getYRot()) + tickCount * 0.18D;
        for (int index = 0; index < points; index++) {
            double angle = Math.PI * 2.0D * index / points + phase;
            Vec3 point = new Vec3(getX() + Math.cos(angle) * radius,
                    getY() + getBbHeight() * 0.42D + Math.sin(angle * 2.0D) * 0.28D,
                    getZ() + Math.sin(angle) * radius);
            if (CenterEffectSupport.isForcefieldRouteBlocked(this, origin, point)) continue;
            Vec3 tangent = new Vec3(-Math.sin(angle), 0.035D, Math.cos(angle)).scale(0.28D);
            sendExactParticle(level, ModParticles.DRAGON_SCALE_SPARK.get(), point, tangent);
        }
    }

    /** 阵符粒子(x,y,z)保存圆心、(dx,dy,dz)保存半径/旋转/生命；count必须为零以免变成随机喷射。 */
    private static void emitFireSigil(ServerLevel level, Vec3 center, double radius, double spin, int lifetime) {
        level.sendParticles(ModParticles.DRAGON_FIRE_SIGIL.get(), center.x, center.y, center.z,
                0, radius, spin, lifetime, 1.0D);
    }

    private static void sendExactParticle(ServerLevel level, SimpleParticleType particle, Vec3 position, Vec3 velocity) {
        // Count 0 makes the server spawn one particle whose velocity is the offset times speed
        // 1.0, so the velocity is exact rather than a random spread.
        level.sendParticles(particle, position.x, position.y, position.z,
                0, velocity.x, velocity.y, velocity.z, 1.0D);
    }

    private Vec3 breathOrigin(Vec3 forward) {
        // Mouth point: 78 % of body height, 2 blocks along forward.
        return position().add(0.0D, getBbHeight() * 0.78D, 0.0D).add(forward.scale(2.0D));
    }

    private Vec3 bodyCenter() {
        return position().add(0.0D, getBbHeight() * 0.5D, 0.0D);
    }

    private static Vec3 horizontalDirection(float yawDegrees) {
        double radians = Math.toRadians(yawDegrees);
        // Minecraft yaw convention: 0 gives (0, 0, 1), south, and 90 gives (-1, 0, 0), west.
        return new Vec3(-Math.sin(radians), 0.0D, Math.cos(radians)).normalize();
    }

    private boolean canAttackWithAbility(LivingEntity target) {
        // Predicate for every skill's target search: it excludes the dragon itself, dead entities,
        // other dragons, the lizard and core types, and allies.
        return target != null && target != this && target.isAlive() && !(target instanceof CrimsonSkyFlameFloodDragonEntity)
                && !(target instanceof CrimsonScaleFlameLizardEntity)
                && !(target instanceof EscapedYuanyingCoreEntity)
                && !isAlliedTo(target);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // 施放技能期间不进行普通近战攻击。
        return getActionState() == ACTION_NONE && super.doHurtTarget(target);
    }

    @Override
    public void die(DamageSource source) {
        // The flag is set before super.die so that any re-entry skips the spawn; releaseCore
        // records whether this is the first call on the server.
        boolean releaseCore = !level().isClientSide && !coreReleased;
        coreReleased = true;
        super.die(source);
        if (releaseCore && level() instanceof ServerLevel serverLevel) {
            // The core is spawned only after vanilla death processing has run.
            EscapedYuanyingCoreEntity core = new EscapedYuanyingCoreEntity(serverLevel, this);
            serverLevel.addFreshEntity(core);
        }
    }

    public void markRevivedFromCore() {
        this.revivedFromCore = true;
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    private void beginAction(byte action, int ticks) {
        entityData.set(ACTION_STATE, action);
        // At least one tick is stored, so tickCurrentAction always gets a call that finishes the
        // action.
        entityData.set(ACTION_TICKS, Math.max(1, ticks));
        if (action == ACTION_FIRE_RUSH) rushHitEntities.clear();
    }

    private void finishAction() {
        // Resets to no action and clears the rush set; readAdditionalSaveData also calls it after
        // loading.
        entityData.set(ACTION_STATE, ACTION_NONE);
        entityData.set(ACTION_TICKS, 0);
        rushHitEntities.clear();
    }

    public byte getActionState() {
        // Reads synced data, so the value is current on the client as well.
        return entityData.get(ACTION_STATE);
    }

    public int getActionTicks() {
        return entityData.get(ACTION_TICKS);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Cooldowns and both flags persist; the running action does not.
        tag.putInt("BreathCooldown", breathCooldown);
        tag.putInt("TailSweepCooldown", tailSweepCooldown);
        tag.putInt("ScaleBurstCooldown", scaleBurstCooldown);
        tag.putInt("FireRushCooldown", fireRushCooldown);
        tag.putInt("FireDomainCooldown", fireDomainCooldown);
        tag.putBoolean("CoreReleased", coreReleased);
        tag.putBoolean("RevivedFromCore", revivedFromCore);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Negative stored values clamp to 0, and missing keys read as 0 or false.
        breathCooldown = Math.max(0, tag.getInt("BreathCooldown"));
        tailSweepCooldown = Math.max(0, tag.getInt("TailSweepCooldown"));
        scaleBurstCooldown = Math.max(0, tag.getInt("ScaleBurstCooldown"));
        fireRushCooldown = Math.max(0, tag.getInt("FireRushCooldown"));
        fireDomainCooldown = Math.max(0, tag.getInt("FireDomainCooldown"));
        coreReleased = tag.getBoolean("CoreReleased");
        revivedFromCore = tag.getBoolean("RevivedFromCore");
        // Any saved action is dropped, so a loaded dragon always starts with no action and its
        // cooldowns intact.
        finishAction();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller with a 3-tick blend picks the clip from the synced action state; with no
        // action it uses GeckoLib's own moving flag, not the 0.05 blocks-per-tick threshold used
        // by the hitbox skeleton.
        controllers.add(new AnimationController<>(this, "main", 3, state -> switch (getActionState()) {
            case ACTION_BREATH -> state.setAndContinue(BREATH_ANIMATION);
            case ACTION_TAIL_SWEEP -> state.setAndContinue(TAIL_SWEEP_ANIMATION);
            case ACTION_SCALE_BURST -> state.setAndContinue(SCALE_BURST_ANIMATION);
            case ACTION_FIRE_RUSH -> state.setAndContinue(FIRE_RUSH_ANIMATION);
            case ACTION_FIRE_DOMAIN -> state.setAndContinue(FIRE_DOMAIN_ANIMATION);
            default -> state.isMoving() ? state.setAndContinue(WALK_ANIMATION)
                    : state.setAndContinue(IDLE_ANIMATION);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return animationCache;
    }
}
