/*
 * Wraps the text of one header line, which may contain no CR or LF character; nothing else about
 * the content is checked, and the empty string is accepted. newInstance throws
 * IllegalArgumentException for text with a line break, and fromString returns an empty optional
 * instead. Equality, hashing and order use the string case-sensitively, with compareToIgnoreCase
 * as the case-blind variant.
 */
package de.galberex.xzwo.sipsn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class SipsnMessageHeaderLine implements Comparable<SipsnMessageHeaderLine> {

    /**
     * Valid because "" has no CR or LF, so building it in the static initializer cannot throw.
     */
    private final static SipsnMessageHeaderLine EMPTY_INSTANCE = new SipsnMessageHeaderLine("");

    private final String headerLine;

    /* PUBLIC_STATIC_METHODS_AND_CONSTRUCTORS_BY_ALPHA */

    public static SipsnMessageHeaderLine getEmptyInstance() {

        return EMPTY_INSTANCE;
    }

    public static SipsnMessageHeaderLine newInstance(final String headerLine) {

        return new SipsnMessageHeaderLine(headerLine);
    }

    public static PbOptional<SipsnMessageHeaderLine> fromString(final String headerLine) {

        // Rejecting here means the constructor's exception is not reached on this path.
        if (!isOk(headerLine)) {
            return PbOptional.empty();
        }

        return PbOptional.of(newInstance(headerLine));
    }

    public static PbOptional<SipsnMessageHeaderLine> fromString(final PbOptional<String> headerLine) {

        PbArguments.checkNotNull(headerLine, "headerLine");

        if (!headerLine.isPresent()) {
            return PbOptional.empty();
        } else {
            return fromString(headerLine.get());
        }
    }

    public static boolean isOk(final String headerLine) {

        PbArguments.checkNotNull(headerLine, "headerLine");

        // Either character alone is enough to reject: "a\nb" fails just as "a\r\nb" does.
        return (headerLine.indexOf('\r') == -1) && (headerLine.indexOf('\n') == -1);
    }

    /* PRIVATE_CONSTRUCTORS_BY_ALPHA */

    private SipsnMessageHeaderLine(final String headerLine) {

        // isOk
        if (!isOk(headerLine)) {
            throw new IllegalArgumentException("Invalid headerLine: " + headerLine);
        }

        this.headerLine = headerLine;
    }

    /* PUBLIC_METHODS_BY_ALPHA */

    @Override
    public int hashCode() {

        return headerLine.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof SipsnMessageHeaderLine)) {
            return false;
        }

        final SipsnMessageHeaderLine other = (SipsnMessageHeaderLine)obj;
        if (!headerLine.equals(other.headerLine)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {

        return headerLine;
    }

    @Override
    public int compareTo(final SipsnMessageHeaderLine other) {

        // Plain String order, consistent with equals.
        return headerLine.compareTo(other.headerLine);
    }

    public int compareToIgnoreCase(final SipsnMessageHeaderLine other) {

        return headerLine.compareToIgnoreCase(other.headerLine);
    }
}
