package de.galberex.coding.asn1;

import de.galberex.base.Arguments;

import java.math.BigInteger;

/**
 * Decoded ASN.1 INTEGER, held as a BigInteger so that content of any length fits without overflow.
 */
public final class Asn1Integer extends Asn1Object {

    /**
     * Returns a new {@code Asn1Integer} instance with the specified {@code Asn1Class},
     * an {@code boolean} indicating whether the object is constructed or primitive (as
     * determined by the {@code constructed} argument), and the specified {@code value}.
     *
     * @param classType The {@code Asn1Class}.
     * @param constructed The {@code boolean} indicating whether the object is constructed
     * or primitive
     * @param value The value as a {@code BigInteger}.
     * @return A new {@code Asn1Integer} instance with the specified properties.
     */
    public static Asn1Integer newInstance(Asn1Class classType, boolean constructed, BigInteger value) {
        return new Asn1Integer(classType, constructed, value);
    }

    private final BigInteger value;

    /**
     * Private constructor which accepts the same arguments as
     * {@link #newInstance(Asn1Class, boolean, BigInteger)}.
     */
    private Asn1Integer(Asn1Class classType, boolean constructed, BigInteger value) {
        super(classType, constructed);
        // A null value is rejected, so getValue never returns null.
        Arguments.checkNotNull(value, "value");

        this.value = value;
    }

    /**
     * Returns the integer value.
     *
     * @return The integer value.
     */
    public BigInteger getValue() {
        return value;
    }
}
