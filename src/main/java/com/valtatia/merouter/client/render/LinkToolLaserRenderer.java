/*
 * Client-side renderer that draws lines once per frame, at the after-translucent-blocks stage. It
 * draws only when the main hand holds a link tool bound to a router and the router's block entity
 * is present in the client level. It gathers the router's client copies of its links and of its
 * channel-shortage links, then draws one line from the router's centre to each target's centre.
 * The colour follows a fixed priority: shortage, then over capacity, then manual, then plain
 * linked.
 */
package com.valtatia.merouter.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;
import com.valtatia.merouter.item.RouterLinkToolItem;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * While the player holds a link tool bound to a router, draws a line from the router to each of
 * its links, coloured by what the router reports for the link: channel shortage (red), over
 * capacity (orange), manual (cyan), otherwise linked (green). Reads the client copies the router
 * keeps from its update tag.
 */
public final class LinkToolLaserRenderer {

    /**
     * Red, green and blue components between 0 and 1; line sets alpha to 1 for every vertex.
     */
    private static final float[] COLOR_LINKED = {0.3F, 1.0F, 0.3F};
    private static final float[] COLOR_MANUAL = {0.3F, 1.0F, 1.0F};
    private static final float[] COLOR_OVER_CAPACITY = {1.0F, 0.65F, 0.0F};
    private static final float[] COLOR_CHANNEL_SHORTAGE = {1.0F, 0.25F, 0.25F};

    private LinkToolLaserRenderer() {}

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event fires once for each stage of a frame, so drawing at one stage alone keeps the
        // lines from being drawn several times.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        ItemStack held = mc.player.getMainHandItem();
        if (!(held.getItem() instanceof RouterLinkToolItem) || !RouterLinkToolItem.isBoundTo(held, mc.level)) return;
        BlockPos routerPos = RouterLinkToolItem.getBoundPos(held);
        // Draws nothing if the bound position is not loaded on the client or holds something other
        // than a router.
        if (!(mc.level.getBlockEntity(routerPos) instanceof AbstractMeRouterBlockEntity router)) return;

        // Links whose channels ran short were dropped, so they are drawn as well.
        Set<BlockPos> targets = new LinkedHashSet<>(router.getClientLinks());
        // The linked set drops positions found in both lists and keeps insertion order, so each
        // target is drawn once.
        targets.addAll(router.getClientChannelShortageLinks());
        if (targets.isEmpty()) return;

        Vec3 camera = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());
        // Vertices are given relative to the camera, so both ends subtract the camera position.
        Vec3 from = Vec3.atCenterOf(routerPos).subtract(camera.x(), camera.y(), camera.z());
        for (BlockPos target : targets) {
            // The check order sets the priority: a target that is both short of channels and
            // manual is drawn red.
            float[] color = router.getClientChannelShortageLinks().contains(target) ? COLOR_CHANNEL_SHORTAGE
                    : router.getClientOverCapacityLinks().contains(target) ? COLOR_OVER_CAPACITY
                    : router.getClientManualLinks().contains(target) ? COLOR_MANUAL
                    : COLOR_LINKED;
            Vec3 to = Vec3.atCenterOf(target).subtract(camera.x(), camera.y(), camera.z());
            line(pose, lines, from, to, color);
        }
        // Flushing the line buffer here draws the batch at this stage instead of leaving it to a
        // later flush.
        buffers.endBatch(RenderType.lines());
    }

    /**
     * Emits one line segment as two vertices, each carrying the unit direction as its normal. For
     * example, from (0,0,0) to (3,0,4) gives len 5 and normal (0.6, 0, 0.8).
     */
    private static void line(PoseStack pose, VertexConsumer lines, Vec3 from, Vec3 to, float[] color) {
        float dx = (float) (to.x() - from.x());
        float dy = (float) (to.y() - from.y());
        float dz = (float) (to.z() - from.z());
        float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A zero-length segment, where target and router share a centre, would divide by zero when
        // normalising, so it is skipped.
        if (len == 0) return;
        PoseStack.Pose last = pose.last();
        lines.addVertex(last, (float) from.x(), (float) from.y(), (float) from.z())
                .setColor(color[0], color[1], color[2], 1.0F)
                .setNormal(last, dx / len, dy / len, dz / len);
        lines.addVertex(last, (float) to.x(), (float) to.y(), (float) to.z())
                .setColor(color[0], color[1], color[2], 1.0F)
                .setNormal(last, dx / len, dy / len, dz / len);
    }
}
