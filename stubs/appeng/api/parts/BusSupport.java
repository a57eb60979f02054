// Stand-in for AE2: which bus parts a cable lets on its sides.
package appeng.api.parts;

public enum BusSupport {
    CABLE,
    DENSE_CABLE,
    NO_PARTS
}
