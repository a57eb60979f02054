// Stand-in for Minecraft: a dimension's blocks and block entities, with ticking and neighbour updates.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> states = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    /** Block entities added since the last tick; they get onLoad at the start of the next tick. */
    private final List<BlockEntity> freshBlockEntities = new ArrayList<>();
    private final Set<Long> unloadedChunks = new HashSet<>();
    private final List<Entity> entities = new ArrayList<>();
    private long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    @Override
    public boolean isClientSide() { return isClientSide; }

    public ResourceKey<Level> dimension() { return dimension; }

    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }

    public long getGameTime() { return gameTime; }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return states.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return isLoaded(pos) ? blockEntities.get(pos) : null;
    }

    public boolean addFreshEntity(Entity entity) {
        return entities.add(entity);
    }

    public List<Entity> getEntities() { return entities; }

    private static long chunkKey(BlockPos pos) {
        return ((long) (pos.getX() >> 4) << 32) ^ ((pos.getZ() >> 4) & 0xFFFFFFFFL);
    }

    public boolean isLoaded(BlockPos pos) {
        return !unloadedChunks.contains(chunkKey(pos));
    }

    @Override
    public boolean hasChunkAt(BlockPos pos) { return isLoaded(pos); }

    /** Unloads the 16x16 column holding pos; its block entities get onChunkUnloaded. */
    public void unloadChunkAt(BlockPos pos) {
        if (!unloadedChunks.add(chunkKey(pos))) return;
        for (BlockEntity be : List.copyOf(blockEntities.values())) {
            if (chunkKey(be.getBlockPos()) == chunkKey(pos)) be.onChunkUnloaded();
        }
    }

    /** Loads the column again; its block entities get onLoad on the next tick. */
    public void loadChunkAt(BlockPos pos) {
        if (!unloadedChunks.remove(chunkKey(pos))) return;
        for (BlockEntity be : blockEntities.values()) {
            if (chunkKey(be.getBlockPos()) == chunkKey(pos) && !freshBlockEntities.contains(be)) freshBlockEntities.add(be);
        }
    }

    /**
     * Replaces the block: the old block's onRemove runs, a block entity is made for a new entity block,
     * neighbours are told with flag 1 and clients with flag 2.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state.isAir()) states.remove(pos);
        else states.put(pos, state);
        if (!isClientSide) old.onRemove(this, pos, state, false);
        else if (old.getBlock() != state.getBlock()) removeBlockEntity(pos);
        BlockEntity be = blockEntities.get(pos);
        if (be != null) {
            be.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.newBlockEntity(pos, state);
            if (created != null) setBlockEntity(created);
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
        // Unlike Minecraft, which runs shape updates unless flag 16 is set, removes flag 1 from
        // them and caps their recursion, here they run only with flag 1, pass the same flags on
        // and recurse without a limit.
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
            updateNeighborsAt(pos, state.getBlock());
            for (Direction dir : Direction.values()) {
                BlockPos np = pos.relative(dir);
                BlockState ns = getBlockState(np);
                BlockState updated = ns.updateShape(dir.getOpposite(), state, this, np, pos);
                if (updated != ns) setBlock(np, updated, flags);
            }
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // isMoving is ignored and the block always becomes air, whereas Minecraft leaves the
        // fluid's block when a fluid is present and adds the moving flag.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /**
     * Unlike Minecraft, there is no check that the block at the position can hold a block entity,
     * so any position is accepted.
     */
    public void setBlockEntity(BlockEntity be) {
        BlockEntity previous = blockEntities.put(be.getBlockPos(), be);
        if (previous != null && previous != be) previous.setRemoved();
        be.setLevel(this);
        be.clearRemoved();
        freshBlockEntities.add(be);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) {
            freshBlockEntities.remove(be);
            be.setRemoved();
        }
    }

    /**
     * Neighbours are told in Direction enum order, not in Minecraft's fixed west, east, down, up,
     * north, south order.
     */
    public void updateNeighborsAt(BlockPos pos, Block source) {
        for (Direction dir : Direction.values()) {
            BlockPos np = pos.relative(dir);
            getBlockState(np).handleNeighborChanged(this, np, source, pos, false);
        }
    }

    /** Server: passes the change and the block entity's update packet to clients. */
    public abstract void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags);

    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume,
            float pitch) {
        // Sound is not rebuilt by the stand-in host.
    }

    public void blockEntityChanged(BlockPos pos) {
        // The stand-in keeps every level in memory, so nothing is marked for saving.
    }

    /** One game tick: new block entities load, then every ticking block entity ticks. */
    public void tick() {
        gameTime++;
        if (!freshBlockEntities.isEmpty()) {
            List<BlockEntity> fresh = List.copyOf(freshBlockEntities);
            freshBlockEntities.clear();
            for (BlockEntity be : fresh) {
                if (!be.isRemoved() && isLoaded(be.getBlockPos())) be.onLoad();
            }
        }
        for (BlockEntity be : List.copyOf(blockEntities.values())) {
            if (be.isRemoved() || !isLoaded(be.getBlockPos())) continue;
            tickBlockEntity(be);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T be) {
        BlockState state = getBlockState(be.getBlockPos());
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntityTicker<T> ticker = entityBlock.getTicker(this, state,
                    (net.minecraft.world.level.block.entity.BlockEntityType<T>) be.getType());
            if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
        }
    }
}
