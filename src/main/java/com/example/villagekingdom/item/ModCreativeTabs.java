/*
 * Declares a Forge deferred register for creative-mode tabs in the "villagekingdom" namespace and
 * registers one tab through it. The tab is built from a Component for the key
 * "itemGroup.villagekingdom", a supplier that makes a new ItemStack of Items.f_42799_, and an
 * item-list callback.
 */
package com.example.villagekingdom.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, "villagekingdom");

    public static final RegistryObject<CreativeModeTab> VILLAGE_KINGDOM_TAB = TABS.register("village_kingdom_tab",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.villagekingdom"))
                    .m_257737_(() -> new ItemStack(Items.f_42799_))
                    .m_257501_((params, output) -> {
                        // Aquí puedes listar los items que aparecerán en la pestaña si deseas.
                    })
                    .m_257652_());
}
