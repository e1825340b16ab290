// Stand-in for Minecraft's Level: a world with its entities and damage sources.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Level {
    public final boolean isClientSide;
    protected final List<Entity> entities = new ArrayList<>();
    private final DamageSources damageSources = new DamageSources();

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    public Entity getEntity(UUID uuid) {
        return entities.stream().filter(entity -> entity.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    /** The entities whose boxes meet the area, but the excepted one. */
    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        return entities.stream()
                .filter(entity -> entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(area) && filter.test(entity))
                .toList();
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        return entities.stream()
                .filter(entity -> type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(area))
                .map(type::cast)
                .filter(filter)
                .toList();
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, entity -> true);
    }

    /** Nothing is drawn. */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    /** Nothing is heard. */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch) {
    }

    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, null, null, new Vec3(x, y, z), radius, false, interaction);
    }

    /**
     * Hurts and pushes the entities within twice the radius, the more the nearer; the calculator may spare some. No
     * block is broken, as the level holds none.
     */
    public Explosion explode(Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator, Vec3 center,
            float radius, boolean fire, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(source, center, radius);
        ExplosionDamageCalculator damage = calculator == null ? new ExplosionDamageCalculator() : calculator;
        DamageSource cause = damageSource == null ? damageSources().explosion(source) : damageSource;
        double reach = radius * 2.0D;
        for (Entity entity : getEntities(null, new AABB(center, center).inflate(reach + 1.0D), entity -> true)) {
            double distance = entity.position().distanceTo(center) / reach;
            if (distance > 1.0D) {
                continue;
            }
            double impact = 1.0D - distance;
            if (damage.shouldDamageEntity(explosion, entity)) {
                entity.hurt(cause, (float) ((impact * impact + impact) / 2.0D * 7.0D * reach + 1.0D));
            }
            Vec3 away = entity.position().subtract(center);
            if (away.lengthSqr() > 0.0D) {
                Vec3 push = away.normalize().scale(impact * damage.getKnockbackMultiplier(entity));
                entity.setDeltaMovement(entity.getDeltaMovement().add(push));
            }
        }
        return explosion;
    }

    public enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB,
        TNT
    }

    public void tick() {
        entities.removeIf(Entity::isRemoved);
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
    }
}
