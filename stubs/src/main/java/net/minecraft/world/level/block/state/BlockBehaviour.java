// Stand-in for Minecraft's BlockBehaviour: what all blocks share, with the properties they are made with.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    protected final float destroyTime;
    protected final boolean hasCollision;

    protected BlockBehaviour(Properties properties) {
        this.destroyTime = properties.destroyTime;
        this.hasCollision = properties.hasCollision;
    }

    public static class Properties {
        /**
         * Minecraft's default is 0, not 1.
         */
        private float destroyTime = 1.0F;
        private boolean hasCollision = true;

        public static Properties of() {
            return new Properties();
        }

        /** How long the block takes to break; -1 never breaks. */
        public Properties strength(float destroyTime) {
            this.destroyTime = destroyTime;
            return this;
        }

        /** Entities pass through the block. */
        public Properties noCollission() {
            this.hasCollision = false;
            return this;
        }
    }
}
