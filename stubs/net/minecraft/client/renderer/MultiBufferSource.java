// Stand-in for Minecraft: hands a renderer the vertex consumer for a render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /** The game's batching buffer source; the stand-in keeps what was written, so ending a batch draws nothing. */
    class BufferSource extends RecordingBufferSource {
        public void endBatch(RenderType renderType) {
        }

        public void endBatch() {
        }
    }
}
