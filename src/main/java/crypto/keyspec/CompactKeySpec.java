/*
 * Holds a key's material exactly as given: a vector length, two matrices of shorts and a vector of
 * shorts, stored by reference with no checks or copies.
 */
package crypto.keyspec;

import java.security.spec.KeySpec;

public final class CompactKeySpec implements KeySpec {
    public final int vectorLength;
    public final short[][] matrixA;
    public final short[][] matrixB;
    public final short[] vectorC;

    public CompactKeySpec(int vectorLength, short[][] matrixA, short[][] matrixB, short[] vectorC) {
        this.vectorLength = vectorLength;
        this.matrixA = matrixA;
        this.matrixB = matrixB;
        this.vectorC = vectorC;
    }

}
