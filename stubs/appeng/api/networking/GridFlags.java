// Stand-in for AE2: flags that change how a grid node takes part in its grid.
package appeng.api.networking;

public enum GridFlags {
    /** The node needs a channel to work. */
    REQUIRE_CHANNEL,
    /** The node carries compressed channels. */
    COMPRESSED_CHANNEL,
    /** The node carries 32 channels instead of 8. */
    DENSE_CAPACITY,
    /** The node is one of several that share one channel. */
    MULTIBLOCK,
    /** The node prefers to be connected first. */
    PREFERRED
}
