/*
 * Parses, holds and writes back a sip or sips IRI of the form
 * scheme:[user[:password]@]host[:port][;parameters]. User, password, host and port are kept as
 * typed fields, as are the transport, user, method, ttl, maddr, lr, bnc and sg parameters.
 * Builder.decode checks the scheme, then walks the opaque part as an array of code points; its
 * skip helpers each return the position just after what they matched. It fills a Builder, and
 * build() copies that Builder's fields into the final fields of a new instance. The fromString and
 * fromSipsnIri factories wrap that path and turn a PbParsingException into an empty PbOptional or
 * an error PbErrorable. encode() writes the fields back in a fixed order, and equals, hashCode and
 * compareTo all visit the fields in that same order.
 */
package de.galberex.xzwo.sipbn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.Booleans;
import de.galberex.pb.PbErrorable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStrings;
import de.galberex.xzwo.iri.IriChar;
import de.galberex.xzwo.iri.IriGens;
import de.galberex.xzwo.iri.IriGensPart;
import de.galberex.xzwo.iri.IriPct;
import de.galberex.xzwo.iri.IriSkip;
import de.galberex.xzwo.sipsn.SipsnChar;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnPort;
import de.galberex.xzwo.sipsn.SipsnSkip;
import de.galberex.xzwo.sipsn.SipsnTtl;

/**
 * <p>
 * BNF:
 * <code>
 * <pre>sipIri = (sip/sips):[user[:password]@]host[:port][;uri-parameters]</pre>
 * </code>
 * </p>
 */
public final class SipbnSipIri implements Comparable<SipbnSipIri> {

    /**
     * <p>
     * Default of the "transport" parameter.
     * </p>
     *
     * @see SipbnTransport
     */
    public final static SipbnTransport getTransportParameterDefault() {
        // Nothing in this class puts this value in place of an absent transport parameter: decode
        // leaves transportParameter empty when the IRI has none, and encode then writes no
        // transport.
        return SipbnTransport.UDP;
    }

    /**
     * A PbParsingException from decode becomes an empty result, so callers cannot tell a missing
     * scheme from a bad host or trailing garbage. A null string is rejected by the argument check
     * instead of yielding empty.
     */
    public static PbOptional<SipbnSipIri> fromString(final String str) {
        PbArguments.checkNotNull(str, "str");
        try {
            return PbOptional.of(decode(str));
        } catch (final PbParsingException e) {
            return PbOptional.empty();
        }
    }

    /**
     * An absent input gives an absent result without parsing. A present one is handed to the
     * String overload, so both overloads fail in the same way.
     */
    public static PbOptional<SipbnSipIri> fromString(final PbOptional<String> str) {
        PbArguments.checkNotNull(str, "str");
        if (!str.isPresent()) {
            return PbOptional.empty();
        }
        return fromString(str.get());
    }

    /**
     * Parses the SipsnIri through its string form, as Builder.decode(SipsnIri) does, and maps a
     * parse failure to an empty PbOptional.
     */
    public static PbOptional<SipbnSipIri> fromSipsnIri(final SipsnIri iri) {
        PbArguments.checkNotNull(iri, "iri");

        try {
            return PbOptional.of(decode(iri));
        } catch (final PbParsingException e) {
            return PbOptional.empty();
        }
    }

    /**
     * Same parse as fromSipsnIri, but a failure is reported as PbErrorable.error() instead of an
     * empty optional, so the result can be chained with other PbErrorable values.
     */
    public static PbErrorable<SipbnSipIri> fromSipsnIriAsErrorable(final SipsnIri iri) {
        PbArguments.checkNotNull(iri, "iri");

        try {
            return PbErrorable.of(decode(iri));
        } catch (final PbParsingException e) {
            return PbErrorable.error();
        }
    }

    /**
     * An absent IRI short-circuits to empty. A present one goes to the single-value overload.
     */
    public static PbOptional<SipbnSipIri> fromSipsnIri(final PbOptional<SipsnIri> iri) {
        PbArguments.checkNotNull(iri, "iri");
        if (!iri.isPresent()) {
            return PbOptional.empty();
        }
        return fromSipsnIri(iri.get());
    }

    /**
     * An errored input is mapped to an empty optional, so the error state of the input is dropped
     * and not passed on.
     */
    public static PbOptional<SipbnSipIri> fromSipsnIri(final PbErrorable<SipsnIri> iri) {
        PbArguments.checkNotNull(iri, "iri");
        if (iri.isError()) {
            return PbOptional.empty();
        }
        return fromSipsnIri(iri.get());
    }

    /**
     * An absent input is turned into an error, which lets an optional source feed a PbErrorable
     * chain.
     */
    public static PbErrorable<SipbnSipIri> fromSipsnIriAsErrorable(final PbOptional<SipsnIri> iri) {
        PbArguments.checkNotNull(iri, "iri");
        if (!iri.isPresent()) {
            return PbErrorable.error();
        }
        return fromSipsnIriAsErrorable(iri.get());
    }

    /**
     * An error on input stays an error. Otherwise the value is decoded and any parse failure also
     * becomes an error.
     */
    public static PbErrorable<SipbnSipIri> fromSipsnIriAsErrorable(final PbErrorable<SipsnIri> iri) {
        PbArguments.checkNotNull(iri, "iri");
        if (iri.isError()) {
            return PbErrorable.error();
        }
        return fromSipsnIriAsErrorable(iri.get());
    }

    /**
     * Throwing form of the parse: it builds at once from the Builder that Builder.decode filled,
     * so any PbParsingException from there reaches the caller unchanged.
     */
    public static SipbnSipIri decode(final String iri) throws PbParsingException {
        return Builder.decode(iri).build();
    }

