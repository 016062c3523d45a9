/*
 * Models a tel IRI as an immutable value with five optional parts: the number, the isub, the ext,
 * the phone-context and one generic name=value parameter. Text enters through Builder.decode,
 * which checks the scheme, splits the opaque part into the number and a run of ';'-led parameters,
 * and fills a Builder. build() then copies the builder's fields into a new instance. The from*
 * methods wrap decode and turn a parse failure into an empty PbOptional or an error PbErrorable.
 * encode() writes the parts back in a fixed order, and equality, hashing and ordering all use the
 * same five fields.
 */
package de.galberex.xzwo.sipbn;

import de.galberex.in.dns.IdnaDomainName;
import de.galberex.iri.IriGens;
import de.galberex.iri.IriPct;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbEncodingException;
import de.galberex.pb.PbErrorable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStrings;
import de.galberex.xzwo.sipsn.SipsnChar;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnSkip;
import java.nio.charset.StandardCharsets;

/**
 * Once built, an instance does not change: every field is final except the lazily cached hash.
 * Changes go through newBuilder(), which copies the fields into a fresh Builder.
 */
public class SipbnTelIri implements Comparable<SipbnTelIri> {

    /**
     * An absent input gives an empty result without any parsing; a present one is parsed as
     * fromString(String) does.
     */
    public static PbOptional<SipbnTelIri> fromString(final PbOptional<String> str) {
        PbArguments.checkNotNull(str, "str");
        if (str.isPresent()) {
            return fromString(str.get());
        }
        return PbOptional.empty();
    }

    /**
     * Only a PbParsingException is mapped to empty; a null argument is rejected by the argument
     * check instead of being treated as unparsable text.
     */
    public static PbOptional<SipbnTelIri> fromString(final String str) {
        PbArguments.checkNotNull(str, "str");

        try {
            final SipbnTelIri telIri = SipbnTelIri.decode(str);
            return PbOptional.of(telIri);
        } catch (final PbParsingException e) {
            return PbOptional.empty();
        }
    }

    /**
     * Parses the IRI's string form through Builder.decode; any parse failure yields empty.
     */
    public static PbOptional<SipbnTelIri> fromSipsnIri(final SipsnIri iri) {
        PbArguments.checkNotNull(iri, "iri");

        try {
            return PbOptional.of(SipbnTelIri.decode(iri));
        } catch (final PbParsingException e) {
            return PbOptional.empty();
        }
    }

    /**
     * Runs the same parse as fromSipsnIri, but failure comes back as PbErrorable.error() rather
     * than as an empty optional.
     */
    public static PbErrorable<SipbnTelIri> fromSipsnIriAsErrorable(final SipsnIri iri) {
        PbArguments.checkNotNull(iri, "iri");

        try {
            return PbErrorable.of(SipbnTelIri.decode(iri));
        } catch (final PbParsingException e) {
            return PbErrorable.error();
        }
    }

    public static PbOptional<SipbnTelIri> fromSipsnIri(final PbOptional<SipsnIri> iri) {
        PbArguments.checkNotNull(iri, "iri");

        if (!iri.isPresent()) {
            return PbOptional.empty();
        }
        return fromSipsnIri(iri.get());
    }

    /**
     * An error input short-circuits to empty; otherwise the contained IRI is parsed.
     */
    public static PbOptional<SipbnTelIri> fromSipsnIri(final PbErrorable<SipsnIri> iri) {
        PbArguments.checkNotNull(iri, "iri");

        if (iri.isError()) {
            return PbOptional.empty();
        }
        return fromSipsnIri(iri.get());
    }

    /**
     * An absent input becomes an error result instead of an empty one.
     */
    public static PbErrorable<SipbnTelIri> fromSipsnIriAsErrorable(final PbOptional<SipsnIri> iri) {
        PbArguments.checkNotNull(iri, "iri");

        if (!iri.isPresent()) {
            return PbErrorable.error();
        }
        return fromSipsnIriAsErrorable(iri.get());
    }

    public static PbErrorable<SipbnTelIri> fromSipsnIriAsErrorable(final PbErrorable<SipsnIri> iri) {
        PbArguments.checkNotNull(iri, "iri");

        if (iri.isError()) {
            return PbErrorable.error();
        }
        return fromSipsnIriAsErrorable(iri.get());
    }

