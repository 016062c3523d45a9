/*
 * Holds a tel IRI as an immutable value of five optional parts: number, isub, ext, phone-context
 * and a string of other parameters. It converts that value to and from text. Parsing runs through
 * Builder.decode, which checks the scheme and reads the number from the start of the opaque part.
 * It then hands each ';'-separated parameter to decodeIsub, decodeExt, decodePhoneContext and
 * decodeOther in that order, taking the first that advances. The static skip helpers return the
 * index just past what they accept and are shared by decoding, encode and SipbnTelIriExtension.
 */
package de.galberex.xzwo.sipbn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.EncodingException;
import de.galberex.pb.PbErrorable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStrings;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo.iri.IriGens;
import de.galberex.xzwo.iri.IriPct;
import de.galberex.xzwo.sipsn.SipsnChar;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnSkip;

/**
 * Ordering and equality cover all five parts. An absent part is treated as smaller than a present
 * one when ordering.
 */
public class SipbnTelIri implements Comparable<SipbnTelIri> {

    /**
     * An empty input gives an empty result; a present string is parsed as by the String overload.
     */
    public static PbOptional<SipbnTelIri> fromString(PbOptional<String> iri) {
        PbArguments.checkNotNull(iri, "str");
        if (iri.isPresent()) {
            return SipbnTelIri.fromString(iri.get());
        }
        return PbOptional.empty();
    }

    /**
     * Any PbParsingException from decode becomes an empty result, so the reason is dropped; call
     * decode directly to get the exception.
     */
    public static PbOptional<SipbnTelIri> fromString(String iri) {
        PbArguments.checkNotNull(iri, "str");
        try {
            SipbnTelIri telIri = decode(iri);
            return PbOptional.of(telIri);
        } catch (PbParsingException e) {
            return PbOptional.empty();
        }
    }

    /**
     * Decodes the IRI's string form; a parse failure becomes empty.
     */
    public static PbOptional<SipbnTelIri> fromSipsnIri(SipsnIri iri) {
        PbArguments.checkNotNull(iri, "iri");
        try {
            return PbOptional.of(decode(iri));
        } catch (PbParsingException e) {
            return PbOptional.empty();
        }
    }

    /**
     * Same parse as fromSipsnIri, but a failure is reported as an error value instead of an empty
     * optional.
     */
    public static PbErrorable<SipbnTelIri> fromSipsnIriAsErrorable(SipsnIri iri) {
        PbArguments.checkNotNull(iri, "iri");
        try {
            return PbErrorable.of(decode(iri));
        } catch (PbParsingException e) {
            return PbErrorable.error();
        }
    }

    public static PbOptional<SipbnTelIri> fromSipsnIri(PbOptional<SipsnIri> iri) {
        PbArguments.checkNotNull(iri, "iri");
        if (!iri.isPresent()) {
            return PbOptional.empty();
        }
        return fromSipsnIri(iri.get());
    }

    /**
     * An error input maps to an empty result, not to an error.
     */
    public static PbOptional<SipbnTelIri> fromSipsnIri(PbErrorable<SipsnIri> iri) {
        PbArguments.checkNotNull(iri, "iri");
        if (iri.isError()) {
            return PbOptional.empty();
        }
        return fromSipsnIri(iri.get());
    }

    /**
     * An absent input maps to an error value.
     */
    public static PbErrorable<SipbnTelIri> fromSipsnIriAsErrorable(PbOptional<SipsnIri> iri) {
        PbArguments.checkNotNull(iri, "iri");
        if (!iri.isPresent()) {
            return PbErrorable.error();
        }
        return fromSipsnIriAsErrorable(iri.get());
    }

    public static PbErrorable<SipbnTelIri> fromSipsnIriAsErrorable(PbErrorable<SipsnIri> iri) {
        PbArguments.checkNotNull(iri, "iri");
        if (iri.isError()) {
            return PbErrorable.error();
        }
        return fromSipsnIriAsErrorable(iri.get());
    }

    /**
     * Throws PbParsingException for a missing or non-TEL scheme, a missing opaque part or number,
     * or a ';' not followed by a parameter one of the decoders accepts.
     */
    public static SipbnTelIri decode(String str) throws PbParsingException {
        return Builder.decode(str).build();
    }

    public static SipbnTelIri decode(SipsnIri iri) throws PbParsingException {
        return Builder.decode(iri).build();
    }