    public static SipbnSipIri decode(final SipsnIri iri) throws PbParsingException {
        return Builder.decode(iri).build();
    }

    /**
     * Returns the first position at or after pos that cannot belong to a password. The result
     * equals pos when nothing matches, and callers treat that as "no password". The range check
     * allows pos == src.length, which just returns pos.
     */
    private static int skipPassword(final int[] src, final int pos) {
        PbArguments.checkNotNull(src, "src");
        PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
        PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

        int retPos = pos;

        while (retPos < src.length) {
            if (charIsUnencodedInPassword(src[retPos])) {
                ++retPos;
                continue;
            }

            // A percent escape counts only when two more code points follow and both are hex
            // digits. With a 4-element array and '%' at index 2, 2 < 4 - 2 fails, so a trailing
            // "%4" ends the scan at the '%' and does not read past the array.
            if (src[retPos] == '%' && retPos < src.length - 2 && SipsnChar.isHexdig(src[retPos + 1])
                    && SipsnChar.isHexdig(src[retPos + 2])) {
                retPos += 3;
                continue;
            }

            break;
        }

        return retPos;
    }

    /**
     * Same scan as skipPassword but with the narrower user character class. Builder.decode uses
     * the distance from pos to the result to decide whether a userinfo part may start here.
     */
    private static int skipUser(final int[] src, final int pos) {
        PbArguments.checkNotNull(src, "src");
        PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
        PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

        int retPos = pos;

        while (retPos < src.length) {
            if (charIsUnencodedInUser(src[retPos])) {
                ++retPos;
                continue;
            }

            // The bounds test comes before the two hexdig checks, so src[retPos + 1] and
            // src[retPos + 2] are read only when they exist.
            if (src[retPos] == '%' && retPos < src.length - 2 && SipsnChar.isHexdig(src[retPos + 1])
                    && SipsnChar.isHexdig(src[retPos + 2])) {
                retPos += 3;
                continue;
            }

            break;
        }

        return retPos;
    }

    /**
     * Character class written literally in a user part. encode passes this same predicate to
     * IriPct.encodeWithClassifier, so what skipUser accepts while parsing matches what encode
     * leaves unescaped.
     */
    private static boolean charIsUnencodedInUser(final int codePoint) {
        return SipsnChar.isUnreserved(codePoint) //
                || SipsnChar.isUserUnreserved(codePoint) //
                || IriChar.isUcschar(codePoint);
    }

    /**
     * Password class: the user class plus '&', '=', '+', '$' and ','. It is shared by skipPassword
     * and encode in the same way charIsUnencodedInUser is shared.
     */
    private static boolean charIsUnencodedInPassword(final int codePoint) {
        return SipsnChar.isUnreserved(codePoint) //
                || SipsnChar.isUserUnreserved(codePoint) //
                || codePoint == '&' //
                || codePoint == '=' //
                || codePoint == '+' //
                || codePoint == '$' //
                || codePoint == ',' //
                || IriChar.isUcschar(codePoint);
    }

    /**
     * Copies every Builder field, otherParameters included, by reference. Later changes to the
     * Builder do not alter this instance, because they replace Builder fields and do not touch
     * these final fields.
     */
    private SipbnSipIri(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.scheme = builder.scheme;
        this.user = builder.user;
        this.password = builder.password;
        this.host = builder.host;
        this.port = builder.port;
        this.transportParameter = builder.transportParameter;
        this.userParameter = builder.userParameter;
        this.methodParameter = builder.methodParameter;
        this.ttlParameter = builder.ttlParameter;
        this.maddrParameter = builder.maddrParameter;
        this.lrParameter = builder.lrParameter;
        this.bncParameter = builder.bncParameter;
        this.sgParameter = builder.sgParameter;
        this.otherParameters = builder.otherParameters;
    }

    public SipbnScheme getScheme() {
        return this.scheme;
    }

    public PbOptional<SipbnSipIriUser> getUser() {
        return this.user;
    }

    public PbOptional<SipbnSipIriPassword> getPassword() {
        return this.password;
    }

    public SipsnHost getHost() {
        return this.host;
    }

    public PbOptional<SipsnPort> getPort() {
        return this.port;
    }

    public PbOptional<SipbnTransport> getTransportParameter() {
        return this.transportParameter;
    }

    public PbOptional<SipbnUser> getUserParameter() {
        return this.userParameter;
    }

    public PbOptional<SipbnMethod> getMethodParameter() {
        return this.methodParameter;
    }

    public PbOptional<SipsnTtl> getTtlParameter() {
        return this.ttlParameter;
    }

    public PbOptional<SipsnHost> getMaddrParameter() {
        return this.maddrParameter;
    }

    public boolean isLrParameter() {
        return this.lrParameter;
    }

    public boolean isBncParameter() {
        return this.bncParameter;
    }

    public boolean isSgParameter() {
        return this.sgParameter;
    }

