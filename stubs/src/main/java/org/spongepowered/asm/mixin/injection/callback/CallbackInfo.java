// Stand-in for Mixin's CallbackInfo: lets an injection handler cancel the rest of its target method.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
    private boolean cancelled;

    /**
     * Mixin throws here unless the injection is cancellable; this stub always cancels.
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
