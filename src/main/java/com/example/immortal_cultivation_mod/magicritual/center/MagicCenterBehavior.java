package com.example.immortal_cultivation_mod.magicritual.center;

/**
 * What a center of one type does while it is active, and what it burns for that. One instance serves every center
 * of its type.
 */
public interface MagicCenterBehavior {
    /**
     * One shared instance runs for every center of the type; keep per-center state in the block
     * entity.
     */
    void serverTick(CenterContext context);

    int getFuelCostPerMinute(CenterContext context);

    /**
     * Whether the center's hostile-mob setting means anything for this type.
     */
    default boolean supportsHostileMobSetting() {
        return false;
    }

    default boolean supportsPassiveMobSetting() {
        return false;
    }
}
