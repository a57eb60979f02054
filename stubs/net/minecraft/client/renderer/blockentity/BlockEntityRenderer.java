// Stand-in for Minecraft (with NeoForge's render bounding box): draws a block entity each frame.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public interface BlockEntityRenderer<T extends BlockEntity> {
    /** The pose is already placed at the block's origin. */
    void render(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, int packedOverlay);

    /** Whether it is drawn even when its block is out of view. */
    default boolean shouldRenderOffScreen(T blockEntity) {
        return false;
    }

    /** In blocks. */
    default int getViewDistance() {
        return 64;
    }

    /** Whether the block's centre is closer to the camera than the view distance. */
    default boolean shouldRender(T blockEntity, Vec3 cameraPos) {
        return Vec3.atCenterOf(blockEntity.getBlockPos()).closerThan(cameraPos, getViewDistance());
    }

    /** NeoForge: the box that must be in view for it to be drawn; the block's own box by default. */
    default AABB getRenderBoundingBox(T blockEntity) {
        return new AABB(blockEntity.getBlockPos());
    }
}
