/*
 * Checks that a MeRouterOwnership claim belongs to one router, identified by its block position
 * together with its dimension, and is freed only by that owner's release or by clear. Each test
 * builds its own instance, so no state passes between them.
 */
package com.valtatia.merouter.attachment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class MeRouterOwnershipTest {
    private static final BlockPos A = new BlockPos(1, 2, 3);
    private static final BlockPos B = new BlockPos(4, 5, 6);

    @Test
    void claimHoldsAgainstOtherRoutersUntilItsOwnerReleases() {
        MeRouterOwnership ownership = new MeRouterOwnership();
        assertTrue(ownership.tryClaim(A, Level.OVERWORLD));
        // A repeat claim by the current owner returns true, so a false result means only that
        // another position or dimension holds the claim.
        assertTrue(ownership.tryClaim(A, Level.OVERWORLD), "the owner may claim again");
        assertFalse(ownership.tryClaim(B, Level.OVERWORLD), "another position is refused");
        assertFalse(ownership.tryClaim(A, Level.NETHER), "the same position in another dimension is refused");

        // Both releases must be ignored, because neither matches the owner in both position and
        // dimension.
        ownership.release(B, Level.OVERWORLD);
        ownership.release(A, Level.NETHER);
        assertEquals(A, ownership.getOwnerPos(), "only the owner's own release frees the claim");

        ownership.release(A, Level.OVERWORLD);
        assertFalse(ownership.isOwned());
        assertNull(ownership.getOwnerDimension());
        assertTrue(ownership.tryClaim(B, Level.NETHER));
        assertEquals(Level.NETHER, ownership.getOwnerDimension());
    }

    @Test
    void clearFreesAnyClaim() {
        MeRouterOwnership ownership = new MeRouterOwnership();
        ownership.tryClaim(A, Level.OVERWORLD);
        ownership.clear();
        assertFalse(ownership.isOwned());
        assertTrue(ownership.tryClaim(B, Level.OVERWORLD));
    }
}
