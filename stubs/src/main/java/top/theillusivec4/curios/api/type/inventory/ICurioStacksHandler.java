// Stand-in for Curios' ICurioStacksHandler: one kind of curio slot of an entity.
package top.theillusivec4.curios.api.type.inventory;

public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();
}