    /**
     * Writes scheme, ':', optional userinfo, host, optional ':port', then the known parameters in
     * a fixed order (transport, user, method, ttl, maddr, lr, bnc, sg). The output order therefore
     * does not depend on the order the parameters had in a decoded input.
     */
    public String encode() {
        final StringBuilder result = new StringBuilder();

        result.append(this.scheme.toString());
        result.append(':');

        // User and password are stored decoded and are percent-encoded again here with the same
        // classes used for parsing. The '@' is written only inside this branch.
        if (this.user.isPresent()) {
            result.append(IriPct.encodeWithClassifier(this.user.get().toString(),
                    codePoint -> charIsUnencodedInUser(codePoint)));
            // A password is written only when a user is present, so a password without a user
            // never reaches the output.
            if (this.password.isPresent()) {
                result.append(':');
                result.append(IriPct.encodeWithClassifier(this.password.get().toString(),
                        codePoint -> charIsUnencodedInPassword(codePoint)));
            }
            result.append('@');
        }

        // The host is checked against the generic IRI host rule before being written. An invalid
        // host raises AssertionError, not a checked exception, so encode, toString and the
        // Builder's encode can all throw it.
        if (!IriGens.validatePart(IriGensPart.HOST, this.host.encode())) {
            throw new AssertionError("Invalid host.");
        }

        result.append(this.host);

        // The port is written from its int value, so a decoded port text such as "05060" (if
        // SipsnPort accepts it) comes back in the int's decimal form.
        if (this.port.isPresent()) {
            result.append(":");
            result.append(this.port.get().intValue());
        }

        // The transport value goes through its own encode(); the user, method and ttl values below
        // are appended through their toString().
        if (this.transportParameter.isPresent()) {
            result.append(";transport=");
            result.append(this.transportParameter.get().encode());
        }

        if (this.userParameter.isPresent()) {
            result.append(";user=");
            result.append(this.userParameter.get());
        }

        if (this.methodParameter.isPresent()) {
            result.append(";method=");
            result.append(this.methodParameter.get());
        }

        if (this.ttlParameter.isPresent()) {
            result.append(";ttl=");
            result.append(this.ttlParameter.get());
        }

        if (this.maddrParameter.isPresent()) {
            result.append(";maddr=");
            result.append(this.maddrParameter.get().encode());
        }

        // The flag parameters carry no value, so only their names are written, and only when the
        // flag is true.
        if (this.lrParameter) {
            result.append(";lr");
        }

        if (this.bncParameter) {
            result.append(";bnc");
        }

        if (this.sgParameter) {
            result.append(";sg");
        }

        return result.toString();
    }

    /**
     * Wraps the encode() text in a SipsnIri, so it can throw the same AssertionError for an
     * invalid host.
     */
    public SipsnIri encodeToSipsnIri() {
        return SipsnIri.newInstance(encode());
    }

    /**
     * Starts a Builder from this instance's current fields, for making a changed copy without
     * altering this instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Folds the same fields in the same order as equals, each step multiplying the running
        // value by 31. Two equal instances therefore get the same hash.
        final int prime = 31;
        int result = 1;
        result = prime * result + this.scheme.hashCode();
        result = prime * result + this.user.hashCode();
        result = prime * result + this.password.hashCode();
        result = prime * result + this.host.hashCode();
        result = prime * result + this.port.hashCode();
        result = prime * result + this.transportParameter.hashCode();
        result = prime * result + this.userParameter.hashCode();
        result = prime * result + this.methodParameter.hashCode();
        result = prime * result + this.ttlParameter.hashCode();
        result = prime * result + this.maddrParameter.hashCode();
        result = prime * result + Booleans.hashCode(this.lrParameter);
        result = prime * result + Booleans.hashCode(this.bncParameter);
        result = prime * result + Booleans.hashCode(this.sgParameter);
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        // Compares the fields that hashCode uses, field by field, and returns at the first
        // difference.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Uses getClass() rather than instanceof. The class is final, so both give the same answer
        // here.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SipbnSipIri other = (SipbnSipIri) obj;
        if (!this.scheme.equals(other.scheme)) {
            return false;
        }

        if (!this.user.equals(other.user)) {
            return false;
        }

        if (!this.password.equals(other.password)) {
            return false;
        }

        if (!this.host.equals(other.host)) {
            return false;
        }

        if (!this.port.equals(other.port)) {
            return false;
        }

        if (!this.transportParameter.equals(other.transportParameter)) {
            return false;
        }

        if (!this.userParameter.equals(other.userParameter)) {
            return false;
        }

        if (!this.methodParameter.equals(other.methodParameter)) {
            return false;
        }

        if (!this.ttlParameter.equals(other.ttlParameter)) {
            return false;
        }

        if (!this.maddrParameter.equals(other.maddrParameter)) {
            return false;
        }

        if (this.lrParameter != other.lrParameter) {
            return false;
        }

        if (this.bncParameter != other.bncParameter) {
            return false;
        }

        if (this.sgParameter != other.sgParameter) {
            return false;
        }

        return true;
    }

    @Override
    public int compareTo(final SipbnSipIri other) {
        int result;

        // Orders by scheme first, then user, password, host, port, and the parameters in the same
        // order encode writes them; each later field only breaks ties in the fields before it. A
        // null other fails on the first field access.
        result = this.scheme.compareTo(other.scheme);
        if (result != 0) {
            return result;
        }

        result = PbOptional.compare(this.user, other.user);
        if (result != 0) {
            return result;
        }

        result = PbOptional.compare(this.password, other.password);
        if (result != 0) {
            return result;
        }

        result = this.host.compareTo(other.host);
        if (result != 0) {
            return result;
        }

        result = PbOptional.compare(this.port, other.port);
        if (result != 0) {
            return result;
        }

        result = PbOptional.compare(this.transportParameter, other.transportParameter);
        if (result != 0) {
            return result;
        }

        result = PbOptional.compare(this.userParameter, other.userParameter);
        if (result != 0) {
            return result;
        }

        result = PbOptional.compare(this.methodParameter, other.methodParameter);
        if (result != 0) {
            return result;
        }

        result = PbOptional.compare(this.ttlParameter, other.ttlParameter);
        if (result != 0) {
            return result;
        }

        result = PbOptional.compare(this.maddrParameter, other.maddrParameter);
        if (result != 0) {
            return result;
        }

        result = Booleans.compare(this.lrParameter, other.lrParameter);
        if (result != 0) {
            return result;
        }

        result = Booleans.compare(this.bncParameter, other.bncParameter);
        if (result != 0) {
            return result;
        }

        result = Booleans.compare(this.sgParameter, other.sgParameter);
        if (result != 0) {
            return result;
        }

        return 0;
    }

    @Override
    public String toString() {
        // The string form is the encoded IRI, so toString can throw the AssertionError from
        // encode.
        return encode();
    }

    /**
     * Always set, because the Builder constructor and setScheme both reject null. Builder.decode
     * accepts only SIP and SIPS here.
     */
    private final SipbnScheme scheme;

