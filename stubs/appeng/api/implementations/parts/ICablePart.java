// Stand-in for AE2: the part in a cable bus's centre.
package appeng.api.implementations.parts;

import appeng.api.parts.BusSupport;
import appeng.api.parts.IPart;
import appeng.api.util.AECableType;
import appeng.api.util.AEColor;

public interface ICablePart extends IPart {
    AECableType getCableConnectionType();

    AEColor getCableColor();

    /** Which parts may sit on the cable's sides. */
    BusSupport supportsBuses();

    /** Changes the cable's colour; false when it already has it. */
    boolean changeColor(AEColor newColor);
}
