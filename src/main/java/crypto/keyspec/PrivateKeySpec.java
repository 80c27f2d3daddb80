/*
 * Carries private key material built from two matrices of shorts, each with a vector, plus a
 * permutation and an array of Layer objects from Bouncy Castle's legacy Rainbow package. The
 * constructor stores every array by reference and does not check them.
 */
package crypto.keyspec;

import java.security.spec.KeySpec;

import org.bouncycastle.pqc.legacy.crypto.rainbow.Layer;

public final class PrivateKeySpec implements KeySpec {
    public final short[][] matrixA;
    public final short[] vectorB;
    public final short[][] matrixC;
    public final short[] vectorD;
    public final int[] permutation;
    public final Layer[] polynomials;

    public PrivateKeySpec(short[][] matrixA, short[] vectorB, short[][] matrixC, short[] vectorD,
                          int[] permutation, Layer[] polynomials) {
        this.matrixA = matrixA;
        this.vectorB = vectorB;
        this.matrixC = matrixC;
        this.vectorD = vectorD;
        this.permutation = permutation;
        this.polynomials = polynomials;
    }

}