    /**
     * Holds the percent-decoded user text; encode escapes it again.
     */
    private final PbOptional<SipbnSipIriUser> user;

    /**
     * Holds the percent-decoded password text. It is written only when user is also present.
     */
    private final PbOptional<SipbnSipIriPassword> password;

    /**
     * Required, like scheme: it is set through setHost in the Builder constructor, which rejects
     * null.
     */
    private final SipsnHost host;

    private final PbOptional<SipsnPort> port;

    private final PbOptional<SipbnTransport> transportParameter;

    private final PbOptional<SipbnUser> userParameter;

    private final PbOptional<SipbnMethod> methodParameter;

    /**
     * Time-to-live parameter. Builder.decode sets it only when SipsnTtl.fromString accepts the
     * digits.
     */
    private final PbOptional<SipsnTtl> ttlParameter;

    /**
     * Host named by the maddr parameter. A value that SipsnHost.decode rejects is dropped during
     * decoding.
     */
    private final PbOptional<SipsnHost> maddrParameter;

    /**
     * Flag parameters: true only when the name appeared without a value. They default to false in
     * the Builder.
     */
    private final boolean lrParameter;

    private final boolean bncParameter;

    private final boolean sgParameter;

    /**
     * Raw "name=value" text kept from decodeOther. It is copied between Builder and instance, but
     * encode, equals, hashCode and compareTo do not read it.
     */
    private final PbOptional<String> otherParameters;

    /**
     * Mutable collector of the IRI fields. Builder.decode fills one from text, copyOf fills one
     * from an existing instance, and build() creates a new SipbnSipIri from the current values
     * each time it is called.
     */
    public static final class Builder {

        /**
         * Scheme and host are the only required parts, so they are the only constructor inputs.
         * Every other field starts empty or false.
         */
        public static Builder newInstance(final SipbnScheme scheme, final SipsnHost host) {
            return new Builder(scheme, host);
        }

        /**
         * The new Builder shares the source's field values by reference, so changing the copy
         * never alters the source instance.
         */
        public static Builder copyOf(final SipbnSipIri source) {
            return new Builder(source);
        }

