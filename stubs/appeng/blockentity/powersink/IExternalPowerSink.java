// Stand-in for AE2: a block that takes power from outside the grid (other mods' energy).
package appeng.blockentity.powersink;

public interface IExternalPowerSink {
}
