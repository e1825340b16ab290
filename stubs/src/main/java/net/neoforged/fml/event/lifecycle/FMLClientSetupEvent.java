// Stand-in for NeoForge's FMLClientSetupEvent: the mod bus event of the client's setup, after registration.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
    /** The work runs at once; the stand-in has one thread. */
    public void enqueueWork(Runnable work) {
        work.run();
    }
}
