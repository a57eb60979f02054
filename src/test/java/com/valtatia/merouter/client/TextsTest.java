/*
 * Checks through TestWorld.shown, which fails on any visible translation key, that item tooltips,
 * the creative tab's name and item order, and every link status read as written.
 */
package com.valtatia.merouter.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtatia.merouter.TestWorld;
import com.valtatia.merouter.registry.ModCreativeTabs;
import com.valtatia.merouter.registry.ModItems;
import com.valtatia.merouter.router.LinkStatus;
import com.valtatia.merouter.router.QuantumLinkStatus;

import java.util.List;

import net.minecraft.locale.Language;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class TextsTest {
    @Test
    void itemTooltipsAndTheCreativeTabReadAsWritten() {
        // Each tooltip is the item name followed by its lines; the router tiers differ in
        // channels, 8, 32 and Unlimited, and in range, 7, 11 and 17.
        assertEquals(List.of("ME Router", "Channels: 8", "Range: 7"), TestWorld.tooltip(new ItemStack(ModItems.ME_ROUTER.get())));
        assertEquals(List.of("Dense ME Router", "Channels: 32", "Range: 11"),
                TestWorld.tooltip(new ItemStack(ModItems.DENSE_ME_ROUTER.get())));
        assertEquals(List.of("Mystic ME Router", "Channels: Unlimited", "Range: 17"),
                TestWorld.tooltip(new ItemStack(ModItems.MYSTIC_ME_ROUTER.get())));
        assertEquals(List.of("Mystic ME Router Upgrade", "Use on a Dense ME Router to turn it into a Mystic ME Router"),
                TestWorld.tooltip(new ItemStack(ModItems.MYSTIC_ME_ROUTER_UPGRADE.get())));

        var tab = ModCreativeTabs.MAIN.get();
        assertEquals("ME Router", TestWorld.shown(tab.getDisplayName()));
        // The tab's items must appear in exactly this order.
        assertEquals(List.of("ME Router", "Dense ME Router", "Mystic ME Router", "ME Receiver", "Dense ME Receiver",
                "Router Link Tool", "Dense ME Router Upgrade", "Mystic ME Router Upgrade"),
                tab.getDisplayItems().stream().map(s -> TestWorld.shown(s.getHoverName())).toList());
        // Statuses are checked with Language.has rather than by text, so a status value without a
        // translation fails under its own name.
        for (LinkStatus s : LinkStatus.values()) assertTrue(Language.getInstance().has(s.translationKey()), s.name());
        for (QuantumLinkStatus s : QuantumLinkStatus.values()) assertTrue(Language.getInstance().has(s.translationKey()), s.name());
    }
}
