// Stand-in for Minecraft's BlockBehaviour: what all blocks share, with the properties they are made with.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    protected final float destroyTime;

    protected BlockBehaviour(Properties properties) {
        this.destroyTime = properties.destroyTime;
    }

    public static class Properties {
        private float destroyTime = 1.0F;

        public static Properties of() {
            return new Properties();
        }

        /** How long the block takes to break; -1 never breaks. */
        public Properties strength(float destroyTime) {
            this.destroyTime = destroyTime;
            return this;
        }
    }
}
