// Stand-in for Minecraft's GoalSelector (the game supplies the real class). A goal starts when it
// can and no running goal with a lower-or-equal priority number holds one of its flags; a running
// goal stops when it cannot go on, or when a lower-number goal takes one of its flags.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    private final List<Entry> entries = new ArrayList<>();

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }

        boolean sharesFlag(Entry other) {
            return !Collections.disjoint(goal.getFlags(), other.goal.getFlags());
        }

        void stop() {
            running = false;
            goal.m_8041_();
        }
    }

    public void m_25352_(int priority, Goal goal) {
        entries.add(new Entry(priority, goal));
        entries.sort(Comparator.comparingInt(e -> e.priority));
    }

    public void tick() {
        for (Entry e : entries) {
            if (e.running && !e.goal.m_8045_()) e.stop();
        }
        for (Entry e : entries) {
            if (e.running || !e.goal.m_8036_()) continue;
            if (entries.stream().anyMatch(o -> o.running && o.priority <= e.priority && o.sharesFlag(e))) continue;
            for (Entry o : entries) {
                if (o.running && o.sharesFlag(e)) o.stop();
            }
            e.running = true;
            e.goal.m_8056_();
        }
        for (Entry e : entries) {
            if (e.running) e.goal.m_8037_();
        }
    }
}
