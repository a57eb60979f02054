// Stand-in for AE2: the colours a cable can have, the sixteen dyes and transparent (fluix), each in three shades.
package appeng.api.util;

public enum AEColor {
    WHITE(0xBEBEBE, 0xDBDBDB, 0xFFFFFF),
    ORANGE(0xB35A14, 0xE0801F, 0xFFB35F),
    MAGENTA(0x8C2E8F, 0xC050C5, 0xEE8AF0),
    LIGHT_BLUE(0x3D6FA8, 0x5FA4E0, 0x9CD2FF),
    YELLOW(0xB3A012, 0xE8D42A, 0xFFF56B),
    LIME(0x4E9412, 0x76CC22, 0xB2F26A),
    PINK(0xB05A78, 0xE88AAD, 0xFFC2D8),
    GRAY(0x333333, 0x555555, 0x808080),
    LIGHT_GRAY(0x737373, 0x9E9E9E, 0xC8C8C8),
    CYAN(0x156B79, 0x2596A8, 0x66D2E0),
    PURPLE(0x4F1F84, 0x7A35B8, 0xB27CE8),
    BLUE(0x1E2A80, 0x3345B8, 0x7284F0),
    BROWN(0x4F3018, 0x7A4C28, 0xAA7A50),
    GREEN(0x2F4A13, 0x4B7222, 0x80AC52),
    RED(0x7F1515, 0xB82525, 0xF05A5A),
    BLACK(0x0A0A0A, 0x1E1E1E, 0x3C3C3C),
    TRANSPARENT(0x1B2344, 0x895CA8, 0xD7BBEC);

    /** The dark, middle and light shade, as 0xRRGGBB. */
    public final int blackVariant;
    public final int mediumVariant;
    public final int whiteVariant;

    AEColor(int blackVariant, int mediumVariant, int whiteVariant) {
        this.blackVariant = blackVariant;
        this.mediumVariant = mediumVariant;
        this.whiteVariant = whiteVariant;
    }
}
