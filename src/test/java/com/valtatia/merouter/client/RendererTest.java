/*
 * Drives the mod's client rendering directly and records what it draws: the router's block entity
 * renderer for its range box, and the level-stage render event for the lines a bound link tool
 * shows. The recorded buffers are read back after each draw so line endpoints and colours can be
 * compared as values.
 */
package com.valtatia.merouter.client;

import static com.valtatia.merouter.TestWorld.pos;
import static org.junit.jupiter.api.Assertions.assertEquals;

import appeng.core.definitions.AEBlocks;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.RecordingVertexConsumer;
import com.valtatia.merouter.TestWorld;
import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;
import com.valtatia.merouter.item.RouterLinkToolItem;
import com.valtatia.merouter.registry.ModBlockEntities;
import com.valtatia.merouter.registry.ModBlocks;
import com.valtatia.merouter.registry.ModItems;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RecordingBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.Test;

class RendererTest {
    private static final BlockPos ROUTER = pos(0, 64, 0);

    @SuppressWarnings("unchecked")
    private static List<RecordingVertexConsumer.Line> rangeLines(AbstractMeRouterBlockEntity client) {
        // A new renderer is made on each call from the provider registered for the ME_ROUTER block
        // entity type, so nothing carries over between draws.
        var renderer = (BlockEntityRenderer<AbstractMeRouterBlockEntity>) BlockEntityRenderers
                .getProvider(ModBlockEntities.ME_ROUTER.get()).create(new BlockEntityRendererProvider.Context());
        RecordingBufferSource buffers = new RecordingBufferSource();
        renderer.render(client, 0, new PoseStack(), buffers, 0xF000F0, 0);
        // If the renderer requested no buffer at all there are no lines; otherwise only the lines
        // layer is read.
        return buffers.buffers().isEmpty() ? List.of() : buffers.getBuffer(RenderType.lines()).lines();
    }

    @Test
    void theRangeBoxIsDrawnWhileRangeDisplayIsOn() {
        TestWorld w = new TestWorld();
        AbstractMeRouterBlockEntity router = w.router(ROUTER, ModBlocks.ME_ROUTER.get());
        w.tick(2);
        var client = (AbstractMeRouterBlockEntity) Minecraft.getInstance().level.getBlockEntity(ROUTER);
        assertEquals(List.of(), rangeLines(client));
        router.toggleShowRange();
        List<RecordingVertexConsumer.Line> lines = rangeLines(client);
        assertEquals(24, lines.size(), "the range cube and the router's own outline, twelve edges each");
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (var l : lines) for (var v : List.of(l.from(), l.to())) {
            min = Math.min(min, v.x());
            max = Math.max(max, v.x());
        }
        // The box spans x -3 to 4, seven blocks centred on the router's block, which covers 0 to
        // 1, so the router's own outline also lies within these bounds.
        assertEquals(-3, min);
        assertEquals(4, max);
    }

    private static List<RecordingVertexConsumer.Line> laser(ItemStack held) {
        Minecraft mc = Minecraft.getInstance();
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, held);
        // The client buffer source is cleared first so only lines from this one event are counted.
        mc.renderBuffers().bufferSource().clear();
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                new PoseStack(), new Camera()));
        var drawn = mc.renderBuffers().bufferSource().buffers().get(RenderType.lines());
        return drawn == null ? List.of() : drawn.lines();
    }

    @Test
    void aBoundLinkToolShowsTheRoutersLinksByKind() {
        TestWorld w = new TestWorld();
        w.network(false);
        AbstractMeRouterBlockEntity router = w.router(ROUTER, ModBlocks.ME_ROUTER.get());
        List<BlockPos> drives = new java.util.ArrayList<>();
        // Nine drives on a 3 by 3 grid at y 66: i % 3 picks x from -2, 0, 2 and i / 3 picks z the
        // same way, so i = 4 gives (0, 66, 0), two blocks above the router.
        for (int i = 0; i < 9; i++) drives.add(pos(-2 + 2 * (i % 3), 66, -2 + 2 * (i / 3)));
        for (BlockPos d : drives) w.place(d, AEBlocks.DRIVE.get());
        w.tick(30);
        // Eight fit; a ninth linked by hand past the capacity leaves one device short of a channel.
        drives.stream().filter(d -> !router.isLinked(d)).forEach(router::linkManual);
        w.tick(40);
        ItemStack tool = new ItemStack(ModItems.ROUTER_LINK_TOOL.get());
        assertEquals(List.of(), laser(tool), "an unbound tool draws nothing");
        // Nothing is placed at (0, 64, 9) in this world, so this shows lines appear only for the
        // router the tool is bound to.
        RouterLinkToolItem.bindTo(tool, pos(0, 64, 9), w.level);
        assertEquals(List.of(), laser(tool), "bound to another router, nothing");

        RouterLinkToolItem.bindTo(tool, ROUTER, w.level);
        List<RecordingVertexConsumer.Line> lines = laser(tool);
        assertEquals(9, lines.size());
        // Every line starts at the router's block centre, (0.5, 64.5, 0.5), and its colour is read
        // from the far end.
        for (var l : lines) assertEquals(List.of(0.5f, 64.5f, 0.5f), List.of(l.from().x(), l.from().y(), l.from().z()));
        Map<String, Long> colours = lines.stream()
                .collect(Collectors.groupingBy(l -> l.to().r() + "/" + l.to().g() + "/" + l.to().b(), Collectors.counting()));
        assertEquals(1, colours.get("1.0/0.65/0.0"), "the link short of a channel is orange");
        assertEquals(8, colours.getOrDefault("0.3/1.0/0.3", 0L) + colours.getOrDefault("0.3/1.0/1.0", 0L),
                "the others are green, or cyan when linked by hand: " + colours);
    }
}
