package com.valtatia.merouter.mixin;

import appeng.api.networking.IGridNode;
import appeng.me.GridNode;

import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;
import com.valtatia.merouter.router.ChannelPoolPlan;
import com.valtatia.merouter.router.WirelessChannelLimiter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Two adjustments to how many channels a grid node reports:
 *
 * 1. While channels propagate upwards, a pending channel-pool delta from {@link ChannelPoolPlan} is applied to the
 *    node's used channels and its reported maximum.
 *
 * 2. Custom channel limits for single-channel wireless nodes and for ME router nodes.
 */
@Mixin(value = GridNode.class, remap = false)
public abstract class GridNodeMixin {

    /**
     * Shadow of GridNode's channels-in-use field — see {@link #merouter$applyPoolDelta} for why it is adjusted
     * directly.
     */
    @Shadow(remap = false)
    int usedChannels;

    /**
     * Applies the pending pool/redirect delta while this node propagates its channels upwards.
     *
     * The delta is added to {@code usedChannels}, and the maximum read by the caller is lowered by the same amount
     * (clamped to the int range).
     */
    @Redirect(
        method = "propagateChannelsUpwards(Z)I",
        at = @At(value = "INVOKE", target = "Lappeng/me/GridNode;getMaxChannels()I", ordinal = 0),
        remap = false
    )
    private int merouter$applyPoolDelta(GridNode self) {
        int max = self.getMaxChannels();
        // Taking the delta clears it, so a delta set for one node is applied at most once.
        int delta = ChannelPoolPlan.takePendingDelta();
        if (delta == 0) return max; // no pending delta — vanilla behavior
        // Example: max 32, delta 2 gives usedChannels +2 and the caller sees 30; a delta of -1
        // frees one channel and shows 33.
        this.usedChannels += delta;
        // Done in long because an unlimited node reports Integer.MAX_VALUE; with delta -1 the int
        // result would wrap negative, here it clamps to Integer.MAX_VALUE.
        long adjusted = (long) max - delta;
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, adjusted));
    }

    /**
     * Custom channel count for single-channel wireless nodes and for router nodes that are unlimited or share a
     * pool maximum; any other node keeps AE2's own value.
     */
    @Inject(method = "getMaxChannels()I", at = @At("HEAD"), cancellable = true, remap = false)
    private void merouter$customChannels(CallbackInfoReturnable<Integer> cir) {
        IGridNode self = (IGridNode) this;
        if (WirelessChannelLimiter.isSingleChannel(self)) {
            // Checked before the router cases, so a single-channel node reports 1 even when a
            // router owns it.
            cir.setReturnValue(1);
            return;
        }
        if (!(self.getOwner() instanceof AbstractMeRouterBlockEntity router)) return;
        if (router.isUnlimitedChannelNode(self)) {
            cir.setReturnValue(Integer.MAX_VALUE);
            return;
        }
        // A negative value means the node has no shared maximum
        int sharedMax = router.sharedNodeMaxChannels(self);
        // Zero is a real maximum and makes the node report 0 channels.
        if (sharedMax >= 0) cir.setReturnValue(sharedMax);
    }
}
