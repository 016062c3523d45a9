package de.galberex.xzwo.sipsn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStrings;

import java.util.HashSet;
import java.util.Set;

/**
 * Route entry made of an IRI, an optional display name and generic parameters. Only the display
 * name may be null; the IRI and the parameters never are.
 */
public final class SipsnRoute implements Comparable<SipsnRoute> {
    private final SipsnIri iri;
    private final SipsnDisplayName displayName;
    private final SipsnGenericParams genericParams;

    /**
     * Erzeugt eine Instanz mit der spezifizierten IRI, ohne Display-Name und mit leeren Parametern.
     *
     * @param iri
     *            Adresse als IRI.
     * @return Erzeugte Instanz.
     */
    public static SipsnRoute newInstance(final SipsnIri iri) {
        return Builder.newInstance(iri).build();
    }

    /**
     * Erzeugt eine Instanz aus dem spezifizierten String.
     *
     * @param str
     *            String, der entsprechend zu dekodieren ist.
     * @return Optionale Instanz.
     */
    public static final PbOptional<SipsnRoute> fromString(final String str) {
        try {
            return PbOptional.of(decode(str));
        } catch (final PbParsingException e) {
            return PbOptional.empty();
        }
    }

    /**
     * Dekodiert das übergebene Objekt in das Zielobjekt nach Maßgabe der gegebenen Parameter. Wurde diese Methode bislang
     * mit fehlendem, wenn aber notwendigen Protokollparameter verwendet, wird in einem zweiten Anlauf versucht das Problem
     * zu lösen.
     * 
     * @param str
     *            Quellzeichenkette.
     * @param autoSchemeAdding
     *            Bei {@code true} wird bei Fehlschlag erneut mit vorangestelltem {@code sip:} dekodiert.
     * @return Objekt vom Ziel-Typ.
     * @throws PbParsingException
     *             Problem beim Dekodievorgang.
     */
    @Deprecated
    public static final SipsnRoute decode(final String str, final boolean autoSchemeAdding) throws PbParsingException {
        if (autoSchemeAdding) {
            try {
                return decode(str);
            } catch (final PbParsingException e) {
                // Retry after inserting "sip:" right after the first '<', or at the front if there
                // is none. For example, "<alice@host>" becomes "<sip:alice@host>". A failure on
                // this second attempt propagates to the caller.
                final int laquotIndex = str.indexOf('<');
                if (laquotIndex == -1) {
                    return decode("sip:" + str);
                }
                else {
                    return decode(str.substring(0, laquotIndex + 1) + "sip:" + str.substring(laquotIndex + 1));
                }
            }
        }
        return decode(str);
    }

