// Stand-in for Minecraft's CollisionContext: who a collision test is made for; the empty one stands for no one.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() {
        return new CollisionContext() {
        };
    }
}
