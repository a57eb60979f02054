// Stand-in for AE2: the block entity types of the stand-in's AE2 blocks.
package appeng.core.definitions;

import java.util.List;

import appeng.blockentity.misc.VibrationChamberBlockEntity;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.blockentity.networking.ControllerBlockEntity;
import appeng.blockentity.networking.CreativeEnergyCellBlockEntity;
import appeng.blockentity.networking.EnergyAcceptorBlockEntity;
import appeng.blockentity.networking.EnergyCellBlockEntity;
import appeng.blockentity.storage.DriveBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers only seven block entity types, while AE2 registers many more, for example for its
 * crafting, charging and interface machines.
 */
public final class AEBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> DR = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "ae2");

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ControllerBlockEntity>> CONTROLLER =
            DR.register("controller", () -> BlockEntityType.Builder.of(ControllerBlockEntity::new, AEBlocks.CONTROLLER.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EnergyCellBlockEntity>> ENERGY_CELL =
            DR.register("energy_cell", () -> BlockEntityType.Builder.of(EnergyCellBlockEntity::new, AEBlocks.ENERGY_CELL.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CreativeEnergyCellBlockEntity>> CREATIVE_ENERGY_CELL =
            DR.register("creative_energy_cell", () -> BlockEntityType.Builder.of(CreativeEnergyCellBlockEntity::new,
                    AEBlocks.CREATIVE_ENERGY_CELL.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EnergyAcceptorBlockEntity>> ENERGY_ACCEPTOR =
            DR.register("energy_acceptor", () -> BlockEntityType.Builder.of(EnergyAcceptorBlockEntity::new,
                    AEBlocks.ENERGY_ACCEPTOR.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<VibrationChamberBlockEntity>> VIBRATION_CHAMBER =
            DR.register("vibration_chamber", () -> BlockEntityType.Builder.of(VibrationChamberBlockEntity::new,
                    AEBlocks.VIBRATION_CHAMBER.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DriveBlockEntity>> DRIVE =
            DR.register("drive", () -> BlockEntityType.Builder.of(DriveBlockEntity::new, AEBlocks.DRIVE.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CableBusBlockEntity>> CABLE_BUS =
            DR.register("cable_bus", () -> BlockEntityType.Builder.of(CableBusBlockEntity::new, AEBlocks.CABLE_BUS.get()).build(null));

    /** Every type whose block entity is a grid node host. */
    public static List<DeferredHolder<BlockEntityType<?>, ? extends BlockEntityType<? extends BlockEntity>>> nodeHosts() {
        return List.of(CONTROLLER, ENERGY_CELL, CREATIVE_ENERGY_CELL, ENERGY_ACCEPTOR, VIBRATION_CHAMBER, DRIVE, CABLE_BUS);
    }

    private AEBlockEntities() {}
}
