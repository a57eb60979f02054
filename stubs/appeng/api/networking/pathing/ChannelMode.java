// Stand-in for AE2: how channels are limited.
package appeng.api.networking.pathing;

public enum ChannelMode {
    DEFAULT,
    INFINITE
}
