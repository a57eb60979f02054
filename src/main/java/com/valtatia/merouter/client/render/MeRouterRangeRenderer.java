/*
 * Draws a block entity overlay only while the router's show-range flag is set. The overlay is a
 * light-blue wireframe cube of the router's range around the block and an orange outline of the
 * block itself, both in block-local coordinates. Off-screen culling is disabled, and the render
 * box comes from the block entity. Visibility is decided by distance from the block's centre to
 * the camera, capped at 128 blocks.
 */
package com.valtatia.merouter.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * {@link AbstractMeRouterBlockEntity#isShowRange()} がオンのとき、ルーターの範囲立方体と
 * ブロック自身の枠をワイヤーフレームで描画する。
 */
public class MeRouterRangeRenderer implements BlockEntityRenderer<AbstractMeRouterBlockEntity> {

	/**
	 * The context is not used; the renderer holds no state.
	 */
	public MeRouterRangeRenderer(BlockEntityRendererProvider.Context ctx) {
	}

	@Override
	public void render(AbstractMeRouterBlockEntity be, float partialTick, PoseStack poseStack,
			MultiBufferSource buffers, int packedLight, int packedOverlay) {
		if (!be.isShowRange()) {
			return;
		}

		// Example: range 5 gives half 2, so the box runs from -2 to 3 on each axis, five blocks
		// wide with the router's block in the middle; range 1 gives half 0 and the box equals the
		// block.
		int half = (be.getRange() - 1) / 2;

		// 範囲ボックス: 自ブロックを中心とした範囲立方体のワイヤーフレーム（水色）。
		VertexConsumer lines = buffers.getBuffer(RenderType.lines());
		// The maximum corner adds 1 so the box encloses the far faces of the outermost blocks, not
		// just their origins.
		LevelRenderer.renderLineBox(poseStack, lines, -half, -half, -half, half + 1, half + 1, half + 1, 0.4F, 0.8F, 1.0F, 0.9F);

		// 本体の位置を示す1マスのアウトライン（橙）。
		LevelRenderer.renderLineBox(poseStack, lines, 0, 0, 0, 1, 1, 1, 1.0F, 0.85F, 0.2F, 1.0F);
	}

	@Override
	public boolean shouldRenderOffScreen(AbstractMeRouterBlockEntity be) {
		// 範囲表示はブロックの外へ伸びるので、ブロックが画面外でも描画する。
		return true;
	}

	@Override
	public AABB getRenderBoundingBox(AbstractMeRouterBlockEntity be) {
		// 範囲全体を覆うボックスを使う。
		return be.getRangeRenderBoundingBox();
	}

	@Override
	public int getViewDistance() {
		// The same 128 is used as the radius in shouldRender below.
		return 128;
	}

	@Override
	public boolean shouldRender(AbstractMeRouterBlockEntity be, Vec3 cameraPos) {
		// ブロック中心からカメラまでの距離で判定する。
		// This is a strict comparison: a camera exactly 128 blocks from the center is not drawn.
		return Vec3.atCenterOf(be.getBlockPos()).closerThan(cameraPos, getViewDistance());
	}
}
