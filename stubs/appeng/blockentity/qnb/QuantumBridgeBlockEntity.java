// Stand-in for AE2: the quantum network bridge; here only its check for an entangled singularity.
package appeng.blockentity.qnb;

import appeng.core.definitions.AEItems;

import net.minecraft.world.item.ItemStack;

public final class QuantumBridgeBlockEntity {
    private QuantumBridgeBlockEntity() {}

    public static boolean isValidEntangledSingularity(ItemStack stack) {
        return !stack.isEmpty() && stack.is(AEItems.QUANTUM_ENTANGLED_SINGULARITY.asItem());
    }
}