    /**
     * Every part is empty, so encode yields only the scheme and ':'.
     */
    public static SipbnTelIri getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Each part starts as an empty PbOptional in the Builder, so an absent part is empty rather
     * than missing.
     */
    private final PbOptional<SipbnTelIriNumber> number;
    private final PbOptional<String> isub;
    private final PbOptional<SipbnTelIriExtension> ext;
    private final PbOptional<String> phoneContext;
    /**
     * Holds the raw 'name=value' text that decodeOther read, without the leading ';'.
     */
    private final PbOptional<String> otherParameters;

    /**
     * Built from a fresh builder, so all parts are empty.
     */
    private static final SipbnTelIri DEFAULT_INSTANCE = new SipbnTelIri(Builder.newInstance());

    /**
     * Takes the builder's current parts; later setter calls on the builder replace the builder's
     * fields and do not reach this instance.
     */
    private SipbnTelIri(Builder builder) {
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
     * Fields are written in a fixed order: number, isub, ext, phone-context, other parameters.
     * The phone context is rewritten; isub is percent-encoded where it is not a param char.
     */
    public String encode() {
        StringBuilder result = new StringBuilder();
        result.append(SipbnScheme.TEL);
        result.append(':');
        // The number is written through its toString, as StringBuilder.append(Object) does.
        if (this.number.isPresent()) {
            result.append(this.number.get());
        }
        if (this.isub.isPresent()) {
            result.append(";isub=");
            String isubStr = this.isub.get();
            // The classifier is the same test telIriSkipParamchars accepts unescaped, so
            // decodeIsub can read the output back and undo the escapes with IriPct.decode.
            result.append(IriPct.encodeWithClassifier(isubStr,
                    codePoint -> telIriCharsIsParamUnreserved(codePoint) || SipsnChar.isUnreserved(codePoint)));
        }
        // SipbnTelIriExtension accepts an empty string, but such an extension is left out, so
        // ';ext=' is never written without digits.
        if (this.ext.isPresent() && !this.ext.get().toString().isEmpty()) {
            result.append(PbStrings.format(";ext=%s", this.ext.get()));
        }
        if (this.phoneContext.isPresent()) {
            result.append(";phone-context=");
            String phoneContextStr = this.phoneContext.get();
            int length = phoneContextStr.length();
            // For '+1-212' the global skip returns 6, equal to the length, so the text is copied.
            // For 'example.com' the skip returns 0 and the domain-name branch runs.
            int[] src = PbStrings.getCodePoints(phoneContextStr);
            // A global number is written as is, anything else as an ASCII domain name.
            if ((length > 0) && (length == telIriSkipGlobalNumberDigits(src, 0))) {
                result.append(phoneContextStr);
            } else {
                // The name is written only when it parses and toAscii succeeds; otherwise nothing
                // follows 'phone-context='.
                PbOptional<IdnaDomainName> domainName = IdnaDomainName.fromString(phoneContextStr);
                if (domainName.isPresent()) {
                    try {
                        result.append(domainName.get().toAscii());
                    } catch (EncodingException e) {
                    }
                }
            }
        }
        if (this.otherParameters.isPresent()) {
            // Written verbatim after ';' because the stored text already holds both name and
            // value.
            result.append(PbStrings.format(";%s", this.otherParameters.get()));
        }
        return result.toString();
    }

    public boolean telIriCharIsParamUnreserved(int codePoint) {
        return codePoint == '[' || codePoint == ']' || codePoint == '/' || codePoint == ':'
                || codePoint == '&' || codePoint == '+' || codePoint == '$';
    }

    /**
     * Visual separators are allowed between digits in numbers and extensions. They are kept in the
     * parsed text, not stripped.
     */
    static public boolean telIriCharIsVisualSeparator(int codePoint) {
        return codePoint == '-' || codePoint == '.' || codePoint == '(' || codePoint == ')';
    }

    /**
     * Used together with SipsnChar.isUnreserved to decide which isub code points may appear
     * unescaped, both when skipping and when encoding.
     */
    static public boolean telIriCharsIsParamUnreserved(int codePoint) {
        return codePoint == '[' || codePoint == ']' || codePoint == '/' || codePoint == ':'
                || codePoint == '&' || codePoint == '+' || codePoint == '$';
    }

    /**
     * Returns pos when there is no leading '+' or no digit after it. Otherwise it returns the
     * index after the run of digits and separators. For '+49-30;x' from 0 it returns 6. For '+--'
     * it returns 0 because no digit was seen.
     */
    static public int telIriSkipGlobalNumberDigits(int[] str, int pos) {
        PbArguments.checkNotNull(str, "str");
        boolean haveDigit = false;
        int i = SipsnSkip.skipCodePoint(str, pos, '+');
        if (i == pos) {
            return pos;
        }
        for (; i < str.length; ++i) {
            if (SipsnChar.isDigit(str[i])) {
                haveDigit = true;
                continue;
            }
            if (!SipbnTelIri.telIriCharIsVisualSeparator(str[i])) {
                break;
            }
        }
        if (haveDigit == false) {
            return pos;
        }
        return i;
    }

    /**
     * Always starts at index 0 and scans up to length, counting hex digits, '*' and '#' as digits.
     * It returns 0 if none were seen. For '7042;ext=1' with length 10 it stops at the ';' and
     * returns 4.
     */
    static public int telIriSkipLocalNumberDigits(int[] str, int length) {
        PbArguments.checkNotNull(str, "src");
        int pos = 0;
        int i = 0;
        boolean haveDigit = false;
        PbAsserts.assertGreaterOrEqual(length, "length", 0, "0");
        for (; i < length; ++i) {
            if (SipsnChar.isHexdig(str[i]) || str[i] == '*' || str[i] == '#') {
                haveDigit = true;
                continue;
            }
            if (!SipbnTelIri.telIriCharIsVisualSeparator(str[i])) {
                break;
            }
        }
        length -= i;
        pos += i;
        if (haveDigit == false) {
            return 0;
        }
        return pos;
    }

    /**
     * Accepts param-unreserved and unreserved code points, and '%' followed by two hex digits,
     * stepping over all three. A '%' needs two code points after it, so in 'x%4' the scan stops at
     * the '%' and returns 1. For 'a%2Fb' from 0 the result is 5.
     */
    static public int telIriSkipParamchars(int[] str, int pos) {
        PbArguments.checkNotNull(str, "src");
        int i = pos;
        for (; i < str.length; ++i) {
            if (telIriCharsIsParamUnreserved(str[i]) || SipsnChar.isUnreserved(str[i])) {
                continue;
            }
            if (str[i] == '%' && i < (str.length - 2)) {
                if (SipsnChar.isHexdig(str[i + 1])) {
                    if (SipsnChar.isHexdig(str[i + 2])) {
                        ++i;
                        ++i;
                        continue;
                    }
                }
            }
            break;
        }
        return i;
    }

    /**
     * Unlike the number skips, no digit is required, so a run of separators alone is accepted.
     * Returns pos if the first code point matches neither.
     */
    static public int telIriSkipPhoneDigits(int[] str, int pos) {
        PbArguments.checkNotNull(str, "src");
        int i = pos;
        for (; i < str.length; ++i) {
            if (SipsnChar.isDigit(str[i]) || SipbnTelIri.telIriCharIsVisualSeparator(str[i])) {
                continue;
            }
            break;
        }
        return i;
    }

    /**
     * The new builder starts with this instance's parts; the instance itself never changes.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash field caches the result, with 0 meaning not yet computed, so a result that is
        // itself 0 is computed again on each call. Concurrent callers may each compute it, but all
        // store the same value.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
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
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SipbnTelIri)) {
            return false;
        }
        SipbnTelIri other = (SipbnTelIri) obj;
        // Cached hashes are compared only when both sides have computed them. Differing hashes
        // prove inequality; equal ones still need the field checks.
        if ((this.hash != 0) && (other.hash != 0)) {
            if (this.hash != other.hash) {
                return false;
            }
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
    public int compareTo(SipbnTelIri other) {
        // Compares part by part in the order encode writes them; the first difference decides. For
        // example, with equal numbers an IRI without an isub sorts before one with an isub.
        int result = 0;
        if (this.number.isPresent()) {
            if (!other.number.isPresent()) {
                return 1;
            }
            SipbnTelIriNumber number1 = this.number.get();
            SipbnTelIriNumber number2 = other.number.get();
            result = number1.compareTo(number2);
            if (result != 0) {
                return result;
            }
        } else {
            if (other.number.isPresent()) {
                return -1;
            }
        }
        if (this.isub.isPresent()) {
            if (!other.isub.isPresent()) {
                return 1;
            }
            String isub1 = this.isub.get();
            String isub2 = other.isub.get();
            result = isub1.compareTo(isub2);
            if (result != 0) {
                return result;
            }
        } else {
            if (other.isub.isPresent()) {
                return -1;
            }
        }
        if (this.ext.isPresent()) {
            if (!other.ext.isPresent()) {
                return 1;
            }
            SipbnTelIriExtension ext1 = this.ext.get();
            SipbnTelIriExtension ext2 = other.ext.get();
            result = ext1.compareTo(ext2);
            if (result != 0) {
                return result;
            }
        } else {
            if (other.ext.isPresent()) {
                return -1;
            }
        }
        if (this.phoneContext.isPresent()) {
            if (!other.phoneContext.isPresent()) {
                return 1;
            }
            String phoneContext1 = this.phoneContext.get();
            String phoneContext2 = other.phoneContext.get();
            result = phoneContext1.compareTo(phoneContext2);
            if (result != 0) {
                return result;
            }
        } else {
            if (other.phoneContext.isPresent()) {
                return -1;
            }
        }
        if (this.otherParameters.isPresent()) {
            if (!other.otherParameters.isPresent()) {
                return 1;
            }
            String otherParameters1 = this.otherParameters.get();
            String otherParameters2 = other.otherParameters.get();
            result = otherParameters1.compareTo(otherParameters2);
            if (result != 0) {
                return result;
            }
        } else {
            if (other.otherParameters.isPresent()) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Built from the encode text. decode(SipsnIri) goes the other way through the IRI's toString.
     */
    public SipsnIri encodeToSipsnIri() {
        return SipsnIri.newInstance(this.encode());
    }

    @Override
    public String toString() {
        return this.encode();
    }

    /**
     * Cached hashCode result, where 0 means not yet computed. equals uses it only as a shortcut.
     */
    private int hash;

    /**
     * Mutable staging object. All parts start empty, each setter replaces one part and returns the
     * builder for chaining, and build turns the current parts into a new SipbnTelIri.
     */
    public static final class Builder {

        public static Builder copyOf(SipbnTelIri source) {
            return new Builder(source);
        }

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder decode(SipsnIri iri) throws PbParsingException {
            PbArguments.checkNotNull(iri, "iri");
            return Builder.decode(iri.toString());
        }

        public static Builder decode(String iri) throws PbParsingException {
            // IriGens splits out the scheme and the opaque part. Only the TEL scheme passes.
            PbOptional<String> schemeStr = IriGens.getScheme(iri);
            if (!schemeStr.isPresent()) {
                throw PbParsingException.newInstance("No scheme.");
            }
            PbOptional<SipbnScheme> scheme = SipbnScheme.fromString(schemeStr.get());
            if (!scheme.isPresent() || scheme.get() != SipbnScheme.TEL) {
                throw PbParsingException.newInstance("Invalid scheme.");
            }

            PbOptional<String> opaqueStr = IriGens.getOpaque(iri);
            if (!opaqueStr.isPresent()) {
                throw PbParsingException.newInstance("No opaque.");
            }
            // Parsing works on code points, so every index below counts code points, not chars.
            int[] src = PbStrings.getCodePoints(opaqueStr.get());
            int pos = 0;
            int i = 0;
            String number = "";
            // i and pos both start at 0, so each comparison tests whether the skip advanced. The
            // global form ('+' and digits) is tried first; the local skip runs only if that fails
            // and scans from index 0. With '+1-800;ext=22' the global skip stops at the ';' at 6,
            // giving the number '+1-800'.
            if (i == (i = SipbnTelIri.telIriSkipGlobalNumberDigits(src, pos))) {
                if (i == (i = SipbnTelIri.telIriSkipLocalNumberDigits(src, src.length))) {
                    throw PbParsingException.newInstance("No Number.");
                }
            }
            number = new String(src, pos, i - pos);
            pos = i;

            Builder builder = Builder.newInstance();
            builder.setNumber(SipbnTelIriNumber.decode(number));
            // Every ';' has to be followed by a parameter that one of the decoders accepts.
            while (pos < src.length) {
                // After the number or a parameter, anything other than ';' fails here.
                i = SipsnSkip.skipCodePoint(src, pos, ';');
                if (i == pos) {
                    throw PbParsingException.newInstance("Unexpected characters.");
                }
                pos = i;
                if (i == pos) {
                    // Each decoder returns pos when its name does not match, so the next one runs.
                    // decodeOther accepts any param-char name, so it has to stay last or it would
                    // take isub, ext and phone-context too.
                    i = Builder.decodeIsub(builder, src, pos);
                }
                if (i == pos) {
                    i = Builder.decodeExt(builder, src, pos);
                }
                if (i == pos) {
                    i = Builder.decodePhoneContext(builder, src, pos);
                }
                if (i == pos) {
                    i = Builder.decodeOther(builder, src, pos);
                }
                if (i == pos) {
                    throw PbParsingException.newInstance("\";\" but no parameter.");
                }
                pos = i;
            }
            return builder;
        }

        /**
         * Returns pos unchanged when the text does not start with 'isub', so the caller can try
         * the next decoder. Once the name matched, a missing '=' or an empty value throws instead.
         * The value is percent-decoded before storing, so 'isub=1%2F2' stores '1/2'.
         */
        public static int decodeIsub(Builder builder, int[] src, int pos) throws PbParsingException {
            PbArguments.checkNotNull(builder, "builder");
            PbArguments.checkNotNull(src, "src");
            PbAsserts.assertGreaterOrEqual(src.length, "src.length", 0, "0");
            int i = SipsnSkip.skipStringAsciiCaseFold(src, pos, "isub");
            if (i == pos) {
                return pos;
            }
            pos = i;
            i = SipsnSkip.skipCodePoint(src, pos, '=');
            if (i == pos) {
                throw PbParsingException.newInstance("No Equals Sign.");
            }
            pos = i;
            i = SipbnTelIri.telIriSkipParamchars(src, pos);
            if (i == pos) {
                throw PbParsingException.newInstance("No ISub");
            }
            String isubStr = new String(src, pos, i - pos);
            String isub = IriPct.decode(isubStr);
            builder.setIsub(isub);
            return i;
        }

        /**
         * Uses the same name rules as decodeIsub. The value is the run of digits and visual
         * separators, so 'ext=12-3;' stores '12-3'. That run has at least one code point, so
         * SipbnTelIriExtension.fromString accepts it.
         */
        public static int decodeExt(Builder builder, int[] src, int pos) throws PbParsingException {
            PbArguments.checkNotNull(builder, "builder");
            PbArguments.checkNotNull(src, "src");
            int i = SipsnSkip.skipStringAsciiCaseFold(src, pos, "ext");
            if (i == pos) {
                return pos;
            }
            pos = i;
            i = SipsnSkip.skipCodePoint(src, pos, '=');
            if (i == pos) {
                throw PbParsingException.newInstance("No Equals Sign.");
            }
            pos = i;
            i = SipbnTelIri.telIriSkipPhoneDigits(src, pos);
            if (pos == i) {
                throw PbParsingException.newInstance("No Ext Parameter.");
            }
            builder.setExt(SipbnTelIriExtension.fromString(new String(src, pos, i - pos)));
            return i;
        }

        /**
         * The value is either a global number, kept as text, or a host that must parse as an
         * IdnaDomainName. A host is stored in that type's toString form. A host that does not
         * parse leaves value empty and throws. 'phone-context=+1' stores '+1'.
         */
        public static int decodePhoneContext(Builder builder, int[] src, int pos) throws PbParsingException {
            PbArguments.checkNotNull(builder, "builder");
            PbArguments.checkNotNull(src, "src");
            String name = "phone-context";
            int i = SipsnSkip.skipStringAsciiCaseFold(src, pos, name);
            if (i == pos) {
                return pos;
            }
            pos = i;
            i = SipsnSkip.skipCodePoint(src, pos, '=');
            if (i == pos) {
                throw PbParsingException.newInstance("No Equals Sign.");
            }
            pos = i;
            String value = "";
            i = SipbnTelIri.telIriSkipGlobalNumberDigits(src, pos);
            if (pos != i) {
                value = new String(src, pos, i - pos);
            } else {
                i = SipsnSkip.skipHost(src, pos);
                if (pos == i) {
                    throw PbParsingException.newInstance("No Phone Context.");
                }
                PbOptional<IdnaDomainName> domainName = IdnaDomainName.fromString(new String(src, pos, i - pos));
                if (domainName.isPresent()) {
                    value = domainName.get().toString();
                }
            }
            if (value.isEmpty()) {
                throw PbParsingException.newInstance("No Phone Context.");
            }
            builder.setPhoneContext(value);
            return i;
        }

        /**
         * Reads a name of param chars, then '=' and a value of param chars, and stores the whole
         * 'name=value' text. For 'foo=bar' at pos it stores 'foo=bar' and returns pos plus 7. If
         * there is no name, or the '=' has no value, it returns pos, which makes decode throw.
         */
        private static int decodeOther(Builder iriBuilder, int[] src, int pos) {
            PbArguments.checkNotNull(iriBuilder, "iriBuilder");
            PbArguments.checkNotNull(src, "src");
            PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
            PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

            int retPos = pos;
            int i = retPos;
            for (; i < src.length; ++i) {
                if (!SipsnChar.isParamChar(src[i])) {
                    break;
                }
            }
            if (i == retPos) {
                return pos;
            }
            retPos = i;
            i = SipsnSkip.skipCodePoint(src, retPos, '=');
            // A name without a value is skipped but not stored.
            if (i == retPos) {
                return retPos;
            }
            retPos = i;
            for (; i < src.length; ++i) {
                if (!SipsnChar.isParamChar(src[i])) {
                    break;
                }
            }
            if (i == retPos) {
                return pos;
            }
            retPos = i;
            iriBuilder.setOtherParameters(new String(src, pos, i - pos));
            return retPos;
        }

        private Builder() {
        }

        /**
         * Takes over the source's parts, so setters change only this builder.
         */
        private Builder(SipbnTelIri source) {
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

        /**
         * To clear a part, pass an empty PbOptional.
         */
        public Builder setNumber(PbOptional<SipbnTelIriNumber> number) {
            PbArguments.checkNotNull(number, "number");
            this.number = number;
            return this;
        }

        public Builder setNumber(SipbnTelIriNumber number) {
            // Wraps the value with PbOptional.of; use the PbOptional overload to clear the part.
            return this.setNumber(PbOptional.of(number));
        }

        public PbOptional<String> getIsub() {
            return this.isub;
        }

        public Builder setIsub(PbOptional<String> isub) {
            PbArguments.checkNotNull(isub, "isub");
            this.isub = isub;
            return this;
        }

        public Builder setIsub(String isub) {
            return this.setIsub(PbOptional.of(isub));
        }

        public PbOptional<SipbnTelIriExtension> getExt() {
            return this.ext;
        }

        public Builder setExt(PbOptional<SipbnTelIriExtension> ext) {
            PbArguments.checkNotNull(ext, "ext");
            this.ext = ext;
            return this;
        }

        public Builder setExt(SipbnTelIriExtension ext) {
            return this.setExt(PbOptional.of(ext));
        }

        public PbOptional<String> getPhoneContext() {
            return this.phoneContext;
        }

        public Builder setPhoneContext(PbOptional<String> phoneContext) {
            PbArguments.checkNotNull(phoneContext, "phoneContext");
            this.phoneContext = phoneContext;
            return this;
        }

        public Builder setPhoneContext(String phoneContext) {
            return this.setPhoneContext(PbOptional.of(phoneContext));
        }

        public PbOptional<String> getOtherParameters() {
            return this.otherParameters;
        }

        public Builder setOtherParameters(PbOptional<String> otherParameters) {
            PbArguments.checkNotNull(otherParameters, "otherParameters");
            this.otherParameters = otherParameters;
            return this;
        }

        public Builder setOtherParameters(String otherParameters) {
            return this.setOtherParameters(PbOptional.of(otherParameters));
        }

        /**
         * Each call creates a new instance from the current parts.
         */
        public SipbnTelIri build() {
            return new SipbnTelIri(this);
        }

        @Override
        public int hashCode() {
            // Builds a snapshot on each call, so the result follows the builder's current parts
            // and changes after any setter.
            return this.build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            // Two builders are equal when the instances they would build are equal.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
        private PbOptional<SipbnTelIriNumber> number = PbOptional.empty();
        private PbOptional<String> isub = PbOptional.empty();
        private PbOptional<SipbnTelIriExtension> ext = PbOptional.empty();
        private PbOptional<String> phoneContext = PbOptional.empty();
        private PbOptional<String> otherParameters = PbOptional.empty();
    }
}
