// Stand-in for Minecraft: a block entity type, its factory and the blocks it may sit in.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockEntityType<T extends BlockEntity> {
    private final BlockEntitySupplier<? extends T> factory;
    private BlockEntityType(BlockEntitySupplier<? extends T> factory) {
        this.factory = factory;
    }

    @Nullable
    public T create(BlockPos pos, BlockState state) {
        return factory.create(pos, state);
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;

        private Builder(BlockEntitySupplier<? extends T> factory) {
            this.factory = factory;
        }

        /** The stand-in does not check which blocks hold the type, so the blocks are not kept. */
        public static <T extends BlockEntity> Builder<T> of(BlockEntitySupplier<? extends T> factory, Block... blocks) {
            return new Builder<>(factory);
        }

        /** The data-fixer type is not used by the stand-in; the mod passes null, as mods do. */
        public BlockEntityType<T> build(@Nullable Object dataFixerType) {
            return new BlockEntityType<>(factory);
        }
    }
}
