// Stand-in infrastructure: the client's resource files, read from assets/<namespace>/<path> on the class path, where the
// host's resource packs hold them.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

public final class Assets {
    private Assets() {
    }

    /** The JSON file at the location, or empty when no pack holds it. */
    public static Optional<JsonObject> readJson(ResourceLocation location) {
        try (InputStream in = Assets.class.getClassLoader().getResourceAsStream("assets/" + location.getNamespace() + "/" + location.getPath())) {
            return in == null ? Optional.empty()
                    : Optional.of(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
