// Stand-in for the Mixin runtime. It reads the mixin configs the mods' neoforge.mods.toml files name, and the stand-in's
// target classes run the handlers of the mixins applied to them where the real transformer would put them: an
// @Inject handler at the head or tail of its method, a @ModifyConstant handler in place of its literal. Mixin classes
// are abstract, so each is given a bare concrete subclass to hold its handlers.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class Mixins {
    private static final Pattern CONFIG = Pattern.compile("config\\s*=\\s*\"([^\"]+)\"");
    private static List<Object> applied;

    private Mixins() {
    }

    /** Runs the @Inject handlers at that point of the target method; the returned callback tells if one cancelled it. */
    public static <R> CallbackInfoReturnable<R> inject(Object target, String method, String at, Object... args) {
        CallbackInfoReturnable<R> callback = new CallbackInfoReturnable<>();
        for (Object mixin : appliedTo(target.getClass())) {
            // Handlers run on an instance of the bare subclass, not on the target, so this in a
            // handler is never the target object, unlike under Mixin, which merges handlers into
            // the target class.
            for (Method handler : mixin.getClass().getSuperclass().getDeclaredMethods()) {
                Inject inject = handler.getAnnotation(Inject.class);
                // Only the first @At of a handler counts here; Mixin injects at each one listed.
                if (inject != null && List.of(inject.method()).contains(method) && inject.at()[0].value().equals(at)
                        && !callback.isCancelled()) {
                    Object[] withCallback = Arrays.copyOf(args, args.length + 1);
                    withCallback[args.length] = callback;
                    invoke(handler, mixin, withCallback);
                }
            }
        }
        return callback;
    }

    /** The literal as the @ModifyConstant handlers of the target method leave it. */
    public static int modifyConstant(Class<?> target, String method, int constant) {
        int value = constant;
        for (Object mixin : appliedTo(target)) {
            for (Method handler : mixin.getClass().getSuperclass().getDeclaredMethods()) {
                ModifyConstant modify = handler.getAnnotation(ModifyConstant.class);
                if (modify != null && List.of(modify.method()).contains(method) && modify.constant()[0].intValue() == constant) {
                    value = (int) invoke(handler, mixin, value);
                }
            }
        }
        return value;
    }

    private static Object invoke(Method handler, Object mixin, Object... args) {
        try {
            handler.setAccessible(true);
            return handler.invoke(Modifier.isStatic(handler.getModifiers()) ? null : mixin, args);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private static List<Object> appliedTo(Class<?> target) {
        return applied().stream().filter(mixin -> List.of(mixin.getClass().getSuperclass().getAnnotation(Mixin.class).value())
                .stream().anyMatch(type -> type.isAssignableFrom(target))).toList();
    }

    private static synchronized List<Object> applied() {
        if (applied == null) {
            List<Object> mixins = new ArrayList<>();
            try {
                ClassLoader loader = Mixins.class.getClassLoader();
                for (URL toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                    Matcher config = CONFIG.matcher(new String(toml.openStream().readAllBytes(), StandardCharsets.UTF_8));
                    while (config.find()) {
                        try (InputStream json = loader.getResourceAsStream(config.group(1))) {
                            JsonObject root = JsonParser.parseReader(new InputStreamReader(json, StandardCharsets.UTF_8)).getAsJsonObject();
                            // Both lists load on either side and the server list is never read;
                            // Mixin applies client mixins only on the client.
                            for (String list : List.of("mixins", "client")) {
                                if (root.has(list)) {
                                    for (JsonElement name : root.getAsJsonArray(list)) {
                                        mixins.add(instantiate(Class.forName(root.get("package").getAsString() + "." + name.getAsString())));
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException(exception);
            }
            applied = mixins;
        }
        return applied;
    }

    /** A bare concrete subclass in the mixin's package, written as a class file, whose instance holds the handlers. */
    private static Object instantiate(Class<?> mixin) throws ReflectiveOperationException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(0xCAFEBABE);
            out.writeShort(0);
            out.writeShort(65);
            // The constant pool: the two classes, the super constructor and the name of the code attribute.
            out.writeShort(10);
            out.writeByte(1);
            out.writeUTF(mixin.getName().replace('.', '/') + "$Applied");
            out.writeByte(7);
            out.writeShort(1);
            out.writeByte(1);
            out.writeUTF(mixin.getName().replace('.', '/'));
            out.writeByte(7);
            out.writeShort(3);
            out.writeByte(1);
            out.writeUTF("<init>");
            out.writeByte(1);
            out.writeUTF("()V");
            out.writeByte(12);
            out.writeShort(5);
            out.writeShort(6);
            out.writeByte(10);
            out.writeShort(4);
            out.writeShort(7);
            out.writeByte(1);
            out.writeUTF("Code");
            // A public class with one public constructor: aload_0, invokespecial the super constructor, return.
            out.writeShort(0x21);
            out.writeShort(2);
            out.writeShort(4);
            out.writeShort(0);
            out.writeShort(0);
            out.writeShort(1);
            out.writeShort(0x01);
            out.writeShort(5);
            out.writeShort(6);
            out.writeShort(1);
            out.writeShort(9);
            out.writeInt(17);
            out.writeShort(1);
            out.writeShort(1);
            out.writeInt(5);
            out.write(new byte[] {0x2a, (byte) 0xb7, 0x00, 0x08, (byte) 0xb1});
            out.writeShort(0);
            out.writeShort(0);
            out.writeShort(0);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        Class<?> concrete = MethodHandles.privateLookupIn(mixin, MethodHandles.lookup()).defineClass(bytes.toByteArray());
        return concrete.getConstructor().newInstance();
    }
}