        /**
         * Parses in strict order: scheme, optional userinfo, host, optional port, then ';'-led
         * parameters. It throws PbParsingException at the first missing or bad part, or when
         * anything is left over after the last parameter.
         */
        public static Builder decode(final String iri) throws PbParsingException {
            final PbOptional<String> schemeStr = IriGens.getScheme(iri);
            if (!schemeStr.isPresent()) {
                throw PbParsingException.newInstance("No scheme.");
            }
            // Only SIP and SIPS are accepted, even if SipbnScheme.fromString knows other schemes.
            final PbOptional<SipbnScheme> scheme = SipbnScheme.fromString(schemeStr.get());
            if (!scheme.isPresent() || //
                    (scheme.get() != SipbnScheme.SIP && scheme.get() != SipbnScheme.SIPS)) {
                throw PbParsingException.newInstance("Invalid scheme.");
            }

            // The opaque part is everything the generic IRI splitter gives after the scheme. The
            // remaining parsing works on it alone.
            final PbOptional<String> opaqueStr = IriGens.getOpaque(iri);
            if (!opaqueStr.isPresent()) {
                throw PbParsingException.newInstance("No opaque.");
            }

            // Works on code points rather than chars, so each characters outside the BMP occupies
            // one array slot and the character-class checks see whole code points.
            final int[] src = PbStrings.getCodePoints(opaqueStr.get());

            int pos = 0;
            String user = null;
            String password = null;
            int end;

            // Tries to read a userinfo part tentatively. For the opaque part alice:pw@h, if
            // skipUser stops at the ':' (index 5), colonEnd is 6, skipPassword stops at the '@'
            // (index 8), atEnd is 9, user becomes src[0..5), password becomes src[6..8), and pos
            // moves to 9.
            end = skipUser(src, pos);
            if (end != pos) {
                // A ':' right after the user text starts a password. When it is missing, colonEnd
                // == end and passwordEnd stays at end.
                final int colonEnd = SipsnSkip.skipCodePoint(src, end, ':');
                final int passwordEnd;

                if (colonEnd != end) {
                    passwordEnd = skipPassword(src, colonEnd);
                } else {
                    passwordEnd = end;
                }

                // The whole userinfo is kept only when an '@' follows. Without one, user and
                // password stay null and pos stays 0, so text such as a host with a port is
                // scanned again from the start as host.
                final int atEnd = SipsnSkip.skipCodePoint(src, passwordEnd, '@');
                if (atEnd != passwordEnd) {
                    // Both parts are percent-decoded before storage, which is why encode must
                    // escape them again.
                    user = new String(src, pos, end - pos);
                    user = IriPct.decode(user);

                    if (colonEnd != end) {
                        password = new String(src, colonEnd, passwordEnd - colonEnd);
                        password = IriPct.decode(password);
                    }

                    pos = atEnd;
                }
            }

            // A host is mandatory: an empty skip result, such as an opaque part that is just "@"
            // after the userinfo, gives "No host.".
            end = SipsnSkip.skipHost(src, pos);
            if (end == pos) {
                throw PbParsingException.newInstance("No host.");
            }
            // SipsnHost.decode can itself throw PbParsingException for text that skipHost
            // accepted, and that exception passes out of this method.
            final SipsnHost host = SipsnHost.decode(new String(src, pos, end - pos));
            pos = end;

            // The Builder is created only after scheme and host are known, because its constructor
            // requires both.
            final Builder iriBuilder = newInstance(scheme.get(), host);

            // The asserts check that the decoded text is a valid user or password before the
            // String setters create the value objects.
            if (user != null) {
                PbAsserts.assertTrue(SipbnSipIriUser.isOk(user), "SipbnSipIriUser.isOk(user)");
                iriBuilder.setUser(user);
            }

            if (password != null) {
                PbAsserts.assertTrue(SipbnSipIriPassword.isOk(password), "SipbnSipIriPassword.isOk(password)");
                iriBuilder.setPassword(password);
            }

            // A ':' after the host means a port must follow. For "h:" the ':' is consumed,
            // skipPort returns the same position, and the exception below is thrown.
            end = SipsnSkip.skipCodePoint(src, pos, ':');
            if (end != pos) {
                pos = end;
                end = IriSkip.skipPort(src, pos);
                if (end == pos) {
                    throw PbParsingException.newInstance("\":\" but no port.");
                }
                iriBuilder.setPort(SipsnPort.decode(new String(src, pos, end - pos)));
                pos = end;
            }

            // Each pass needs a ';' first. Any other character ends the loop, and the
            // remaining-chars check below then rejects it.
            while (pos < src.length) {
                end = SipsnSkip.skipCodePoint(src, pos, ';');
                if (end == pos) {
                    break;
                }
                pos = end;

                // Starting next at pos makes the first test in the chain fail, so the transport
                // decoder always runs first.
                int next = pos;

                // Each decoder returns pos when it does not match, so the chain stops at the first
                // decoder that moved forward. Because the decoders match name prefixes, their
                // order decides which one claims the text, and decodeOther comes last as the
                // catch-all.
                next = next != pos ? next : decodeTransportParameter(iriBuilder, src, pos);
                next = next != pos ? next : decodeUserParameter(iriBuilder, src, pos);
                next = next != pos ? next : decodeMethodParameter(iriBuilder, src, pos);
                next = next != pos ? next : decodeTtlParameter(iriBuilder, src, pos);
                next = next != pos ? next : decodeMaddrParameter(iriBuilder, src, pos);
                next = next != pos ? next : decodeLrParameter(iriBuilder, src, pos);
                next = next != pos ? next : decodeBncParameter(iriBuilder, src, pos);
                next = next != pos ? next : decodeSgParameter(iriBuilder, src, pos);
                next = next != pos ? next : decodeOther(iriBuilder, src, pos);

                // A ';' that no decoder can continue, such as a trailing ";" or ";;", is an error
                // rather than an empty parameter.
                if (next == pos) {
                    throw PbParsingException.newInstance("\";\" but no parameter.");
                }

                pos = next;
            }

            // Anything left after the last parameter makes the whole parse fail, and the message
            // quotes the leftover text.
            if (pos != src.length) {
                throw PbParsingException
                        .newInstance("Invalid remaining chars: \"" + new String(src, pos, src.length - pos) + "\".");
            }

            return iriBuilder;
        }

        /**
         * Parses the SipsnIri's string form through the String overload, so both entry points
         * follow the same rules.
         */
        public static Builder decode(final SipsnIri iri) throws PbParsingException {
            PbArguments.checkNotNull(iri, "iri");
            return decode(iri.toString());
        }

        /**
         * Matches "transport=" followed by a transport token, ignoring ASCII case in the name. It
         * returns pos on any mismatch, so the caller can try the next decoder. When the token is
         * well formed but tryDecode finds no SipbnTransport, the text is still consumed and the
         * Builder keeps its earlier value.
         */
        private static int decodeTransportParameter(final Builder iriBuilder, final int[] src, final int pos) {
            PbArguments.checkNotNull(iriBuilder, "iriBuilder");
            PbArguments.checkNotNull(src, "src");
            PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
            PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

            int retPos = pos;

            {
                // Each block either moves retPos forward or returns the original pos. A partial
                // match such as "transport" with no '=' therefore consumes nothing.
                final int end = SipsnSkip.skipStringAsciiCaseFold(src, retPos, "transport");
                if (end == retPos) {
                    return pos;
                }
                retPos = end;
            }

            {
                final int end = SipsnSkip.skipCodePoint(src, retPos, '=');
                if (end == retPos) {
                    return pos;
                }
                retPos = end;
            }

            {
                final int end = SipsnSkip.skipTransport(src, retPos);
                if (end == retPos) {
                    return pos;
                }
                final PbOptional<SipbnTransport> transportParameter = SipbnTransport
                        .tryDecode(new String(src, retPos, end - retPos));
                if (transportParameter.isPresent()) {
                    iriBuilder.setTransportParameter(transportParameter.get());
                }
                retPos = end;
            }

            return retPos;
        }

        /**
         * Same three steps as the transport decoder for "user=" with a token value. A token that
         * SipbnUser.fromString rejects is consumed without setting anything.
         */
        private static int decodeUserParameter(final Builder iriBuilder, final int[] src, final int pos) {
            PbArguments.checkNotNull(iriBuilder, "iriBuilder");
            PbArguments.checkNotNull(src, "src");
            PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
            PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

            int retPos = pos;

            {
                final int end = SipsnSkip.skipStringAsciiCaseFold(src, retPos, "user");
                if (end == retPos) {
                    return pos;
                }
                retPos = end;
            }

            {
                final int end = SipsnSkip.skipCodePoint(src, retPos, '=');
                if (end == retPos) {
                    return pos;
                }
                retPos = end;
            }

            {
                final int end = SipsnSkip.skipToken(src, retPos);
                if (end == retPos) {
                    return pos;
                }
                final PbOptional<SipbnUser> userParameter = SipbnUser.fromString(new String(src, retPos, end - retPos));
                if (userParameter.isPresent()) {
                    iriBuilder.setUserParameter(userParameter.get());
                }
                retPos = end;
            }

            return retPos;
        }

