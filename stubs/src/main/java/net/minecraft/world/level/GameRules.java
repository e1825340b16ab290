// Stand-in for Minecraft's GameRules: the boolean rules the mod reads, each at its default until set.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final Key<BooleanValue> RULE_MOBGRIEFING = new Key<>("mobGriefing", true);
    private final Map<Key<BooleanValue>, BooleanValue> values = new HashMap<>();

    public BooleanValue getRule(Key<BooleanValue> key) {
        return values.computeIfAbsent(key, created -> new BooleanValue(created.defaultValue));
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    public record Key<T>(String id, boolean defaultValue) {
    }

    public static final class BooleanValue {
        private boolean value;

        private BooleanValue(boolean value) {
            this.value = value;
        }

        public boolean get() {
            return value;
        }

        /**
         * The server argument is ignored; the game's rule also runs its change callback with it.
         */
        public void set(boolean value, MinecraftServer server) {
            this.value = value;
        }
    }
}
