/*
 * Quantum link states with ordinal decoding, where any out-of-range ordinal maps to EMPTY, plus a
 * translation key built from the lowercase name.
 */
package com.valtatia.merouter.router;

public enum QuantumLinkStatus {
    UNSUPPORTED,
    EMPTY,
    INVALID_ITEM,
    UNPAIRED,
    NOT_FOUND,
    LINKED;

    public static QuantumLinkStatus byOrdinal(int ordinal) {
        QuantumLinkStatus[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : EMPTY;
    }

    public String translationKey() {
        return "gui.merouter.quantum." + name().toLowerCase();
    }
}
