// Stand-in for Minecraft's DamageSource: a hit's damage type with its tags, and the entities behind it.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final Set<TagKey<DamageType>> tags;
    private final Entity directEntity;
    private final Entity causingEntity;
    private final Vec3 damageSourcePosition;

    public DamageSource(ResourceKey<DamageType> type, Set<TagKey<DamageType>> tags, Entity directEntity, Entity causingEntity) {
        this(type, tags, directEntity, causingEntity, null);
    }

    public DamageSource(ResourceKey<DamageType> type, Set<TagKey<DamageType>> tags, Entity directEntity, Entity causingEntity,
            Vec3 damageSourcePosition) {
        this.type = type;
        this.tags = tags;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = damageSourcePosition;
    }

    /** Where the hit came from when that was set apart from the entities, as for a blast; else null. */
    public Vec3 sourcePositionRaw() {
        return damageSourcePosition;
    }

    /** Where the hit came from: its set position, else the direct entity's; null when neither is known. */
    public Vec3 getSourcePosition() {
        if (damageSourcePosition != null) {
            return damageSourcePosition;
        }
        return directEntity == null ? null : directEntity.position();
    }

    /** The type's path, as Minecraft's message ids read. */
    public String getMsgId() {
        // The key's path, which is not always Minecraft's msgId: on_fire's msgId there is onFire.
        return type.location().getPath();
    }

    public boolean is(ResourceKey<DamageType> key) {
        return type.equals(key);
    }

    /** Whether the damage's type is in the tag. */
    public boolean is(TagKey<DamageType> tag) {
        return tags.contains(tag);
    }

    /** The entity that dealt the hit: the shooter of a projectile, the attacker itself in melee. */
    public Entity getEntity() {
        return causingEntity;
    }

    /** The entity that touched the victim: the projectile, or the attacker in melee. */
    public Entity getDirectEntity() {
        return directEntity;
    }
}
