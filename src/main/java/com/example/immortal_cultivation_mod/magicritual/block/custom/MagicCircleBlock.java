/*
 * Declares a block with one state property that selects one of seven circle kinds, so each kind is
 * its own block state. Each kind saves as its lowercase name, and isFlag splits the three flag
 * kinds from the four others.
 */
package com.example.immortal_cultivation_mod.magicritual.block.custom;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * A magic circle. Rituals read its kind; beside a center, attack, defense and regeneration circles strengthen the
 * center, and the flag kinds are its formation flags.
 */
public class MagicCircleBlock extends Block {
    /**
     * The allowed values come from the enum constants, and the names stored in block states come
     * from getSerializedName.
     */
    public static final EnumProperty<Kind> KIND = EnumProperty.create("kind", Kind.class);

    public MagicCircleBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Without this line the state definition lacks KIND, and reading or setting it on a state
        // would throw.
        builder.add(KIND);
    }

    public enum Kind implements StringRepresentable {
        PLAIN("plain"),
        ATTACK("attack"),
        DEFENSE("defense"),
        REGENERATION("regeneration"),
        HASTE_FLAG("haste_flag"),
        SPIRIT_GATHERING_FLAG("spirit_gathering_flag"),
        DURATION_FLAG("duration_flag");

        private final String name;

        Kind(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }

        /**
         * Only the last three constants count as flags, so a new flag kind must be added to this
         * check as well.
         */
        public boolean isFlag() {
            return this == HASTE_FLAG || this == SPIRIT_GATHERING_FLAG || this == DURATION_FLAG;
        }
    }
}
