/*
 * Wraps a header name that SipsnSkip.skipToken consumes completely; empty names are rejected.
 * normalize expands a one-letter compact name through SHORT_TO_LONG_MAP, then rebuilds the text in
 * lower case with the first character and each character after '-' upper-cased, and the result
 * goes through the same validation. equals, hashCode and compareTo use the raw string, so names
 * written differently match only after normalize or under compareToIgnoreCase.
 */
package de.galberex.xzwo.sipsn;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbCodePointIterator;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStrings;
import de.galberex.pb.unicode.PbUnicodeUpperCaseDb;

public final class SipsnMessageHeaderName implements Comparable<SipsnMessageHeaderName> {

    /**
     * Keys are single lower-case letters, looked up after the name is lower-cased; the values are
     * lower-cased again before the casing pass, so their spelling here does not reach the result.
     */
    private final static ImmutableMap<String, String> SHORT_TO_LONG_MAP = ImmutableMap.<String, String>builder()
        .put("a", "Accept-Contact")
        .put("u", "Allow-Events")
        .put("i", "Call-Id")
        .put("m", "Contact")
        .put("e", "Content-Encoding")
        .put("l", "Content-Length")
        .put("c", "Content-Type")
        .put("o", "Event")
        .put("f", "From")
        .put("y", "Identity")
        .put("n", "Identity-Info")
        .put("r", "Refer-To")
        .put("b", "Referred-By")
        .put("j", "Reject-Contact")
        .put("d", "Request-Disposition")
        .put("x", "Session-Expires")
        .put("s", "Subject")
        .put("k", "Supported")
        .put("t", "To")
        .put("v", "Via")
        .build();

    private final String headerName;

    /* PUBLIC_STATIC_METHODS_AND_CONSTRUCTORS_BY_ALPHA */

    public static SipsnMessageHeaderName newInstance(final String headerName) {

        return new SipsnMessageHeaderName(headerName);
    }

    public static PbOptional<SipsnMessageHeaderName> fromString(final String headerName) {

        if (!isOk(headerName)) {
            return PbOptional.empty();
        }

        return PbOptional.of(newInstance(headerName));
    }

    public static PbOptional<SipsnMessageHeaderName> fromString(final PbOptional<String> headerName) {

        PbArguments.checkNotNull(headerName, "headerName");

        if (!headerName.isPresent()) {
            return PbOptional.empty();
        } else {
            return fromString(headerName.get());
        }
    }

    public static boolean isOk(final String headerName) {

        // skipToken
        PbArguments.checkNotNull(headerName, "headerName");

        // Needed because for an empty string skipToken(src, 0) returns 0, which equals src.length
        // and would pass.
        if (headerName.length() == 0) {
            return false;
        }

        final int[] src = PbStrings.getCodePoints(headerName);
        return SipsnSkip.skipToken(src, 0) == src.length;
    }

    /* PRIVATE_CONSTRUCTORS_BY_ALPHA */

    private SipsnMessageHeaderName(final String headerName) {

        // isOk
        if (!isOk(headerName)) {
            throw new IllegalArgumentException("Invalid headerName: " + headerName);
        }

        this.headerName = headerName;
    }

    /* PUBLIC_METHODS_BY_ALPHA */

    public SipsnMessageHeaderName normalize() {

        // toLowerCase() without an argument uses the JVM's default locale.
        String str = headerName.toLowerCase();

        // Only one-letter names can match: "V" becomes "v" and then "via", while "VIA" is not a
        // key and stays "via".
        final String longStr = SHORT_TO_LONG_MAP.get(str);
        if (longStr != null) {
            str = longStr.toLowerCase();
        }
        final StringBuilder sb = new StringBuilder(str.length());

        // Starts true so the first code point is upper-cased.
        boolean special = true;
        final PbCodePointIterator it = PbCodePointIterator.newInstance(str);
        while (it.hasNext()) {
            final int codePoint = it.next();
            if (special) {
                final int[] mapping = PbUnicodeUpperCaseDb.lookup(codePoint);
                // Only a one-to-one upper-case mapping is applied; a code point with no mapping,
                // or one that expands to several, is kept as it is.
                if (mapping.length > 0 && 1 == mapping.length) {
                    sb.appendCodePoint(mapping[0]);
                } else {
                    sb.appendCodePoint(codePoint);
                }
                special = false;
            } else {
                sb.appendCodePoint(codePoint);
            }

            // Marks the code point after each '-' for upper-casing: "c" becomes "content-type" and
            // then "Content-Type", and "CALL-ID" becomes "Call-Id".
            if (codePoint == '-') {
                special = true;
            }
        }

        // newInstance validates the rebuilt string again and throws IllegalArgumentException if it
        // is rejected.
        return newInstance(sb.toString());
    }

    @Override
    public int hashCode() {

        return headerName.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof SipsnMessageHeaderName)) {
            return false;
        }

        final SipsnMessageHeaderName other = (SipsnMessageHeaderName)obj;
        if (!headerName.equals(other.headerName)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {

        return headerName;
    }

    @Override
    public int compareTo(final SipsnMessageHeaderName other) {

        return headerName.compareTo(other.headerName);
    }

    public int compareToIgnoreCase(final SipsnMessageHeaderName other) {

        return headerName.compareToIgnoreCase(other.headerName);
    }


}
