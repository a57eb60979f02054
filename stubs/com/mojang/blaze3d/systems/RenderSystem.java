// Stand-in for Minecraft (Blaze3D): the render state the GUI changes; only blending and the shader colour are kept.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static boolean blend;
    private static final float[] shaderColor = {1.0f, 1.0f, 1.0f, 1.0f};

    private RenderSystem() {}

    public static void enableBlend() { blend = true; }

    public static void disableBlend() { blend = false; }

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
