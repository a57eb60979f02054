// Stand-in for Minecraft: a stack of one item type with its data components.
package net.minecraft.world.item;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    /** Count, item id and components; a count of 0 stands for the empty stack. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC =
            StreamCodec.of(ItemStack::encode, ItemStack::decode);

    @Nullable private final Item item;
    private int count;
    /**
     * Holds only components set on this stack, so has and get miss the item's defaults, which
     * Minecraft's stacks also report.
     */
    private final Map<DataComponentType<?>, Object> components = new IdentityHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) { return getItem() == other; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { this.count = count; }

    public void shrink(int n) { setCount(count - n); }

    /** Takes up to n items off this stack into a new one. */
    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack out = copy();
        out.setCount(taken);
        shrink(taken);
        return taken <= 0 ? EMPTY : out;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack out = new ItemStack(item, count);
        out.components.putAll(components);
        return out;
    }

    public Component getHoverName() {
        return getItem().getName(this);
    }

    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public boolean hasFoil() {
        return getItem().isFoil(this);
    }

    /** The name line followed by what the item adds, as the inventory shows them. */
    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        // Only the name and the item's own lines; Minecraft also adds lines such as enchantments
        // and lore, and the item id with advanced tooltips.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, lines, flag);
        return lines;
    }

    /** Id, count and components; each component is kept in its network form. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public CompoundTag save(HolderLookup.Provider registries) {
        // Minecraft saves components as NBT through their codecs and throws on an empty stack;
        // this stub stores network bytes per component, ignores the registries argument and saves
        // an empty stack with count 0.
        CompoundTag tag = new CompoundTag();
        tag.putString("id", String.valueOf(BuiltInRegistries.ITEM.getKey(getItem())));
        tag.putInt("count", getCount());
        CompoundTag comps = new CompoundTag();
        for (Map.Entry<DataComponentType<?>, Object> e : components.entrySet()) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILTIN);
            ((StreamCodec) e.getKey().streamCodec()).encode(buf, e.getValue());
            byte[] bytes = new byte[buf.readableBytes()];
            buf.unwrap().readBytes(bytes);
            comps.putByteArray(e.getKey().id().toString(), bytes);
        }
        if (!comps.isEmpty()) tag.put("components", comps);
        return tag;
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id")));
        if (item == null) return EMPTY;
        ItemStack stack = new ItemStack(item, tag.getInt("count"));
        CompoundTag comps = tag.getCompound("components");
        for (String key : comps.getAllKeys()) {
            DataComponentType<?> type = DataComponentType.byId(ResourceLocation.parse(key));
            if (type == null) continue;
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(comps.getByteArray(key)),
                    RegistryAccess.BUILTIN);
            stack.components.put(type, type.streamCodec().decode(buf));
        }
        return stack;
    }

    /**
     * Unlike Minecraft, which sends the item's numeric registry id and a component patch, this
     * writes the id as text and each component under its id, so only this stub's decode reads it.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
        if (stack.isEmpty()) {
            buf.writeVarInt(0);
            return;
        }
        buf.writeVarInt(stack.count);
        buf.writeUtf(BuiltInRegistries.ITEM.getKey(stack.item).toString());
        buf.writeVarInt(stack.components.size());
        for (Map.Entry<DataComponentType<?>, Object> e : stack.components.entrySet()) {
            buf.writeUtf(e.getKey().id().toString());
            ((StreamCodec) e.getKey().streamCodec()).encode(buf, e.getValue());
        }
    }

    private static ItemStack decode(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        if (count <= 0) return EMPTY;
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(buf.readUtf()));
        ItemStack stack = new ItemStack(item, count);
        int n = buf.readVarInt();
        for (int i = 0; i < n; i++) {
            DataComponentType<?> type = DataComponentType.byId(ResourceLocation.parse(buf.readUtf()));
            stack.components.put(type, type.streamCodec().decode(buf));
        }
        return stack;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