        /**
         * Same three steps for "method=" with a method token. An unrecognised method is consumed
         * but leaves methodParameter unchanged.
         */
        private static int decodeMethodParameter(final Builder iriBuilder, final int[] src, final int pos) {
            PbArguments.checkNotNull(iriBuilder, "iriBuilder");
            PbArguments.checkNotNull(src, "src");
            PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
            PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

            int retPos = pos;

            {
                final int end = SipsnSkip.skipStringAsciiCaseFold(src, retPos, "method");
                if (end == retPos) {
                    return pos;
                }
                retPos = end;
            }

            {
                final int end = SipsnSkip.skipCodePoint(src, retPos, '=');
                if (end == retPos) {
                    return pos;
                }
                retPos = end;
            }

            {
                final int end = SipsnSkip.skipMethod(src, retPos);
                if (end == retPos) {
                    return pos;
                }
                final PbOptional<SipbnMethod> methodParameter = SipbnMethod
                        .fromString(new String(src, retPos, end - retPos));
                if (methodParameter.isPresent()) {
                    iriBuilder.setMethodParameter(methodParameter.get());
                }
                retPos = end;
            }

            return retPos;
        }

        /**
         * Same three steps for "ttl=" with the value that skipTtl measures. SipsnTtl.fromString
         * decides whether the value is stored.
         */
        private static int decodeTtlParameter(final Builder iriBuilder, final int[] src, final int pos) {
            PbArguments.checkNotNull(iriBuilder, "iriBuilder");
            PbArguments.checkNotNull(src, "src");
            PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
            PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

            int retPos = pos;

            {
                final int end = SipsnSkip.skipStringAsciiCaseFold(src, retPos, "ttl");
                if (end == retPos) {
                    return pos;
                }
                retPos = end;
            }

            {
                final int end = SipsnSkip.skipCodePoint(src, retPos, '=');
                if (end == retPos) {
                    return pos;
                }
                retPos = end;
            }

            {
                final int end = SipsnSkip.skipTtl(src, retPos);
                if (end == retPos) {
                    return pos;
                }
                final PbOptional<SipsnTtl> ttlParameter = SipsnTtl.fromString(new String(src, retPos, end - retPos));
                if (ttlParameter.isPresent()) {
                    // The optional itself is passed, which picks the PbOptional overload of
                    // setTtlParameter; it is present because of the check just above.
                    iriBuilder.setTtlParameter(ttlParameter);
                }
                retPos = end;
            }

            return retPos;
        }

        /**
         * Same three steps for "maddr=" with a host value. A host that skipHost accepts but
         * SipsnHost.decode rejects is consumed and ignored, not reported.
         */
        private static int decodeMaddrParameter(final Builder iriBuilder, final int[] src, final int pos) {
            PbArguments.checkNotNull(iriBuilder, "iriBuilder");
            PbArguments.checkNotNull(src, "src");
            PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
            PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

            int retPos = pos;

            {
                final int end = SipsnSkip.skipStringAsciiCaseFold(src, retPos, "maddr");
                if (end == retPos) {
                    return pos;
                }
                retPos = end;
            }

            {
                final int end = SipsnSkip.skipCodePoint(src, retPos, '=');
                if (end == retPos) {
                    return pos;
                }
                retPos = end;
            }

            {
                final int end = SipsnSkip.skipHost(src, retPos);
                if (end == retPos) {
                    return pos;
                }
                try {
                    iriBuilder.setMaddrParameter(SipsnHost.decode(new String(src, retPos, end - retPos)));
                } catch (final PbParsingException e) {
                    // An undecodable maddr value is skipped.
                }
                retPos = end;
            }

            return retPos;
        }

        /**
         * Matches only the name "lr", ignoring case, and sets the flag. No '=' is consumed, so a
         * following "=..." is left for the loop, where it fails the ';' test.
         */
        private static int decodeLrParameter(final Builder iriBuilder, final int[] src, final int pos) {
            PbArguments.checkNotNull(iriBuilder, "iriBuilder");
            PbArguments.checkNotNull(src, "src");
            PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
            PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

            int retPos = pos;

            {
                final int end = SipsnSkip.skipStringAsciiCaseFold(src, retPos, "lr");
                if (end == retPos) {
                    return pos;
                }
                retPos = end;
            }

            iriBuilder.setLrParameter(true);

            return retPos;
        }

        /**
         * Same as the lr decoder for the name "bnc".
         */
        private static int decodeBncParameter(final Builder iriBuilder, final int[] src, final int pos) {
            PbArguments.checkNotNull(iriBuilder, "iriBuilder");
            PbArguments.checkNotNull(src, "src");
            PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
            PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

            int retPos = pos;

            {
                final int end = SipsnSkip.skipStringAsciiCaseFold(src, retPos, "bnc");
                if (end == retPos) {
                    return pos;
                }
                retPos = end;
            }

            iriBuilder.setBncParameter(true);

            return retPos;
        }

        /**
         * Same as the lr decoder for the name "sg".
         */
        private static int decodeSgParameter(final Builder iriBuilder, final int[] src, final int pos) {
            PbArguments.checkNotNull(iriBuilder, "iriBuilder");
            PbArguments.checkNotNull(src, "src");
            PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
            PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

            int retPos = pos;

            {
                final int end = SipsnSkip.skipStringAsciiCaseFold(src, retPos, "sg");
                if (end == retPos) {
                    return pos;
                }
                retPos = end;
            }

            iriBuilder.setSgParameter(true);

            return retPos;
        }

