// Stand-in for Minecraft's DamageSource: what a hit came from, by its message id, and who caused it.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    private final Entity directEntity;
    private final Entity causingEntity;
    private final Set<TagKey<DamageType>> tags;

    public DamageSource(String msgId) {
        this(msgId, null, null);
    }

    public DamageSource(String msgId, Entity directEntity, Entity causingEntity) {
        this(msgId, directEntity, causingEntity, Set.of());
    }

    public DamageSource(String msgId, Entity directEntity, Entity causingEntity, Set<TagKey<DamageType>> tags) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.tags = tags;
    }

    /** Whether the damage's type is in the tag. */
    public boolean is(TagKey<DamageType> tag) {
        return tags.contains(tag);
    }

    public String getMsgId() {
        return msgId;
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
