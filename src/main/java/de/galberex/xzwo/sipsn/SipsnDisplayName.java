/*
 * Holds a display name that is empty, accepted by SipsnQuotableString.isOk, or a run of tokens
 * separated by linear white space. encode first tries quotable-string encoding and, when
 * SipsnQuotableString.valueOf rejects the text, rebuilds it from its tokens joined by single
 * spaces. decode follows the same order, trying SipsnQuotableString.decode before the token route.
 * Equality, hashing and ordering use the stored string exactly.
 */
package de.galberex.xzwo.sipsn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStrings;

public final class SipsnDisplayName implements Comparable<SipsnDisplayName> {

    public static SipsnDisplayName newInstance(String displayName) {
        return new SipsnDisplayName(displayName);
    }

    public static PbOptional<SipsnDisplayName> fromString(String displayName) {
        PbArguments.checkNotNull(displayName, "displayName");

        if (isOk(displayName)) {
            return PbOptional.of(newInstance(displayName));
        } else {
            return PbOptional.empty();
        }
    }

    public static PbOptional<SipsnDisplayName> fromString(PbOptional<String> displayName) {
        PbArguments.checkNotNull(displayName, "displayName");

        if (displayName.isPresent()) {
            return fromString(displayName.get());
        } else {
            return PbOptional.empty();
        }
    }

    public static SipsnDisplayName valueOf(String displayName) throws PbParsingException {
        if (isOk(displayName)) {
            return newInstance(displayName);
        } else {
            throw PbParsingException.newInstance("Invalid display name: " + displayName);
        }
    }

    public final static boolean isOk(String displayName) {
        PbArguments.checkNotNull(displayName, "displayName");

        if (displayName.isEmpty()) {
            return true;
        }
        // Support broken quotable string
        if (SipsnQuotableString.isOk(displayName)) {
            return true;
        }

        // Standard path: tokens separated by linear white space

        int[] src = PbStrings.getCodePoints(displayName);

        int pos = 0;

        // Each round must consume at least one token and then any white space, e.g. "Alice  Smith"
        // reads token, white space, token, end. Text starting with white space fails in the first
        // round because no token starts at position 0.
        while (pos < src.length) {
            int i = SipsnSkip.skipToken(src, pos);
            if (i == pos) {
                return false;
            }
            pos = i;
            pos = SipsnSkip.skipLws(src, pos);
        }

        return true;
    }

    private final String displayName;

    private SipsnDisplayName(String displayName) {
        if (!isOk(displayName)) {
            throw new IllegalArgumentException("Invalid display name: " + displayName);
        }
        this.displayName = displayName;
    }

    public String encode() {
        try {
            // The token-joining route below runs only when valueOf throws PbParsingException.
            return SipsnQuotableString.valueOf(displayName).encode();
        } catch (PbParsingException e) {
            int[] src = PbStrings.getCodePoints(displayName);

            StringBuilder sb = new StringBuilder();
            int pos = 0;
            while (pos < src.length) {
                int i = SipsnSkip.skipToken(src, pos);
                if (i == pos) {
                    // Programmer error.
                    throw new AssertionError("No token found.");
                }

                // Copies the token's code points unchanged into the output.
                sb.append(new String(src, pos, i - pos));
                pos = i;

                i = SipsnSkip.skipLws(src, pos);
                // A run of white space becomes one space, and trailing white space is dropped
                // because the space is added only when more input follows; e.g. "A \t B " encodes
                // as "A B".
                if (i != pos) {
                    pos = i;
                    if (pos < src.length) {
                        sb.append(' ');
                    }
                }
            }
            return sb.toString();
        }
    }

    public final static SipsnDisplayName decode(String value) throws PbParsingException {
        try {
            // The decoded text passes through the constructor, which checks isOk again and throws
            // IllegalArgumentException, not PbParsingException, if it is rejected.
            return newInstance(SipsnQuotableString.decode(value).toString());
        } catch (PbParsingException e) {
            // Same joining rule as encode, but a position where no token starts raises
            // PbParsingException; empty input skips the loop and yields an empty name.
            int[] src = PbStrings.getCodePoints(value);

            StringBuilder sb = new StringBuilder();
            int pos = 0;
            while (pos < src.length) {
                int i = SipsnSkip.skipToken(src, pos);
                if (i == pos) {
                    throw PbParsingException.newInstance("No token found.");
                }

                sb.append(new String(src, pos, i - pos));
                pos = i;

                i = SipsnSkip.skipLws(src, pos);
                if (i != pos) {
                    pos = i;
                    if (pos < src.length) {
                        sb.append(' ');
                    }
                }
            }
            return newInstance(sb.toString());
        }
    }

    @Override
    public int hashCode() {
        return displayName.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SipsnDisplayName)) {
            return false;
        }
        SipsnDisplayName other = (SipsnDisplayName) obj;
        if (!displayName.equals(other.displayName)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return displayName;
    }

    @Override
    public int compareTo(SipsnDisplayName other) {
        // Compares the stored strings through toString, case-sensitively.
        return this.toString().compareTo(other.toString());
    }

    public int compareToIgnoreCase(SipsnDisplayName other) {
        return this.toString().compareToIgnoreCase(other.toString());
    }

}
