// Stand-in for AE2: an item type as a grid key.
package appeng.api.stacks;

import javax.annotation.Nullable;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class AEItemKey {
    private final Item item;

    private AEItemKey(Item item) {
        this.item = item;
    }

    /** The key of the item, or null for air. */
    @Nullable
    public static AEItemKey of(ItemLike like) {
        Item item = like.asItem();
        return new ItemStack(item).isEmpty() ? null : new AEItemKey(item);
    }

    public Item getItem() { return item; }

    @Override
    public boolean equals(Object o) {
        return o instanceof AEItemKey k && k.item == item;
    }

    @Override
    public int hashCode() { return item.hashCode(); }

    @Override
    public String toString() { return item.toString(); }
}
