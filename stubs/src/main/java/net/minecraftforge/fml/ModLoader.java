// Stand-in for Forge's mod loading (FML): reads the modId from META-INF/mods.toml, constructs the
// class annotated @Mod with that id, registers its @Mod.EventBusSubscriber classes on
// MinecraftForge.EVENT_BUS, then fires registration, attribute creation and, on the client,
// renderer registration on the mod's bus.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegisterEvent;

public class ModLoader {
    /**
     * Only the first modId in mods.toml is used, whereas Forge loads every [[mods]] entry the file
     * lists.
     */
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static Dist loadedDist;
    private static IEventBus modBus;

    /** Loads the mod once for the dist and returns its event bus. */
    public static synchronized IEventBus load(Dist dist) {
        if (dist == loadedDist) return modBus;
        try {
            FMLEnvironment.dist = dist;
            URL toml = ModLoader.class.getClassLoader().getResource("META-INF/mods.toml");
            if (toml == null) throw new IllegalStateException("No META-INF/mods.toml on the classpath");
            String modId;
            try (InputStream in = toml.openStream()) {
                Matcher m = MOD_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                if (!m.find()) throw new IllegalStateException("mods.toml names no modId");
                modId = m.group(1);
            }
            List<Class<?>> classes = modClasses(Path.of(toml.toURI()).getParent().getParent());

            IEventBus bus = new EventBus();
            FMLJavaModLoadingContext.setCurrent(bus);
            boolean constructed = false;
            for (Class<?> type : classes) {
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) {
                    type.getDeclaredConstructor().newInstance();
                    constructed = true;
                }
            }
            FMLJavaModLoadingContext.setCurrent(null);
            if (!constructed) throw new IllegalStateException("No class is annotated @Mod(\"" + modId + "\")");
            for (Class<?> type : classes) {
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                if (subscriber != null && subscriber.modid().equals(modId)) MinecraftForge.EVENT_BUS.register(type);
            }

            // A single RegisterEvent with no registry key is posted here, whereas Forge posts one
            // for each registry, so each DeferredRegister in this stub fills all its entries at
            // this one post.
            bus.post(new RegisterEvent());
            bus.post(new EntityAttributeCreationEvent());
            if (dist == Dist.CLIENT) bus.post(new EntityRenderersEvent.RegisterRenderers());
            loadedDist = dist;
            modBus = bus;
            return bus;
        } catch (ReflectiveOperationException | IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot load the mod", e);
        }
    }

    /** The mod's own classes under its root; the game's classes are not the mod's. */
    private static List<Class<?>> modClasses(Path root) throws IOException, ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<>();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(p -> p.toString().endsWith(".class")).sorted().toList();
        }
        for (Path file : files) {
            String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
            name = name.substring(0, name.length() - ".class".length());
            if (name.startsWith("net.minecraft.") || name.startsWith("net.minecraftforge.")) continue;
            classes.add(Class.forName(name, false, ModLoader.class.getClassLoader()));
        }
        return classes;
    }
}
