/*
 * Holds a field and a coefficient array, highest degree first. The array is stored as given, not
 * copied.
 */
package app.emv.net;

/**
 * GaloisField 上的多项式，系数从最高次项排到常数项。
 */
final class GaloisPolynomial {

    private final GaloisField field;
    private final int[] coefficients;

    GaloisPolynomial(GaloisField field, int[] coefficients) {
        this.field = field;
        this.coefficients = coefficients;
    }
}
