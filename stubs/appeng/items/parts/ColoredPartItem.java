// Stand-in for AE2: a part item of one colour (cables).
package appeng.items.parts;

import java.util.function.Function;

import appeng.api.parts.IPart;
import appeng.api.util.AEColor;

public class ColoredPartItem<T extends IPart> extends PartItem<T> {
    private final AEColor color;

    @SuppressWarnings("unchecked")
    public ColoredPartItem(Properties properties, Class<T> partClass, Function<ColoredPartItem<T>, T> factory,
            AEColor color) {
        super(properties, partClass, item -> factory.apply((ColoredPartItem<T>) item));
        this.color = color;
    }

    public AEColor getColor() { return color; }
}
