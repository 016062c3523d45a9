/*
 * Holds a port that isOk accepts. newInstance throws IllegalArgumentException through the
 * constructor for out-of-range values, fromInt returns an empty optional instead, and decode reads
 * base-10 text and throws PbParsingException. Equality, hashing and order use the int value.
 */
package de.galberex.xzwo.sipsn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;

/**
 * Port number from 0 to 65535.
 */
public final class SipsnPort implements Comparable<SipsnPort> {

    private final int port;

    /* PUBLIC_STATIC_METHODS_AND_CONSTRUCTORS_BY_ALPHA */

    public static boolean isOk(final int port) {

        // Both ends are inclusive: 0 and 65535 pass, while -1 and 65536 fail.
        return port >= 0 && port <= 65535;
    }

    public static SipsnPort newInstance(final int port) {

        return new SipsnPort(port);
    }

    public static PbOptional<SipsnPort> fromInt(final PbOptional<Integer> port) {

        PbArguments.checkNotNull(port, "port");

        if (!port.isPresent()) {
            return PbOptional.empty();
        }

        // The cast unboxes the Integer; presence was checked just above.
        return fromInt((int)port.get());
    }

    public static PbOptional<SipsnPort> fromInt(final int port) {

        if (!isOk(port)) {
            return PbOptional.empty();
        }

        return PbOptional.of(newInstance(port));
    }

    /**
     * Parses a base-10 string and requires the parse to consume every character, so "5060x" is
     * rejected. Results outside 0..65535 are also rejected.
     */
    public static SipsnPort decode(final String str) throws PbParsingException {

        PbArguments.checkNotNull(str, "str");

        PbOptional<PbIntegers.ParseResult> result = PbIntegers.parse(str, 10);
        // All three conditions must hold; any failure falls through to the single exception below.
        if (result.isPresent()
            && (result.get().getCharsRead() == str.length())
            && isOk(result.get().intValue())
        ) {
            return newInstance(result.get().intValue());
        }

        throw PbParsingException.newInstance("Invalid SipsnPort: " + str);
    }

    /* PRIVATE_CONSTRUCTORS_BY_ALPHA */

    private SipsnPort(final int port) {

        // isOk
        if (!isOk(port)) {
            throw new IllegalArgumentException("Illegal port: " + port);
        }

        this.port = port;
    }

    /* PUBLIC_METHODS_BY_ALPHA */

    public int intValue() {

        return port;
    }

    @Override
    public int hashCode() {

        // The port number itself serves as the hash, so equal ports hash alike.
        return this.port;
    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof SipsnPort)) {
            return false;
        }

        final SipsnPort other = (SipsnPort)obj;
        if (port != other.port) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {

        return Integer.toString(port);
    }

    @Override
    public int compareTo(final SipsnPort other) {
        final int iA = this.intValue();
        final int iB = other.intValue();
        // A three-way comparison returns only -1, 0 or 1: comparing 5060 with 5061 gives -1.
        if (iA > iB) {
            return 1;
        } else if (iA < iB) {
            return -1;
        } else {
            return 0;
        }
    }

}
