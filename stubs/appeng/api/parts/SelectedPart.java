// Stand-in for AE2: the part a point on a cable bus lies in, and its side (null for the centre).
package appeng.api.parts;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;

public record SelectedPart(@Nullable IPart part, @Nullable Direction side) {
    public SelectedPart() {
        this(null, null);
    }
}