    /**
     * Throws PbParsingException for a missing or non-tel scheme, a missing opaque part, a missing
     * number or a malformed parameter.
     */
    public static SipbnTelIri decode(final String str) throws PbParsingException {
        return Builder.decode(str).build();
    }

    public static SipbnTelIri decode(final SipsnIri iri) throws PbParsingException {
        return Builder.decode(iri).build();
    }

    /**
     * Shared instance with all five parts absent, so it encodes as just the scheme and a colon.
     */
    public static SipbnTelIri getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Takes the builder's current field values; later setter calls on that builder replace the
     * builder's fields and leave this instance as it is.
     */
    private SipbnTelIri(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.number = builder.number;
        this.isub = builder.isub;
        this.ext = builder.ext;
        this.phoneContext = builder.phoneContext;
        this.otherParameters = builder.otherParameters;
    }

    public PbOptional<SipbnTelIriNumber> getNumber() {
        return this.number;
    }

    public PbOptional<String> getIsub() {
        return this.isub;
    }

    public PbOptional<SipbnTelIriExtension> getExt() {
        return this.ext;
    }

    public PbOptional<String> getPhoneContext() {
        return this.phoneContext;
    }

    public PbOptional<String> getOtherParameters() {
        return this.otherParameters;
    }

    /**
     * Writes the parts in the order number, isub, ext, phone-context, generic parameter, each
     * present one after a ';' with its name. The output order can therefore differ from the
     * parameter order of the text that was parsed.
     */
    public String encode() {

        final StringBuilder result = new StringBuilder();

        result.append(SipbnScheme.TEL);
        result.append(':');

        if (this.number.isPresent()) {
            result.append(this.number.get());
        }

        // The isub is held percent-decoded, so it is escaped again here; for example, a stored "a
        // b" is written as "a%20b".
        if (this.isub.isPresent()) {
            result.append(";isub=");
            final String isubStr = this.isub.get();
            result.append(SipbnTelIri.telIriEncodeParamchars(isubStr));
        }

        // An ext whose string form is empty is left out entirely rather than written as an empty
        // ";ext=".
        if (this.ext.isPresent() && !this.ext.get().toString().isEmpty()) {
            result.append(PbStrings.format(";ext=%s", this.ext.get()));
        }

        if (this.phoneContext.isPresent()) {
            result.append(";phone-context=");

            final String phoneContextStr = this.phoneContext.get();
            final int length = phoneContextStr.length();
            final int[] src = PbStrings.getCodePoints(phoneContextStr);
            // A value that is wholly a global number is written as it is. For "+49-30" the skip
            // returns 6, equal to its length; for "+49x" it stops at 3 of 4, so that value goes to
            // the domain branch. The length check keeps an empty value from matching, since the
            // skip returns 0 for it.
            if (length > 0 && length == SipbnTelIri.telIriSkipGlobalNumberDigits(src, 0)) {
                result.append(phoneContextStr);
            } else {
                // A non-number value is parsed as a domain name and written in the ASCII form from
                // IdnaDomainName.toAscii().
                final PbOptional<IdnaDomainName> domainName = IdnaDomainName.fromString(phoneContextStr);
                if (domainName.isPresent()) {
                    try {
                        result.append(domainName.get().toAscii());
                    } catch (final PbEncodingException e) {
                        // ignore
                    }
                }
            }
        }

        // The generic parameter is kept as raw name=value text, so it is written without further
        // escaping.
        if (this.otherParameters.isPresent()) {
            result.append(PbStrings.format(";%s", this.otherParameters.get()));
        }

        return result.toString();
    }

    public boolean telIriCharIsParamUnreserved(final int codePoint) {
        return codePoint == '[' || codePoint == ']' || codePoint == '/' || codePoint == ':' || codePoint == '&'
                || codePoint == '+' || codePoint == '$';
    }

    /**
     * Checks if a code-point is a visual separator.
     */
    public static boolean telIriCharIsVisualSeparator(final int codePoint) {
        return codePoint == '-' || codePoint == '.' || codePoint == '(' || codePoint == ')';
    }

    /**
     * Checks if a code-point is param unreserved.
     */
    public static boolean telIriCharsIsParamUnreserved(final int codePoint) {
        // Used together with SipsnChar.isUnreserved to decide which characters an isub value may
        // hold as they are and which encode() must percent-escape.
        return codePoint == '[' || codePoint == ']' || codePoint == '/' || codePoint == ':' || codePoint == '&'
                || codePoint == '+' || codePoint == '$';
    }

