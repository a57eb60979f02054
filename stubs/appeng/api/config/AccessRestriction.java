// Stand-in for AE2: which way power or items may flow.
package appeng.api.config;

public enum AccessRestriction {
    NO_ACCESS,
    READ,
    WRITE,
    READ_WRITE;

    public boolean isAllowExtraction() { return this == READ || this == READ_WRITE; }
}