        /**
         * Catch-all for parameters no other decoder claims. It reads a name made of param chars
         * and, if '=' follows, a value made of param chars. The full "name=value" text from pos to
         * the end of the value is stored. Each call replaces the stored text, so the Builder holds
         * only the last such parameter decoded.
         */
        private static int decodeOther(final Builder iriBuilder, final int[] src, final int pos) {
            PbArguments.checkNotNull(iriBuilder, "iriBuilder");
            PbArguments.checkNotNull(src, "src");
            PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
            PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

            int retPos = pos;

            {
                // An empty name means this is not a parameter at all, and returning pos makes the
                // caller throw.
                int end = retPos;
                while (end < src.length) {
                    if (!SipsnChar.isParamChar(src[end])) {
                        break;
                    }
                    ++end;
                }
                if (end == retPos) {
                    return pos;
                }
                retPos = end;
            }

            {
                // A name with no '=' returns the position after the name, so it counts as a parsed
                // parameter, but nothing is stored for it.
                final int end = SipsnSkip.skipCodePoint(src, retPos, '=');
                if (end == retPos) {
                    return retPos;
                }
                retPos = end;
            }

            {
                // An '=' with an empty value returns the original pos. The name and '=' are then
                // treated as unparsed, and the caller reports an error.
                int end = retPos;
                while (end < src.length) {
                    if (!SipsnChar.isParamChar(src[end])) {
                        break;
                    }
                    ++end;
                }
                if (end == retPos) {
                    return pos;
                }
                retPos = end;
            }

            iriBuilder.setOtherParameters(new String(src, pos, retPos - pos));

            return retPos;
        }

        /**
         * Set by the constructor, which rejects null, so both stay non-null for the Builder's
         * whole life.
         */
        private SipbnScheme scheme;

        /**
         * Optional fields start empty so that build() never sees a null optional, and their
         * setters reject null optionals.
         */
        private PbOptional<SipbnSipIriUser> user = PbOptional.empty();

        private PbOptional<SipbnSipIriPassword> password = PbOptional.empty();

        private SipsnHost host;

        private PbOptional<SipsnPort> port = PbOptional.empty();

        private PbOptional<SipbnTransport> transportParameter = PbOptional.empty();

        private PbOptional<SipbnUser> userParameter = PbOptional.empty();

        private PbOptional<SipbnMethod> methodParameter = PbOptional.empty();

        private PbOptional<SipsnTtl> ttlParameter = PbOptional.empty();

        private PbOptional<SipsnHost> maddrParameter = PbOptional.empty();

        /**
         * Flag fields default to false, so an IRI without lr, bnc or sg decodes with these flags
         * off.
         */
        private boolean lrParameter;

        private boolean bncParameter;

        private boolean sgParameter;

        private PbOptional<String> otherParameters = PbOptional.empty();

        /**
         * Goes through the setters so that the null checks on scheme and host apply here as well.
         */
        private Builder(final SipbnScheme scheme, final SipsnHost host) {
            setScheme(scheme);
            setHost(host);
        }

        /**
         * Copies the source's field references, otherParameters included, so build() on an
         * unchanged copy gives an instance equal to the source.
         */
        private Builder(final SipbnSipIri source) {
            PbArguments.checkNotNull(source, "source");
            this.scheme = source.scheme;
            this.user = source.user;
            this.password = source.password;
            this.host = source.host;
            this.port = source.port;
            this.transportParameter = source.transportParameter;
            this.userParameter = source.userParameter;
            this.methodParameter = source.methodParameter;
            this.ttlParameter = source.ttlParameter;
            this.maddrParameter = source.maddrParameter;
            this.lrParameter = source.lrParameter;
            this.bncParameter = source.bncParameter;
            this.sgParameter = source.sgParameter;
            this.otherParameters = source.otherParameters;
        }

        public SipbnScheme getScheme() {
            return this.scheme;
        }

        public Builder setScheme(final SipbnScheme scheme) {
            PbArguments.checkNotNull(scheme, "scheme");
            this.scheme = scheme;
            return this;
        }

        public PbOptional<SipbnSipIriUser> getUser() {
            return this.user;
        }

        /**
         * The optional overload is the one that stores the value. The value and String overloads
         * wrap their argument and delegate here; passing PbOptional.empty() clears the user.
         */
        public Builder setUser(final PbOptional<SipbnSipIriUser> user) {
            PbArguments.checkNotNull(user, "user");
            this.user = user;
            return this;
        }

        public Builder setUser(final SipbnSipIriUser user) {
            return setUser(PbOptional.of(user));
        }

        /**
         * Builds the user value object from raw text. Builder.decode calls this only after
         * SipbnSipIriUser.isOk has accepted the text.
         */
        public Builder setUser(final String user) {
            return setUser(SipbnSipIriUser.newInstance(user));
        }

        public PbOptional<SipbnSipIriPassword> getPassword() {
            return this.password;
        }

        /**
         * Setting a password has no effect on the encoded output unless a user is also set,
         * because encode writes the password only after a user.
         */
        public Builder setPassword(final PbOptional<SipbnSipIriPassword> password) {
            PbArguments.checkNotNull(password, "password");
            this.password = password;
            return this;
        }

        public Builder setPassword(final SipbnSipIriPassword password) {
            return setPassword(PbOptional.of(password));
        }

        public Builder setPassword(final String password) {
            return setPassword(SipbnSipIriPassword.newInstance(password));
        }

        public SipsnHost getHost() {
            return this.host;
        }

