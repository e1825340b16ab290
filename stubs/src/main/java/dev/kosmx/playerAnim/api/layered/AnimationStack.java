// Stand-in for playerAnimator's AnimationStack: a player's animation layers by priority.
package dev.kosmx.playerAnim.api.layered;

import java.util.Map;
import java.util.TreeMap;

public class AnimationStack {
    private final Map<Integer, IAnimation> layers = new TreeMap<>();

    public void addAnimLayer(int priority, IAnimation layer) {
        layers.put(priority, layer);
    }

    public Map<Integer, IAnimation> layers() {
        return Map.copyOf(layers);
    }
}
