// Stand-in for Minecraft (Blaze3D): the render state the GUI changes; only the shader colour is kept.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static final float[] shaderColor = {1.0f, 1.0f, 1.0f, 1.0f};

    private RenderSystem() {}

    /** The stand-in draws nothing, so blending changes nothing. */
    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r;
        shaderColor[1] = g;
        shaderColor[2] = b;
        shaderColor[3] = a;
    }

    /** A copy of the current shader colour: red, green, blue, alpha. */
    public static float[] getShaderColor() {
        return shaderColor.clone();
    }
}
