/*
 * Registers every item of the "merouter" namespace: block items for routers and receivers, two
 * receiver cable part items, the link tool and the two router upgrades. Receiver block items hold
 * suppliers for their matching cable part item, and the cable parts in turn show the receiver item
 * as their node's visual, so the pairs refer to each other only through lazily read holders.
 */
package com.valtatia.merouter.registry;

import appeng.api.util.AEColor;
import appeng.items.parts.ColoredPartItem;

import com.valtatia.merouter.item.MeReceiverBlockItem;
import com.valtatia.merouter.item.RouterLinkToolItem;
import com.valtatia.merouter.item.RouterUpgradeItem;
import com.valtatia.merouter.part.DenseMeReceiverCablePart;
import com.valtatia.merouter.part.MeReceiverCablePart;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "merouter");

    public static final DeferredHolder<Item, Item> ME_ROUTER = ITEMS.register("me_router",
            () -> new BlockItem(ModBlocks.ME_ROUTER.get(), new Item.Properties()));

    public static final DeferredHolder<Item, Item> DENSE_ME_ROUTER = ITEMS.register("dense_me_router",
            () -> new BlockItem(ModBlocks.DENSE_ME_ROUTER.get(), new Item.Properties()));

    public static final DeferredHolder<Item, Item> MYSTIC_ME_ROUTER = ITEMS.register("mystic_me_router",
            () -> new BlockItem(ModBlocks.MYSTIC_ME_ROUTER.get(), new Item.Properties()));

    /**
     * The qualified name allows a reference to a field declared further down; the method reference
     * is evaluated only when this supplier runs, after the static initializer has assigned the
     * field.
     */
    public static final DeferredHolder<Item, Item> ME_RECEIVER = ITEMS.register("me_receiver",
            () -> new MeReceiverBlockItem(ModBlocks.ME_RECEIVER.get(), new Item.Properties(),
                    ModItems.ME_RECEIVER_CABLE::get));

    public static final DeferredHolder<Item, Item> DENSE_ME_RECEIVER = ITEMS.register("dense_me_receiver",
            () -> new MeReceiverBlockItem(ModBlocks.DENSE_ME_RECEIVER.get(), new Item.Properties(),
                    ModItems.DENSE_ME_RECEIVER_CABLE::get));

    /**
     * Each placed part is built from this item by the constructor reference, and the part item
     * defaults to the transparent colour.
     */
    public static final DeferredHolder<Item, ColoredPartItem<MeReceiverCablePart>> ME_RECEIVER_CABLE =
            ITEMS.register("me_receiver_cable",
                    () -> new ColoredPartItem<>(new Item.Properties(),
                            MeReceiverCablePart.class,
                            MeReceiverCablePart::new,
                            AEColor.TRANSPARENT));

    public static final DeferredHolder<Item, ColoredPartItem<DenseMeReceiverCablePart>> DENSE_ME_RECEIVER_CABLE =
            ITEMS.register("dense_me_receiver_cable",
                    () -> new ColoredPartItem<>(new Item.Properties(),
                            DenseMeReceiverCablePart.class,
                            DenseMeReceiverCablePart::new,
                            AEColor.TRANSPARENT));

    /**
     * The link tool cannot stack beyond one per slot.
     */
    public static final DeferredHolder<Item, Item> ROUTER_LINK_TOOL = ITEMS.register("router_link_tool",
            () -> new RouterLinkToolItem(new Item.Properties().stacksTo(1)));

    /**
     * Upgrades are given the source and target router blocks as suppliers in that order, chaining
     * the tiers: standard to dense here, dense to mystic below.
     */
    public static final DeferredHolder<Item, Item> DENSE_ME_ROUTER_UPGRADE = ITEMS.register("dense_me_router_upgrade",
            () -> new RouterUpgradeItem(new Item.Properties(),
                    ModBlocks.ME_ROUTER::get,
                    ModBlocks.DENSE_ME_ROUTER::get));

    public static final DeferredHolder<Item, Item> MYSTIC_ME_ROUTER_UPGRADE = ITEMS.register("mystic_me_router_upgrade",
            () -> new RouterUpgradeItem(new Item.Properties(),
                    ModBlocks.DENSE_ME_ROUTER::get,
                    ModBlocks.MYSTIC_ME_ROUTER::get));

    private ModItems() {
    }
}
