// Stand-in for Minecraft's Mob: a living entity with its own mind, a target and a facing it turns.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;

import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    protected MoveControl moveControl;
    protected final LookControl lookControl;
    protected final PathNavigation navigation;
    protected int xpReward;
    private final ItemStack[] handItems = {ItemStack.EMPTY, ItemStack.EMPTY};
    private LivingEntity target;
    private boolean aggressive;
    private boolean persistenceRequired;
    private boolean noAi;

    protected Mob(Level level) {
        this(null, level);
    }

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.moveControl = new MoveControl(this);
        this.lookControl = new LookControl(this);
        this.navigation = createNavigation(level);
        registerGoals();
    }

    protected void registerGoals() {
    }

    protected PathNavigation createNavigation(Level level) {
        return new PathNavigation(this, level);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public MoveControl getMoveControl() {
        return moveControl;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    /** On the server a mob with AI thinks first: its target and other goals, then its path and its steering. */
    @Override
    public void tick() {
        if (!level().isClientSide && !isNoAi() && isAlive()) {
            serverAiStep();
        }
        aiStep();
        super.tick();
    }

    /** A right click on the mob; by default nothing happens. */
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        return mobInteract(player, hand);
    }

    /** Persistent mobs stay when no player is near; the stand-in never despawns mobs. */
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return !persistenceRequired;
    }

    /** The mob's own upkeep each tick, on both sides. */
    public void aiStep() {
    }

    protected void serverAiStep() {
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        moveControl.tick();
    }

    public boolean isAggressive() {
        return aggressive;
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    /** Within reach when the target's box comes within this mob's box grown by its attack reach. */
    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        return getBoundingBox().inflate(0.83D, 0.0D, 0.83D).intersects(target.getBoundingBox());
    }

    /** A spawner places mobs anywhere; otherwise the mob needs a block under it to stand on. */
    public static boolean checkMobSpawnRules(EntityType<? extends Mob> type, LevelAccessor level, MobSpawnType spawnType,
            BlockPos pos, RandomSource random) {
        // Any non-air block below will do; Minecraft asks the block whether this type may spawn on
        // it.
        return spawnType == MobSpawnType.SPAWNER || !level.getBlockState(pos.below()).isAir();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0D);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return handItems[hand.ordinal()];
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        handItems[hand.ordinal()] = stack;
    }

    @Override
    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    /** A melee hit with the mob's attack damage. */
    public boolean doHurtTarget(Entity target) {
        // Only the damage is dealt; Minecraft also applies knockback and enchantment effects.
        return target.hurt(damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    public boolean isNoAi() {
        return noAi;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    /** Turns at once to face the entity's eyes; the turn limits are not needed without animation. */
    public void lookAt(Entity entity, float maxYRotIncrease, float maxXRotIncrease) {
        double dx = entity.getX() - getX();
        double dy = entity.getEyeY() - getEyeY();
        double dz = entity.getZ() - getZ();
        if (dx * dx + dz * dz > 0.0D) {
            setYRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
        }
        setXRot((float) Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }
}
