/*
 * Checks that upgrade items turn a router into the next tier in place. The block entity is
 * replaced, while the range display setting and the auto, manual and excluded links carry over.
 * Upgrades go in order, ME to dense to mystic; a wrong one leaves both the router and the stack
 * untouched, and a creative player keeps the item.
 */
package com.valtatia.merouter.item;

import static com.valtatia.merouter.TestWorld.pos;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.core.definitions.AEBlocks;

import com.valtatia.merouter.TestWorld;
import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;
import com.valtatia.merouter.blockentity.DenseMeRouterBlockEntity;
import com.valtatia.merouter.blockentity.MysticMeRouterBlockEntity;
import com.valtatia.merouter.registry.ModBlocks;
import com.valtatia.merouter.registry.ModItems;
import com.valtatia.merouter.router.LinkStatus;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class UpgradeTest {
    private static final BlockPos ROUTER = pos(0, 64, 0);
    /**
     * Three drives around the router, one for each link state the upgrade has to keep.
     */
    private static final BlockPos AUTO = pos(1, 65, 1);
    private static final BlockPos MANUAL = pos(-1, 65, 1);
    private static final BlockPos EXCLUDED = pos(1, 63, 1);

    @Test
    void upgradesReplaceTheRouterInPlaceKeepingSettingsAndLinks() {
        TestWorld w = new TestWorld();
        w.network(true);
        AbstractMeRouterBlockEntity router = w.router(ROUTER, ModBlocks.ME_ROUTER.get());
        for (BlockPos d : new BlockPos[] {AUTO, MANUAL, EXCLUDED}) w.place(d, AEBlocks.DRIVE.get());
        w.tick(30);
        // Sets up state that must survive: range display on, MANUAL as a manual link, and EXCLUDED
        // unlinked so it is recorded as excluded.
        router.toggleShowRange();
        router.linkManual(MANUAL);
        router.unlink(EXCLUDED);

        // A stack of two mystic upgrades used on the base router is refused; assertSame shows the
        // block entity object was not replaced, and the count stays at 2.
        ItemStack mystic = new ItemStack(ModItems.MYSTIC_ME_ROUTER_UPGRADE.get(), 2);
        w.use(mystic, ROUTER, false);
        assertEquals("This upgrade only works on a Dense ME Router", w.lastMessage());
        assertSame(router, w.level.getBlockEntity(ROUTER));
        assertEquals(2, mystic.getCount());

        ItemStack dense = new ItemStack(ModItems.DENSE_ME_ROUTER_UPGRADE.get());
        w.use(dense, ROUTER, false);
        assertEquals("Upgraded to Dense ME Router", w.lastMessage());
        assertTrue(dense.isEmpty(), "the upgrade is used up");
        w.tick(30);
        var upgraded = assertInstanceOf(DenseMeRouterBlockEntity.class, w.level.getBlockEntity(ROUTER));
        assertTrue(upgraded.isShowRange());
        assertTrue(upgraded.isLinked(AUTO));
        assertEquals(LinkStatus.MANUAL, upgraded.getStatusSnapshot().get(MANUAL));
        assertEquals(LinkStatus.EXCLUDED, upgraded.getStatusSnapshot().get(EXCLUDED));

        // In creative mode the mystic upgrade applies to the now dense router without using up the
        // stack.
        w.player.getAbilities().instabuild = true;
        w.use(mystic, ROUTER, false);
        assertEquals(2, mystic.getCount(), "a creative player keeps the upgrade");
        w.tick(30);
        var top = assertInstanceOf(MysticMeRouterBlockEntity.class, w.level.getBlockEntity(ROUTER));
        assertTrue(top.isLinked(AUTO) && top.isLinked(MANUAL));
        // EXCLUDED stays unlinked across two upgrades, so the exclusion itself is carried over and
        // not reset to auto-linking.
        assertFalse(top.isLinked(EXCLUDED));
    }
}
