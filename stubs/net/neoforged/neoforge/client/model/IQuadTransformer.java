// Stand-in for NeoForge: changes baked quads.
package net.neoforged.neoforge.client.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;

@FunctionalInterface
public interface IQuadTransformer {
    /** Changes the quad's own vertex data. */
    void processInPlace(BakedQuad quad);

    /** A changed copy; the quad itself is left as it was. */
    default BakedQuad process(BakedQuad quad) {
        BakedQuad copy = new BakedQuad(quad.getVertices().clone(), quad.getTintIndex(), quad.getDirection(),
                quad.getSprite(), quad.isShade());
        processInPlace(copy);
        return copy;
    }

    /** Changed copies, in order; the given quads are left as they were. */
    default List<BakedQuad> process(List<BakedQuad> quads) {
        List<BakedQuad> out = new ArrayList<>(quads.size());
        for (BakedQuad quad : quads) out.add(process(quad));
        return out;
    }
}
