/*
 * Wraps a host string that passes two checks: SipsnSkip.skipHost must consume every code point,
 * and IdnaDomainName.isOk must accept the whole string. Every factory reaches the private
 * constructor, which runs isOk again, so each instance holds a string that passed the check,
 * unchanged. newInstance turns the checked parse failure into IllegalArgumentException, valueOf
 * and decode pass it on, and fromString returns an empty optional instead. Equality, hashing and
 * natural order all use the raw string, so "Example.com" and "example.com" differ except under
 * compareToIgnoreCase.
 */
package de.galberex.xzwo.sipsn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStrings;
import de.galberex.pb.deprecated.PbDeprecatedExceptionStrings;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;

public final class SipsnHost implements Comparable<SipsnHost> {

    private final String host;

    /* PUBLIC_STATIC_METHODS_AND_CONSTRUCTORS_BY_ALPHA */

    public static SipsnHost newInstance(final String host) {

        try {
            return new SipsnHost(host);
        } catch (PbParsingException e) {
            // Only the message is carried over; the PbParsingException is not attached as the
            // cause.
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public static PbOptional<SipsnHost> fromString(final String host) {

        PbArguments.checkNotNull(host, "host");

        if (isOk(host)) {
            // isOk has already passed, so the constructor check inside newInstance does not fail
            // on this path.
            return PbOptional.of(newInstance(host));
        } else {
            return PbOptional.empty();
        }
    }

    public static PbOptional<SipsnHost> fromString(final PbOptional<String> host) {

        PbArguments.checkNotNull(host, "host");

        if (host.isPresent()) {
            return fromString(host.get());
        } else {
            return PbOptional.empty();
        }
    }

    public static SipsnHost valueOf(final String host) throws PbParsingException {

        return new SipsnHost(host);
    }

    public final static boolean isOk(final String host) {

        // skipHost
        PbArguments.checkNotNull(host, "host");
        
        // Needed because for an empty string skipHost(src, 0) would return 0, which equals
        // src.length and would pass the check below.
        if (host.length() == 0) {
            return false;
        }

        final int[] src = PbStrings.getCodePoints(host);

        // The scan starts at index 0 and must stop exactly at the end; a string with a character
        // skipHost will not accept stops short of src.length and is rejected before the IDNA check
        // runs.
        return SipsnSkip.skipHost(src, 0) == src.length
            && IdnaDomainName.isOk(host);
    }

    public final static SipsnHost decode(final String value) throws PbParsingException {

        return new SipsnHost(value);
    }

    /* PRIVATE_CONSTRUCTORS_BY_ALPHA */

    private SipsnHost(final String host) throws PbParsingException {

        // isOk

        if (!isOk(host)) {
            throw PbParsingException.newInstance("Illegal " + PbDeprecatedExceptionStrings.value("host", host) + ".");
        }

        this.host = host;
    }

    /* PUBLIC_METHODS_BY_ALPHA */

    public String encode() {

        return host;
    }

    @Override
    public int hashCode() {

        return host.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof SipsnHost)) {
            return false;
        }

        final SipsnHost other = (SipsnHost)obj;
        if (!host.equals(other.host)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {

        return host;
    }

    @Override
    public int compareTo(final SipsnHost other) {

        // Case-sensitive order that matches equals: compareTo returns 0 only for identical
        // strings.
        return host.compareTo(other.host);
    }

    public int compareToIgnoreCase(final SipsnHost other) {

        return host.compareToIgnoreCase(other.host);
    }

}
