// Stand-in for NeoForge: the model-loading events fired on the mod bus.
package net.neoforged.neoforge.client.event;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.model.geometry.GeometryLoaderManager;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;

public abstract class ModelEvent extends Event {
    protected ModelEvent() {
    }

    /** Mods register loaders for custom geometry; a block model picks one by id in its "loader" field. */
    public static class RegisterGeometryLoaders extends ModelEvent implements IModBusEvent {
        public void register(ResourceLocation key, IGeometryLoader<?> loader) {
            GeometryLoaderManager.register(key, loader);
        }
    }
}
