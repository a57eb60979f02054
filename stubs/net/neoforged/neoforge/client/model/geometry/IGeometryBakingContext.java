// Stand-in for NeoForge: what the model file around a custom geometry says; the stand-in passes nothing on.
package net.neoforged.neoforge.client.model.geometry;

public interface IGeometryBakingContext {
}
