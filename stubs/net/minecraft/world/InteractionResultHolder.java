// Stand-in for Minecraft: a use result together with the resulting stack.
package net.minecraft.world;

public record InteractionResultHolder<T>(InteractionResult getResult, T getObject) {
    public static <T> InteractionResultHolder<T> success(T value) {
        return new InteractionResultHolder<>(InteractionResult.SUCCESS, value);
    }

    public static <T> InteractionResultHolder<T> consume(T value) {
        return new InteractionResultHolder<>(InteractionResult.CONSUME, value);
    }

    public static <T> InteractionResultHolder<T> pass(T value) {
        return new InteractionResultHolder<>(InteractionResult.PASS, value);
    }

    public static <T> InteractionResultHolder<T> sidedSuccess(T value, boolean clientSide) {
        return clientSide ? success(value) : consume(value);
    }
}
