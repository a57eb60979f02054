// Stand-in for AE2: the AE2 items the stand-in world offers: block items, the singularity and the part items.
package appeng.core.definitions;

import java.util.function.Supplier;

import appeng.api.util.AEColor;
import appeng.items.parts.ColoredPartItem;
import appeng.items.parts.PartItem;
import appeng.parts.networking.EnergyAcceptorPart;
import appeng.parts.networking.SmartCablePart;
import appeng.parts.networking.SmartDenseCablePart;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class AEItems {
    public static final DeferredRegister<Item> DR = DeferredRegister.create(Registries.ITEM, "ae2");

    public static final ItemDefinition<Item> QUANTUM_ENTANGLED_SINGULARITY =
            item("quantum_entangled_singularity", () -> new Item(new Item.Properties()));
    /**
     * Only the fluix smart and dense smart cables exist here, whereas AE2 also has glass, covered
     * and dense covered cables, each in every colour.
     */
    public static final ItemDefinition<ColoredPartItem<SmartCablePart>> SMART_CABLE = item("fluix_smart_cable",
            () -> new ColoredPartItem<>(new Item.Properties(), SmartCablePart.class, SmartCablePart::new, AEColor.TRANSPARENT));
    public static final ItemDefinition<ColoredPartItem<SmartDenseCablePart>> SMART_DENSE_CABLE = item("fluix_smart_dense_cable",
            () -> new ColoredPartItem<>(new Item.Properties(), SmartDenseCablePart.class, SmartDenseCablePart::new,
                    AEColor.TRANSPARENT));
    public static final ItemDefinition<PartItem<EnergyAcceptorPart>> ENERGY_ACCEPTOR_PART = item("cable_energy_acceptor",
            () -> new PartItem<>(new Item.Properties(), EnergyAcceptorPart.class, EnergyAcceptorPart::new));

    static {
        blockItem("controller", AEBlocks.CONTROLLER);
        blockItem("energy_cell", AEBlocks.ENERGY_CELL);
        blockItem("creative_energy_cell", AEBlocks.CREATIVE_ENERGY_CELL);
        blockItem("energy_acceptor", AEBlocks.ENERGY_ACCEPTOR);
        blockItem("vibration_chamber", AEBlocks.VIBRATION_CHAMBER);
        blockItem("drive", AEBlocks.DRIVE);
    }

    private AEItems() {}

    private static <T extends Item> ItemDefinition<T> item(String id, Supplier<T> factory) {
        return new ItemDefinition<>(DR.register(id, factory));
    }

    private static void blockItem(String id, DeferredHolder<Block, Block> block) {
        DR.register(id, () -> new BlockItem(block.get(), new Item.Properties()));
    }
}
