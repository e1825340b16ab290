// Stand-in for Curios' CuriosRendererRegistry: the renderer each curio item is drawn with.
package top.theillusivec4.curios.api.client;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;

public final class CuriosRendererRegistry {
    private static final Map<Item, Supplier<ICurioRenderer>> RENDERERS = new HashMap<>();

    private CuriosRendererRegistry() {
    }

    public static void register(Item item, Supplier<ICurioRenderer> renderer) {
        RENDERERS.put(item, renderer);
    }

    public static Optional<ICurioRenderer> getRenderer(Item item) {
        // Unlike Curios, which builds each renderer once at client setup, this stub runs the
        // supplier on every lookup.
        return Optional.ofNullable(RENDERERS.get(item)).map(Supplier::get);
    }
}