    /**
     * Dekodiert das übergebene Objekt in das Zielobjekt nach Maßgabe der gegebenen Parameter.
     * 
     * @param str
     *            Quellzeichenkette.
     * @return Objekt vom Ziel-Typ.
     * @throws PbParsingException
     *             Problem beim Dekodievorgang.
     */
    public static final SipsnRoute decode(final String str) throws PbParsingException {
        final int[] src = PbStrings.getCodePoints(str);
        int displayNameLen = 0;
        SipsnDisplayName displayName = null;
        // Hat der USER-Name einen Display-Namen? (kann leer sein)
        int posAdjust = SipsnSkip.skipDisplayName(src, 0);
        // Ein Display-Name liegt nur vor, wenn ihm ein LAQUOT folgt.
        if (posAdjust == 0 || SipsnSkip.skipLaquot(src, posAdjust) == posAdjust) {
            // Keinen Display-Namen angenommen
            displayNameLen = 0;
            // Parsing restarts at 0, so that the skipped text is re-read as the address.
            posAdjust = 0;
        }
        else {
            displayNameLen = posAdjust;
            try {
                displayName = SipsnDisplayName.decode(new String(src, 0, displayNameLen));
            } catch (final PbParsingException e) {
                throw new AssertionError(e);
            }
        }
        // Der LAQUOT ist nicht unbedingt vorgeschrieben, wenn kein andere Informationen als die des USER-
        // PART`s gegeben sind. (Vor- und Nachher sind Leerzeichen erlaubt)
        final int laquotLen = SipsnSkip.skipLaquot(src, posAdjust);
        // A display name makes the name-addr form mandatory. A bare addr-spec is allowed only
        // without a display name.
        if (laquotLen == posAdjust && displayNameLen != 0) {
            // Es muss ein LAQUOT `<` gefunden werden, in diesem Falle
            throw PbParsingException.newInstance("LAQUOT not found.");
        }
        final boolean usingRaquot = laquotLen != posAdjust;
        posAdjust = laquotLen;
        final int uriLen;
        // Inside angle brackets the full URI grammar applies. Without them the narrower addr-spec
        // is used, so that a ';' is left over for the parameters.
        if (usingRaquot) {
            uriLen = SipsnSkip.skipUri(src, posAdjust);
        }
        else {
            uriLen = SipsnSkip.skipAddrSpec(src, posAdjust);
        }
        final SipsnIri userPart = SipsnIri.fromUri(new String(src, posAdjust, uriLen - posAdjust));
        posAdjust = uriLen;
        // Wurde ein LAQUOT gefunden, muss auch ein RAQUOT folgen
        if (usingRaquot) {
            final int raquotLen = SipsnSkip.skipRaquot(src, posAdjust);
            if (raquotLen == posAdjust) {
                // RAQUOT nicht gefunden
                throw PbParsingException.newInstance("RAQUOT not found.");
            }
            posAdjust = raquotLen;
        }
        // Hinter der Adresse können generische Parameter folgen, die im folgenden geparst werden.
        final Builder routeBuilder = Builder.newInstance(userPart);
        if (displayName != null) {
            routeBuilder.setDisplayName(displayName);
        }
        // The parameters are collected in a set, so duplicate parameters collapse and their input
        // order is not kept.
        final Set<SipsnGenericParam> genericParamsBuilder = new HashSet<SipsnGenericParam>();
        // generische Parameter einlesen
        while (posAdjust != src.length) {
            final int semiLen = SipsnSkip.skipSemi(src, posAdjust);
            if (semiLen == posAdjust) {
                // semi nicht gefunden
                throw PbParsingException.newInstance("Semicolon not found.");
            }
            posAdjust = semiLen;
            final int genericLen = decodeGeneric(genericParamsBuilder, src, posAdjust);
            if (genericLen == posAdjust) {
                // generic param nicht gefunden
                throw PbParsingException.newInstance("Invalid generic param.");
            }
            posAdjust = genericLen;
        }
        routeBuilder.setGenericParams(SipsnGenericParams.copyOf(genericParamsBuilder));
        return routeBuilder.build();
    }

    /**
     * Takes the builder's references directly. The builder can be reused after build() without
     * affecting this instance.
     */
    private SipsnRoute(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.iri = builder.iri;
        this.displayName = builder.displayName;
        this.genericParams = builder.genericParams;
    }

    /**
     * Liefert die generische Adresse.
     * 
     * @return Nicht viel mehr als eine URI.
     */
    public SipsnIri getIri() { return iri; }

    public boolean hasDisplayName() { return this.displayName != null; }

    /**
     * Diesem Element kann ein Display-Name beigegeben werden. Dieser steht beim Kodieren vor dem LAQUOT (welches als
     * Begin der <i>name-addr</i> Rule angenommen werden kann).
     * 
     * @return Liefert einen Display-Name für das Quell-Element, sobald es einen gibt; anderenfalls {@code null}.
     */
    public SipsnDisplayName getDisplayName() { return displayName; }

    public SipsnGenericParams getGenericParams() {
        return this.genericParams;
    }

    /**
     * Kodiert diese Instanz in einen diesem Objekt entsprechenden Repäsentationsstring.
     * 
     * @return Kodierte Instanz.
     */
    public String encode() {
        final StringBuilder sb = new StringBuilder();
        final SipsnGenericParams tempGenericParams = this.genericParams;
        if (hasDisplayName()) {
            sb.append(this.getDisplayName().encode());
            sb.append(' ');
        }
        // Always encodes in name-addr form with angle brackets, even if the route was parsed
        // without them. Decoding and re-encoding can therefore change the text.
        sb.append('<');
        sb.append(this.iri.toUri());
        sb.append('>');
        sb.append(tempGenericParams.encode());
        return sb.toString();
    }

