// Stand-in for Minecraft's DamageSource: what a hit came from, by its message id, and who caused it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(String msgId) {
        this(msgId, null, null);
    }

    public DamageSource(String msgId, Entity directEntity, Entity causingEntity) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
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
