/*
 * Sets up a router with three nearby drives, sets its range and range display, links one drive by
 * hand and unlinks another, then saves it with full metadata. It then unloads the chunk, rebuilds
 * the block entity from that tag with BlockEntity.loadStatic, puts it back and loads the chunk
 * again. After the ticks it checks that a new instance kept the range, the display flag, both
 * links and the exclusion.
 */
package com.valtatia.merouter.router;

import static com.valtatia.merouter.TestWorld.pos;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.core.definitions.AEBlocks;

import com.valtatia.merouter.TestWorld;
import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;
import com.valtatia.merouter.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.junit.jupiter.api.Test;

class RouterSaveTest {
    @Test
    void aRouterReloadedFromItsSaveDataKeepsItsSettingsAndLinks() {
        TestWorld w = new TestWorld();
        w.network(false);
        BlockPos at = pos(0, 64, 0);
        // Each drive is at most one block from the router on every axis, so all of them lie inside
        // range 5.
        BlockPos auto = pos(1, 65, 1);
        BlockPos manual = pos(-1, 65, 1);
        BlockPos excluded = pos(1, 63, 1);
        AbstractMeRouterBlockEntity router = w.router(at, ModBlocks.ME_ROUTER.get());
        for (BlockPos d : new BlockPos[] {auto, manual, excluded}) w.place(d, AEBlocks.DRIVE.get());
        // The drives get these ticks before the settings change, so unlink acts on a drive the
        // router has already had time to find.
        w.tick(30);
        router.setRange(5);
        router.toggleShowRange();
        router.linkManual(manual);
        router.unlink(excluded);
        w.tick(30);
        // The full-metadata form adds the block entity id and position, which loadStatic needs to
        // pick the type and rebuild it.
        CompoundTag saved = router.saveWithFullMetadata(w.level.registryAccess());

        // The chunk unloads and loads again from its save data.
        w.level.unloadChunkAt(at);
        // Once unloaded, the old instance reports no link, so the later link to auto has to come
        // from the reloaded router.
        assertFalse(router.isLinked(auto));
        BlockEntity loaded = BlockEntity.loadStatic(at, w.level.getBlockState(at), saved, w.level.registryAccess());
        // The rebuilt entity is put in place before the chunk loads, so the level returns it
        // rather than the old one, as assertNotSame checks.
        w.level.setBlockEntity(loaded);
        w.level.loadChunkAt(at);
        w.tick(30);

        AbstractMeRouterBlockEntity again = (AbstractMeRouterBlockEntity) w.level.getBlockEntity(at);
        assertNotSame(router, again);
        assertEquals(5, again.getRange());
        assertTrue(again.isShowRange());
        assertTrue(again.isLinked(auto));
        assertTrue(again.isLinked(manual));
        assertTrue(again.isManual(manual));
        assertEquals(LinkStatus.MANUAL, again.getStatusSnapshot().get(manual));
        // The unlink outlives the save: the drive stays excluded even after the 30 ticks in which
        // auto links form again.
        assertEquals(LinkStatus.EXCLUDED, again.getStatusSnapshot().get(excluded));
        assertTrue(saved.contains("mainNode"), "the node's own data is saved under its tag name");
    }
}