    /**
     * Skips a global number: a '+' followed by digits and visual separators.
     *
     * @return the position after the number, or pos if there is none
     */
    public static int telIriSkipGlobalNumberDigits(final int[] src, int pos) {
        PbArguments.checkNotNull(src, "str");

        final int pos0 = pos;

        // The leading '+' is required; without it nothing is consumed and pos0 is returned.
        pos = SipsnSkip.skipCodePoint(src, pos, '+');
        if (pos == pos0) {
            return pos0;
        }

        boolean haveDigit = false;

        while (pos < src.length) {
            if (SipsnChar.isDigit(src[pos])) {
                haveDigit = true;
                pos++;
                continue;
            }
            if (SipbnTelIri.telIriCharIsVisualSeparator(src[pos])) {
                pos++;
                continue;
            }
            break;
        }

        // Separators alone do not form a number: for "+--" the '+' and both dashes are scanned,
        // but no digit was seen, so pos0 comes back. For "+1-201x" at 0, the loop stops at 'x' and
        // 6 is returned.
        if (!haveDigit) {
            return pos0;
        }

        return pos;
    }

    /**
     * Skips local number digits from the start of src, looking at no more than
     * length code-points.
     *
     * @return the number of skipped code-points, or 0 if there is no digit
     */
    public static int telIriSkipLocalNumberDigits(final int[] src, int length) {
        // local-number-digits
        PbArguments.checkNotNull(src, "src");
        int result = 0;
        int i = 0;

        boolean haveDigit = false;

        PbAsserts.assertGreaterOrEqual(length, "length", 0, "0");
        // Scanning always starts at index 0, not at a caller position, and accepts hex digits,
        // '*', '#' and visual separators. For "12ab*#-9" with length 8, all 8 code points are
        // counted. A run of separators only, such as "--", gives 0, the same value as consuming
        // nothing.
        while (i < length) {
            if (SipsnChar.isHexdig(src[i]) || src[i] == '*' || src[i] == '#') {
                i++;
                haveDigit = true;
                continue;
            }

            if (SipbnTelIri.telIriCharIsVisualSeparator(src[i])) {
                i++;
                continue;
            }

            break;
        }

        length -= i;
        result += i;

        if (!haveDigit) {
            return 0;
        }

        return result;
    }

    public static int telIriSkipParamchars(final int[] src, final int pos) {
        // parmchar
        PbArguments.checkNotNull(src, "src");
        int i = pos;
        // A '%' counts only when two hex digits follow it, and the bound i < src.length - 2 keeps
        // i + 2 inside the array. For "a%2Fb" at 0, all 5 code points are consumed; for "a%2" the
        // scan stops at 1.
        while (i < src.length) {
            if (SipbnTelIri.telIriCharsIsParamUnreserved(src[i]) || SipsnChar.isUnreserved(src[i])) {
                i++;
            } else if (src[i] == '%' && i < src.length - 2 && SipsnChar.isHexdig(src[i + 1])
                    && SipsnChar.isHexdig(src[i + 2])) {
                i += 3;
            } else {
                break;
            }
        }
        return i;
    }

    public static int telIriSkipPhoneDigits(final int[] src, final int pos) {
        // phone-digits
        PbArguments.checkNotNull(src, "src");
        int i = pos;
        // Neither a '+' nor a digit is required, so a run of separators such as "--" is consumed
        // as well. decodeExt only checks that at least one code point was taken.
        while (i < src.length && (SipsnChar.isDigit(src[i]) || SipbnTelIri.telIriCharIsVisualSeparator(src[i]))) {
            i++;

        }
        return i;
    }

