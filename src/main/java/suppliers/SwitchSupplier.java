package suppliers;

/**
 * An entry of DigestAlgorithmTable: which kind of digest it stands for, and the value it was built
 * with.
 */
public final class SwitchSupplier {
    public final int kind;
    public final Object value;

    public SwitchSupplier(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }
}
