// Stand-in for NeoForge: the model-loading events fired on the mod bus.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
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

    /** The baked models, by variant, before the game uses them; mods may replace entries. */
    public static class ModifyBakingResult extends ModelEvent implements IModBusEvent {
        private final Map<ModelResourceLocation, BakedModel> models;

        public ModifyBakingResult(Map<ModelResourceLocation, BakedModel> models) {
            this.models = models;
        }

        public Map<ModelResourceLocation, BakedModel> getModels() { return models; }
    }
}