        public Builder setHost(final SipsnHost host) {
            PbArguments.checkNotNull(host, "host");
            this.host = host;
            return this;
        }

        /**
         * Makes the host from a string through SipsnHost.newInstance, not through the throwing
         * SipsnHost.decode used while parsing.
         */
        public Builder setHost(final String host) {
            return setHost(SipsnHost.newInstance(host));
        }

        public PbOptional<SipsnPort> getPort() {
            return this.port;
        }

        public Builder setPort(final PbOptional<SipsnPort> port) {
            PbArguments.checkNotNull(port, "port");
            this.port = port;
            return this;
        }

        public Builder setPort(final SipsnPort port) {
            return setPort(PbOptional.of(port));
        }

        /**
         * Turns the int into a SipsnPort, so the range rules are those of SipsnPort.newInstance.
         */
        public Builder setPort(final int port) {
            return setPort(SipsnPort.newInstance(port));
        }

        public PbOptional<SipbnTransport> getTransportParameter() {
            return this.transportParameter;
        }

        public Builder setTransportParameter(final PbOptional<SipbnTransport> transportParameter) {
            PbArguments.checkNotNull(transportParameter, "transportParameter");
            this.transportParameter = transportParameter;
            return this;
        }

        public Builder setTransportParameter(final SipbnTransport transportParameter) {
            return setTransportParameter(PbOptional.of(transportParameter));
        }

        public PbOptional<SipbnUser> getUserParameter() {
            return this.userParameter;
        }

        public Builder setUserParameter(final PbOptional<SipbnUser> userParameter) {
            PbArguments.checkNotNull(userParameter, "userParameter");
            this.userParameter = userParameter;
            return this;
        }

        public Builder setUserParameter(final SipbnUser userParameter) {
            return setUserParameter(PbOptional.of(userParameter));
        }

        public PbOptional<SipbnMethod> getMethodParameter() {
            return this.methodParameter;
        }

        public Builder setMethodParameter(final PbOptional<SipbnMethod> methodParameter) {
            PbArguments.checkNotNull(methodParameter, "methodParameter");
            this.methodParameter = methodParameter;
            return this;
        }

        public Builder setMethodParameter(final SipbnMethod methodParameter) {
            return setMethodParameter(PbOptional.of(methodParameter));
        }

        public PbOptional<SipsnTtl> getTtlParameter() {
            return this.ttlParameter;
        }

        public Builder setTtlParameter(final PbOptional<SipsnTtl> ttlParameter) {
            PbArguments.checkNotNull(ttlParameter, "ttlParameter");
            this.ttlParameter = ttlParameter;
            return this;
        }

        public Builder setTtlParameter(final SipsnTtl ttlParameter) {
            return setTtlParameter(PbOptional.of(ttlParameter));
        }

        /**
         * Turns the int into a SipsnTtl through SipsnTtl.newInstance, then stores it as present.
         */
        public Builder setTtlParameter(final int ttlParameter) {
            return setTtlParameter(SipsnTtl.newInstance(ttlParameter));
        }

        public PbOptional<SipsnHost> getMaddrParameter() {
            return this.maddrParameter;
        }

        public Builder setMaddrParameter(final PbOptional<SipsnHost> maddrParameter) {
            PbArguments.checkNotNull(maddrParameter, "maddrParameter");
            this.maddrParameter = maddrParameter;
            return this;
        }

        public Builder setMaddrParameter(final SipsnHost maddrParameter) {
            return setMaddrParameter(PbOptional.of(maddrParameter));
        }

        /**
         * Makes the maddr host from a string in the same way setHost(String) does.
         */
        public Builder setMaddrParameter(final String maddrParameter) {
            return setMaddrParameter(SipsnHost.newInstance(maddrParameter));
        }

        public boolean isLrParameter() {
            return this.lrParameter;
        }

        public Builder setLrParameter(final boolean lrParameter) {
            this.lrParameter = lrParameter;
            return this;
        }

        public boolean isBncParameter() {
            return this.bncParameter;
        }

        /**
         * Returns void, unlike most setters here, so it cannot be used in a fluent chain.
         */
        public void setBncParameter(final boolean bncParameter) {
            this.bncParameter = bncParameter;
        }

        public boolean isSgParameter() {
            return this.sgParameter;
        }

        /**
         * Also returns void, so a chain has to stop before this call.
         */
        public void setSgParameter(final boolean sgParameter) {
            this.sgParameter = sgParameter;
        }

        public PbOptional<String> getOtherParameters() {
            return this.otherParameters;
        }

        /**
         * Replaces, rather than appends to, the stored parameter text.
         */
        public Builder setOtherParameters(final PbOptional<String> otherParameters) {
            PbArguments.checkNotNull(otherParameters, "otherParameters");
            this.otherParameters = otherParameters;
            return this;
        }

        public Builder setOtherParameters(final String otherParameters) {
            return setOtherParameters(PbOptional.of(otherParameters));
        }

        /**
         * Builds a new instance on each call, so the output reflects the Builder's current fields
         * and can throw encode's AssertionError.
         */
        public String encode() {
            return build().encode();
        }

        /**
         * Same as encode() but wrapped in a SipsnIri, again built from the current fields.
         */
        public SipsnIri encodeToIri() {
            return build().encodeToSipsnIri();
        }

        /**
         * Performs no validation beyond what the setters did. The host is checked only later, when
         * the result is encoded.
         */
        public SipbnSipIri build() {
            return new SipbnSipIri(this);
        }

        /**
         * Gives the encoded form of a fresh build, so the output follows later setter calls and
         * can throw the same AssertionError as encode().
         */
        @Override
        public String toString() {
            return build().toString();
        }
    }

}
