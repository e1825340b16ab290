// Stand-in for Minecraft's GoalSelector: each tick the goals that may no longer run stop, the free goals that can run
// start in priority order, a running goal giving way to one of lower number that shares a flag, and running goals tick.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    private final List<Entry> entries = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        entries.add(new Entry(priority, goal));
        entries.sort(Comparator.comparingInt(entry -> entry.priority));
    }

    public void tick() {
        for (Entry entry : entries) {
            if (entry.running && !entry.goal.canContinueToUse()) {
                entry.running = false;
                entry.goal.stop();
            }
        }
        for (Entry entry : entries) {
            if (entry.running || !entry.goal.canUse()) {
                continue;
            }
            boolean blocked = entries.stream().anyMatch(other -> other.running && other.priority <= entry.priority
                    && !Collections.disjoint(other.goal.getFlags(), entry.goal.getFlags()));
            if (blocked) {
                continue;
            }
            for (Entry other : entries) {
                if (other.running && !Collections.disjoint(other.goal.getFlags(), entry.goal.getFlags())) {
                    other.running = false;
                    other.goal.stop();
                }
            }
            entry.running = true;
            entry.goal.start();
        }
        // Every running goal ticks on each call; Minecraft ticks most goals only every other tick.
        for (Entry entry : entries) {
            if (entry.running) {
                entry.goal.tick();
            }
        }
    }

    private static final class Entry {
        private final int priority;
        private final Goal goal;
        private boolean running;

        private Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
