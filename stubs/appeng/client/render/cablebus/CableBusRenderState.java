// Stand-in for AE2: what a cable bus's model needs to draw it, handed over as model data.
package appeng.client.render.cablebus;

import java.util.EnumMap;

import javax.annotation.Nullable;

import appeng.api.util.AECableType;
import appeng.api.util.AEColor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.client.model.data.ModelProperty;

public class CableBusRenderState {
    public static final ModelProperty<CableBusRenderState> PROPERTY = new ModelProperty<>();

    @Nullable private BlockPos pos;
    private AECableType cableType = AECableType.NONE;
    @Nullable private CableCoreType coreType;
    private AEColor cableColor = AEColor.TRANSPARENT;
    /** The cable kind drawn towards each connected side; sides without a connection are absent. */
    private final EnumMap<Direction, AECableType> connectionTypes = new EnumMap<>(Direction.class);
    /** Channels carried towards each side. */
    private final EnumMap<Direction, Integer> channelsOnSide = new EnumMap<>(Direction.class);

    @Nullable
    public BlockPos getPos() { return pos; }

    public void setPos(BlockPos pos) { this.pos = pos; }

    public AECableType getCableType() { return cableType; }

    public void setCableType(AECableType cableType) { this.cableType = cableType; }

    /** Null when no core is drawn. */
    @Nullable
    public CableCoreType getCoreType() { return coreType; }

    public void setCoreType(@Nullable CableCoreType coreType) { this.coreType = coreType; }

    public AEColor getCableColor() { return cableColor; }

    public void setCableColor(AEColor cableColor) { this.cableColor = cableColor; }

    /** The live map, changed in place. */
    public EnumMap<Direction, AECableType> getConnectionTypes() { return connectionTypes; }

    /** The live map, changed in place. */
    public EnumMap<Direction, Integer> getChannelsOnSide() { return channelsOnSide; }
}