    private static String telIriEncodeParamchars(final String str) {
        final StringBuilder result = new StringBuilder();
        // Allowed characters are kept as they are. Any other character is written as one %XX per
        // UTF-8 byte in upper-case hex: 'é' becomes %C3%A9 and ';' becomes %3B, so every output
        // character is one that telIriSkipParamchars accepts.
        for (final int cp : PbStrings.getCodePoints(str)) {
            if (SipbnTelIri.telIriCharsIsParamUnreserved(cp) || SipsnChar.isUnreserved(cp)) {
                result.appendCodePoint(cp);
            } else {
                for (final byte b : new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8)) {
                    // b & 0xff turns the signed byte into 0..255, so the byte 0xC3 prints as C3
                    // rather than as a negative number.
                    result.append(String.format("%%%02X", b & 0xff));
                }
            }
        }
        return result.toString();
    }

    /**
     * Changes made on the returned builder never affect this instance.
     */
    public Builder newBuilder() {
        return SipbnTelIri.Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash is computed once and then cached, with 0 meaning not yet computed. A value
        // whose hash really is 0 is therefore recomputed on each call. Caching holds because all
        // five fields are final.
        int result = this.hash;
        if (result == 0) {
            int prime = 31;
            result = 1;
            result = prime * result + this.number.hashCode();
            result = prime * result + this.isub.hashCode();
            result = prime * result + this.ext.hashCode();
            result = prime * result + this.phoneContext.hashCode();
            result = prime * result + this.otherParameters.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SipbnTelIri)) {
            return false;
        }
        final SipbnTelIri other = (SipbnTelIri) obj;
        // Two cached hashes that differ prove inequality without comparing any field. A 0 on
        // either side means that hash was never computed, so the shortcut is skipped.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        if (!this.number.equals(other.number)) {
            return false;
        }
        if (!this.isub.equals(other.isub)) {
            return false;
        }
        if (!this.ext.equals(other.ext)) {
            return false;
        }
        if (!this.phoneContext.equals(other.phoneContext)) {
            return false;
        }

        if (!this.otherParameters.equals(other.otherParameters)) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(final SipbnTelIri other) {

        // Orders by number, then isub, ext, phone-context and generic parameter, returning at the
        // first difference. At each step an absent part sorts before a present one, so the default
        // instance sorts before any IRI that has a number.
        int result = 0;

        if (this.number.isPresent()) {
            if (!other.number.isPresent()) {
                return 1;
            }
            final SipbnTelIriNumber number1 = this.number.get();
            final SipbnTelIriNumber number2 = other.number.get();

            result = number1.compareTo(number2);
            if (result != 0) {
                return result;
            }
        } else if (other.number.isPresent()) {
            return -1;
        }

        if (this.isub.isPresent()) {
            if (!other.isub.isPresent()) {
                return 1;
            }
            final String isub1 = this.isub.get();
            final String isub2 = other.isub.get();

            // The string parts compare by String.compareTo, which is case-sensitive and goes by
            // UTF-16 code unit.
            result = isub1.compareTo(isub2);
            if (result != 0) {
                return result;
            }
        } else if (other.isub.isPresent()) {
            return -1;
        }

        if (this.ext.isPresent()) {
            if (!other.ext.isPresent()) {
                return 1;
            }
            final SipbnTelIriExtension ext1 = this.ext.get();
            final SipbnTelIriExtension ext2 = other.ext.get();

            result = ext1.compareTo(ext2);
            if (result != 0) {
                return result;
            }
        } else if (other.ext.isPresent()) {
            return -1;
        }

        if (this.phoneContext.isPresent()) {
            if (!other.phoneContext.isPresent()) {
                return 1;
            }
            final String phoneContext1 = this.phoneContext.get();
            final String phoneContext2 = other.phoneContext.get();

            result = phoneContext1.compareTo(phoneContext2);
            if (result != 0) {
                return result;
            }
        } else if (other.phoneContext.isPresent()) {
            return -1;
        }

        if (this.otherParameters.isPresent()) {
            if (!other.otherParameters.isPresent()) {
                return 1;
            }
            final String otherParameters1 = this.otherParameters.get();
            final String otherParameters2 = other.otherParameters.get();

            result = otherParameters1.compareTo(otherParameters2);
            if (result != 0) {
                return result;
            }
        } else if (other.otherParameters.isPresent()) {
            return -1;
        }

        return 0;
    }

    public SipsnIri encodeToSipsnIri() {
        // Goes through encode(), so the parts appear in encode's fixed order.
        return SipsnIri.newInstance(this.encode());
    }

    @Override
    public String toString() {
        return this.encode();
    }

    /**
     * Built from an empty builder, so all five parts are absent.
     */
    private static final SipbnTelIri DEFAULT_INSTANCE = new SipbnTelIri(SipbnTelIri.Builder.newInstance());

    private final PbOptional<SipbnTelIriNumber> number;
    private final PbOptional<String> isub;
    private final PbOptional<SipbnTelIriExtension> ext;

    private final PbOptional<String> phoneContext;
    private final PbOptional<String> otherParameters;

    /**
     * Filled lazily by hashCode(), with 0 meaning not computed; it takes no part in equality.
     */
    private int hash;

    /**
     * Mutable holder for the five parts, filled either by the setters or by decode; every field
     * starts empty. Setters return this for chaining, and each plain-value setter wraps its
     * argument with PbOptional.of.
     */
    public static final class Builder {

        /**
         * Decodes a generic name=value parameter.
         * 
         * @param iriBuilder the builder
         * @param src        the data
         * @param pos        start position
         * @return the position after the consumed characters, pos if none were consumed
         */
        private static int decodeOther(final Builder iriBuilder, final int[] src, final int pos) {

            PbArguments.checkNotNull(iriBuilder, "iriBuilder");
            PbArguments.checkNotNull(src, "src");
            PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
            PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length"); // equality allowed

            int retPos = pos;

            int i = retPos;
            // Reads a name made of param characters, then '=' and a value made of param
            // characters. A name without '=' is consumed, but nothing is stored and the position
            // after the name is returned. A '=' with no value returns pos, which decode reports as
            // a ';' with no parameter. For "foo=bar;x" at 0, it stores "foo=bar" and returns 7.
            while (i < src.length && SipsnChar.isParamChar(src[i])) {
                i++;
            }

            if (i == retPos) {
                return pos;
            }

            retPos = i;
            i = SipsnSkip.skipCodePoint(src, retPos, '=');
            if (i == retPos) {
                return retPos;
            }
            retPos = i;

            i = retPos;
            while (i < src.length && SipsnChar.isParamChar(src[i])) {
                i++;
            }
            if (i == retPos) {
                return pos;
            }
            retPos = i;

            // Stores the whole name=value text and replaces any generic parameter set earlier, so
            // only the last one parsed is kept.
            iriBuilder.setOtherParameters(new String(src, pos, i - pos));
            return retPos;
        }

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final SipbnTelIri source) {
            return new Builder(source);
        }

        /**
         * Parses the IRI's string form, exactly as decode(String) does.
         */
        public static Builder decode(final SipsnIri iri) throws PbParsingException {

            PbArguments.checkNotNull(iri, "iri");

            return decode(iri.toString());
        }

        public static Builder decode(final String iri) throws PbParsingException {

            {
                // scheme
                final PbOptional<String> schemeStr = IriGens.getScheme(iri);
                if (!schemeStr.isPresent()) {
                    throw PbParsingException.newInstance("No scheme.");
                }

                // Only the tel scheme is accepted; a missing scheme or any other scheme raises
                // PbParsingException.
                final PbOptional<SipbnScheme> scheme = SipbnScheme.fromString(schemeStr.get());
                if (!scheme.isPresent() || scheme.get() != SipbnScheme.TEL) {
                    throw PbParsingException.newInstance("Invalid scheme.");
                }
            }

            {
                // "opaque" = phone number

                final PbOptional<String> opaqueStr = IriGens.getOpaque(iri);
                if (!opaqueStr.isPresent()) {
                    throw PbParsingException.newInstance("No opaque.");
                }
                // The text is turned into code points so that indices match the skip helpers,
                // which all take int arrays of code points.
                final int[] src = PbStrings.getCodePoints(opaqueStr.get());

                int pos = 0;

                String number = "";

                int i;

                // A global number is tried first, and a local number only when that consumes
                // nothing. The local skip counts from index 0 and returns a count, which equals
                // the end position only because pos is still 0 here. For "+1-201;ext=5", the
                // global skip returns 6, so the number is "+1-201" and parsing resumes at the ';'.
                if (pos == (i = SipbnTelIri.telIriSkipGlobalNumberDigits(src, pos))) {
                    if (pos == (i = SipbnTelIri.telIriSkipLocalNumberDigits(src, src.length))) {
                        throw PbParsingException.newInstance("No Number.");
                    }
                }
                number = new String(src, pos, i - pos);
                pos = i;

                final Builder result = Builder.newInstance();

                // SipbnTelIriNumber.decode receives the raw number text with its separators still
                // in it.
                result.setNumber(SipbnTelIriNumber.decode(number));

                // Each parameter must begin with ';'. Any other character after the number or
                // after a parameter, such as a space, raises "Unexpected characters."
                while (pos < src.length) {

                    i = SipsnSkip.skipCodePoint(src, pos, ';');
                    if (i == pos) {
                        throw PbParsingException.newInstance("Unexpected characters.");
                    }
                    pos = i;

                    int j = pos;
                    // Each decoder runs only if all earlier ones left the position unchanged, so
                    // the first one that claims the text wins. The named decoders come before
                    // decodeOther, and a name that merely starts with isub, ext or phone-context
                    // is claimed by that decoder. For example, "extra=1" fails with "No Equals
                    // Sign." A repeated named parameter replaces its earlier value.
                    j = j != pos ? j : Builder.decodeIsub(result, src, j);
                    j = j != pos ? j : Builder.decodeExt(result, src, j);
                    j = j != pos ? j : Builder.decodePhoneContext(result, src, j);
                    j = j != pos ? j : Builder.decodeOther(result, src, j);
                    if (j == pos) {
                        throw PbParsingException.newInstance("\";\" but no parameter.");
                    }
                    pos = j;
                }

                return result;
            }
        }

        public static int decodeIsub(final Builder builder, final int[] src, final int pos0) throws PbParsingException {
            PbArguments.checkNotNull(builder, "builder");
            PbArguments.checkNotNull(src, "src");
            PbAsserts.assertGreaterOrEqual(src.length, "src.length", 0, "0");
            int pos = pos0;
            {
                // The name is matched ignoring ASCII case, so "ISUB=" is accepted. No match
                // returns pos0 untouched so the next decoder can try. Once the name has matched, a
                // missing '=' or an empty value is an error rather than a fallback.
                final int i = SipsnSkip.skipStringAsciiCaseFold(src, pos, "isub");
                if (i == pos) {
                    return pos0;
                }
                pos = i;
            }
            {
                final int i = SipsnSkip.skipCodePoint(src, pos, '=');
                if (i == pos) {
                    throw PbParsingException.newInstance("No Equals Sign.");
                }
                pos = i;
            }
            {
                final int i = SipbnTelIri.telIriSkipParamchars(src, pos);
                if (i == pos) {
                    throw PbParsingException.newInstance("No ISub");
                }

                final String isubStr = new String(src, pos, i - pos);
                // The isub value is stored percent-decoded, and encode() percent-encodes it again
                // when writing it back.
                final String isub = IriPct.decode(isubStr);

                builder.setIsub(isub);
                return i;
            }
        }

        public static int decodeExt(final Builder builder, final int[] src, final int pos0) throws PbParsingException {
            PbArguments.checkNotNull(builder, "builder");
            PbArguments.checkNotNull(src, "src");
            int pos = pos0;
            {
                final int i = SipsnSkip.skipStringAsciiCaseFold(src, pos, "ext");
                if (i == pos) {
                    return pos0;
                }
                pos = i;
            }
            {
                final int i = SipsnSkip.skipCodePoint(src, pos, '=');
                if (i == pos) {
                    throw PbParsingException.newInstance("No Equals Sign.");
                }
                pos = i;
            }
            {
                // The ext value may hold digits and the separators - . ( ) but no '+'. For
                // "ext=12-3;" the value "12-3" is taken and the position of the ';' is returned.
                final int i = SipbnTelIri.telIriSkipPhoneDigits(src, pos);
                if (pos == i) {
                    throw PbParsingException.newInstance("No Ext Parameter.");
                }

                builder.setExt(SipbnTelIriExtension.fromString(new String(src, pos, i - pos)));

                return i;
            }
        }

        public static int decodePhoneContext(final Builder builder, final int[] src, final int pos0)
                throws PbParsingException {
            PbArguments.checkNotNull(builder, "builder");
            PbArguments.checkNotNull(src, "src");
            int pos = pos0;
            {
                final String NAME = "phone-context";
                final int i = SipsnSkip.skipStringAsciiCaseFold(src, pos, NAME);
                if (i == pos) {
                    return pos0;
                }
                pos = i;
            }
            {
                final int i = SipsnSkip.skipCodePoint(src, pos, '=');
                if (i == pos) {
                    throw PbParsingException.newInstance("No Equals Sign.");
                }
                pos = i;
            }
            {
                String value = "";
                int i;
                // A global number is preferred, and the text is read as a host only when no number
                // is present. For "+1-212" the value is the number text itself; for a host, the
                // value is the string form of the parsed IdnaDomainName, not the raw matched text.
                if (pos == (i = SipbnTelIri.telIriSkipGlobalNumberDigits(src, pos))) {
                    // try for domain
                    if (pos == (i = SipsnSkip.skipHost(src, pos))) {
                        throw PbParsingException.newInstance("No Phone Context.");
                    }
                    final PbOptional<IdnaDomainName> domainName = IdnaDomainName.fromString(new String(src, pos, i - pos));
                    if (domainName.isPresent()) {
                        value = domainName.get().toString();
                    }
                } else {
                    value = new String(src, pos, i - pos);
                }
                // Empty here means the matched host text was not a valid IdnaDomainName. That
                // counts as an error even though characters were matched.
                if (value.isEmpty()) {
                    throw PbParsingException.newInstance("No Phone Context.");
                }

                // A later phone-context parameter in the same IRI replaces this value.
                builder.setPhoneContext(value);
                return i;
            }
        }

        private PbOptional<SipbnTelIriNumber> number = PbOptional.empty();
        private PbOptional<String> isub = PbOptional.empty();
        private PbOptional<SipbnTelIriExtension> ext = PbOptional.empty();
        private PbOptional<String> phoneContext = PbOptional.empty();
        private PbOptional<String> otherParameters = PbOptional.empty();

        private Builder() {
        }

        /**
         * Takes over the source's field values so the builder starts with the same parts; the
         * setters then replace builder fields without touching the source.
         */
        private Builder(final SipbnTelIri source) {
            PbArguments.checkNotNull(source, "source");
            this.number = source.number;
            this.isub = source.isub;
            this.ext = source.ext;
            this.phoneContext = source.phoneContext;
            this.otherParameters = source.otherParameters;
        }

        public PbOptional<SipbnTelIriNumber> getNumber() {
            return this.number;
        }

        public Builder setNumber(final PbOptional<SipbnTelIriNumber> number) {
            PbArguments.checkNotNull(number, "number");
            this.number = number;
            return this;
        }

        public Builder setNumber(final SipbnTelIriNumber number) {
            return this.setNumber(PbOptional.of(number));
        }

        public PbOptional<String> getIsub() {
            return this.isub;
        }

        public Builder setIsub(final PbOptional<String> isub) {
            PbArguments.checkNotNull(isub, "isub");
            this.isub = isub;
            return this;
        }

        public Builder setIsub(final String isub) {
            return this.setIsub(PbOptional.of(isub));
        }

        public PbOptional<SipbnTelIriExtension> getExt() {
            return this.ext;
        }

        public Builder setExt(final PbOptional<SipbnTelIriExtension> ext) {
            PbArguments.checkNotNull(ext, "ext");
            this.ext = ext;
            return this;
        }

        public Builder setExt(final SipbnTelIriExtension ext) {
            return this.setExt(PbOptional.of(ext));
        }

        public PbOptional<String> getPhoneContext() {
            return this.phoneContext;
        }

        public Builder setPhoneContext(final PbOptional<String> phoneContext) {
            PbArguments.checkNotNull(phoneContext, "phoneContext");
            this.phoneContext = phoneContext;
            return this;
        }

        public Builder setPhoneContext(final String phoneContext) {
            return this.setPhoneContext(PbOptional.of(phoneContext));
        }

        public PbOptional<String> getOtherParameters() {
            return this.otherParameters;
        }

        public Builder setOtherParameters(final PbOptional<String> otherParameters) {
            PbArguments.checkNotNull(otherParameters, "otherParameters");
            this.otherParameters = otherParameters;
            return this;
        }

        public Builder setOtherParameters(final String otherParameters) {
            return this.setOtherParameters(PbOptional.of(otherParameters));
        }

        /**
         * Each call makes a new instance from the current fields, so one builder can produce
         * several different values as it is changed.
         */
        public SipbnTelIri build() {
            return new SipbnTelIri(this);
        }

        @Override
        public int hashCode() {
            // Hash, equality and text all go through a freshly built value. Two builders are
            // therefore equal when they would build equal IRIs, and a builder's hash changes when
            // its fields change.
            return this.build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof SipbnTelIri.Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;

            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }
}
