/*
 * Implements arithmetic modulo size, using tables of powers and logarithms of a primitive element;
 * DEFAULT_FIELD uses modulus 929 and element 3. Multiplication and inversion go through the
 * tables, while addition and subtraction are plain modular sums. GaloisPolynomial instances are
 * built with this field as owner, including shared zero and one constants.
 */
package app.emv.net;

public final class GaloisField {
    public static final GaloisField DEFAULT_FIELD = new GaloisField(929, 3);
    private final int size;
    private final int[] exp;
    private final int[] log;
    private final GaloisPolynomial zero;
    private final GaloisPolynomial one;

    private GaloisField(int size, int primitive) {
        this.size = size;
        this.exp = new int[size];
        this.log = new int[size];
        int x = 1;

        // Builds the exponent and logarithm tables from the primitive element
        int i;
        // Each exp[i] holds primitive^i mod size: with 3 and 929, exp[0]=1, exp[1]=3, exp[2]=9.
        for (i = 0; i < size; ++i) {
            this.exp[i] = x;
            x = x * primitive % size;
        }

        // Stops before size-1 because exp[size-1] is 1 again for a prime modulus, and including it
        // would overwrite log[1]=0.
        for (i = 0; i < size - 1; ++i) {
            this.log[this.exp[i]] = i;
        }

        this.zero = new GaloisPolynomial(this, new int[]{0});
        this.one = new GaloisPolynomial(this, new int[]{1});
    }

    GaloisPolynomial getOne() {
        return this.one;
    }

    GaloisPolynomial buildMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        } else if (coefficient == 0) {
            return this.zero;
        } else {
            // The coefficient goes in slot 0 of a degree+1 array, and every other slot stays zero.
            int[] coefficients = new int[degree + 1];
            coefficients[0] = coefficient;
            return new GaloisPolynomial(this, coefficients);
        }
    }

    GaloisPolynomial getZero() {
        return this.zero;
    }

    int subtract(int a, int b) {
        // Adding size first keeps the result non-negative for inputs in 0..size-1.
        return (a + this.size - b) % this.size;
    }

    int add(int a, int b) {
        return (a + b) % this.size;
    }

    int log(int a) {
        if (a == 0) {
            throw new IllegalArgumentException();
        } else {
            return this.log[a];
        }
    }

    int exp(int a) {
        return this.exp[a];
    }

    int multiply(int a, int b) {
        // Exponents are summed modulo size-1 because nonzero powers repeat with that period: 3*9
        // gives exp[(1+2)%928]=exp[3]=27.
        return a != 0 && b != 0 ? this.exp[(this.log[a] + this.log[b]) % (this.size - 1)] : 0;
    }

    int inverse(int a) {
        if (a == 0) {
            throw new ArithmeticException();
        } else {
            // For a=3, log is 1, so this returns exp[927], since 3^927*3=3^928=1.
            return this.exp[this.size - this.log[a] - 1];
        }
    }

    int size() {
        return this.size;
    }
}
