package de.galberex.xzwo.sipsn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStrings;
import de.galberex.pb.deprecated.PbDeprecatedExceptionStrings;

/**
 * Immutable wrapper around text that may appear inside a quoted-string. The rule kept is that the
 * value holds no CR or LF. It holds the unescaped content, without the surrounding quotes.
 */
public final class SipsnQuotableString implements Comparable<SipsnQuotableString> {
    private final String value;

    /**
     * Erzeugt einen Zeichenkette, die gemäß quoted-string-Rule verwendet werden darf.
     *
     * @param quotableString
     *            Zeichenkette vom Typ String.
     * @return Erzeugte Instanz.
     */
    public static SipsnQuotableString newInstance(final String quotableString) {
        // Unchecked variant of valueOf for callers that already know the text is valid. The parse
        // failure is rethrown as IllegalArgumentException and only its message is kept.
        try {
            return new SipsnQuotableString(quotableString);
        } catch (final PbParsingException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Erzeugt einen Zeichenkette, die gemäß quoted-string-Rule verwendet werden darf.
     *
     * @param quotableString
     *            Zeichenkette vom Typ String.
     * @return Erzeugte Instanz.
     * @throws PbParsingException
     *             Der übergebene String ist nicht erlaubt.
     */
    public static SipsnQuotableString valueOf(final String quotableString) throws PbParsingException {
        return new SipsnQuotableString(quotableString);
    }

    /**
     * Dekodiert den mittels {@code Quoted-String}-Grammatik übergebenen String in einen {@code String}.
     * 
     * @param quotableString
     *            Zu dekodierender String.
     * @return Runterdekodierter String als String-Objekt.
     * @throws PbParsingException
     *             Der Parameter erfüllt nicht die {@code Quoted-String}-Grammatik.
     */
    public static SipsnQuotableString decode(final String quotableString) throws PbParsingException {
        // Work on code points so that characters outside the BMP count as one position each. Index
        // arithmetic and the width of 1 below rely on this.
        final int[] src = PbStrings.getCodePoints(quotableString);
        final StringBuilder sb = new StringBuilder();
        // Führende Leerzeichen überspringen
        final int firstSkip = SipsnSkip.skipSws(src, 0);
        // Quotation mark einkassieren
        final int quotationMarkLen = SipsnSkip.skipCodePoint(src, firstSkip, '"');
        // If the skip position did not move past the leading whitespace, no opening quote follows
        // it.
        if (quotationMarkLen == firstSkip) {
            throw PbParsingException.newInstance("Left quotation mark is missing.");
        }
        // Scanning starts right after the opening quote. Only code points between the quotes are
        // collected.
        int charIndex = quotationMarkLen;
        for (int i = charIndex; i < src.length; i++) {
            // An unescaped quote is accepted only as the very last code point. For example, "a"b
            // is rejected, but "a\"b" yields a"b.
            if (src[i] == '"') {
                if (i == src.length - 1) {
                    // Ende des Strings, dann ist es sicher das rechte quotation mark'
                    break;
                }
                else {
                    // Es kommt auch noch anderes, also war es ein illegaler quotation
                    // mark
                    throw PbParsingException.newInstance("Illegal single quotation mark found.");
                }
            }
            // A backslash escapes exactly one following code point, which is appended literally. A
            // backslash at the very end has nothing to escape.
            if (src[i] == '\\') {
                if (i == src.length - 1) {
                    // Das war so nicht erlaubt
                    throw PbParsingException.newInstance("Illegal reverse solidus found.");
                }
                else {
                    i++;
                    final int charWidth = 1;
                    // Escaping does not make CR or LF legal. They are rejected here as well, so
                    // the constructor check below cannot fail.
                    if (src[i] == '\r' || src[i] == '\n') {
                        throw PbParsingException.newInstance("Illegal carriage return or line feed found.");
                    }
                    else {
                        sb.append(new String(src, i, charWidth));
                    }
                }
                // The escaped code point was consumed by the i++ above, so the plain-character
                // handling must be skipped.
                continue;
            }
            // Ein Zeichen einlesen, das jenseits der Escapesequences liegt
            final int charWidth = 1;
            if (src[i] == '\r' || src[i] == '\n') {
                throw PbParsingException.newInstance("Illegal carriage return or line feed found.");
            }
            else {
                sb.append(new String(src, i, charWidth));
            }
        }
        // The collected text never contains CR or LF, since both branches reject them. A
        // constructor failure here would therefore be an internal error, not bad input.
        try {
            return new SipsnQuotableString(sb.toString());
        } catch (final PbParsingException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Überprüft den übergebenen String auf die Validität als Parameter für den Konstruktor.
     * 
     * @param quotableString
     *            Zeichenkette vom Typ String.
     * @return Liefert {@code true}, wenn der String valide ist, sonst {@code false}.
     */
    public static final boolean isOk(final String quotableString) {
        // Null is rejected rather than reported as false. Only CR and LF make a string invalid;
        // the empty string is valid.
        PbArguments.checkNotNull(quotableString, "quotableString");
        for (int i = 0; i < quotableString.length(); i++) {
            final char c = quotableString.charAt(i);
            if (c == '\r' || c == '\n') {
                return false;
            }
        }
        return true;
    }

    /**
     * Erzeugt eine Instanz nach Prüfung der Zeichenkette.
     * 
     * @param quotableString
     *            Zeichenkette ohne Wagenrücklauf und Zeilenvorschub.
     * @throws PbParsingException
     *             Übergebene Zeichenkette enthält Wagenrücklauf oder Zeilenvorschub.
     */
    private SipsnQuotableString(final String quotableString) throws PbParsingException {
        if (!isOk(quotableString)) {
            throw PbParsingException.newInstance("Invalid quotableString: " + quotableString);
        }
        value = quotableString;
    }

    /**
     * Kodiert dieses Objekt in einen, der BNF folgenden, String, wobei Zeichen entsprechend maskiert werden.
     * 
     * @return {@code quoted-string}
     */
    public String encode() {
        // Produces the quoted form. Quote, backslash and control characters are escaped with a
        // backslash. The printable ASCII ranges (except quote and backslash) and everything from
        // U+0080 up are copied as they are.
        final StringBuilder sb = new StringBuilder();
        sb.append('"');
        // Nur das erste Leerzeichen wird unmaskiert übernommen
        boolean space = false;
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            // The constructor already excludes CR and LF, so reaching this branch means the
            // invariant was broken.
            if (c == '\r' || c == '\n') {
                throw new AssertionError(
                        PbDeprecatedExceptionStrings.value("value", value) + " contains carriage return or line feed.");
            }
            else if (c == ' ' && !space) {
                sb.append(c);
                space = true;
            }
            else if (c == '!' || (c >= '#' && c <= '[') || (c >= ']' && c <= '~') || (c >= '\u0080')) {
                sb.append(c);
                space = false;
            }
            else {
                sb.append('\\');
                sb.append(c);
                space = false;
            }
        }
        sb.append('"');
        return sb.toString();
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SipsnQuotableString)) {
            return false;
        }
        final SipsnQuotableString other = (SipsnQuotableString) obj;
        if (!value.equals(other.value)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Gründet seine Implementation auf den Vergleich entsprechend erstellter Zeichenketten.
     */
    @Override
    public int compareTo(final SipsnQuotableString other) {
        // Case-sensitive ordering on the raw value, consistent with equals.
        return toString().compareTo(other.toString());
    }

    /**
     * Vergleicht <b>lexikographisch</b> ohne Beachtung der Groß- und Kleinschreibung.
     * 
     * @param other
     *            Vergleichsobjekt.
     * @return Negativ, 0 oder positiv, je nach dem, ob <code>this</code> vor, in der Reihenfolge gleich oder nach
     *         <code>other</code> einsortiert werden müsste.
     */
    public int compareToIgnoreCase(final SipsnQuotableString other) {
        return toString().compareToIgnoreCase(other.toString());
    }
}
