/*
 * Wraps a phone-context string that has been checked to be either wholly a global number or a
 * valid IdnaDomainName. fromString returns empty for text that fails isOk, while newInstance
 * throws IllegalArgumentException from the constructor for such text. Both paths run isOk, so no
 * instance holds a string that fails it. Equality and hashing use the exact string, so a
 * difference in case within a domain makes two values unequal.
 */
package de.galberex.xzwo.sipbn;

import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbChars;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStrings;

public final class SipbnTelIriPhoneContext {

    public static SipbnTelIriPhoneContext newInstance(final String context) {
        PbArguments.checkNotNull(context, "context");
        return new SipbnTelIriPhoneContext(context);
    }

    public static PbOptional<SipbnTelIriPhoneContext> fromString(final String context) {
        PbArguments.checkNotNull(context, "context");
        if (SipbnTelIriPhoneContext.isOk(context)) {
            return PbOptional.of(SipbnTelIriPhoneContext.newInstance(context));
        }
        return PbOptional.empty();
    }

    public static PbOptional<SipbnTelIriPhoneContext> fromString(final PbOptional<String> context) {
        PbArguments.checkNotNull(context, "context");
        if (context.isPresent()) {
            return fromString(context.get());
        }
        return PbOptional.empty();
    }

    public static boolean isOk(final String context) {
        PbArguments.checkNotNull(context, "context");

        // An empty string is rejected here, before the skip, whose assertion requires at least one
        // code point.
        if (context.length() == 0) {
            return false;
        }

        final int[] src = PbStrings.getCodePoints(context);

        // The number must span the whole string: "+1-212" gives 6 of 6 and is accepted, while
        // "+1-212x" gives 6 of 7 and falls through to the domain check.
        if (src.length == SipbnTelIriPhoneContext.telIriSkipGlobalNumberDigits(src)) {
            return true;
        }
        if (IdnaDomainName.isOk(context)) {
            return true;
        }

        return false;
    }

    public static int telIriSkipGlobalNumberDigits(final int[] src) {
        PbAsserts.assertGreater(src.length, "src.length", 0, "0");
        int pos = 0;

        // Only index 0 is checked for the '+', and a result of 0 means no number. For "+--" no
        // digit is seen, so 0 is returned.
        if (src[pos] == '+') {
            pos++;
        } else {
            return 0;
        }

        boolean hasDigit = false;
        while (pos < src.length) {
            if (PbChars.isLatinDigit(src[pos])) {
                hasDigit = true;
                pos++;
                continue;
            }
            if (src[pos] == '-' || src[pos] == '.' || src[pos] == '(' || src[pos] == ')') {
                pos++;
                continue;
            }
            break;
        }

        if (!hasDigit) {
            return 0;
        }

        return pos;
    }

    private SipbnTelIriPhoneContext(final String context) {
        if (!isOk(context)) {
            throw new IllegalArgumentException("Illegal context: " + context);
        }
        this.context = context;
    }

    @Override
    public int hashCode() {
        return this.context.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SipbnTelIriPhoneContext)) {
            return false;
        }
        final SipbnTelIriPhoneContext other = (SipbnTelIriPhoneContext) obj;
        if (!this.context.equals(other.context)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return this.context;
    }

    private String context;
}
