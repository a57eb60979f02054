// Stand-in for NeoForge (FML): loads the mods on the classpath as NeoForge does. It applies the mixin configs the
// neoforge.mods.toml files name, finds @Mod, @EventBusSubscriber and Jade plug-in classes by reading class files,
// constructs the mods in dependency order, puts each subscriber method on the bus of its event, and fires the
// registry, config, capability, payload and (for a client) client set-up events.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.MixinLauncher;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import snownee.jade.api.IWailaPlugin;
import snownee.jade.impl.WailaRegistrar;

public final class ModLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final List<ModContainer> MODS = new ArrayList<>();
    private static boolean loaded;

    /** What the class files say: mod ids by class, subscribers and Jade plug-ins. */
    private record Scan(Map<String, String> mods, Map<String, Subscriber> subscribers, List<String> plugins) {}

    private record Subscriber(String modId, List<Dist> dists) {}

    private ModLoader() {}

    /** Loads every mod once per JVM, as the given side. */
    public static synchronized void load(Dist dist) {
        if (loaded) {
            if (FMLEnvironment.dist != dist) throw new IllegalStateException("Already loaded as " + FMLEnvironment.dist);
            return;
        }
        loaded = true;
        FMLEnvironment.dist = dist;
        try {
            List<Path> roots = new ArrayList<>();
            List<String> mixinConfigs = new ArrayList<>();
            Map<String, Set<String>> loadAfter = new LinkedHashMap<>();
            Enumeration<URL> tomls = ModLoader.class.getClassLoader().getResources(MODS_TOML);
            while (tomls.hasMoreElements()) {
                URL url = tomls.nextElement();
                roots.add(root(url));
                readModsToml(url, mixinConfigs, loadAfter);
            }
            // Before any class a mixin targets is loaded.
            MixinLauncher.apply(mixinConfigs);
            Scan scan = scan(roots);
            constructMods(scan.mods(), loadAfter);
            registerSubscribers(scan.subscribers(), dist);
            fireStartupEvents(dist);
            startJade(scan.plugins(), dist);
            loadLanguages(roots);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to load mods", e);
        }
    }

    public static List<ModContainer> getMods() { return List.copyOf(MODS); }

    /** Where config files live: the system property fml.configDir, else run/config. */
    public static Path configDir() {
        return Path.of(System.getProperty("fml.configDir", "run/config"));
    }

    /** Reads every mod's config files again, as NeoForge does when a file changes. */
    public static synchronized void reloadConfigs() {
        for (ModContainer mod : MODS) {
            for (ModConfig config : mod.getConfigs()) config.load(configDir());
        }
    }

    private static Path root(URL tomlUrl) throws IOException {
        try {
            if ("jar".equals(tomlUrl.getProtocol())) {
                String jar = tomlUrl.getPath().substring("file:".length(), tomlUrl.getPath().indexOf("!/"));
                FileSystem fs = FileSystems.newFileSystem(Path.of(jar));
                return fs.getPath("/");
            }
            return Path.of(tomlUrl.toURI()).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    private static void readModsToml(URL url, List<String> mixinConfigs, Map<String, Set<String>> loadAfter)
            throws IOException {
        try (InputStream in = url.openStream()) {
            CommentedConfig toml = new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
            List<Config> mixins = toml.getOrElse("mixins", List.of());
            for (Config m : mixins) mixinConfigs.add(m.get("config"));
            Config deps = toml.get("dependencies");
            if (deps == null) return;
            for (Config.Entry entry : deps.entrySet()) {
                List<Config> list = entry.getValue();
                for (Config dep : list) {
                    // Only AFTER ordering is read, unlike NeoForge, which also honours BEFORE and
                    // checks version ranges and required dependencies. Here a named mod that is
                    // absent is simply passed over by addInOrder.
                    if ("AFTER".equals(dep.get("ordering"))) {
                        loadAfter.computeIfAbsent(entry.getKey(), k -> new LinkedHashSet<>()).add(dep.get("modId"));
                    }
                }
            }
        }
    }

    private static Scan scan(List<Path> roots) throws IOException {
        Scan scan = new Scan(new LinkedHashMap<>(), new LinkedHashMap<>(), new ArrayList<>());
        for (Path root : roots) {
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class")).sorted()::iterator) {
                    scanClass(Files.readAllBytes(file), scan);
                }
            }
        }
        return scan;
    }

    private static void scanClass(byte[] bytes, Scan scan) {
        ClassReader reader = new ClassReader(bytes);
        String className = reader.getClassName().replace('/', '.');
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                switch (descriptor) {
                    case "Lnet/neoforged/fml/common/Mod;":
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String name, Object value) {
                                if ("value".equals(name)) scan.mods().put(className, (String) value);
                            }
                        };
                    case "Lnet/neoforged/fml/common/EventBusSubscriber;": {
                        Subscriber sub = new Subscriber("", new ArrayList<>());
                        scan.subscribers().put(className, sub);
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String name, Object value) {
                                if ("modid".equals(name)) scan.subscribers().put(className, new Subscriber((String) value, sub.dists()));
                            }

                            @Override
                            public AnnotationVisitor visitArray(String name) {
                                return new AnnotationVisitor(Opcodes.ASM9) {
                                    @Override
                                    public void visitEnum(String n, String desc, String value) {
                                        sub.dists().add(Dist.valueOf(value));
                                    }
                                };
                            }
                        };
                    }
                    case "Lsnownee/jade/api/WailaPlugin;":
                        scan.plugins().add(className);
                        return null;
                    default:
                        return null;
                }
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }

    /** Mods a mod loads AFTER come first; each mod gets its own bus, which carries only mod-bus events. */
    private static void constructMods(Map<String, String> mods, Map<String, Set<String>> loadAfter)
            throws ReflectiveOperationException {
        List<String> order = new ArrayList<>();
        for (String id : mods.values()) addInOrder(id, loadAfter, mods, order);
        for (String id : order) {
            String className = null;
            for (Map.Entry<String, String> e : mods.entrySet()) if (e.getValue().equals(id)) className = e.getKey();
            IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
            ModContainer container = new ModContainer(id, bus);
            MODS.add(container);
            construct(Class.forName(className), bus, container);
        }
    }

    private static void addInOrder(String id, Map<String, Set<String>> loadAfter, Map<String, String> mods, List<String> order) {
        if (order.contains(id) || !mods.containsValue(id)) return;
        for (String dep : loadAfter.getOrDefault(id, Set.of())) addInOrder(dep, loadAfter, mods, order);
        order.add(id);
    }

    /** Uses the constructor with the most parameters, each an IEventBus, a ModContainer or a Dist. */
    private static void construct(Class<?> modClass, IEventBus bus, ModContainer container) throws ReflectiveOperationException {
        Constructor<?> best = null;
        for (Constructor<?> c : modClass.getConstructors()) {
            boolean ok = true;
            for (Class<?> p : c.getParameterTypes()) {
                ok &= p == IEventBus.class || p == ModContainer.class || p == Dist.class;
            }
            if (ok && (best == null || c.getParameterCount() > best.getParameterCount())) best = c;
        }
        if (best == null) throw new IllegalStateException(modClass + " has no constructor the loader can call");
        Object[] args = new Object[best.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> p = best.getParameterTypes()[i];
            args[i] = p == IEventBus.class ? bus : p == ModContainer.class ? container : FMLEnvironment.dist;
        }
        try {
            best.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod " + container.getModId() + " failed to construct", e.getCause());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void registerSubscribers(Map<String, Subscriber> subscribers, Dist dist) throws ClassNotFoundException {
        for (Map.Entry<String, Subscriber> e : subscribers.entrySet()) {
            Subscriber sub = e.getValue();
            ModContainer mod = MODS.stream().filter(m -> m.getModId().equals(sub.modId())).findFirst().orElse(null);
            // A subscriber whose annotation names no modid keeps the empty id, finds no container
            // and is skipped, whereas NeoForge assigns it to the mod whose file holds the class.
            if (mod == null || !sub.dists().isEmpty() && !sub.dists().contains(dist)) continue;
            for (Method m : Class.forName(e.getKey()).getDeclaredMethods()) {
                SubscribeEvent ann = m.getAnnotation(SubscribeEvent.class);
                if (ann == null || !Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1) continue;
                Class<? extends Event> type = (Class<? extends Event>) m.getParameterTypes()[0];
                IEventBus bus = IModBusEvent.class.isAssignableFrom(type) ? mod.getEventBus() : NeoForge.EVENT_BUS;
                m.setAccessible(true);
                bus.addListener(ann.priority(), ann.receiveCanceled(), (Class) type, event -> {
                    try {
                        m.invoke(null, event);
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause() instanceof RuntimeException r ? r : new IllegalStateException(ex.getCause());
                    } catch (IllegalAccessException ex) {
                        throw new IllegalStateException(ex);
                    }
                });
            }
        }
    }

    private static void postToMods(Event event) {
        for (ModContainer mod : MODS) mod.getEventBus().post(event);
    }

    /**
     * Posts no FMLCommonSetupEvent, InterModEnqueueEvent, InterModProcessEvent or
     * FMLLoadCompleteEvent, all of which NeoForge posts to every mod during start-up.
     */
    private static void fireStartupEvents(Dist dist) {
        NeoForgeRegistries.ATTACHMENT_TYPES.key();
        for (var registry : List.copyOf(BuiltInRegistries.REGISTRY.values())) postToMods(new RegisterEvent(registry));
        reloadConfigs();
        postToMods(new RegisterCapabilitiesEvent());
        postToMods(new RegisterPayloadHandlersEvent());
        if (dist.isClient()) {
            postToMods(new FMLClientSetupEvent());
            postToMods(new RegisterMenuScreensEvent());
            postToMods(new EntityRenderersEvent.RegisterRenderers());
            postToMods(new ModelEvent.RegisterGeometryLoaders());
            ModelManager models = Minecraft.getInstance().getModelManager();
            ModelEvent.ModifyBakingResult baked = new ModelEvent.ModifyBakingResult(models.bakeAll());
            postToMods(baked);
            models.setModels(baked.getModels());
        }
    }

    /** Jade's part: every @WailaPlugin class is made and registers, on a client its tooltip providers too. */
    private static void startJade(List<String> plugins, Dist dist) throws ReflectiveOperationException {
        for (String name : plugins) {
            IWailaPlugin plugin = (IWailaPlugin) Class.forName(name).getConstructor().newInstance();
            plugin.register(WailaRegistrar.INSTANCE);
            if (dist.isClient()) plugin.registerClient(WailaRegistrar.INSTANCE);
        }
    }

    /** Every assets/<namespace>/lang/en_us.json in the mod roots goes into the language. */
    private static void loadLanguages(List<Path> roots) throws IOException {
        for (Path root : roots) {
            Path assets = root.resolve("assets");
            if (!Files.isDirectory(assets)) continue;
            try (Stream<Path> namespaces = Files.list(assets)) {
                for (Path ns : (Iterable<Path>) namespaces::iterator) {
                    Path lang = ns.resolve("lang/en_us.json");
                    if (!Files.exists(lang)) continue;
                    Map<String, String> entries = new Gson().fromJson(Files.readString(lang),
                            new TypeToken<Map<String, String>>() { }.getType());
                    Language.getInstance().putAll(entries);
                }
            }
        }
    }
}
