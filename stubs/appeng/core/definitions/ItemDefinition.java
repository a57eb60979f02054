// Stand-in for AE2: a registered item with helpers.
package appeng.core.definitions;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class ItemDefinition<T extends Item> implements ItemLike {
    private final DeferredHolder<Item, T> holder;

    ItemDefinition(DeferredHolder<Item, T> holder) {
        this.holder = holder;
    }

    public T get() { return holder.get(); }

    @Override
    public Item asItem() { return holder.get(); }

    public ItemStack stack() { return new ItemStack(holder.get()); }

    public ItemStack stack(int count) { return new ItemStack(holder.get(), count); }
}
