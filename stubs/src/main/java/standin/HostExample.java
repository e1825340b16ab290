// Stand-in host example: does Minecraft with NeoForge's part in loading the mod, then runs a server with one level and one joined player.
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class HostExample {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");
    /**
     * One bus is shared by every mod found, where NeoForge gives each mod its own mod event bus.
     */
    private static final IEventBus MOD_BUS = new EventBus();
    private static final List<String> SUBSCRIBERS = new ArrayList<>();
    private static boolean modsLoaded;

    public final MinecraftServer server;
    public final ServerPlayer player;

    private HostExample(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** Loads the mods (once per process), starts a new server on the data packs and lets one player join. */
    public static synchronized HostExample start() {
        loadMods();
        MinecraftServer server = new MinecraftServer(new MultiPackResourceManager(dataPacks(List.of())));
        ServerLifecycleHooks.handleServerAboutToStart(server);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "Player"));
        server.getPlayerList().placeNewPlayer(player);
        return new HostExample(server, player);
    }

    /** The server ticks, then the client. */
    public void tick(int ticks) {
        // Server and client tick in turn on the calling thread, where Minecraft runs them on
        // separate threads, each at its own pace.
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            Minecraft.getInstance().tick();
        }
    }

    /** The joined player's client holds down the key (named as in its key mappings) for the ticks, then lets go for one. */
    public void press(String keyName, int ticks) {
        KeyMapping key = Minecraft.getInstance().options.keyMappings.stream().filter(mapping -> mapping.getName().equals(keyName))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("No key mapping " + keyName));
        key.setDown(true);
        tick(ticks);
        key.setDown(false);
        tick(1);
    }

    /** /reload, with extra data packs (folders holding data/) loaded after the built-in ones. */
    public void reload(Path... extraPacks) {
        server.reloadResources(new MultiPackResourceManager(dataPacks(List.of(extraPacks))));
    }

    /** The player leaves and joins again: the server saves its data and loads it into the player that comes back. */
    public ServerPlayer rejoin(ServerPlayer player) {
        // The player's data passes through an NBT tag in memory, not through the player data files
        // a Minecraft server keeps in its world folder.
        CompoundTag saved = player.saveWithoutId(new CompoundTag());
        server.getPlayerList().remove(player);
        ServerPlayer back = new ServerPlayer(server, server.overworld(), player.getGameProfile());
        back.load(saved);
        server.getPlayerList().placeNewPlayer(back);
        return back;
    }

    /** /summon: a new entity of the registered type at the position. */
    public Entity summon(ResourceLocation type, double x, double y, double z) {
        Entity entity = BuiltInRegistries.ENTITY_TYPE.get(type).create(server.overworld());
        entity.moveTo(x, y, z, entity.getYRot(), entity.getXRot());
        server.overworld().addFreshEntity(entity);
        return entity;
    }

    public void stop() {
        ServerLifecycleHooks.handleServerStopped(server);
    }

    private static void loadMods() {
        if (modsLoaded) {
            return;
        }
        modsLoaded = true;
        Bootstrap.bootStrap();
        for (Path root : classpathRoots(MODS_TOML)) {
            // Only the first modId in the mods.toml counts, so a file that lists several mods
            // loads just one, where NeoForge reads each mods entry.
            String modId = modId(root);
            List<Class<?>> classes = classes(root);
            ModContainer container = new ModContainer(modId);
            Class<?> modClass = classes.stream()
                    .filter(type -> type.isAnnotationPresent(Mod.class) && type.getAnnotation(Mod.class).value().equals(modId))
                    .findFirst().orElseThrow(() -> new IllegalStateException("No @Mod class for mod id " + modId));
            try {
                // The @Mod class needs a public constructor taking exactly an IEventBus and a
                // ModContainer, where NeoForge also accepts other mixes of such arguments, Dist
                // among them, or none.
                modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(MOD_BUS, container);
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Could not construct " + modClass.getName(), exception);
            }
            for (Class<?> type : classes) {
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                if (subscriber != null && subscriber.modid().equals(modId)
                        && Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)) {
                    (subscriber.bus() == EventBusSubscriber.Bus.MOD ? MOD_BUS : NeoForge.EVENT_BUS).register(type);
                    SUBSCRIBERS.add(subscriber.bus() + " bus: " + type.getName());
                }
            }
        }
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            MOD_BUS.post(new RegisterEvent(registry.key(), registry));
        }
        MOD_BUS.post(new EntityAttributeCreationEvent());
        MOD_BUS.post(new RegisterSpawnPlacementsEvent());
        MOD_BUS.post(new RegisterPayloadHandlersEvent());
        // The host runs the client too: its setup ties the screens to their menu types and renderers to entity types.
        MOD_BUS.post(new RegisterMenuScreensEvent());
        // Like the screen event above, these client events are posted whatever FMLEnvironment.dist
        // holds, where NeoForge fires client registration events only on a client.
        MOD_BUS.post(new EntityRenderersEvent.RegisterRenderers());
        MOD_BUS.post(new RegisterParticleProvidersEvent(Minecraft.getInstance().particleEngine));
        MOD_BUS.post(new RegisterKeyMappingsEvent(Minecraft.getInstance().options));
        MOD_BUS.post(new FMLClientSetupEvent());
        // The host runs the client too, so the client configs load with the mods.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT);
    }

    private static String modId(Path root) {
        try {
            Matcher matcher = MOD_ID.matcher(Files.readString(root.resolve(MODS_TOML)));
            if (!matcher.find()) {
                throw new IllegalStateException("No modId in " + root.resolve(MODS_TOML));
            }
            return matcher.group(1);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private static List<Class<?>> classes(Path root) {
        ClassLoader loader = HostExample.class.getClassLoader();
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (ClassNotFoundException exception) {
            throw new IllegalStateException(exception);
        }
        return classes;
    }

    /** The built-in data (the stand-in's vanilla pack and the mods' data), then the extra packs. */
    private static List<Path> dataPacks(List<Path> extraPacks) {
        List<Path> packs = new ArrayList<>(classpathRoots("data"));
        packs.addAll(extraPacks);
        return packs;
    }

    /** The class-path folders that hold the given file or folder. */
    private static List<Path> classpathRoots(String resource) {
        try {
            List<Path> roots = new ArrayList<>();
            for (URL url : Collections.list(HostExample.class.getClassLoader().getResources(resource))) {
                Path found = Path.of(url.toURI());
                for (String ignored : resource.split("/")) {
                    found = found.getParent();
                }
                roots.add(found);
            }
            return roots;
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
    }

    public static void main(String[] args) {
        HostExample host = start();
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            for (ResourceLocation id : registry.keySet()) {
                if (!ResourceLocation.DEFAULT_NAMESPACE.equals(id.getNamespace())) {
                    System.out.println("registered " + registry.key().location() + " " + id);
                }
            }
        }
        for (KeyMapping key : Minecraft.getInstance().options.keyMappings) {
            System.out.println("key mapping " + key.getName());
        }
        SUBSCRIBERS.forEach(subscriber -> System.out.println("event subscriber on the " + subscriber));
        ConfigTracker.INSTANCE.configSets().forEach((type, configs) -> configs.forEach(config ->
                System.out.println("config " + type + ": " + config.getFileName())));
        System.out.println("recipes loaded: " + host.server.getRecipeManager().getRecipes().size());
        host.tick(100);
        System.out.println(host.player.getGameProfile().getName() + " joined; the server ticked "
                + host.server.getTickCount() + " times (5 seconds)");
        host.stop();
    }
}
