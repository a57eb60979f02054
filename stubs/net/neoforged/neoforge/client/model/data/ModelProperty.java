// Stand-in for NeoForge: a key into model data; keys are equal only to themselves.
package net.neoforged.neoforge.client.model.data;

public class ModelProperty<T> {
    public ModelProperty() {
    }
}
