package factories;

/**
 * An entry of DigestAlgorithmTable: which kind of digest it stands for, and the value it was built
 * with.
 */
public final class SwitchFactory {
    public final int kind;
    public final Object value;

    public SwitchFactory(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }
}
