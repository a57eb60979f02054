// Stand-in for Minecraft, host-only class (none such in the game): a buffer source that keeps, per render type, what was emitted.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.RecordingVertexConsumer;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RecordingBufferSource implements MultiBufferSource {
    private final Map<RenderType, RecordingVertexConsumer> buffers = new LinkedHashMap<>();

    @Override
    public RecordingVertexConsumer getBuffer(RenderType renderType) {
        return buffers.computeIfAbsent(renderType, t -> new RecordingVertexConsumer());
    }

    /** Forgets what was written, for the next frame. */
    public void clear() {
        buffers.clear();
    }

    /** Every render type asked for, in the order first asked, with what was written to it. */
    public Map<RenderType, RecordingVertexConsumer> buffers() {
        return Collections.unmodifiableMap(buffers);
    }
}
