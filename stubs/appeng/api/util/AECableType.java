// Stand-in for AE2: the kinds of cable, and none.
package appeng.api.util;

public enum AECableType {
    NONE,
    GLASS,
    COVERED,
    SMART,
    DENSE_COVERED,
    DENSE_SMART;

    public boolean isDense() {
        return this == DENSE_COVERED || this == DENSE_SMART;
    }
}
