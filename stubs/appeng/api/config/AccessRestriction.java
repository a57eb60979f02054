// Stand-in for AE2: which way power or items may flow.
package appeng.api.config;

public enum AccessRestriction {
    NO_ACCESS(false, false),
    READ(true, false),
    WRITE(false, true),
    READ_WRITE(true, true);

    private final boolean extraction;
    private final boolean insertion;

    AccessRestriction(boolean extraction, boolean insertion) {
        this.extraction = extraction;
        this.insertion = insertion;
    }

    public boolean isAllowExtraction() { return extraction; }

    public boolean isAllowInsertion() { return insertion; }
}
