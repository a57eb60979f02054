// Stand-in for AE2: the AE2 blocks the stand-in world offers.
package appeng.core.definitions;

import appeng.block.AEBaseEntityBlock;
import appeng.block.networking.CableBusBlock;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class AEBlocks {
    public static final DeferredRegister<Block> DR = DeferredRegister.create(Registries.BLOCK, "ae2");

    /**
     * Each block here uses default block properties, whereas AE2 gives its blocks their own
     * hardness and sound.
     */
    public static final DeferredHolder<Block, Block> CONTROLLER = DR.register("controller",
            () -> new AEBaseEntityBlock<>(BlockBehaviour.Properties.of(), AEBlockEntities.CONTROLLER));
    public static final DeferredHolder<Block, Block> ENERGY_CELL = DR.register("energy_cell",
            () -> new AEBaseEntityBlock<>(BlockBehaviour.Properties.of(), AEBlockEntities.ENERGY_CELL));
    public static final DeferredHolder<Block, Block> CREATIVE_ENERGY_CELL = DR.register("creative_energy_cell",
            () -> new AEBaseEntityBlock<>(BlockBehaviour.Properties.of(), AEBlockEntities.CREATIVE_ENERGY_CELL));
    public static final DeferredHolder<Block, Block> ENERGY_ACCEPTOR = DR.register("energy_acceptor",
            () -> new AEBaseEntityBlock<>(BlockBehaviour.Properties.of(), AEBlockEntities.ENERGY_ACCEPTOR));
    public static final DeferredHolder<Block, Block> VIBRATION_CHAMBER = DR.register("vibration_chamber",
            () -> new AEBaseEntityBlock<>(BlockBehaviour.Properties.of(), AEBlockEntities.VIBRATION_CHAMBER));
    public static final DeferredHolder<Block, Block> DRIVE = DR.register("drive",
            () -> new AEBaseEntityBlock<>(BlockBehaviour.Properties.of(), AEBlockEntities.DRIVE));
    public static final DeferredHolder<Block, Block> CABLE_BUS = DR.register("cable_bus",
            () -> new CableBusBlock(BlockBehaviour.Properties.of()));

    private AEBlocks() {}
}
