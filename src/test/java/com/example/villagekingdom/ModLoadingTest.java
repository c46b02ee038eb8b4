/*
 * Checks what loading the mod sets up: each of the nine entity types builds an instance of its own
 * class, and a fresh survivor carries fixed base values. It also checks the creative tab's id,
 * title key and icon, and that renderers are registered for every type on the client and for none
 * on a dedicated server. TYPES and SKINS pair each ModEntities entry with the class and skin path
 * a test expects, and the tests walk them with forEach, so a type missing from a map goes
 * unchecked.
 */
package com.example.villagekingdom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.example.villagekingdom.entity.ModEntities;
import com.example.villagekingdom.entity.custom.BlacksmithEntity;
import com.example.villagekingdom.entity.custom.BuilderVillagerEntity;
import com.example.villagekingdom.entity.custom.CookEntity;
import com.example.villagekingdom.entity.custom.FarmerEntity;
import com.example.villagekingdom.entity.custom.LumberjackEntity;
import com.example.villagekingdom.entity.custom.MerchantEntity;
import com.example.villagekingdom.entity.custom.MinerEntity;
import com.example.villagekingdom.entity.custom.SoldierEntity;
import com.example.villagekingdom.entity.custom.SurvivorEntity;
import com.example.villagekingdom.item.ModCreativeTabs;

import org.junit.jupiter.api.Test;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.RegistryObject;

class ModLoadingTest {
    /**
     * Map.of throws on a duplicate key when the class loads, so the nine keys must stay distinct.
     * Its iteration order is unspecified, so no check may depend on order.
     */
    private static final Map<RegistryObject<? extends EntityType<?>>, Class<?>> TYPES = Map.of(
            ModEntities.SURVIVOR, SurvivorEntity.class, ModEntities.LUMBERJACK, LumberjackEntity.class,
            ModEntities.MINER, MinerEntity.class, ModEntities.MERCHANT, MerchantEntity.class,
            ModEntities.COOK, CookEntity.class, ModEntities.BUILDER, BuilderVillagerEntity.class,
            ModEntities.SOLDIER, SoldierEntity.class, ModEntities.BLACKSMITH, BlacksmithEntity.class,
            ModEntities.FARMER, FarmerEntity.class);

    /**
     * Each value is a path under textures/entity/ in the minecraft namespace, without the .png
     * suffix that the renderer test adds.
     */
    private static final Map<RegistryObject<? extends EntityType<?>>, String> SKINS = Map.of(
            ModEntities.SURVIVOR, "player/wide/steve", ModEntities.LUMBERJACK, "player/slim/alex",
            ModEntities.MINER, "player/wide/noor", ModEntities.MERCHANT, "player/wide/makena",
            ModEntities.COOK, "player/wide/kai", ModEntities.BUILDER, "player/wide/efe",
            ModEntities.SOLDIER, "player/wide/zuri", ModEntities.BLACKSMITH, "player/wide/ari",
            ModEntities.FARMER, "player/wide/sunny");

    @Test
    void loadingRegistersTheNineTypesWithTheirAttributes() {
        TestWorld world = new TestWorld();
        // assertInstanceOf also passes when the type builds a subclass of the mapped class.
        TYPES.forEach((type, entityClass) -> assertInstanceOf(entityClass, type.get().m_20615_(world.level)));

        // The survivor is the only type whose values are pinned. m_21223_ is compared as a float
        // and the three attribute reads as doubles; the 2.0 under f_22281_ is the hit
        // SurvivorEntityTest sees take a zombie from 20 to 18.
        LivingEntity survivor = ModEntities.SURVIVOR.get().m_20615_(world.level);
        assertEquals(20.0f, survivor.m_21223_());
        assertEquals(20.0, survivor.m_21133_(Attributes.f_22276_));
        assertEquals(0.3, survivor.m_21133_(Attributes.f_22279_));
        assertEquals(2.0, survivor.m_21133_(Attributes.f_22281_));
    }

    @Test
    void loadingRegistersTheCreativeTab() {
        // No TestWorld is built in this test, so the mod is loaded here before the tab's
        // RegistryObject is read.
        ModLoader.load(Dist.CLIENT);
        assertEquals(new ResourceLocation("villagekingdom", "village_kingdom_tab"), ModCreativeTabs.VILLAGE_KINGDOM_TAB.getId());
        assertEquals("itemGroup.villagekingdom", ModCreativeTabs.VILLAGE_KINGDOM_TAB.get().title.key());
        // The icon supplier is called for a fresh stack, which must be of Items.f_42799_, the item
        // ProfessionCopiesTest names SAPLING.
        assertTrue(ModCreativeTabs.VILLAGE_KINGDOM_TAB.get().icon.get().m_150930_(Items.f_42799_));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void theClientGetsARendererForEachTypeAndTheServerNone() {
        // Each side posts to its own new event, so renderers from one load cannot show up in the
        // other's map.
        EntityRenderersEvent.RegisterRenderers server = new EntityRenderersEvent.RegisterRenderers();
        ModLoader.load(Dist.DEDICATED_SERVER).post(server);
        assertTrue(server.renderers.isEmpty());

        EntityRenderersEvent.RegisterRenderers client = new EntityRenderersEvent.RegisterRenderers();
        ModLoader.load(Dist.CLIENT).post(client);
        TestWorld world = new TestWorld();
        // Nine is the size of TYPES and SKINS, so no renderer is registered for a type outside the
        // two maps.
        assertEquals(9, client.renderers.size());
        SKINS.forEach((type, skin) -> {
            // The map's values are raw providers, hence the raw casts and the suppressed warnings
            // on the method. A provider that builds anything but a LivingEntityRenderer fails here
            // with ClassCastException.
            LivingEntityRenderer renderer = (LivingEntityRenderer) ((EntityRendererProvider) client.renderers.get(type.get()))
                    .create(new EntityRendererProvider.Context());
            // Only a fresh entity of the type is asked for its texture.
            assertEquals(new ResourceLocation("minecraft", "textures/entity/" + skin + ".png"),
                    renderer.m_5478_(type.get().m_20615_(world.level)));
            List<?> layers = renderer.layers;
            // Exactly two layers, one for armor and one for held items, so any extra layer fails
            // the size check.
            assertEquals(2, layers.size());
            assertTrue(layers.stream().anyMatch(HumanoidArmorLayer.class::isInstance));
            assertTrue(layers.stream().anyMatch(ItemInHandLayer.class::isInstance));
        });
    }
}
