/*
 * Declares the block entity types for the three router tiers and the two receivers under the
 * "merouter" namespace. Each entry is a deferred supplier that pairs a block entity constructor
 * with the one block it may sit in; the BLOCK_ENTITIES register must be attached to the mod event
 * bus for any of these types to be created.
 */
package com.valtatia.merouter.registry;

import com.valtatia.merouter.blockentity.DenseMeReceiverBlockEntity;
import com.valtatia.merouter.blockentity.DenseMeRouterBlockEntity;
import com.valtatia.merouter.blockentity.MeReceiverBlockEntity;
import com.valtatia.merouter.blockentity.MeRouterBlockEntity;
import com.valtatia.merouter.blockentity.MysticMeRouterBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "merouter");

    /**
     * The block is read with get() inside the supplier, so it resolves only when the type is
     * built; blocks are registered before block entity types, so the holder is bound by then.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MeRouterBlockEntity>> ME_ROUTER =
            BLOCK_ENTITIES.register("me_router", () -> BlockEntityType.Builder
                    .of(MeRouterBlockEntity::new, ModBlocks.ME_ROUTER.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DenseMeRouterBlockEntity>> DENSE_ME_ROUTER =
            BLOCK_ENTITIES.register("dense_me_router", () -> BlockEntityType.Builder
                    .of(DenseMeRouterBlockEntity::new, ModBlocks.DENSE_ME_ROUTER.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MysticMeRouterBlockEntity>> MYSTIC_ME_ROUTER =
            BLOCK_ENTITIES.register("mystic_me_router", () -> BlockEntityType.Builder
                    .of(MysticMeRouterBlockEntity::new, ModBlocks.MYSTIC_ME_ROUTER.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MeReceiverBlockEntity>> ME_RECEIVER =
            BLOCK_ENTITIES.register("me_receiver", () -> BlockEntityType.Builder
                    .of(MeReceiverBlockEntity::new, ModBlocks.ME_RECEIVER.get())
                    .build(null));

    /**
     * The dense receiver block entity is tied to the dense receiver block only; placing the entity
     * in any other block is not permitted by this type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DenseMeReceiverBlockEntity>> DENSE_ME_RECEIVER =
            BLOCK_ENTITIES.register("dense_me_receiver", () -> BlockEntityType.Builder
                    .of(DenseMeReceiverBlockEntity::new, ModBlocks.DENSE_ME_RECEIVER.get())
                    .build(null));

    /**
     * Private constructor leaves the class as a holder of static registrations only.
     */
    private ModBlockEntities() {
    }
}
