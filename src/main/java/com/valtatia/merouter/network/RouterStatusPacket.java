/*
 * Snapshots a router's settings, energy use, channel counts, quantum slot and per-target link
 * states on the server, and ships them to the client. of() reads everything from the block entity,
 * drops targets whose status is not listed, resolves a name and icon for each remaining target and
 * sorts them. encode and decode then write and read the fields in one fixed order that both sides
 * must share. On receipt, handle forwards the decoded packet to ClientPacketHandlers only on a
 * client distribution.
 */
package com.valtatia.merouter.network;

import appeng.api.parts.IPartHost;

import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;
import com.valtatia.merouter.client.ClientPacketHandlers;
import com.valtatia.merouter.router.LinkStatus;
import com.valtatia.merouter.router.QuantumLinkStatus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S→C：路由器状态快照。
 *
 * <p>玩家修改设置后发送，供客户端渲染。
 *
 * <p>列表条目携带 {@link Entry#icon} 作为方块图标；无法识别时为 ItemStack.EMPTY。
 */
public class RouterStatusPacket implements CustomPacketPayload {

    /** 列表中的一个目标方块。 */
    public record Entry(BlockPos pos, Component name, LinkStatus status, ItemStack icon) {
    }

    public static final Type<RouterStatusPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("merouter", "router_status"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RouterStatusPacket> STREAM_CODEC =
            StreamCodec.of(RouterStatusPacket::encode, RouterStatusPacket::decode);

    private final BlockPos routerPos;
    private final int range;
    private final int maxRange;
    /**
     * Taken from getTotalEnergyUsage and sent as a full 8-byte double, so fractional rates survive
     * the trip.
     */
    private final double energyRate;
    private final boolean showRange;
    private final boolean autoConnect;
    private final int connectionCount;
    /** 当前可用频道上限。 */
    private final int maxChannels;
    private final int usedChannels;
    /** 量子环状态。 */
    private final QuantumLinkStatus quantumStatus;
    /**
     * A copy of slot 0 of the router's quantum slot, so later changes to that slot do not alter an
     * already-built snapshot.
     */
    private final ItemStack quantumItem;
    /**
     * Already filtered and sorted when built by of(); decode rebuilds it in wire order, so the
     * client receives the same sequence.
     */
    private final List<Entry> entries;

    public RouterStatusPacket(BlockPos routerPos, int range, int maxRange, double energyRate,
                              boolean showRange, boolean autoConnect, int connectionCount,
                              int maxChannels, int usedChannels, QuantumLinkStatus quantumStatus,
                              ItemStack quantumItem, List<Entry> entries) {
        this.routerPos = routerPos;
        this.range = range;
        this.maxRange = maxRange;
        this.energyRate = energyRate;
        this.showRange = showRange;
        this.autoConnect = autoConnect;
        this.connectionCount = connectionCount;
        this.maxChannels = maxChannels;
        this.usedChannels = usedChannels;
        this.quantumStatus = quantumStatus;
        this.quantumItem = quantumItem;
        this.entries = entries;
    }

    /** 从路由器直接构造一个状态包。 */
    public static RouterStatusPacket of(AbstractMeRouterBlockEntity router) {
        // The level may be null for a block entity not placed in a level. Every listed target then
        // gets the name "?" and an empty icon, and no block lookups happen.
        Level level = router.getLevel();
        List<Entry> entries = new ArrayList<>();
        for (var e : router.getStatusSnapshot().entrySet()) {
            if (e.getValue() == LinkStatus.NO_CHANNEL
                    || e.getValue() == LinkStatus.NEEDS_RECEIVER
                    || e.getValue() == LinkStatus.OTHER_ROUTER
                    || e.getValue() == LinkStatus.MULTIBLOCK_MEMBER) {
                // 这些状态不在列表中显示。
                continue;
            }
            ItemStack icon = ItemStack.EMPTY;
            Component name = Component.literal("?");
            if (level != null) {
                BlockState state = level.getBlockState(e.getKey());
                icon = iconFor(level, e.getKey(), state);
                // With an icon, its hover name is used, so a part host shows its part item's name.
                // Without one, the block's own name is the fallback.
                name = icon.isEmpty() ? state.getBlock().getName() : icon.getHoverName();
            }
            entries.add(new Entry(e.getKey(), name, e.getValue(), icon));
        }
        // 按距离排序，同距则按 BlockPos.asLong()，保证列表顺序稳定。
        BlockPos self = router.getBlockPos();
        // Example: for a router at 0,0,0, targets at 1,0,0 and 0,0,-1 both have distSqr 1, so
        // their asLong values decide which comes first, and that order never varies between
        // packets.
        entries.sort(Comparator
                .comparingDouble((Entry en) -> en.pos().distSqr(self))
                .thenComparingLong(en -> en.pos().asLong()));

        // maxChannels comes from getAvailableChannels and energyRate from getTotalEnergyUsage; all
        // other values map one to one onto the router's getters.
        return new RouterStatusPacket(router.getBlockPos(), router.getRange(),
                router.getMaxRange(), router.getTotalEnergyUsage(),
                router.isShowRange(), router.isAutoConnect(), router.getConnectionCount(),
                router.getAvailableChannels(), router.getUsedChannels(),
                router.getQuantumStatus(), router.getQuantumSlot().getStackInSlot(0).copy(),
                entries);
    }

    /**
     * 取目标方块的图标：优先用方块物品；否则若是 AE2 的 IPartHost，
     * 先取中心 part，再依次取各方向的 part。
     */
    private static ItemStack iconFor(Level level, BlockPos pos, BlockState state) {
        // 1) 方块物品
        // This stack is empty for blocks that have no item form.
        ItemStack stack = new ItemStack(state.getBlock());
        if (!stack.isEmpty()) return stack;
        // 2) AE2 部件宿主：先中心 part，再各方向。
        if (level.getBlockEntity(pos) instanceof IPartHost host) {
            // getPart(null) asks the host for its centre part. Only when that is absent are the
            // six sides tried, in Direction.values() order: down, up, north, south, west, east.
            // The first part found supplies the icon.
            var center = host.getPart(null);
            if (center != null) return new ItemStack(center.getPartItem());
            for (Direction d : Direction.values()) {
                var part = host.getPart(d);
                if (part != null) return new ItemStack(part.getPartItem());
            }
        }
        // Reached when the block has no item form and is either not a part host or a host with no
        // parts; of() then falls back to the block's name.
        return ItemStack.EMPTY;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    // ---- 序列化 ----
    private static void encode(RegistryFriendlyByteBuf buf, RouterStatusPacket pkt) {
        // This field order is the wire format and must match decode exactly; a new field has to be
        // added at the same position in both methods.
        buf.writeBlockPos(pkt.routerPos);
        buf.writeVarInt(pkt.range);
        buf.writeVarInt(pkt.maxRange);
        buf.writeDouble(pkt.energyRate);
        buf.writeBoolean(pkt.showRange);
        buf.writeBoolean(pkt.autoConnect);
        buf.writeVarInt(pkt.connectionCount);
        // maxChannels is written as a fixed 4-byte int while the other counts use VarInt, so
        // decode reads it with readInt to stay aligned.
        buf.writeInt(pkt.maxChannels);
        buf.writeVarInt(pkt.usedChannels);
        // Enums travel as ordinals and are mapped back with byOrdinal, so both sides need the same
        // constant order in QuantumLinkStatus and LinkStatus.
        buf.writeVarInt(pkt.quantumStatus.ordinal());
        // ItemStack 用 OPTIONAL_STREAM_CODEC，可为空。
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, pkt.quantumItem);
        // The count comes first so decode knows how many entries to read; an empty list is written
        // as just a zero. Each entry is then written as position, name, status ordinal and icon,
        // in that order.
        buf.writeVarInt(pkt.entries.size());
        for (Entry e : pkt.entries) {
            buf.writeBlockPos(e.pos());
            ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, e.name());
            buf.writeVarInt(e.status().ordinal());
            // 条目方块图标，可为 EMPTY。
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, e.icon());
        }
    }

    private static RouterStatusPacket decode(RegistryFriendlyByteBuf buf) {
        BlockPos routerPos = buf.readBlockPos();
        int range = buf.readVarInt();
        int maxRange = buf.readVarInt();
        double energyRate = buf.readDouble();
        boolean showRange = buf.readBoolean();
        boolean autoConnect = buf.readBoolean();
        int connectionCount = buf.readVarInt();
        int maxChannels = buf.readInt();
        int usedChannels = buf.readVarInt();
        QuantumLinkStatus quantumStatus = QuantumLinkStatus.byOrdinal(buf.readVarInt());
        ItemStack quantumItem = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
        int n = buf.readVarInt();
        // Entries are read back with the same four codecs in the same order that encode wrote
        // them.
        List<Entry> entries = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            entries.add(new Entry(
                    buf.readBlockPos(),
                    ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buf),
                    LinkStatus.byOrdinal(buf.readVarInt()),
                    ItemStack.OPTIONAL_STREAM_CODEC.decode(buf)));
        }
        return new RouterStatusPacket(routerPos, range, maxRange, energyRate, showRange,
                autoConnect, connectionCount, maxChannels, usedChannels,
                quantumStatus, quantumItem, entries);
    }

    /** 仅在客户端执行，转发给 ClientPacketHandlers。 */
    public static void handle(RouterStatusPacket pkt, IPayloadContext ctx) {
        // Skips the client handler entirely when running on a dedicated server distribution.
        if (FMLEnvironment.dist.isClient()) {
            ClientPacketHandlers.handleStatus(pkt);
        }
    }

    // ---- Getters ----
    public BlockPos routerPos() { return routerPos; }
    public int range() { return range; }
    public int maxRange() { return maxRange; }
    public double energyRate() { return energyRate; }
    public boolean showRange() { return showRange; }
    public boolean autoConnect() { return autoConnect; }
    public int connectionCount() { return connectionCount; }
    /** 该路由器当前可用的频道上限。 */
    public int maxChannels() { return maxChannels; }
    /** 该路由器当前已占用的频道数。 */
    public int usedChannels() { return usedChannels; }
    /** 量子环状态。 */
    public QuantumLinkStatus quantumStatus() { return quantumStatus; }
    /** 量子槽物品快照。 */
    public ItemStack quantumItem() { return quantumItem; }
    /**
     * Returns the packet's own list rather than a copy, so callers share it with the packet.
     */
    public List<Entry> entries() { return entries; }
}
