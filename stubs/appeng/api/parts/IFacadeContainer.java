// Stand-in for AE2: the facades on a cable bus; the stand-in has no facade items, so a container lists none.
package appeng.api.parts;

public interface IFacadeContainer {
    boolean isEmpty();
}
