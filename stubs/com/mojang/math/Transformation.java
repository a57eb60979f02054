// Stand-in for Minecraft (Mojang math): translation, rotation, scale and rotation again, as one matrix.
package com.mojang.math;

import javax.annotation.Nullable;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class Transformation {
    private final Vector3f translation;
    private final Quaternionf leftRotation;
    private final Vector3f scale;
    private final Quaternionf rightRotation;

    /** Any part may be null: no translation, no rotation, scale 1. */
    public Transformation(@Nullable Vector3f translation, @Nullable Quaternionf leftRotation,
            @Nullable Vector3f scale, @Nullable Quaternionf rightRotation) {
        this.translation = translation != null ? new Vector3f(translation) : new Vector3f();
        this.leftRotation = leftRotation != null ? new Quaternionf(leftRotation) : new Quaternionf();
        this.scale = scale != null ? new Vector3f(scale) : new Vector3f(1, 1, 1);
        this.rightRotation = rightRotation != null ? new Quaternionf(rightRotation) : new Quaternionf();
    }

    /** translation * leftRotation * scale * rightRotation */
    public Matrix4f getMatrix() {
        return new Matrix4f().translation(translation).rotate(leftRotation).scale(scale).rotate(rightRotation);
    }
}
