/*
 * Registers the five blocks of the "merouter" namespace: three router tiers and two receivers.
 * Each holder wraps a supplier, so the block is constructed only when the BLOCKS register fires on
 * the mod event bus. The holders are typed as plain Block, so callers get the base type and must
 * cast to reach subclass members.
 */
package com.valtatia.merouter.registry;

import com.valtatia.merouter.block.DenseMeReceiverBlock;
import com.valtatia.merouter.block.DenseMeRouterBlock;
import com.valtatia.merouter.block.MeReceiverBlock;
import com.valtatia.merouter.block.MeRouterBlock;
import com.valtatia.merouter.block.MysticMeRouterBlock;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, "merouter");

    /**
     * Router tiers get rising hardness, 5, 6 and 7, and all three need the correct tool to drop
     * anything when broken.
     */
    public static final DeferredHolder<Block, Block> ME_ROUTER = BLOCKS.register("me_router",
            () -> new MeRouterBlock(BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.COLOR_LIGHT_BLUE)
                    .strength(5.0F)
                    .requiresCorrectToolForDrops()
                    .noOcclusion()));

    public static final DeferredHolder<Block, Block> DENSE_ME_ROUTER = BLOCKS.register("dense_me_router",
            () -> new DenseMeRouterBlock(BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.COLOR_BLUE)
                    .strength(6.0F)
                    .requiresCorrectToolForDrops()
                    .noOcclusion()));

    public static final DeferredHolder<Block, Block> MYSTIC_ME_ROUTER = BLOCKS.register("mystic_me_router",
            () -> new MysticMeRouterBlock(BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.COLOR_PURPLE)
                    .strength(7.0F)
                    .requiresCorrectToolForDrops()
                    .noOcclusion()));

    /**
     * Receivers are much softer, at 1.2, and do not require the correct tool, so they drop
     * whatever tool breaks them.
     */
    public static final DeferredHolder<Block, Block> ME_RECEIVER = BLOCKS.register("me_receiver",
            () -> new MeReceiverBlock(BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.COLOR_CYAN)
                    .strength(1.2F)
                    .noOcclusion()));

    /**
     * Shares the light blue map colour with the standard router rather than having its own.
     */
    public static final DeferredHolder<Block, Block> DENSE_ME_RECEIVER = BLOCKS.register("dense_me_receiver",
            () -> new DenseMeReceiverBlock(BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.COLOR_LIGHT_BLUE)
                    .strength(1.2F)
                    .noOcclusion()));

    private ModBlocks() {
    }
}
