/*
 * Follows a quantum link between two router tiers. It covers installing singularities by use and
 * the status each router reports as the item changes. It also covers a far router with no grid of
 * its own linking a device once paired, the energy that router draws, the installed item shown on
 * the router screen, and the item dropping when the router is broken.
 */
package com.valtatia.merouter.router;

import static com.valtatia.merouter.TestWorld.pos;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.ids.AEComponents;
import appeng.core.definitions.AEBlocks;
import appeng.core.definitions.AEItems;

import com.valtatia.merouter.MERouterConfig;
import com.valtatia.merouter.TestWorld;
import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;
import com.valtatia.merouter.registry.ModBlocks;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;

class QuantumLinkTest {
    /**
     * Builds a quantum entangled singularity; a frequency of 0 leaves the id component unset,
     * which this test uses as an unpaired item.
     */
    private static ItemStack singularity(long frequency) {
        ItemStack stack = AEItems.QUANTUM_ENTANGLED_SINGULARITY.stack();
        if (frequency != 0) stack.set(AEComponents.ENTANGLED_SINGULARITY_ID, frequency);
        return stack;
    }

    @Test
    void twoRoutersHoldingAPairJoinTheirNetworks() {
        TestWorld w = new TestWorld();
        w.network(true);
        AbstractMeRouterBlockEntity home = w.router(pos(0, 64, 0), ModBlocks.DENSE_ME_ROUTER.get());
        // A far router on its own, with a drive beside it and no network of its own.
        BlockPos farPos = pos(200, 64, 0);
        AbstractMeRouterBlockEntity far = w.router(farPos, ModBlocks.MYSTIC_ME_ROUTER.get());
        BlockPos drive = pos(202, 64, 1);
        w.place(drive, AEBlocks.DRIVE.get());
        w.tick(5);
        assertEquals(QuantumLinkStatus.EMPTY, home.getQuantumStatus());
        // A base ME Router placed here reports UNSUPPORTED, while the dense and mystic tiers
        // accept a singularity.
        assertEquals(QuantumLinkStatus.UNSUPPORTED, w.router(pos(5, 70, 5), ModBlocks.ME_ROUTER.get()).getQuantumStatus());

        // Using an item on the router installs it; after the ticks, a singularity with no id gives
        // UNPAIRED.
        w.use(singularity(0), pos(0, 64, 0), false);
        w.tick(120);
        assertEquals(QuantumLinkStatus.UNPAIRED, home.getQuantumStatus());
        // Installing one with id 77 replaces the first, which goes back to the player; with no
        // other router holding 77, the status becomes NOT_FOUND.
        w.use(singularity(77), pos(0, 64, 0), false);
        assertTrue(w.player.getInventory().items.stream().anyMatch(s -> s.has(AEComponents.ENTANGLED_SINGULARITY_ID) == false
                && !s.isEmpty()), "the replaced singularity goes back to the player");
        w.tick(120);
        assertEquals(QuantumLinkStatus.NOT_FOUND, home.getQuantumStatus());

        // Once the far router also holds id 77, both report LINKED, and the far router, with no
        // network cabled to it, links its drive.
        w.use(singularity(77), farPos, false);
        w.tick(200);
        assertEquals(QuantumLinkStatus.LINKED, far.getQuantumStatus());
        assertEquals(QuantumLinkStatus.LINKED, home.getQuantumStatus());
        assertTrue(far.isLinked(drive), "the far router links devices over the quantum link");
        // The far router draws its tier's base plus one per-connection share for its single drive,
        // scaled by the quantum multiplier and then raised by the fixed quantum extra. For
        // example, base 10, per connection 2, multiplier 1.5 and extra 4 would give (10 + 2) × 1.5
        // + 4 = 22.
        double expected = (MERouterConfig.MYSTIC_ME_ROUTER_BASE_ENERGY.get()
                + MERouterConfig.MYSTIC_ME_ROUTER_ENERGY_PER_CONNECTION.get()) * MERouterConfig.QUANTUM_ENERGY_MULTIPLIER.get()
                + MERouterConfig.QUANTUM_ENERGY_EXTRA.get();
        assertEquals(expected, far.getTotalEnergyUsage(), 1e-9);

        // The screen of a quantum tier shows the installed singularity.
        w.player.setPos(0.5, 65, 2.5);
        // Using an empty hand on the home router brings up its screen, and the captured draw calls
        // must include an item icon carrying id 77.
        w.use(ItemStack.EMPTY, pos(0, 64, 0), false);
        assertTrue(TestWorld.draw().stream().anyMatch(d -> d instanceof GuiGraphics.ItemIcon i
                && Long.valueOf(77).equals(i.stack().get(AEComponents.ENTANGLED_SINGULARITY_ID))));
        ((ItemStackHandler) home.getQuantumSlot()).setStackInSlot(0, new ItemStack(AEBlocks.DRIVE.get().asItem()));
        w.tick(2);
        assertEquals(QuantumLinkStatus.INVALID_ITEM, home.getQuantumStatus());

        // Breaking the far router as the player must leave an item entity with id 77 in the level.
        w.player.gameMode.destroyBlock(farPos);
        assertTrue(w.level.getEntities().stream().anyMatch(e -> e instanceof ItemEntity i
                && Long.valueOf(77).equals(i.getItem().get(AEComponents.ENTANGLED_SINGULARITY_ID))),
                "the singularity drops with the router");
    }
}
