package de.galberex.coding.asn1;

import de.galberex.pb.PbArguments;
import de.galberex.rfc.asn1.Asn1Class;

/**
 * Decoded ASN.1 BOOLEAN; the value is whatever the decoder derived from the first content byte,
 * nonzero meaning true.
 */
public final class Asn1Boolean extends Asn1Object {

    /**
     * Returns a new {@code Asn1Boolean} instance with the specified
     * {@code Asn1Class}, an {@code boolean} indicating whether the object is constructed
     * or primitive (as determined by the {@code constructed} argument), and the
     * specified {@code value}.
     *
     * @param classType The {@code Asn1Class}.
     * @param constructed The {@code boolean} indicating whether the object is constructed
     * or primitive
     * @param value The value as a {@code boolean}.
     * @return A new {@code Asn1Boolean} instance with the specified properties.
     */
    public static Asn1Boolean newInstance(Asn1Class classType, boolean constructed, boolean value) {
        return new Asn1Boolean(classType, constructed, value);
    }

    private final boolean value;

    /**
     * Private constructor which accepts the same arguments as
     * {@link #newInstance(Asn1Class, boolean, boolean)}.
     */
    private Asn1Boolean(Asn1Class classType, boolean constructed, boolean value) {
        super(classType, constructed);
        // The value is a primitive, so after autoboxing this check can never fail.
        PbArguments.checkNotNull(value, "value");

        this.value = value;
    }

    /**
     * Returns the Asn1 boolean value.
     *
     * @return The ASN1 boolean value.
     */
    public boolean getValue() {
        return value;
    }
}
