// Stand-in for NeoForge's EventPriority: the order listeners of one event run in, highest first.
package net.neoforged.bus.api;

public enum EventPriority {
    HIGHEST,
    HIGH,
    NORMAL,
    LOW,
    LOWEST
}