    /**
     * Erzeugt einen {@code Builder} von {@code Route} und initialisiert ihn sinnvoll.
     *
     * @return Erzeugter Builder.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + this.iri.hashCode();
        result = prime * result + ((this.displayName == null) ? 0 : this.displayName.hashCode());
        result = prime * result + this.genericParams.hashCode();
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SipsnRoute)) {
            return false;
        }
        final SipsnRoute other = (SipsnRoute) obj;
        if (!this.iri.equals(other.iri)) {
            return false;
        }
        if (this.displayName == null) {
            if (other.displayName != null) {
                return false;
            }
        }
        else if (!this.displayName.equals(other.displayName)) {
            return false;
        }
        if (!this.genericParams.equals(other.genericParams)) {
            return false;
        }
        return this.compareTo(other) == 0;
    }

    @Override
    public String toString() {
        return encode();
    }

    @Override
    public int compareTo(SipsnRoute other) {
        // Order: IRI first, then display name (routes without one sort first), then parameters.
        int result = this.iri.compareTo(other.iri);
        if (result != 0) {
            return result;
        }
        if (this.hasDisplayName()) {
            if (!other.hasDisplayName()) {
                return 1;
            }
            result = this.displayName.compareTo(other.displayName);
            if (result != 0) {
                return result;
            }
        }
        else if (other.hasDisplayName()) {
            return -1;
        }
        return this.genericParams.compareTo(other.genericParams);
    }

    /**
     * Returns pos unchanged if no parameter starts there, and the caller treats that as an error.
     * The text was already accepted by the skipper, so a decode failure is an internal error.
     */
    private static final int decodeGeneric(final Set<SipsnGenericParam> genericParamsBuilder, final int[] src,
                                           final int pos) {
        PbArguments.checkNotNull(genericParamsBuilder, "genericParamsBuilder");
        final int retPos = SipsnSkip.skipGenericParam(src, pos);
        if (retPos == pos) {
            return pos;
        }
        final SipsnGenericParam genericParam;
        try {
            genericParam = SipsnGenericParam.decode(new String(src, pos, retPos - pos));
        } catch (final PbParsingException e) {
            throw new AssertionError(e);
        }
        genericParamsBuilder.add(genericParam);
        return retPos;
    }

    public static final class Builder {
        private SipsnIri iri;
        private SipsnDisplayName displayName;
        /**
         * Defaults to empty parameters so that build() never sees null here.
         */
        private SipsnGenericParams genericParams = SipsnGenericParams.getEmptyInstance();

        /**
         * Erzeugt einen neuen Builder und initialisiert ihn mit der spezifizierten IRI.
         *
         * @param iri
         *            Adresse als IRI.
         * @return Erzeugte Instanz.
         */
        public static Builder newInstance(final SipsnIri iri) {
            return new Builder(iri);
        }

        public static Builder copyOf(SipsnRoute source) {
            return new Builder(source);
        }

        private Builder(final SipsnIri iri) {
            this.setIri(iri);
        }

        private Builder(SipsnRoute source) {
            PbArguments.checkNotNull(source, "source");
            this.iri = source.iri;
            this.displayName = source.displayName;
            this.genericParams = source.genericParams;
        }

        /**
         * Gesetzt werden muss dieses Element.
         * 
         * @param iri
         *            Adresse als IRI.
         * @return Dieser Builder.
         */
        public Builder setIri(final SipsnIri iri) {
            PbArguments.checkNotNull(iri, "iri");
            this.iri = iri;
            return this;
        }

        /**
         * Null is allowed and means no display name; delDisplayName relies on this.
         */
        public Builder setDisplayName(final SipsnDisplayName displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder delDisplayName() {
            return setDisplayName(null);
        }

        /**
         * Muss nicht unbedingt gesetzt werden.
         * 
         * @param genericParams
         *            Generische Parameter, nicht {@code null}.
         * @return Dieser Builder.
         */
        public Builder setGenericParams(SipsnGenericParams genericParams) {
            PbArguments.checkNotNull(genericParams, "genericParams");
            this.genericParams = genericParams;
            return this;
        }

        public SipsnRoute build() {
            return new SipsnRoute(this);
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
