package com.valtatia.merouter.router;

/**
 * Link state of a router. The ordinal is used as an encoded value (see {@link #byOrdinal}), so the
 * order of the values matters.
 */
public enum LinkStatus {
    LINKED,
    MANUAL,
    EXCLUDED,
    OTHER_ROUTER,
    WIRED,
    NEEDS_RECEIVER,
    NO_CHANNEL,
    FAILED,
    ROUTER_OFFLINE,
    NO_CAPACITY,
    FOREIGN_NETWORK,
    MULTIBLOCK_MEMBER,
    ;

    public static LinkStatus byOrdinal(int i) {
        LinkStatus[] v = values();
        // An out-of-range ordinal decodes as FAILED.
        return i >= 0 && i < v.length ? v[i] : FAILED;
    }

    public String translationKey() {
        // For example NO_CHANNEL gives gui.merouter.status.no_channel.
        return "gui.merouter.status." + name().toLowerCase();
    }
}
